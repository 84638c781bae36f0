/*
 * Shows one question item with a header, a status-dependent details block and a tabbed pager of
 * fragments. The header shows the column name and either a text value with its unit or up to three
 * image or video thumbnails. Callers open it through start, which packs the QuestionMode and
 * options into the Intent. initListener copies those extras into fields, then initView2 builds the
 * toolbar and pager before setupData binds the header and fills the pager. Type 1 shows only a
 * history tab, and other types add a monitor tab before it.
 */
package com.lordator.red.trail.ui.submit.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.common.DensityUtils
import app.common.toThumbnailUrl
import app.field.FieldFragmentFactory
import app.task.QuestionMode
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BasePagerFgAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.main.weight.NoScrollViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

class FieldCraQuesListActivity : BaseActivity() {

    /**
     * Stays null when the extra is absent; header binding and the toolbar title are then skipped,
     * and the fragment factories receive null.
     */
    private var questionMode: QuestionMode? = null
    /**
     * 1 selects the history-only layout (a single tab plus tv_history_text); any other value,
     * including the default 0, gives the monitor and history tabs.
     */
    private var questionType = 0
    /**
     * Created in setupViewPager; setupFragments reaches it through a safe call, so filling
     * fragments before the pager is set up would do nothing.
     */
    private var pagerAdapter: BasePagerFgAdapter? = null
    private var showRightTitle = true
    /**
     * Passed only to the monitor-tab fragment; defaults to 0 when the extra is missing.
     */
    private var ocrSupplier = 0

    companion object launcher {

        /**
         * These keys are shared by start, which writes them, and initListener, which reads them,
         * so both sides must use the same constant.
         */
        const val EXTRA_QUESTION_MODE = "question_mode"
        const val EXTRA_QUESTION_TYPE = "question_type"
        const val EXTRA_QUESTION_RIGHT_TITLE = "question_right_title"
        const val EXTRA_OCR_SUPPLIER = "ocr_supplier"

        /**
         * A null activity makes this a no-op. The QuestionMode goes in as a Serializable extra,
         * matching the cast in initListener, and resultCode is passed as the request code, so the
         * caller gets this activity's result under that value.
         */
        fun start(
            activity: Activity?,
            questionMode: QuestionMode,
            type: Int,
            isShowRightTitle: Boolean,
            ocrSupplier: Int,
            resultCode: Int
        ) {
            if (activity == null) return
            activity.startActivityForResult(
                Intent(activity, FieldCraQuesListActivity::class.java)
                    .putExtra(EXTRA_QUESTION_MODE, questionMode)
                    .putExtra(EXTRA_QUESTION_TYPE, type)
                    .putExtra(EXTRA_QUESTION_RIGHT_TITLE, isShowRightTitle)
                    .putExtra(EXTRA_OCR_SUPPLIER, ocrSupplier),
                resultCode
            )
        }
    }

    /**
     * Clears ll_img_value and refills it from a comma-separated URL list with 60dp thumbnails,
     * each showing a play overlay only for a non-empty video URL. More than three entries are cut
     * to the first three: "a,b,c,d" shows a, b and c, while "a,b" shows both.
     */
    private fun showImages(columnValueImg: String) {
        // Clearing first keeps repeated calls from stacking thumbnails.
        findViewById<LinearLayout>(R.id.ll_img_value).removeAllViews()
        if (columnValueImg.contains(",")) {
            val images = columnValueImg.split(",")
            if (images.size > 3) {
                for (i in 0..2) {
                    val picUrl = images[i]
                    // attachToRoot is false, so the container's layout params apply but the view
                    // is added only by the addView below.
                    val view = LayoutInflater.from(this).inflate(
                        R.layout.layout_image_view,
                        findViewById<LinearLayout>(R.id.ll_img_value), false
                    )
                    val img: ImageView = view.findViewById(com.lordator.anesthesia.R.id.img)
                    val rl_play: RelativeLayout = view.findViewById(com.lordator.anesthesia.R.id.rl_play)
                    rl_play.visibility =
                        if (picUrl.length > 0 && DensityUtils.isVideoUrl(picUrl)) View.VISIBLE else View.GONE
                    Glide.with(this).load(
                        picUrl.toThumbnailUrl()
                    ).override(DensityUtils.dp2px(60f), DensityUtils.dp2px(60f))
                        .into(img)
                    findViewById<LinearLayout>(R.id.ll_img_value).addView(view)
                }
            } else {
                for (picUrlCompress in images) {
                    val view = LayoutInflater.from(this).inflate(
                        R.layout.layout_image_view,
                        findViewById<LinearLayout>(R.id.ll_img_value), false
                    )
                    val img: ImageView = view.findViewById(com.lordator.anesthesia.R.id.img)
                    val rl_play: RelativeLayout = view.findViewById(com.lordator.anesthesia.R.id.rl_play)
                    rl_play.visibility =
                        if (picUrlCompress.length > 0 && DensityUtils.isVideoUrl(picUrlCompress)) View.VISIBLE else View.GONE
                    Glide.with(this).load(
                        picUrlCompress.toThumbnailUrl()
                    )
                        .override(DensityUtils.dp2px(60f), DensityUtils.dp2px(60f))
                        .into(img)
                    findViewById<LinearLayout>(R.id.ll_img_value).addView(view)
                }
            }
        } else {
            // A string without a comma is treated as one URL and gets a single thumbnail.
            val view = LayoutInflater.from(this).inflate(
                R.layout.layout_image_view,
                findViewById<LinearLayout>(R.id.ll_img_value), false
            )
            val img: ImageView = view.findViewById(com.lordator.anesthesia.R.id.img)
            val rl_play: RelativeLayout = view.findViewById(com.lordator.anesthesia.R.id.rl_play)
            rl_play.visibility =
                if (columnValueImg.length > 0 && DensityUtils.isVideoUrl(columnValueImg)) View.VISIBLE else View.GONE
            Glide.with(this).load(columnValueImg.toThumbnailUrl()).override(
                DensityUtils.dp2px(60f), DensityUtils.dp2px(60f)
            )
                .into(img)
            findViewById<LinearLayout>(R.id.ll_img_value).addView(view)
        }
    }

    private fun setupData() {
        bindQuestionInfo()
        setupFragments()
    }

    /**
     * The tab strip takes its titles from the adapter attached here.
     */
    private fun setupViewPager() {
        pagerAdapter = BasePagerFgAdapter(supportFragmentManager)
        findViewById<NoScrollViewPager>(R.id.pager).adapter = pagerAdapter

        findViewById<TabLayout>(R.id.tab).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.pager))
    }

    private fun setupFragments() {
        val fragments = arrayListOf<BaseFragment>()
        val titles = arrayListOf<String>()

        // Titles and fragments are parallel lists, so each title must be added at the same index
        // as its fragment.
        if (questionType == 1) {
            titles.add(getString(R.string.history))
            fragments.add(FieldFragmentFactory.createHistoryFragment(questionMode))
        } else {
            titles.add(getString(R.string.monitor))
            titles.add(getString(R.string.history))
            fragments.add(FieldFragmentFactory.createCraQuesFragment(questionMode, ocrSupplier))
            fragments.add(FieldFragmentFactory.createHistoryFragment(questionMode))
        }

        pagerAdapter?.setFragmentsAndTitles(fragments, titles)
    }

    /**
     * Each optional text is written only when non-empty, so a missing value leaves the layout's
     * default text in place.
     */
    private fun bindQuestionInfo() {
        questionMode?.let {
            if (it.columnName.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_title_two)?.text = it.columnName
            }

            // Text and images exclude each other: a null or empty columnValueImg shows tv_value
            // and hides the image row, and anything else does the reverse.
            if (it.columnValueImg.isNullOrEmpty()) {
                // For columnValue "120" and unit "mmHg" the text is "120", a space, then
                // unit_content_str formatted with "mmHg"; a null or empty unit leaves just "120".
                val sbBuffer = StringBuffer().apply {
                    append(it.columnValue)
                    it.columnUnit?.takeIf { unit -> unit.isNotEmpty() }?.let { unit ->
                        append(" ")
                        append(String.format(getString(R.string.unit_content_str), unit))
                    }
                }
                findViewById<TextView>(R.id.tv_value)?.text = sbBuffer
                findViewById<TextView>(R.id.tv_value).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_img_value).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_img_value).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_value).visibility = View.GONE
                // The !! holds because this branch runs only when the isNullOrEmpty check is
                // false.
                showImages(it.columnValueImg!!)
            }

            // Status 3 shows the second details block with date and description. Status 2 shows
            // the first block with date, type string and description. Any other status hides both.
            if (it.columnStatus == 3) {
                findViewById<LinearLayout>(R.id.ll_zyxq_content2)?.visibility = View.VISIBLE
                it.createDate?.takeIf {
                    date -> date.isNotEmpty()
                }?.let {
                    date -> findViewById<TextView>(R.id.tv_zyrq_value_xq2)?.text = date
                }
                it.questionDesc?.takeIf {
                    desc -> desc.isNotEmpty()
                }?.let {
                    desc -> findViewById<TextView>(R.id.tv_zyms_value2)?.text = desc
                }
            } else if (it.columnStatus == 2) {
                findViewById<LinearLayout>(R.id.ll_zyxq_content)?.visibility = View.VISIBLE
                it.createDate?.takeIf { date ->
                    date.isNotEmpty()
                }?.let {
                    date -> findViewById<TextView>(R.id.tv_zyrq_value_xq)?.text = date
                }
                it.questionTypeStr?.takeIf {
                    type -> type.isNotEmpty()
                }?.let {
                    type -> findViewById<TextView>(R.id.tv_zylx_value).text = type
                }
                it.questionDesc?.takeIf {
                    desc -> desc.isNotEmpty()
                }?.let { desc ->
                    findViewById<TextView>(R.id.tv_zyms_value).text = desc
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_zyxq_content)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_zyxq_content2)?.visibility = View.GONE
            }
        }
    }

    /**
     * A blank toolbar title keeps the action bar from showing its own title, which leaves tv_title
     * to show the column name; the back arrow finishes the activity.
     */
    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ac_default_back)

        findViewById<Toolbar>(R.id.toolbar).apply {
            title = ""
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        questionMode?.columnName?.takeIf { it.isNotEmpty() }?.let {
            findViewById<TextView>(R.id.tv_title)?.text = it
        }
    }

    private fun initView() {
        setupToolbar()
        setupViewPager()
        val typeText = "type1:$questionType"
        // The history hint is visible only for type 1, matching the single history tab that
        // setupFragments builds.
        findViewById<TextView>(R.id.tv_history_text).visibility =
            if (questionType == 1) View.VISIBLE else View.GONE
    }

    override fun getLayoutId() = R.layout.activity_field_cra_ques_list

    /**
     * The toolbar and pager must exist before setupData runs, because setupFragments fills the
     * adapter that setupViewPager creates.
     */
    override fun initView2() {
        initView()
        setupData()
    }

    /**
     * initView2 reads questionType, questionMode and ocrSupplier, so this copy has to run before
     * it for the extras to take effect.
     */
    override fun initListener() {
        // The cast expects the extra to be a QuestionMode, as start writes it.
        intent.getSerializableExtra(EXTRA_QUESTION_MODE)?.let {
            questionMode = it as QuestionMode
        }
        questionType = intent.getIntExtra(EXTRA_QUESTION_TYPE, 0)
        showRightTitle = intent.getBooleanExtra(EXTRA_QUESTION_RIGHT_TITLE, true)
        ocrSupplier = intent.getIntExtra(EXTRA_OCR_SUPPLIER, 0)
    }

}
