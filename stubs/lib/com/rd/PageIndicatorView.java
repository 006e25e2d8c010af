/*
 * Stands in for com.rd.PageIndicatorView (the page indicator library is on no reachable
 * registry): a row of dots, one per page, the selected page's dot drawn in another colour.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private static final float RADIUS_DP = 4f;
    private static final float SPACING_DP = 8f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private int count;
    private int selection;

    /**
     * The attrs go only to the base View: the library reads its own XML attributes here (page
     * count, dot radius, colours), but this stub ignores them, so the dots keep the fixed size and
     * colours below.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = Math.max(count, 0);
        if (selection >= this.count) {
            selection = Math.max(this.count - 1, 0);
        }
        requestLayout();
        invalidate();
    }

    /** Selects a page (the library animates the move; this draws it at once). */
    public void setSelected(int position) {
        setSelection(position);
    }

    public void setSelection(int position) {
        if (position >= 0 && position < count) {
            selection = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float diameter = 2 * RADIUS_DP * density;
        int width = (int) (count * diameter + Math.max(count - 1, 0) * SPACING_DP * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) diameter + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = RADIUS_DP * density;
        float step = 2 * radius + SPACING_DP * density;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.BLACK : Color.LTGRAY);
            canvas.drawCircle(getPaddingLeft() + radius + i * step, cy, radius, paint);
        }
    }
}
