/*
 * Draws a white outlined square, 120 pixels on each side, centred on the last point passed to
 * setTouchFocusRect. Nothing is drawn before the first call, and each call replaces the square and
 * requests a redraw.
 */
package com.quavetec.faxappgp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a square where the user tapped to focus.
 */
public class OverCameraView extends View {
    private final Paint paint = new Paint();
    private RectF focusRect;

    public OverCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setTouchFocusRect(float x, float y) {
        // For example, x = 200 and y = 300 give the corners (140, 240) and (260, 360).
        focusRect = new RectF(x - 60, y - 60, x + 60, y + 60);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRect != null) {
            canvas.drawRect(focusRect, paint);
        }
    }
}
