// Stand-in for the chart library com.github.mikephil.charting that the app imports, written for this app from its calls.
package com.github.mikephil.charting.utils;

/** Given to PieData for the value labels; the stand-in draws no labels. */
public class PercentFormatter {
}
