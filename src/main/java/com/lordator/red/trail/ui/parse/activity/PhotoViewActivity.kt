/*
 * Shows a list of image paths in a swipeable pager, starting at a position given through intent
 * extras, and when opened with the mosaic option offers a v_mosaic control that returns the
 * current image's path as the result. The position field links the parts: initListener fills it
 * from the intent, onPageSelected keeps it in step with the pager, and returnSelectedImage reads
 * it to choose the path. The companion builds the launching intents with the same three keys that
 * initListener reads.
 */
package com.lordator.red.trail.ui.parse.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.common.AppLog
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.PhotoShowAdapter
import kotlinx.android.synthetic.main.activity_photo_view.*

class PhotoViewActivity : BaseActivity() {

    /**
     * 当前图片列表
     */
    private var imageList: MutableList<String>? = null

    /**
     * 当前图片位置
     */
    private var position = 0

    // Decides whether updateIndicator shows v_mosaic, the control that initData wires to
    // returnSelectedImage.
    private var isShowMosaic = false

    /**
     * 适配器
     */
    private var adapter: PhotoShowAdapter? = null


    private fun initView() {
        setupToolbar()
        setupPager()
    }

    // setupPager reads imageList and position, so both must already be filled from the intent, or
    // the pager starts empty at page 0.
    override fun initView2() {
        setStatusBarColor(R.color.black)
        initView()
        updateIndicator()
    }

    override fun initData() {

        findViewById<TextView>(R.id.v_mosaic)?.apply {
            // With 300 ms, two taps 200 ms apart produce only one return.
            setOnClickListener(DebounceClickListener(this, 300, activity = this@PhotoViewActivity))
        }
        pager_img?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // ViewPager passes the leftmost visible page here, so dragging from index 2 back
                // to 1 shows "2/5" as soon as the drag starts, before the page settles.
                val n = when {
                    imageList.isNullOrEmpty() -> "0/0"
                    else -> (position + 1).toString() + "/" + imageList!!.size
                }
                tv_pager.text = n
            }

            override fun onPageSelected(position: Int) {
                // Keeps the field on the settled page so returnSelectedImage returns the image
                // being shown.
                this@PhotoViewActivity.position = position
            }
        })
    }

    /**
     * 读取传入的图片列表、位置和马赛克开关，没有图片时关闭页面
     */
    override fun initListener() {
        val intent = intent

        // Not range-checked here; returnSelectedImage checks it before use.
        position = intent.getIntExtra(IMAGE_POSITION_KEY, 0)

        isShowMosaic = intent.getBooleanExtra(IS_SHOW_MOSAIC_KEY, false)
        val strings: ArrayList<String>? = intent.getStringArrayListExtra(IMAGE_DATA_KEY)
        // A null or empty list closes the screen and leaves imageList null, so the indicator
        // counts fall back to 0.
        if (strings == null || strings.isEmpty()) {
            finish()
            return
        }
        // Copies the extras into a list this activity owns.
        imageList = strings.toMutableList()
    }

    override fun getLayoutId() = R.layout.activity_photo_view


    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun setupPager() {
        adapter = PhotoShowAdapter(this)
        pager_img?.adapter = adapter
        pager_img.setScroll(true)
        adapter?.setImageUrls(imageList)
        // Set after the adapter has its URLs, so the start position refers to loaded pages.
        pager_img?.currentItem = position
    }

    /**
     * 更新指示器
     */
    private fun updateIndicator() {
        if (isShowMosaic) {
            findViewById<TextView>(R.id.v_mosaic)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.v_mosaic)?.visibility = View.GONE
        }
        // Zero-based to one-based: position 2 of 5 images shows "3/5".
        val current = position + 1
        val total = imageList?.size ?: 0
        tv_pager.text = "$current/$total"
    }


    /**
     * 处理图片选择完成事件
     */
    internal fun returnSelectedImage() {
        val imagePaths = imageList
        AppLog.logWithTag("photoTag", "imageLists:" + imagePaths + ",normalPosition:" + position)
        // With 3 images, a position of -1 or 3 does nothing and the screen stays open.
        if (imagePaths != null && !imagePaths.isEmpty() && position >= 0 && position < imagePaths.size) {

            // 设置返回数据
            val url = imagePaths[position]
            AppLog.logWithTag("photoTag", "s:" + url)
            // The launching intent is reused, so the key that carried the list now carries a
            // single path.
            intent.putExtra(IMAGE_DATA_KEY, url)
            setResult(RESULT_OK, intent)
            finish()

        }
    }

    companion object {
        /**
         * 返回数据所需要的值
         */
        const val IMAGE_DATA_KEY = "image_data"
        const val IMAGE_POSITION_KEY = "image_position"
        const val IS_SHOW_MOSAIC_KEY = "is_show_mosaic"
        const val REQUEST_CODE = 11

        /**
         * 启动 PhotoViewActivity 并等待返回结果
         * @param context - 调用启动的 Activity
         * @param isShowMosaic - 是否显示马赛克选项
         * @param position - 需要显示的图片位置
         * @param imageList - 图片地址列表
         * @param result - 请求码
         */
        fun startForResult(
            context: Activity,
            isShowMosaic: Boolean,
            position: Int,
            imageList: ArrayList<String>,
            result: Int
        ) {

            // The caller gets the chosen path under IMAGE_DATA_KEY in its result for the given
            // request code.
            val intent = Intent(context, PhotoViewActivity::class.java).apply {

                putStringArrayListExtra(IMAGE_DATA_KEY, imageList)
                putExtra(IMAGE_POSITION_KEY, position)
                putExtra(IS_SHOW_MOSAIC_KEY, isShowMosaic)
            }
            context.startActivityForResult(intent, result)
        }

        /**
         * 启动 PhotoViewActivity，context 为空时不做任何事
         *
         * @param context - 调用启动的 Context
         * @param position - 需要显示的图片位置
         * @param imageList - 图片地址列表
         */
        fun start(context: Context?, position: Int, imageList: ArrayList<String>) {
            // With mosaic off, v_mosaic stays hidden, so these launches only view images and
            // return nothing.
            context?.let {
                val intent = Intent(it, PhotoViewActivity::class.java).apply {
                    putStringArrayListExtra(IMAGE_DATA_KEY, imageList)
                    putExtra(IMAGE_POSITION_KEY, position)
                    putExtra(IS_SHOW_MOSAIC_KEY, false)
                }
                it.startActivity(intent)
            }
        }

        fun startFromFragment(fragment: Fragment, position: Int, imageList: ArrayList<String>) {

            val context = fragment.context
            val intent =
                Intent(context, PhotoViewActivity::class.java).apply {
                    putStringArrayListExtra(IMAGE_DATA_KEY, imageList)
                    putExtra(IMAGE_POSITION_KEY, position)
                    putExtra(IS_SHOW_MOSAIC_KEY, false)

                }
            // Launched through the fragment without a request code, with the mosaic option off as
            // in start.
            fragment.startActivity(intent)
        }
    }

}
