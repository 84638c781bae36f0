/*
 * A row of one-character input boxes that together hold a short code or a number with an optional
 * decimal point. The row is built at runtime by configure: one EditText per digit, and a plain
 * TextView showing "." at the point position, each added as a child. A shared TextWatcher and key
 * listener move focus forward as characters are typed and back on delete. After each
 * single-character entry getValue joins every child's text and the result goes to the
 * ValueChangedListener. Attributes set sizes and input type, onMeasure sizes the row from the
 * first child, and onLayout places the children side by side.
 */
package com.lordator.red.trail.ui.parse.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_PHONE
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.common.AppLog
import com.lordator.red.trail.R

class NumberBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {
    companion object {
        const val TAG = "VerificationCodeInput"

        /**
         * These strings match the input_type attribute and configure's argument; any other value
         * leaves a box's default input type unchanged.
         */
        const val TYPE_NUMBER = "number"
        const val TYPE_TEXT = "text"
        const val TYPE_PASSWORD = "password"
        const val TYPE_PHONE = "phone"
    }


    /**
     * Defaults are in pixels; readAttributes replaces them, and spacing and vertical padding fall
     * back to 0 rather than these values.
     */
    private var boxCount = 4
    private var boxWidth = 80
    private var boxHeight = 120
    private var boxSpacing = 14
    private var boxPaddingVertical = 14
    private var startDrawable: Drawable? = null
    private var boxBackground: Drawable? = null
    private var inputType = TYPE_PASSWORD

    private var boxes: MutableList<EditText>? = null
    private var valueListener: ValueChangedListener? = null
    /**
     * -1 means the row has no decimal point; otherwise it is the child index that shows ".".
     */
    private var pointPosition = -1


    init {
        readAttributes(attrs)
    }

    @SuppressLint("Recycle")
    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberBoxView)
        //边框背景
        boxBackground = typedArray.getDrawable(R.styleable.NumberBoxView_box_background)
        //输入类型
        inputType =
            typedArray.getString(R.styleable.NumberBoxView_input_type) ?: TYPE_PASSWORD
        //边框宽
        boxWidth = typedArray.getDimension(R.styleable.NumberBoxView_box_width, boxWidth.toFloat())
            .toInt()
        //边框高
        boxHeight =
            typedArray.getDimension(R.styleable.NumberBoxView_box_height, boxHeight.toFloat())
                .toInt()
        //背景图
        startDrawable = typedArray.getDrawable(R.styleable.NumberBoxView_start_drawable)
        //边框个数
        boxCount = typedArray.getInt(R.styleable.NumberBoxView_box_count, 4)
        //边框间距
        boxSpacing =
            typedArray.getDimension(R.styleable.NumberBoxView_box_spacing, 0f).toInt()
        //上下边距
        boxPaddingVertical =
            typedArray.getDimension(R.styleable.NumberBoxView_box_padding, 0f).toInt()

        // A missing attribute gives password, but an attribute given as an empty string gives
        // number.
        if (inputType.isEmpty()) {
            inputType = TYPE_NUMBER
        }
    }

    private fun setBg(editText: EditText) {
        val background = boxBackground
        if (background != null) {
            editText.background = background
        }
    }

    /**
     * The text watcher is shared by every box, so it finds the box that fired through focus rather
     * than from its arguments.
     */
    private val currView: EditText?
        get() = getFocusedChild() as? EditText

    /**
     * The list is built once and then reused, so configure must add the children before the first
     * call; the "." TextView is not an EditText and is left out, so list indexes skip the point.
     */
    private fun getBoxes(): List<EditText> {
        if (boxes == null) {
            boxes = mutableListOf<EditText>()
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is EditText) {
                    boxes?.add(child)
                }
            }
        }

        return boxes!!
    }


    /**
     * Children take LinearLayout params so that configure can set margins and gravity on them.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return LinearLayout.LayoutParams(context, attrs)
    }

    /**
     * If the view is not in the list, indexOf gives -1, so offset 1 returns the first box; an
     * index outside the list throws, is caught, and yields null.
     */
    private fun findBox(currView: View?, offset: Int): EditText? {
        val currentView = currView ?: getFocusedChild()
        val boxes = getBoxes()
        try {
            val currIndex = boxes.indexOf(currentView)
            return boxes.get(currIndex + offset)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    private fun moveFocusTo(currView: View?, offset: Int) {
        if (null == currView) return
        findBox(currView, offset)?.apply {
            this.requestFocus()
            // Selection 1 puts the cursor after the box's single character.
            if (this.text.isNotEmpty()) {
                this.setSelection(1)
            }
        }
    }

    /**
     * Reads the first boxCount children, including the "." TextView, and writes "0" for any empty
     * box; e.g. boxes 1, empty, ".", 5 give "10.5".
     */
    fun getValue(): String {
        val builder = StringBuilder()
        for (i in 0 until boxCount) {
            val itemNumber = (getChildAt(i) as TextView).text.toString().trim()

            if (itemNumber.isEmpty()) {
                builder.append("0")
            } else {
                builder.append(itemNumber)
            }

        }
        return builder.toString()
    }

    /**
     * Runs after every single-character entry, so the listener gets partial values padded with
     * zeros, not only the finished value.
     */
    private fun checkAndCommit() {
        val value = getValue()
        AppLog.logWithTag(TAG, "checkAndCommit:$value")

        valueListener?.onValueChanged(value)
    }

    /**
     * 设置类型
     * @param boxCount 输入格子的个数
     * @param pointPosition 从左开始  第几个是小数点  取值返回[0:总数-1] -1表示不设置小数点
     * @param inputType number  text  password  phone
     */
    fun configure(boxCount: Int, pointPosition: Int, inputType: String?) {
        this.boxCount = boxCount
        // With no point, one box fewer than boxCount is created, e.g. configure(5, -1, …) builds 4
        // boxes.
        if (pointPosition < 0) {
            this.pointPosition = -1
            this.boxCount = boxCount - 1
        } else {
            this.pointPosition = pointPosition
        }

        this.inputType = if (inputType.isNullOrEmpty()) TYPE_NUMBER else inputType

        val editTextListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // The length filter allows two characters, so the second one typed into a full box
            // arrives here and is moved on.
            override fun afterTextChanged(s: Editable) {
                val currView = currView
                if (s.isEmpty()) {

                } else if (s.length >= 2) {
                    // The extra character goes to the next box; in the last box it is dropped.
                    // Each setText calls this watcher again with one character, which moves focus
                    // and commits.
                    val nextBox = findBox(null, 1)
                    if (nextBox == null) {
                        currView?.setText(s[0].toString())
                        currView?.setSelection(1)
                    } else {
                        currView?.setText(s[0].toString())
                        nextBox.requestFocus()
                        nextBox.setText(s[1].toString())
                        nextBox.setSelection(1)
                    }
                } else {
                    // A single character moves focus to the next box and reports the new value; an
                    // empty box does neither.
                    moveFocusTo(this@NumberBoxView.getFocusedChild(), 1)
                    checkAndCommit()
                }
            }
        }

        // On delete key-down, focus moves to the previous box; returning false lets the view
        // handle the key as well.
        val listener = OnKeyListener { v, keyCode, event ->
            val currBox = (v as TextView).text
            AppLog.logTaggedWarning(TAG, "KEYCODE_DEL text: $currBox")
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DEL -> {
                            //复写删除事件
                            moveFocusTo(v, -1)
                        }
                        else -> {
                        }
                    }
                }

                KeyEvent.ACTION_UP -> {

                }
                else -> {
                }
            }
            false
        }


        // Child indexes match loop indexes, so the point TextView sits at pointPosition and
        // addView(this, i) keeps the order.
        for (i in 0 until this.boxCount) {
            var et: TextView
            if (i != pointPosition) {
                et = EditText(context)
                setBg(et)
                et.addTextChangedListener(editTextListener)
            } else {
                et = TextView(context)
                et.text = "."
                et.paint.isFakeBoldText = true
            }

            // Every box gets the same fixed size; onLayout ignores these margins and uses
            // boxSpacing and boxPaddingVertical itself.
            val listParams = LinearLayout.LayoutParams(
                boxWidth, boxHeight
            )
            listParams.topMargin = boxPaddingVertical
            listParams.bottomMargin = boxPaddingVertical
            listParams.gravity = Gravity.CENTER

            listParams.rightMargin = boxSpacing
            listParams.leftMargin = boxSpacing

            AppLog.logTaggedWarning(TAG, "layoutParams: ${listParams.debug(i.toString())}")

            et.apply {
                setPadding(0, 0, 0, 0)
                setOnKeyListener(listener)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTextColor(Color.BLACK)
                layoutParams = listParams
                gravity = Gravity.CENTER
                // Two characters, not one, so afterTextChanged can see the overflow character and
                // pass it on.
                filters = arrayOf(InputFilter.LengthFilter(2))

                when (this@NumberBoxView.inputType) {
                    TYPE_NUMBER -> {
                        et.inputType = TYPE_CLASS_NUMBER
                    }

                    TYPE_TEXT -> {
                        et.inputType = TYPE_CLASS_TEXT
                    }

                    // Password only masks the text and keeps the view's default input type.
                    TYPE_PASSWORD -> {
                        transformationMethod = PasswordTransformationMethod.getInstance()
                    }

                    TYPE_PHONE -> {
                        et.inputType = TYPE_CLASS_PHONE
                    }
                    else -> {
                    }
                }

                // Ids are the child indexes 0 to boxCount-1.
                id = i
                setEms(1)
                addView(this, i)
            }
        }
    }


    /**
     * @param integerPath  整數部分
     * @param decimalPath 小數部分
     */
    fun setNumberText(integerPath: String, decimalPath: String) {
        AppLog.logWithTag("numberBoxTag","integer:$integerPath,decimal:$decimalPath,pointPosition:$pointPosition")
        val boxes = getBoxes()

        AppLog.logWithTag("numberBoxTag","boxes:$boxes")
        // Nothing happens if configure has not run yet.
        if (boxes.isEmpty()) return

        //没有小数点
        if (pointPosition == -1) {
            // Characters beyond the number of boxes are ignored; boxes past the end of integerPath
            // keep their text.
            for (index in boxes.indices) {
                if (index < integerPath.length) {
                    AppLog.logWithTag("numberBoxTag","setText,$index:${integerPath[index]}")
                    boxes[index].setText(integerPath[index].toString())
                }
            }
        } else {
            //有小数点
            for (index in 0 until pointPosition) {
                // List index equals child index here because every child before the point is a
                // box.
                if (index < integerPath.length) {
                    AppLog.logWithTag("numberBoxTag","setText-integer,$index:${integerPath[index]}")
                    boxes[index].setText(integerPath[index].toString())
                }
            }

            // From pointPosition on, list indexes lag child indexes by one because the point is
            // skipped; e.g. pointPosition 2 and decimal "5" set list box 2, which is child 3.
            for (index in pointPosition until boxes.size) {
                if ((index - pointPosition) < decimalPath.length) {
                    AppLog.logWithTag("numberBoxTag","setText-decimal,$index:${decimalPath[0]}")
                    boxes[index].setText(decimalPath[(index - pointPosition)].toString())
                }
            }
        }
    }

    /**
     * Children are placed left to right from x 0, each on a step of its own measured width plus
     * boxSpacing; e.g. width 80, spacing 14 puts child 2 at x 188.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val className = NumberBoxView::class.java.name;
        AppLog.logWithTag(className, "onLayout")
        val count = childCount;
        for (i in 0 until count) {
            val child = getChildAt(i)
            child.visibility = View.VISIBLE
            val width = child.measuredWidth
            val height = child.measuredHeight
            val x = i * (width + this.boxSpacing)
            val y = this.boxPaddingVertical

            val boundWidth = x + width
            val boundHeight = y + height
            child.layout(x, y, boundWidth, boundHeight);
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // The super call gives a measured size when there are no children, since
        // setMeasuredDimension below only runs for count > 0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val className = NumberBoxView::class.java.name;
        AppLog.logWithTag(className, "onMeasure")
        //子View的个数
        val count = getChildCount()
        //先测量子View，保证onLayout中能拿到正确的宽高
        for (i in 0 until count) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
        }

        //先求取第一个view的measure后 的宽高
        if (count > 0) {
            val child = getChildAt(0)
            val oneWidth = child.measuredWidth
            val oneHeight = child.measuredHeight
            // e.g. box height 120 and padding 14 give 148.
            val realHeight = oneHeight + this.boxPaddingVertical * 2
            //宽度根据  子view测的  与 本地view的大小 以及 子view间的间距来计算
            val realWidth = (oneWidth + this.boxSpacing) * this.boxCount + this.boxSpacing

            // Width assumes every box is as wide as the first, with spacing on both ends; e.g.
            // width 80, spacing 14, 4 boxes give (80+14)*4+14 = 390, and resolveSize then fits
            // this to the parent's constraint.
            setMeasuredDimension(
                View.resolveSize(realWidth, widthMeasureSpec),
                View.resolveSize(realHeight, heightMeasureSpec)
            )
        }
    }

    /**
     * Each child is switched individually, so every box becomes editable or read-only together.
     */
    override fun setEnabled(enabled: Boolean) {
        for (i in 0 until childCount) {
            getChildAt(i).isEnabled = enabled
        }
    }

    fun setOnValueChangedListener(listener: ValueChangedListener?) {
        valueListener = listener
    }

    interface ValueChangedListener {
        fun onValueChanged(content: String?)
    }
}
