// Stand-in for kareluo's Imaging library's IMGView (me.minetsh:imaging), which no registry
// serves: shows a bitmap fitted to the view; in MOSAIC mode a finger stroke pixelates the picture
// under it. undoMosaic removes the last stroke, saveBitmap returns the picture with the strokes
// applied at its own resolution.
package me.minetsh.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import me.minetsh.imaging.core.IMGMode;

public class IMGView extends FrameLayout {

    /** Stroke width on screen, in pixels, as in the library. */
    private static final float BASE_MOSAIC_WIDTH = 72f;

    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final List<Path> mPaths = new ArrayList<>();
    private final List<Float> mWidths = new ArrayList<>();
    private final Paint mMosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mImage;
    private Path mCurrent;
    private IMGMode mMode = IMGMode.NONE;

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mMosaicPaint.setStyle(Paint.Style.STROKE);
        mMosaicPaint.setStrokeCap(Paint.Cap.ROUND);
        mMosaicPaint.setStrokeJoin(Paint.Join.ROUND);
        mMosaicPaint.setFilterBitmap(false);
    }

    public void setImageBitmap(Bitmap image) {
        mImage = image;
        mPaths.clear();
        mWidths.clear();
        mMosaicPaint.setShader(null);
        if (image != null) {
            // A copy shrunk 64 times, stretched back over the picture without filtering: blocks.
            int w = Math.max(8, Math.round(image.getWidth() / 64f));
            int h = Math.max(8, Math.round(image.getHeight() / 64f));
            Bitmap mosaic = Bitmap.createScaledBitmap(image, w, h, false);
            BitmapShader shader = new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix local = new Matrix();
            local.setScale(image.getWidth() / (float) w, image.getHeight() / (float) h);
            shader.setLocalMatrix(local);
            mMosaicPaint.setShader(shader);
        }
        updateMatrix();
        invalidate();
    }

    public void setMode(IMGMode mode) {
        mMode = mode;
    }

    public void undoMosaic() {
        if (!mPaths.isEmpty()) {
            mPaths.remove(mPaths.size() - 1);
            mWidths.remove(mWidths.size() - 1);
            invalidate();
        }
    }

    public Bitmap saveBitmap() {
        if (mImage == null) {
            return null;
        }
        Bitmap result = mImage.copy(Bitmap.Config.ARGB_8888, true);
        drawPaths(new Canvas(result));
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        mMatrix.reset();
        if (mImage != null && getWidth() > 0 && getHeight() > 0) {
            mMatrix.setRectToRect(new RectF(0, 0, mImage.getWidth(), mImage.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        mMatrix.invert(mInverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mImage == null) {
            return;
        }
        canvas.save();
        canvas.concat(mMatrix);
        canvas.drawBitmap(mImage, 0, 0, null);
        drawPaths(canvas);
        canvas.restore();
    }

    private void drawPaths(Canvas canvas) {
        for (int i = 0; i < mPaths.size(); i++) {
            mMosaicPaint.setStrokeWidth(mWidths.get(i));
            canvas.drawPath(mPaths.get(i), mMosaicPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside MOSAIC mode touches go to FrameLayout; the library's IMGView also pans and
        // pinch-zooms the picture, which this stub never does.
        if (mMode != IMGMode.MOSAIC || mImage == null) {
            return super.onTouchEvent(event);
        }
        float[] p = {event.getX(), event.getY()};
        mInverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrent = new Path();
                mCurrent.moveTo(p[0], p[1]);
                mPaths.add(mCurrent);
                mWidths.add(BASE_MOSAIC_WIDTH / Math.max(0.0001f, mMatrix.mapRadius(1f)));
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent != null) {
                    mCurrent.lineTo(p[0], p[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrent != null) {
                    // A tap leaves a dot.
                    mCurrent.lineTo(p[0] + 0.1f, p[1] + 0.1f);
                }
                mCurrent = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
