// Stand-in for yqritc RecyclerView-FlexibleDivider's HorizontalDividerItemDecoration (not served by
// any registry): a line of the given size and colour below each item, inset by the margins.
package com.yqritc.recyclerviewflexibledivider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private final int mLeftMargin;
    private final int mRightMargin;

    protected HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
        mLeftMargin = builder.mLeftMargin;
        mRightMargin = builder.mRightMargin;
    }

    @Override
    boolean vertical() {
        return true;
    }

    @Override
    Rect getDividerBound(RecyclerView parent, View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int tx = (int) child.getTranslationX();
        int top = child.getBottom() + params.bottomMargin + (int) child.getTranslationY();
        return new Rect(parent.getPaddingLeft() + mLeftMargin + tx, top,
                parent.getWidth() - parent.getPaddingRight() - mRightMargin + tx, top + mSize);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        int mLeftMargin;
        int mRightMargin;

        public Builder(android.content.Context context) {
            super(context);
        }

        /**
         * The library's builder also has a one-value margin setter and a resource-id variant. This
         * stub has only this left/right pair.
         */
        public Builder margin(int leftMargin, int rightMargin) {
            mLeftMargin = leftMargin;
            mRightMargin = rightMargin;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
