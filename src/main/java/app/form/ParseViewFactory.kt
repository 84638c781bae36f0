/*
 * Builds a form's input views from ViewColumn records. createView maps the column's numeric type
 * to a BaseView subclass, then wires the listeners, binds the column, hides the view when asked,
 * applies per-class settings, and appends image thumbnails and an audio player taken from the
 * column. The column is stored as the view's tag, so later code can read it back from the view.
 * Separate helpers build the OCR hint view, a one-pixel divider and a photo view. Audio and voice
 * players are registered with ViewVisibilityManager as they are built, and thumbnails load through
 * Glide and open the photo viewer on tap.
 */
package app.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.view.AudioPlayerView
import com.lordator.red.trail.ui.parse.weight.ChAudioVoiceView
import com.lordator.red.trail.ui.parse.weight.ChCheckView
import com.lordator.red.trail.ui.parse.weight.ChCityPicker
import com.lordator.red.trail.ui.parse.weight.ChDateTimeView
import com.lordator.red.trail.ui.parse.weight.ChDateView
import com.lordator.red.trail.ui.parse.weight.ChDrownTextView
import com.lordator.red.trail.ui.parse.weight.ChDrugName
import com.lordator.red.trail.ui.parse.weight.ChEditText
import com.lordator.red.trail.ui.parse.weight.ChHierarchicalCheckBox
import com.lordator.red.trail.ui.parse.weight.ChMeasure
import com.lordator.red.trail.ui.parse.weight.ChMoreEditText
import com.lordator.red.trail.ui.parse.weight.ChMulTypeImgView
import com.lordator.red.trail.ui.parse.weight.ChNSN
import com.lordator.red.trail.ui.parse.weight.ChNumberBox
import com.lordator.red.trail.ui.parse.weight.ChNxN
import com.lordator.red.trail.ui.parse.weight.ChNxNxN
import com.lordator.red.trail.ui.parse.weight.ChPhotoView
import com.lordator.red.trail.ui.parse.weight.ChPhotoWidget
import com.lordator.red.trail.ui.parse.weight.ChRadioButton
import com.lordator.red.trail.ui.parse.weight.ChRatioView
import com.lordator.red.trail.ui.parse.weight.ChRule
import com.lordator.red.trail.ui.parse.weight.ChScan
import com.lordator.red.trail.ui.parse.weight.ChScientificEditText
import com.lordator.red.trail.ui.parse.weight.ChSearchCheckBox
import com.lordator.red.trail.ui.parse.weight.ChSingleImageView
import com.lordator.red.trail.ui.parse.weight.ChSmallTitle
import com.lordator.red.trail.ui.parse.weight.ChTNM
import com.lordator.red.trail.ui.parse.weight.ChTableView
import com.lordator.red.trail.ui.parse.weight.ChTextView
import com.lordator.red.trail.ui.parse.weight.ChTimeView
import com.lordator.red.trail.ui.parse.weight.OcrTextView
import com.bumptech.glide.Glide
import app.common.AppLog
import app.common.DensityUtils
import app.common2.ViewColumn
import app.forms.ViewVisibilityManager
import app.listener.ParseDataListener
import app.listener.ParseListener

/**
 * Holds no state of its own: every method builds new views from its arguments, so calls from
 * different forms do not affect each other.
 */
object ParseViewFactory {
    // Callers reach this object as ParseViewFactory.getInstance().
    fun getInstance() = this

    /**
     * 创建对应的控件
     */
    fun createView(
        context: Context,
        viewColumn: ViewColumn,
        isShowAdd: Boolean,
        parseListener: ParseListener?,
        parseDataListener: ParseDataListener?,
        isShow: Boolean,
        isAfter: Boolean
    ): BaseView {
        AppLog.logWithTag("childViewTag", "viewColumn:" + viewColumn.type)
        // Types not listed here, such as 15, 19, 20, 22, 30 to 34 or 36, fall to the else branch
        // and get the same plain edit text as type 0.
        val baseView: BaseView = when (viewColumn.type) {
            0, 14, 28, 41, 42 -> createEditText(context) //编辑
            1, 3 -> createRadioButton(context, isShowAdd) //单选
            2 -> createCheckView(context, isShowAdd) //多选
            // The first flag is false only for type 50 and the second is true only for type 12, so
            // type 4 gives (true, false) and type 12 gives (true, true).
            4, 12, 50 -> createDateView(context, viewColumn.type != 50, viewColumn.type == 12) //日期
            5 -> createMoreEditText(context) //多行编辑文本
            // Only type 37 passes true to setType; type 6 passes false.
            6, 37 -> createScientificEditText(context, viewColumn.type == 37) //科学计数法
            7 -> createNxN(context) //平米
            8 -> createNxNxN(context) //立方
            26, 9, 29 -> createTableView(context) //表格控件
            // This branch matches only type 10, so the flag passed here is always true.
            10 -> createTimeView(context, viewColumn.type == 10) //时间
            11 -> createTextView(context)
            13 -> ChPhotoWidget(context)
            16 -> ChHierarchicalCheckBox(context, isShowAdd) //分级选项
            17 -> createCityPicker(context) //下拉城市
            18 -> createDateTimeView(context) //时间控件
            // All six numeric types share ChNSN; their differing units, hints and input types are
            // set later, in applySpecialType through setNSNType.
            21, 25, 27, 38, 45, 46 -> ChNSN(context) //数字
            23 -> ChSmallTitle(context)
            24 -> ChMeasure(context)
            35 -> ChDrugName(context)
            39 -> ChRule(context)
            40 -> ChRatioView(context)
            43 -> ChSingleImageView(context, isShowAdd) //单选图片
            44 -> ChMulTypeImgView(context, isShowAdd) //多选图片
            47 -> ChNumberBox(context)
            48 -> ChTNM(context)
            49 -> ChScan(context)
            51 -> ChSearchCheckBox(context, isShowAdd)
            52 -> createDrownTextView(context)
            53 -> createAudioVoiceView(context)

            else -> createEditText(context)
        }
        // createOcrTextView stores its column the same way, so code that walks the form can
        // recover the source column from any view built here.
        baseView.tag = viewColumn
        // 设置基础属性
        baseView.setListener(parseListener)
        // The listeners and the commit flag are set before setData, so they are already in place
        // when the column is bound.
        baseView.setCommitAfterType(isAfter)
        baseView.setDataListener(parseDataListener)
        baseView.setData(viewColumn)
        //如果控件是隐藏的保留控件，但是控件背景弱色，高度为0
        if (!isShow) {
            baseView.setChildBackground()
            // GONE takes the view out of layout but keeps it in the form, already bound to its
            // column by setData above.
            baseView.visibility = View.GONE
        }
        // 应用特殊类型设置
        applySpecialType(context, baseView, viewColumn)
        // 添加图片列表 和  音频
        addPictures(context, viewColumn, baseView)
        // Pictures are added before the audio player, so addChildView receives the thumbnail row
        // first.
        addAudioPlayer(context, viewColumn, baseView, parseListener)

        return baseView
    }

    /**
     * 创建控件
     */
    private fun createCityPicker(context: Context): ChCityPicker {
        // Most of the helpers below only construct the view and call setParentBackground; they
        // differ in the constructor flags they forward.
        return ChCityPicker(context).apply { setParentBackground() }
    }

    private fun createCheckView(context: Context, isShowAdd: Boolean): ChCheckView {
        return ChCheckView(context, isShowAdd).apply { setParentBackground() }
    }

    private fun createDateTimeView(context: Context): ChDateTimeView {
        // The second constructor argument is always false for this type.
        return ChDateTimeView(context, false).apply { setParentBackground() }
    }

    private fun createDateView(context: Context, isBottomNA: Boolean, isShowAge: Boolean): ChDateView {
        return ChDateView(context, isBottomNA, isShowAge).apply { setParentBackground() }
    }

    private fun createDrownTextView(context: Context): ChDrownTextView {
        return ChDrownTextView(context).apply { setParentBackground() }
    }

    private fun createEditText(context: Context): ChEditText {
        return ChEditText(context).apply { setParentBackground() }
    }

    private fun createMoreEditText(context: Context): ChMoreEditText {
        return ChMoreEditText(context).apply { setParentBackground() }
    }

    private fun createNxN(context: Context): ChNxN {
        return ChNxN(context).apply { setParentBackground() }
    }

    private fun createNxNxN(context: Context): ChNxNxN {
        return ChNxNxN(context).apply { setParentBackground() }
    }

    private fun createRadioButton(context: Context, isShowAdd: Boolean): ChRadioButton {
        return ChRadioButton(context, isShowAdd).apply {
            setParentBackground()
            // Radio buttons built here always start in edit mode.
            setEditMode(true)
        }
    }

    private fun createScientificEditText(context: Context, flag: Boolean): ChScientificEditText {
        return ChScientificEditText(context).apply {
            setType(flag)
            setParentBackground()
        }
    }

    private fun createTableView(context: Context): ChTableView {
        return ChTableView(context).apply {
            setParentBackground()
        }
    }

    private fun createTimeView(context: Context, isBottomNA: Boolean): ChTimeView {
        return ChTimeView(context, isBottomNA).apply {
            setParentBackground()
        }
    }

    private fun createTextView(context: Context): ChTextView {
        return ChTextView(context).apply {
            // Plain text views get the normal background instead of the parent background used by
            // the input controls.
            setNormalBackground()
        }
    }

    private fun createAudioVoiceView(context: Context): ChAudioVoiceView {
        return ChAudioVoiceView(context).apply {
            // No background is set here; the view is registered with ViewVisibilityManager for the
            // given context, in the same way as the players built in addAudioPlayer.
            ViewVisibilityManager.registerVoicePlayer(context, this)
        }
    }

    /**
     * 创建文本提示
     */
    fun createOcrTextView(
        context: Context,
        columnLists: List<ViewColumn>,
        parseListener: ParseListener?
    ): OcrTextView {
        val ocrTextView = OcrTextView(context)
        // The list must not be empty: only its last column is used, both as the tag and as the
        // bound data, so for three columns index 2 is read.
        ocrTextView.tag = columnLists[columnLists.size - 1]
        ocrTextView.setData(columnLists[columnLists.size - 1])
        ocrTextView.setListener(parseListener)
        ocrTextView.setParentBackground()
        return ocrTextView
    }

    /**
     * 创建分割线
     */
    fun createLineView(context: Context): View {
        val lineView = View(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.line_color))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // This overrides WRAP_CONTENT, so the divider is always exactly one raw pixel high
                // at any screen density, while its width fills the parent.
                height = 1
            }
        }
        return lineView
    }

    /**
     * 创建照片控件
     */

    fun createPhotoView(
        context: Context,
        description: String?,
        parseListener: ParseListener?,
        isShowAdd: Boolean
    ): ChPhotoView {
        val photoView = ChPhotoView(context)
        photoView.setShowAddType(isShowAdd)
        photoView.setDescription(description)
        photoView.setListener(parseListener)
        // The photos are cleared last, after the add mode, description and listener have been set.
        photoView.clearPhotos()
        return photoView
    }

    /**
     * 为控件添加特殊设置
     */

    private fun applySpecialType(context: Context, baseView: BaseView, viewColumn: ViewColumn) {
        // Only the first matching class in this chain is handled. ChNSN goes through setNSNType
        // and ChSmallTitle gets applyNormalBackground. The other listed classes get
        // setParentBackground, and ChSingleImageView also has recording enabled. Any other class
        // keeps what its creator set.
        if (baseView is ChNSN) {
            setNSNType(baseView, context, viewColumn.type)
        } else if (baseView is ChMeasure) {
            baseView.setParentBackground()
        } else if (baseView is ChSearchCheckBox) {
            baseView.setParentBackground()
        } else if (baseView is ChMulTypeImgView) {
            baseView.setParentBackground()
        } else if (baseView is ChSingleImageView) {
            baseView.setParentBackground()
            baseView.setRecordEnabled(true)
        } else if (baseView is ChDrugName) {
            baseView.setParentBackground()
        } else if (baseView is ChSmallTitle) {
            baseView.applyNormalBackground()
        }
    }

    private fun setNSNType(chNSN: ChNSN, context: Context, type: Int) {
        // Only types 25, 27, 38, 45 and 46 are customised. Type 21 falls to the empty else and
        // keeps ChNSN's defaults, but every type still gets the parent background at the end.
        when (type) {
            25 -> chNSN.apply {
                setHints(
                    context.getString(R.string.please_input),
                    context.getString(R.string.please_input)
                )
            }

            // Type 38 sets its input types before its units and hints. It uses a dash as the first
            // unit and an empty second unit.
            38 -> chNSN.apply {
                setInputTypes(0, 0)
                setUnits("-", "")
                setHints(
                    context.getString(R.string.please_input),
                    context.getString(R.string.please_input)
                )
            }

            // Type 27 uses Gy and f as its two units, with input types 0 and 1.
            27 -> chNSN.apply {
                setHints(
                    context.getString(R.string.please_input),
                    context.getString(R.string.please_input)
                )
                setInputTypes(0, 1)
                setUnits("Gy", "f")
            }

            45 -> chNSN.apply {
                // Types 45 and 46 also set ChNSN's own type field, to 2 and 3 respectively, paired
                // with year/month and hour/minute unit strings.
                this.type = 2
                setUnits(context.getString(R.string.year), context.getString(R.string.month))
                setHints(
                    context.getString(R.string.please_input),
                    context.getString(R.string.please_input)
                )
            }

            46 -> chNSN.apply {
                this.type = 3
                setUnits(context.getString(R.string.hour), context.getString(R.string.minute))
                setHints(
                    context.getString(R.string.please_input),
                    context.getString(R.string.please_input)
                )
            }

            else -> {}
        }
        chNSN.setParentBackground()
    }




    /**
     * 添加图片列表
     */
    private fun addPictures(context: Context, viewColumn: ViewColumn, baseView: BaseView) {
        val imageUrls = viewColumn.imageUrls
        // Both null and empty imageUrls skip the whole picture row, so no empty container is ever
        // added.
        if (!imageUrls.isNullOrEmpty()) {
            val inflate =
                LayoutInflater.from(context).inflate(R.layout.item_bottom_pic, baseView, false)
            val llImg: LinearLayout = inflate.findViewById(com.lordator.anesthesia.R.id.ll_img)

            // 检查是否有逗号，代表是一个数组
            if (imageUrls.contains(",")) {
                // For example, "a.jpg,b.jpg" becomes two items, each with its own thumbnail. The
                // pieces are not trimmed, so a space after a comma stays part of the next URL.
                val split = imageUrls.split(",")
                for (item in split) {
                    loadImage(context, llImg, item)
                }
            } else {
                loadImage(context, llImg, imageUrls)
            }
            // The row is handed to the view only after every thumbnail has been added to it.
            baseView.addChildView(inflate)
        }
    }

    /**
     * 添加音频播放器
     */

    private fun addAudioPlayer(
        context: Context,
        viewColumn: ViewColumn,
        baseView: BaseView,
        parseListener: ParseListener?
    ) {
        val audioPlayer = viewColumn.audioUrl
        // A player is added only when the column has a non-empty audioUrl. It receives the same
        // parseListener as the field, and it is registered under the creating context so
        // ViewVisibilityManager can reach it later.
        if (!audioPlayer.isNullOrEmpty()) {
            val audioPlayerView = AudioPlayerView(context, url = audioPlayer, listener = parseListener)
            baseView.addChildView(audioPlayerView)
            ViewVisibilityManager.registerAudioPlayer(context, audioPlayerView)
        }
    }

    /**
     * 加载图片
     */

    private fun loadImage(context: Context, llImg: LinearLayout, img: String) {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        // The image view is added to the row before its size is set, so addView gives it
        // LinearLayout.LayoutParams; the cast below relies on that.
        llImg.addView(imageView)

        val layoutParams = imageView.layoutParams as LinearLayout.LayoutParams
        layoutParams.apply {
            // Each thumbnail is a 45 dp square with 10 dp margins on the top, right and bottom and
            // none on the left, all converted to pixels by DensityUtils.
            width = DensityUtils.dpToPx(45f)
            height = DensityUtils.dpToPx(45f)
            val margin = DensityUtils.dpToPx(10f)
            setMargins(0, margin, margin, margin)
        }
        // Reassigning the params object is what makes the changed size and margins take effect on
        // the view.
        imageView.layoutParams = layoutParams
        // Taps are limited to one per 300 ms, and each tap opens the viewer with this thumbnail's
        // own URL.
        imageView.setOnClickListener(ImageClickListener(imageView, 300, img, context))

        // If the URL fails to load, Glide shows error_icon in place of the image.
        Glide.with(context)
            .load(img)
            .error(R.drawable.error_icon)
            .into(imageView)

    }


}
