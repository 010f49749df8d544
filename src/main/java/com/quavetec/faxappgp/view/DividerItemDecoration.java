/*
 * getItemOffsets reserves dividerHeight pixels below every item. onDraw then paints a rectangle
 * into that gap for each child attached to the RecyclerView, spanning from the left padding plus
 * leftOffset to the width minus the right padding and rightOffset. The setters only change fields,
 * so their values show on the next layout and draw.
 */
package com.quavetec.faxappgp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of a colour and height under each row, inset from the left and right.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A new Paint draws in opaque black until setDividerColor is called.
     */
    private final Paint paint = new Paint();
    /**
     * In pixels; the default is 1.
     */
    private int dividerHeight = 1;
    private int leftOffset, rightOffset;

    public DividerItemDecoration(Context context) {
    }

    public void setHorizontaloffset(int left, int right) {
        leftOffset = left;
        rightOffset = right;
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    public void setDividerHeight(int height) {
        dividerHeight = height;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The space is added under every item, the last one included.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // For example, with a width of 1080, no padding and offsets of 32 and 32, the line
            // runs from x = 32 to x = 1048, starting at the child's bottom edge.
            c.drawRect(parent.getPaddingLeft() + leftOffset, child.getBottom(), parent.getWidth() - parent.getPaddingRight() - rightOffset,
                    child.getBottom() + dividerHeight, paint);
        }
    }
}
