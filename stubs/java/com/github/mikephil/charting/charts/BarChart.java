// Stand-in for MPAndroidChart 1.x's BarChart (com.github.mikephil.charting.charts.BarChart): flat bars over the fixed y range,
// with grid lines, x labels, the description and, if asked, the legend.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private float yMin;
    private float yMax = 100f;
    private float phaseY = 1f;
    private boolean drawLegend = true;
    private int gridColor = Color.LTGRAY;
    private String description = "Description";

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(28f);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setYRange(float minY, float maxY, boolean invalidate) {
        yMin = minY;
        yMax = maxY;
        if (invalidate) {
            invalidate();
        }
    }

    public void setDrawLegend(boolean enabled) {
        drawLegend = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** This stand-in draws flat bars, as the chart does with 3D off. */
    public void set3DEnabled(boolean enabled) {
    }

    /**
     * The chart's touch, zoom and highlight handling is absent here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bottom = getHeight() - 40f;
        paint.setColor(gridColor);
        for (int i = 0; i <= 4; i++) {
            float y = bottom - bottom * i / 4f;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawText(description, getWidth() - paint.measureText(description) - 8, getHeight() - 8, paint);
        BarDataSet set = data == null ? null : data.getDataSetByIndex(0);
        if (set == null || data.getXVals().isEmpty() || yMax <= yMin) {
            return;
        }
        float slot = getWidth() / (float) data.getXVals().size();
        for (int i = 0; i < set.getYVals().size(); i++) {
            BarEntry entry = set.getYVals().get(i);
            float value = Math.max(yMin, Math.min(yMax, entry.getVal()));
            float left = slot * entry.getXIndex() + slot * 0.15f;
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, bottom - bottom * (value - yMin) / (yMax - yMin) * phaseY, left + slot * 0.7f, bottom, paint);
        }
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), slot * i + slot * 0.15f, bottom + 30f, paint);
        }
        if (drawLegend && set.getLabel() != null) {
            paint.setColor(set.getColor(0));
            canvas.drawRect(8, getHeight() - 28, 28, getHeight() - 8, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), 36, getHeight() - 8, paint);
        }
    }
}
