/*
 * Stand-in for uCrop's wheel control (uCrop is not served here): a strip of ticks dragged
 * sideways, reporting each horizontal move in pixels to its ScrollingListener.
 */
package com.yalantis.ucrop.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalProgressWheelView extends View {

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(float delta);

        void onScrollEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickGap;
    private ScrollingListener listener;
    private float lastX;
    private float offset;

    public HorizontalProgressWheelView(Context context) {
        super(context);
        tickGap = 10 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(tickGap / 5);
    }

    public void setScrollingListener(ScrollingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (listener != null) listener.onScrollStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = event.getX() - lastX;
                lastX = event.getX();
                if (delta != 0) {
                    offset = (offset + delta) % tickGap;
                    invalidate();
                    if (listener != null) listener.onScroll(delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onScrollEnd();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        for (float x = offset < 0 ? offset + tickGap : offset; x < getWidth(); x += tickGap) {
            canvas.drawLine(x, h / 4, x, h * 3 / 4, paint);
        }
    }
}
