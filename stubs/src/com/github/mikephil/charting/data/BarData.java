// Stand-in for the chart library com.github.mikephil.charting that the app imports, written for this app from its calls.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.ArrayList;

public class BarData extends ChartData<BarDataSet> {

    public BarData(ArrayList<String> xVals, ArrayList<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public void setValueTypeface(Typeface typeface) {
    }
}
