// Stand-in for the chart library com.github.mikephil.charting that the app imports, written for this app from its calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/** Common part of the chart data: the x labels and the data sets. */
public abstract class ChartData<S extends DataSet<?>> {

    private final ArrayList<String> xVals;
    private final ArrayList<S> dataSets;

    public ChartData(ArrayList<String> xVals, ArrayList<S> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public ArrayList<S> getDataSets() {
        return dataSets;
    }

    /** Largest entry value of all data sets, 0 if none. */
    public float getYMax() {
        float max = 0;
        for (S set : dataSets) {
            for (Entry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        return max;
    }

    public void setValueTextSize(float size) {
    }
}
