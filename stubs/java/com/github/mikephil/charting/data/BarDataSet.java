// Stand-in for MPAndroidChart 1.x's BarDataSet (com.github.mikephil.charting.data.BarDataSet): the entries, their label and colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Colours cycle: with three, getColor(4) gives the second, as 4 % 3 = 1.
 */
public class BarDataSet {
    private final ArrayList<BarEntry> yVals;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};

    public BarDataSet(ArrayList<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public ArrayList<BarEntry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
