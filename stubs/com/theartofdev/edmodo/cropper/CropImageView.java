// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo), which no registry
// serves: shows the bitmap fitted to the view under a crop window (at first the picture less 10%
// at each edge). Dragging a corner or an edge resizes the window, dragging inside moves it;
// getCroppedImage returns the part of the bitmap inside the window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {

    private static final float INITIAL_PADDING_RATIO = 0.1f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mImageRect = new RectF();
    private final RectF mCropRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final float mTouchRadius;
    private final float mMinSize;
    private Bitmap mBitmap;
    // Which edges the current drag moves: left, top, right, bottom; all four moves the window.
    private boolean mLeft, mTop, mRight, mBottom;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    /**
     * In this stub attrs only go to FrameLayout, and the crop options the library reads from its
     * XML attributes, such as aspect ratio and guidelines, take no effect.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mMinSize = 42 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xAAFFFFFF);
        mBorderPaint.setStrokeWidth(3 * density);
        mShadePaint.setColor(0xB0000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        layoutImage();
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (mBitmap == null || mImageRect.isEmpty()) {
            return null;
        }
        float scale = mBitmap.getWidth() / mImageRect.width();
        int x = clamp(Math.round((mCropRect.left - mImageRect.left) * scale), 0, mBitmap.getWidth() - 1);
        int y = clamp(Math.round((mCropRect.top - mImageRect.top) * scale), 0, mBitmap.getHeight() - 1);
        int w = clamp(Math.round(mCropRect.width() * scale), 1, mBitmap.getWidth() - x);
        int h = clamp(Math.round(mCropRect.height() * scale), 1, mBitmap.getHeight() - y);
        return Bitmap.createBitmap(mBitmap, x, y, w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        mMatrix.reset();
        mImageRect.setEmpty();
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mMatrix.mapRect(mImageRect, new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));
        mCropRect.set(mImageRect);
        mCropRect.inset(mImageRect.width() * INITIAL_PADDING_RATIO, mImageRect.height() * INITIAL_PADDING_RATIO);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(mImageRect, Path.Direction.CW);
        shade.addRect(mCropRect, Path.Direction.CW);
        canvas.drawPath(shade, mShadePaint);
        canvas.drawRect(mCropRect, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLeft = Math.abs(x - mCropRect.left) < mTouchRadius;
                mRight = !mLeft && Math.abs(x - mCropRect.right) < mTouchRadius;
                mTop = Math.abs(y - mCropRect.top) < mTouchRadius;
                mBottom = !mTop && Math.abs(y - mCropRect.bottom) < mTouchRadius;
                boolean insideX = x > mCropRect.left - mTouchRadius && x < mCropRect.right + mTouchRadius;
                boolean insideY = y > mCropRect.top - mTouchRadius && y < mCropRect.bottom + mTouchRadius;
                if (!insideX || !insideY) {
                    return false;
                }
                if (!(mLeft || mRight || mTop || mBottom)) {
                    mLeft = mTop = mRight = mBottom = true;
                }
                mLastX = x;
                mLastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(x - mLastX, y - mLastY);
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void move(float dx, float dy) {
        if (mLeft && mTop && mRight && mBottom) {
            dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, dx));
            dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, dy));
            mCropRect.offset(dx, dy);
            return;
        }
        if (mLeft) {
            mCropRect.left = Math.max(mImageRect.left, Math.min(mCropRect.right - mMinSize, mCropRect.left + dx));
        }
        if (mRight) {
            mCropRect.right = Math.min(mImageRect.right, Math.max(mCropRect.left + mMinSize, mCropRect.right + dx));
        }
        if (mTop) {
            mCropRect.top = Math.max(mImageRect.top, Math.min(mCropRect.bottom - mMinSize, mCropRect.top + dy));
        }
        if (mBottom) {
            mCropRect.bottom = Math.min(mImageRect.bottom, Math.max(mCropRect.top + mMinSize, mCropRect.bottom + dy));
        }
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
