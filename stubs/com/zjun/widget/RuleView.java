// Stand-in for zjun's RuleView (com.zjun.widget), a scale ruler that no registry serves: ticks
// every gradation unit, a long tick with its number every numberPerCount ticks, the current value
// under a fixed centre line. Dragging moves the ruler; the value snaps to the unit and goes to the
// OnValueChangedListener.
package com.zjun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RuleView extends View {

    public interface OnValueChangedListener {
        void onValueChanged(float value);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private float mMinValue = 0f;
    private float mMaxValue = 100f;
    private float mCurrentValue = 50f;
    private float mGradationUnit = 0.1f;
    private int mNumberPerCount = 10;
    private float mGradationGap;
    private float mDownX;
    private float mDownValue;
    private OnValueChangedListener mValueListener;

    public RuleView(Context context) {
        this(context, null);
    }

    public RuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In this stub attrs only go to View, and none of the ruler's own XML attributes are read,
     * unlike the library, which takes its colours, sizes and values from them.
     */
    public RuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        mGradationGap = 10 * mDensity;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getMinValue() {
        return mMinValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public void setValue(float minValue, float maxValue, float curValue, float gradationUnit, int numberPerCount) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mGradationUnit = gradationUnit > 0 ? gradationUnit : 1f;
        mNumberPerCount = numberPerCount > 0 ? numberPerCount : 10;
        setCurrentValue(curValue);
    }

    public void setCurrentValue(float currentValue) {
        mCurrentValue = snap(currentValue);
        invalidate();
        notifyValue();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mValueListener = listener;
    }

    private float snap(float value) {
        float clamped = Math.max(mMinValue, Math.min(mMaxValue, value));
        float steps = Math.round((clamped - mMinValue) / mGradationUnit);
        return Math.min(mMaxValue, mMinValue + steps * mGradationUnit);
    }

    private void notifyValue() {
        if (mValueListener != null) {
            mValueListener.onValueChanged(mCurrentValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (80 * mDensity);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float shortLen = 16 * mDensity;
        float longLen = 28 * mDensity;
        mPaint.setColor(0xFF666666);
        mPaint.setStrokeWidth(mDensity);
        mPaint.setTextSize(14 * mDensity);
        long count = Math.round((mMaxValue - mMinValue) / mGradationUnit);
        long currentIndex = Math.round((mCurrentValue - mMinValue) / mGradationUnit);
        long visible = (long) (centerX / mGradationGap) + 2;
        long from = Math.max(0, currentIndex - visible);
        long to = Math.min(count, currentIndex + visible);
        for (long i = from; i <= to; i++) {
            float x = centerX + (i - currentIndex) * mGradationGap;
            boolean isLong = i % mNumberPerCount == 0;
            canvas.drawLine(x, 0, x, isLong ? longLen : shortLen, mPaint);
            if (isLong) {
                float value = mMinValue + i * mGradationUnit;
                String text = value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
                canvas.drawText(text, x, longLen + 20 * mDensity, mPaint);
            }
        }
        mPaint.setColor(0xFF48B975);
        mPaint.setStrokeWidth(3 * mDensity);
        canvas.drawLine(centerX, 0, centerX, longLen + 4 * mDensity, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownValue = mCurrentValue;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float value = snap(mDownValue - (event.getX() - mDownX) / mGradationGap * mGradationUnit);
                if (value != mCurrentValue) {
                    mCurrentValue = value;
                    invalidate();
                    notifyValue();
                }
                return true;
            default:
                return true;
        }
    }
}
