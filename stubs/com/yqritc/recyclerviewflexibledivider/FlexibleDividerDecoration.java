// Stand-in for yqritc RecyclerView-FlexibleDivider (com.yqritc:recyclerview-flexibledivider), which
// no registry serves. Only what the app calls: a builder with color / colorResId / size and a
// decoration that offsets each item and draws its divider line (none after the last item).
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_SIZE = 2;

    protected final Paint mPaint;
    protected final Drawable mDrawable;
    protected final int mSize;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        if (builder.mColor != null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(builder.mColor);
            mPaint.setStrokeWidth(builder.mSize != null ? builder.mSize : DEFAULT_SIZE);
            mDrawable = null;
        } else {
            // Without a colour the theme's list divider is drawn, as in the library.
            TypedArray a = builder.mContext.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            Drawable divider = a.getDrawable(0);
            a.recycle();
            if (divider == null) {
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setColor(0x1F000000);
                mPaint.setStrokeWidth(builder.mSize != null ? builder.mSize : DEFAULT_SIZE);
            } else {
                mPaint = null;
            }
            mDrawable = divider;
        }
        if (builder.mSize != null) {
            mSize = builder.mSize;
        } else if (mDrawable != null) {
            mSize = Math.max(0, vertical() ? mDrawable.getIntrinsicHeight() : mDrawable.getIntrinsicWidth());
        } else {
            mSize = DEFAULT_SIZE;
        }
    }

    /** True for dividers below items, false for dividers to the right of items. */
    abstract boolean vertical();

    /** Bounds of the divider that follows child; for a paint, a line along the rect's centre. */
    abstract Rect getDividerBound(RecyclerView parent, View child);

    @Override
    public void getItemOffsets(Rect rect, View v, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION || isInLastGroup(position, parent)) {
            return;
        }
        if (vertical()) {
            rect.set(0, 0, 0, mSize);
        } else {
            rect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || isInLastGroup(position, parent)) {
                continue;
            }
            Rect bounds = getDividerBound(parent, child);
            if (mDrawable != null) {
                mDrawable.setBounds(bounds);
                mDrawable.draw(c);
            } else if (vertical()) {
                float y = bounds.top + mSize / 2f;
                c.drawLine(bounds.left, y, bounds.right, y, mPaint);
            } else {
                float x = bounds.left + mSize / 2f;
                c.drawLine(x, bounds.top, x, bounds.bottom, mPaint);
            }
        }
    }

    /**
     * The library has a showLastDivider() option that also draws this last divider. This stub has
     * no such option, so the last item, or the whole last row of a grid, never gets a divider.
     */
    private boolean isInLastGroup(int position, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) {
            return true;
        }
        int itemCount = adapter.getItemCount();
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int lastGroup = 1;
        if (lm instanceof GridLayoutManager) {
            int spans = ((GridLayoutManager) lm).getSpanCount();
            lastGroup = itemCount % spans == 0 ? spans : itemCount % spans;
        }
        return position >= itemCount - lastGroup;
    }

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> {
        final Context mContext;
        Integer mColor;
        Integer mSize;

        public Builder(Context context) {
            mContext = context;
        }

        public T color(int color) {
            mColor = color;
            return (T) this;
        }

        public T colorResId(int colorId) {
            return color(ContextCompat.getColor(mContext, colorId));
        }

        public T size(int size) {
            mSize = size;
            return (T) this;
        }
    }
}
