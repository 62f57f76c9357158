// Stand-in for the chart library com.github.mikephil.charting that the app imports, written for this app from its calls.
package com.github.mikephil.charting.components;

import java.util.ArrayList;

/** Look settings only; axes are not drawn. */
public class YAxis {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private final ArrayList<LimitLine> limitLines = new ArrayList<>();

    public void setLabelCount(int count) {
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public void setAxisMaxValue(float max) {
    }

    public void setAxisMinValue(float min) {
    }

    public void setStartAtZero(boolean enabled) {
    }

    public void setEnabled(boolean enabled) {
    }
}
