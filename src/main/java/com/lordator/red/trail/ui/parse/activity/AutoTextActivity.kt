/*
 * Lets the user type a value while showing matching entries from a supplied option list, then
 * returns the typed text to the caller. start turns the options into JSON and sends them, with a
 * preset text and a hint, as extras under REQUEST_CODE. initListener parses them back into fields,
 * and initView2 reads those fields to build the input, the list and the first filter, so it
 * depends on that order. Every text change filters again, and tapping a suggestion copies it into
 * the input. Confirm returns the trimmed input as "result_str" with RESULT_OK; back finishes with
 * no result set. Both buttons ignore a second click within 300 ms.
 */
package com.lordator.red.trail.ui.parse.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.parse.adapter.AutoRecAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import app.common.ActivityLauncher
import app.config.JsonHelper
import com.google.gson.reflect.TypeToken as GsonTypeToken

class AutoTextActivity : BaseActivity(), AutoRecAdapter.ItemClickListener {

    companion object {
        /**
         * Callers tell this screen's result apart from others by this code.
         */
        const val REQUEST_CODE = 1033

        fun start(
            context: Activity,
            array: List<String>,
            normalStr: String?,
            hintStr: String?
        ) {
            ActivityLauncher.startActivityForResult(
                context, AutoTextActivity::class.java, REQUEST_CODE,
                "optionList" to JsonHelper.instance.listToJson(array),
                "normalStr" to normalStr,
                "hintStr" to hintStr
            )
        }

        fun start(
            context: Fragment,
            array: List<String>,
            normalStr: String?,
            hintStr: String?
        ) {
            // This version builds the intent itself and calls the Fragment's own
            // startActivityForResult, so the result goes back to the fragment rather than to its
            // activity.
            context.startActivityForResult(
                ActivityLauncher.createIntent(
                    context.requireContext(),
                    AutoTextActivity::class.java,
                    "optionList" to JsonHelper.instance.listToJson(array),
                    "normalStr" to normalStr,
                    "hintStr" to hintStr
                ),
                REQUEST_CODE
            )
        }
    }

    /**
     * Stays null when the extra is missing or cannot be parsed; filterOptions then clears the list
     * for any input.
     */
    private var options: MutableList<String>? = null
    private var adapter: AutoRecAdapter? = null
    private var hintStr: String? = null
    private var normalStr: String? = null

    override fun initView2() {
        setStatusBarColor(R.color.white)
        setupSearchInput()
        setupRecyclerView()
        filterOptions()
    }

    override fun initData() {
        super.initData()
        findViewById<ImageView>(R.id.ig_back).apply {
            // The back button finishes the screen through the click throttle.
            setOnClickListener(ThrottleClickListener(this, 300, this@AutoTextActivity))
        }
        findViewById<TextView>(R.id.tv_confirm).apply {
            setOnClickListener(ConfirmClickListener(this, 300, this@AutoTextActivity))
        }
    }

    override fun initListener() {
        super.initListener()
        intent.getStringExtra("optionList").apply {
            if (!isNullOrEmpty()) {
                // Parse errors are swallowed, which leaves options null.
                try {
                    options = JsonHelper.instance
                        .gson.fromJson(this, object :
                        GsonTypeToken<MutableList<String>?>() {}.type)
                } catch (e: Exception) {
                }
            }
        }
        hintStr = intent.getStringExtra("hintStr")
        normalStr = intent.getStringExtra("normalStr")
    }

    override fun onItemClick(position: Int) {
        adapter?.getItem(position)?.apply {
            // setText fires the text watcher, so the list is filtered again against the chosen
            // entry. setSelection then puts the cursor at the end of the text.
            findViewById<EditText?>(R.id.et_auto_search)?.setText(this)
            findViewById<EditText?>(R.id.et_auto_search)?.setSelection(length)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_auto_text

    override fun isSwipeBackEnabled(): Boolean = true

    private fun setupSearchInput() {
        findViewById<EditText>(R.id.et_auto_search)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    filterOptions()
                }
            })
        // The watcher is already in place, so setting the preset text here filters the list at
        // once.
        findViewById<EditText?>(R.id.et_auto_search)?.setText(normalStr)
        findViewById<EditText?>(R.id.et_auto_search)?.setSelection(normalStr?.length ?: 0)
        // The hint is a fixed prompt, with hintStr appended when it is present.
        findViewById<EditText?>(R.id.et_auto_search)?.hint =
            if (hintStr.isNullOrEmpty()) "请输入" else "请输入" + hintStr
        findViewById<EditText?>(R.id.et_auto_search)?.requestFocus()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rec_auto).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rec_auto).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.line_color)
                .size(1).build()
        )
        adapter = AutoRecAdapter().apply {
            setItemClickListener(this@AutoTextActivity)
        }
        findViewById<RecyclerView>(R.id.rec_auto).adapter = adapter
    }

    // 按输入内容（忽略大小写）过滤候选项，输入为空时清空列表
    private fun filterOptions() {
        // Example: with options ["Apple", "pineapple", "Pear"], the input " app " trims to "app"
        // and keeps "Apple" and "pineapple". Input made only of spaces trims to empty and clears
        // the list.
        findViewById<EditText?>(R.id.et_auto_search)?.text?.toString()?.trim().apply {
            if (this.isNullOrEmpty()) {
                adapter?.setData(null)
                return@apply
            }
            adapter?.setData(options?.filter {
                it.contains(this, true)
            }?.toMutableList())
        }
    }

    // 间隔内的重复点击被忽略，Checkable 视图除外
    class ThrottleClickListener(
        private val target: View,
        private val delay: Long,
        private val activity: AutoTextActivity
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val now = System.currentTimeMillis()
            // A click counts only if more than delay milliseconds have passed since the last
            // recorded click on target; Checkable views skip this check. apply runs its block on
            // the return value of setLastClickTime, so finish is called every time a click counts.
            if (now - getLastClickTime(target) > delay || target is Checkable)
                setLastClickTime(target, now).apply { activity.finish() }
        }
    }

    /**
     * Uses the same click throttle as ThrottleClickListener, but sets a result before finishing.
     */
    class ConfirmClickListener(
        private val target: View,
        private val delay: Long,
        private val activity: AutoTextActivity
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val now = System.currentTimeMillis()
            if (now - getLastClickTime(target) > delay || target is Checkable)
                setLastClickTime(target, now).apply {
                    Intent().apply {
                        // Falls back to an empty string when the input view or its text is
                        // missing.
                        val str =
                            activity.findViewById<EditText?>(R.id.et_auto_search)?.text?.toString()
                                ?.trim() ?: ""
                        putExtra("result_str", str)
                        activity.setResult(Activity.RESULT_OK, this)
                    }
                    // setResult is called before finish, so the caller always gets RESULT_OK, even
                    // when the text is empty.
                    activity.finish()
                }
        }
    }
}
