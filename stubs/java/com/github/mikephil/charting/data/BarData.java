// Stand-in for MPAndroidChart 1.x's BarData (com.github.mikephil.charting.data.BarData): the x labels and the data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData {
    private final ArrayList<String> xVals;
    private final BarDataSet dataSet;

    public BarData(ArrayList<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return index == 0 ? dataSet : null;
    }
}
