/*
 * Adds fixed gaps between grid cells and paints them in one colour. getItemOffsets reserves the
 * space for each item: it splits the column gap across the cells of a row, and it drops the bottom
 * gap of the last row unless showLastLine is set. onDraw then fills each visible child's bottom
 * and right strips with the paint. Both use spanCount and inLastRow, which treat every item as one
 * span wide. Instances come only from Builder, which turns resource ids into pixels and a colour.
 */
package com.melbebex.jxc.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a grid RecyclerView, painted in one colour: a horizontal span between
 * columns and a vertical span between rows (none under the last row unless setShowLastLine(true)).
 * Built with GridItemDecoration.Builder(context).setHorizontalSpan(dimen).setVerticalSpan(dimen)
 * .setColorResource(color).setShowLastLine(bool).build().
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpan;
    private final int verticalSpan;
    private final boolean showLastLine;
    private boolean showLastVerticalLine = true;
    private final Paint paint = new Paint();

    private GridItemDecoration(int horizontalSpan, int verticalSpan, int color, boolean showLastLine) {
        this.horizontalSpan = horizontalSpan;
        this.verticalSpan = verticalSpan;
        this.showLastLine = showLastLine;
        paint.setColor(color);
    }

    /**
     * A layout manager that is not a GridLayoutManager counts as one column, so each item is its
     * own row and the column-gap offsets come out as zero.
     */
    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    /**
     * Rows are counted by rounding up. With 7 items in 3 columns there are 3 rows and only
     * position 6 is in the last one; with 6 items, positions 3 to 5 are.
     */
    private boolean inLastRow(int position, int spanCount, int itemCount) {
        int rows = (itemCount + spanCount - 1) / spanCount;
        return position / spanCount == rows - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item with no adapter position, such as one being removed, gets no offsets set here.
        if (position == RecyclerView.NO_POSITION) return;
        int spanCount = spanCount(parent);
        int itemCount = state.getItemCount();
        int column = position % spanCount;
        // Each cell takes an equal share of the gaps, so the cells keep one width.
        outRect.left = column * horizontalSpan / spanCount;
        // With 3 columns and a 30 px gap, columns 0, 1 and 2 get left/right of 0/20, 10/10 and
        // 20/0, so every cell gives up 20 px.
        outRect.right = horizontalSpan - (column + 1) * horizontalSpan / spanCount;
        outRect.bottom = (!showLastLine && inLastRow(position, spanCount, itemCount)) ? 0 : verticalSpan;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int bottom = child.getBottom() + lp.bottomMargin;
            // The bottom strip runs from the child's left to past its right by the column gap, so
            // it also covers the corner where the row and column gaps meet.
            if (showLastLine || !inLastRow(parent.getChildAdapterPosition(child), spanCount(parent), state.getItemCount()))
                c.drawRect(child.getLeft(), bottom, child.getRight() + horizontalSpan, bottom + verticalSpan, paint);
            boolean lastColumn = parent.getChildAdapterPosition(child) % spanCount(parent) == spanCount(parent) - 1;
            // Children in the last column skip only the right strip when
            // setShowLastVerticalLine(false) is set; their bottom strip has already been drawn
            // above.
            if (lastColumn && !showLastVerticalLine) continue;
            c.drawRect(child.getRight() + lp.rightMargin, child.getTop(), child.getRight() + lp.rightMargin + horizontalSpan, bottom, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int horizontalSpan;
        private int verticalSpan;
        /**
         * Until setColorResource is called, the paint colour is fully transparent, and spans left
         * unset stay 0 pixels.
         */
        private int color = 0x00000000;
        private boolean showLastLine = true;
        private boolean showLastVerticalLine = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** The gap between columns, a dimension resource. */
        public Builder setHorizontalSpan(@DimenRes int dimen) {
            horizontalSpan = context.getResources().getDimensionPixelSize(dimen);
            return this;
        }

        /** The gap between rows, a dimension resource. */
        public Builder setVerticalSpan(@DimenRes int dimen) {
            verticalSpan = context.getResources().getDimensionPixelSize(dimen);
            return this;
        }

        public Builder setColorResource(@ColorRes int color) {
            this.color = ContextCompat.getColor(context, color);
            return this;
        }

        public Builder setShowLastVerticalLine(boolean show) {
            showLastVerticalLine = show;
            return this;
        }

        public Builder setShowLastLine(boolean show) {
            showLastLine = show;
            return this;
        }

        public GridItemDecoration build() {
            GridItemDecoration decoration = new GridItemDecoration(horizontalSpan, verticalSpan, color, showLastLine);
            // showLastVerticalLine is not a constructor argument, so it is copied onto the built
            // decoration here.
            decoration.showLastVerticalLine = showLastVerticalLine;
            return decoration;
        }
    }
}
