/*
 * Draws a filled circle with a progress ring and a percentage label. The styleable attributes set
 * the radius, the stroke width and the two colors. The paints and the text height are built from
 * these once, in init. onDraw recomputes the center from the current size and draws the arc and
 * the text only when progress is positive. setProgress stores the value and requests a redraw,
 * which may be done from any thread.
 */
package com.lordator.red.trail.ui.weight

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.lordator.red.trail.R
import kotlin.math.ceil

class TasksCompletedView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private lateinit var circlePaint: Paint
    private lateinit var progressPaint: Paint
    private lateinit var textPaint: Paint
    private var circleColor = 0
    private var progressColor = 0
    private var radius = 0f
    private var arcRadius = 0f
    private var strokeWidth = 0f
    private var centerX = 0
    private var centerY = 0
    private var textWidth = 0f
    private var textHeight = 0f
    private var progress = 0
    private var maxProgress = 100

    init {
        readAttributes(context, attrs)
        initPaints()
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val types = context.theme.obtainStyledAttributes(attrs, R.styleable.TasksCompletedView, 0, 0)
        radius = types.getDimension(1, 80f)
        strokeWidth = types.getDimension(4, 10f)
        circleColor = types.getColor(0, Color.WHITE)
        progressColor = types.getColor(2, Color.WHITE)
        // The stroke's midline sits half a stroke outside the filled circle, so the ring borders
        // it. With the defaults this gives 80 + 10/2 = 85.
        arcRadius = radius + strokeWidth / 2
    }

    private fun initPaints() {
        circlePaint = Paint().apply {
            isAntiAlias = true
            color = circleColor
            style = Paint.Style.FILL
        }
        progressPaint = Paint().apply {
            isAntiAlias = true
            color = progressColor
            style = Paint.Style.STROKE
            strokeWidth = this@TasksCompletedView.strokeWidth
        }
        textPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            setARGB(255, 255, 255, 255)
            // Text size is half the circle radius, for example 40 for the default radius of 80.
            textSize = this@TasksCompletedView.radius / 2
        }
        val fontMetrics = textPaint.fontMetrics
        // This is the full font height rounded up. onDraw shifts the baseline down by a quarter of
        // it to roughly center the label.
        textHeight =
            ceil(fontMetrics.descent.toDouble() - fontMetrics.ascent).toInt().toFloat()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        centerX = width / 2
        centerY = height / 2
        // 绘制圆
        canvas?.drawCircle(centerX.toFloat(), centerY.toFloat(), radius, circlePaint)
        if (progress > 0) {
            // 画圆所在的距形区域
            val oval = RectF()
            // These are square bounds of side 2 * arcRadius centered on the view, so the arc
            // traces a circle of radius arcRadius.
            oval.left = centerX - arcRadius
            oval.top = centerY - arcRadius
            oval.right = centerX - arcRadius + arcRadius * 2
            oval.bottom = centerY - arcRadius + arcRadius * 2
            // 绘制围绕圆的弧线
            canvas?.drawArc(oval, -90f, progress.toFloat() / maxProgress.toFloat() * 360, false, progressPaint)
            val text = "$progress%"
            textWidth = textPaint.measureText(text, 0, text.length)
            // 绘制进度文字
            canvas?.drawText(text, centerX - textWidth / 2, centerY + textHeight / 4, textPaint)
        }
    }

    // 设置当前进度
    fun setProgress(progress: Int) {
        // A zero or negative value makes onDraw skip both the arc and the label.
        this.progress = progress
        postInvalidate()
    }
}
