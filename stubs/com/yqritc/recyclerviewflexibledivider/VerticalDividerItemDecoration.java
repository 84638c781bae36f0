// Stand-in for yqritc RecyclerView-FlexibleDivider's VerticalDividerItemDecoration (not served by
// any registry): a line of the given size and colour to the right of each item.
package com.yqritc.recyclerviewflexibledivider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    boolean vertical() {
        return false;
    }

    @Override
    Rect getDividerBound(RecyclerView parent, View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int ty = (int) child.getTranslationY();
        int left = child.getRight() + params.rightMargin + (int) child.getTranslationX();
        return new Rect(left, parent.getPaddingTop() + ty,
                left + mSize, parent.getHeight() - parent.getPaddingBottom() + ty);
    }

    /**
     * Unlike the library's builder, this one has no margin setters, so each divider spans the full
     * padded height of the list.
     */
    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(android.content.Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
