// Stand-in for the chart library com.github.mikephil.charting that the app imports, written for this app from its calls.
package com.github.mikephil.charting.components;

/** Look settings only; the legend is not drawn. */
public class Legend {

    public enum LegendPosition { BELOW_CHART_LEFT }

    public enum LegendForm { SQUARE, LINE }

    public void setPosition(LegendPosition position) {
    }

    public void setForm(LegendForm form) {
    }

    public void setFormSize(float size) {
    }

    public void setTextSize(float size) {
    }

    public void setXEntrySpace(float space) {
    }
}
