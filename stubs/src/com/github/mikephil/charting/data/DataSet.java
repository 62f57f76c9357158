// Stand-in for the chart library com.github.mikephil.charting that the app imports, written for this app from its calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

/** Common part of the data sets: the entries, a label and the colours (ARGB, one per entry or one for all). */
public abstract class DataSet<E extends Entry> {

    private final ArrayList<E> yVals;
    private final String label;
    private ArrayList<Integer> colors = new ArrayList<>();

    public DataSet(ArrayList<E> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
        colors.add(Color.DKGRAY);
    }

    public ArrayList<E> getYVals() {
        return yVals;
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
