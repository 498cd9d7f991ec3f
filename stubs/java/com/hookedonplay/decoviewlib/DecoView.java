// Stand-in for DecoView (com.hookedonplay.decoviewlib.DecoView), an arc chart view: it draws each visible series as an arc from
// the top and applies each event once its delay and duration have passed (no animation).
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * In the library a move animates over its duration; here the series jumps to the end position,
 * clamped to its range, only after delay plus duration, and a move without setIndex changes
 * nothing.
 */
public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DecoView(Context context) {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    public void addEvent(DecoEvent event) {
        postDelayed(() -> apply(event), event.delay + event.duration);
    }

    private void apply(DecoEvent event) {
        for (int i = 0; i < series.size(); i++) {
            if (event.index >= 0 && event.index != i) {
                continue;
            }
            if (event.eventType == DecoEvent.EventType.EVENT_SHOW) {
                series.get(i).visible = event.display;
            } else if (event.index == i) {
                SeriesItem item = series.get(i);
                item.position = Math.max(item.minValue, Math.min(item.maxValue, event.endPosition));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = 0f;
        for (SeriesItem item : series) {
            inset = Math.max(inset, item.lineWidth / 2f);
        }
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        for (SeriesItem item : series) {
            if (!item.visible || item.maxValue <= item.minValue) {
                continue;
            }
            float sweep = 360f * (item.position - item.minValue) / (item.maxValue - item.minValue);
            paint.setColor(item.color);
            paint.setStrokeWidth(item.lineWidth);
            canvas.drawArc(oval, -90f, item.spinClockwise ? sweep : -sweep, false, paint);
        }
    }
}
