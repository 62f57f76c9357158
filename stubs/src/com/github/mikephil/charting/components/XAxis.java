// Stand-in for the chart library com.github.mikephil.charting that the app imports, written for this app from its calls.
package com.github.mikephil.charting.components;

/** Look settings only; axes are not drawn. */
public class XAxis {

    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setSpaceBetweenLabels(int characters) {
    }

    public void setAdjustXLabels(boolean enabled) {
    }
}
