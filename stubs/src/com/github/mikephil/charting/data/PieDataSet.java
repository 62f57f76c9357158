// Stand-in for the chart library com.github.mikephil.charting that the app imports, written for this app from its calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(ArrayList<Entry> yVals, String label) {
        super(yVals, label);
    }
}
