// Stand-in for the whinc RatingBar library (no registry serves it): a View drawing five
// circles (stars) in a row, the first setCount(n) of them filled.
package com.whinc.widget.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RatingBar extends View {
    private static final int STARS = 5;
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public RatingBar(Context context) {
        this(context, null);
    }

    /**
     * The attributes are only passed on to View: this stub reads none of the library's own XML
     * attributes, and always draws five circles where the library draws star images.
     */
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        empty.setColor(Color.GRAY);
        empty.setStyle(Paint.Style.STROKE);
        empty.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = Math.round(20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * STARS, widthMeasureSpec), resolveSize(star, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth() / (float) STARS, getHeight());
        float radius = cell * 0.4f;
        for (int i = 0; i < STARS; i++) {
            canvas.drawCircle(cell * (i + 0.5f), getHeight() / 2f, radius, i < count ? filled : empty);
        }
    }
}
