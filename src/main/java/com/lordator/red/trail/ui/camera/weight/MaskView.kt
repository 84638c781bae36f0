/*
 * Draws a translucent dark overlay across the whole view and cuts a rounded-rectangle hole in it,
 * outlined by a white stroke. onSizeChanged works out the hole's bounds, centred in the view, and
 * stores them in a shared Rect. onDraw reads that Rect on each draw, rebuilds the rounded path and
 * paints fill, stroke and then eraser in that order.
 */
package com.lordator.red.trail.ui.camera.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import app.common.AppLog

import kotlin.jvm.JvmOverloads

/**
 * 自定义蒙层视图
 */
class MaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    /**
     * Overlay fill colour, black at alpha 100 of 255, painted over the whole canvas before the
     * hole is cleared.
     */
    private var mFrameColor: Int = Color.argb(100, 0, 0, 0)

    private val mEraserPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mFramePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Hole bounds in view pixels. They stay all zero until onSizeChanged sees a positive width and
     * height, so any draw before then shows the overlay with no hole.
     */
    private val mHoleRectF: Rect = Rect()
    private var mHolePath = Path()

    private var mFrameDrawable: Drawable? = null

    init {
        // Software layer so the CLEAR eraser wipes pixels in this view's own layer, letting the
        // content behind show through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mFramePaint.color = Color.WHITE
        mFramePaint.style = Paint.Style.STROKE
        mFramePaint.strokeWidth = 6f
        mEraserPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        val color = Color.parseColor("#00000000")
        setBackgroundColor(color)
    }

    /**
     * Reuses the single mHolePath instance, so each call overwrites the path returned by the
     * previous one.
     */
    private fun buildHolePath(left: Float, top: Float, right: Float, bottom: Float): Path {
        mHolePath.reset()
        val width = right - left
        val height = bottom - top

        var radiusX = 30f
        var radiusY = 30f

        // Corner radius is capped at half the side so straight segments never go negative. For
        // example, a 40-pixel-tall hole gets radiusY 20.
        if (radiusX > width / 2) radiusX = width / 2
        if (radiusY > height / 2) radiusY = height / 2

        val straightWidth = width - 2 * radiusX
        val straightHeight = height - 2 * radiusY

        // Starts on the right edge just below the top-right corner and runs counter-clockwise,
        // with a quadratic curve standing in for each corner.
        mHolePath.moveTo(right, top + radiusY)
        mHolePath.rQuadTo(0f, -radiusY, -radiusX, -radiusY)
        mHolePath.rLineTo(-straightWidth, 0f)
        mHolePath.rQuadTo(-radiusX, 0f, -radiusX, radiusY)
        mHolePath.rLineTo(0f, straightHeight)
        mHolePath.rQuadTo(0f, radiusY, radiusX, radiusY)
        mHolePath.rLineTo(straightWidth, 0f)
        mHolePath.rQuadTo(radiusX, 0f, radiusX, -radiusY)
        mHolePath.rLineTo(0f, -straightHeight)
        mHolePath.close()

        return mHolePath
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val left = mHoleRectF.left
        val top = mHoleRectF.top
        val right = mHoleRectF.right
        val bottom = mHoleRectF.bottom

        AppLog.logWithTag("maskTag", "onDraw-left:${left},top:${top},right:${right},bottom:${bottom}")

        canvas.drawColor(mFrameColor)
        val holePath = buildHolePath(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        // The stroke is drawn before the eraser, so the eraser clears the half of the line inside
        // the path and only the outer half stays visible.
        canvas.drawPath(holePath, mFramePaint)
        canvas.drawPath(holePath, mEraserPaint)

        mFrameDrawable?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        AppLog.logWithTag("maskTag", "onSizeChanged-w:${w},h:${h}")
        if (w > 0 && h > 0) {
            // A portrait view (h > w) uses 90% of the width and any other shape uses 72%. Height
            // keeps a 620:400 aspect.
            val ratio = if (h > w) 0.9f else 0.72f
            AppLog.logWithTag("maskTag", "onSizeChanged-ratio:${ratio}")
            val width = (w * ratio).toInt()
            val height = width * 400 / 620
            // Infix shr binds looser than minus, so this is (w - width) / 2. For w=1080, h=1920:
            // width 972, height 627, left 54, top 646.
            val left = w - width shr 1
            val top = h - height shr 1
            val right = left + width
            val bottom = top + height
            AppLog.logWithTag("maskTag", "onSizeChanged-width:${width},height:${height},left:${left},top:${top},right:${right},bottom:${bottom}")
            mHoleRectF.left = left
            mHoleRectF.top = top
            mHoleRectF.right = right
            mHoleRectF.bottom = bottom
        }
    }
}
