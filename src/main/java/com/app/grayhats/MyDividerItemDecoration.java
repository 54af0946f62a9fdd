/*
 * Reads the theme's listDivider drawable once, in the constructor. getItemOffsets reserves the
 * drawable's height below every row, and onDraw paints the drawable in that space. Both methods
 * depend on that one drawable, and neither does anything when the theme provides none.
 */
package com.app.grayhats;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

// a line under each row of a vertical list, indented by the margin (in dp)
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable mDivider;
    private int margin;

    public MyDividerItemDecoration(Context context, int orientation, int margin) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        // The margin arrives in dp and is stored in pixels, cast toward zero; for example, 16 dp
        // on a screen of density 2.0 gives 32 px.
        this.margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin, inside the gap that
            // getItemOffsets reserved. Its left edge is indented by margin past the padding, and
            // its right edge stops at the right padding.
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(parent.getPaddingLeft() + margin, top,
                    parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Only the bottom of each row gets extra space, equal to the divider's own height.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
