/*
 * Shows one month's expenses as a bar, line or pie chart, drawn with the MPAndroidChart library.
 * onCreate sets the month and year from the launching intent or from the current date. onResume
 * then redraws the title and the chart each time the screen returns. The chart kind is held in
 * chartType, read from AppPreferences at creation and written back on every redraw, and a menu
 * action steps it to the next kind. Each chart method hides the other two views, fetches its data
 * through VMHelper, and fills parallel lists of labels, values and colors keyed by a running
 * index.
 */
package com.drabevik.expensemanager.statistics.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.app.view.ChartViewHelper;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.expense.model.ExpensesByCategoryModel;
import com.drabevik.expensemanager.expense.viewmodel.ExpenseModelComparatorByAmount;
import com.drabevik.expensemanager.reports.api.DataExporter;
import com.drabevik.expensemanager.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DistributionActivity extends OneAppBaseActionBarActivity {

    /**
     * Intent extra keys; the month value is zero-based like Calendar.MONTH, so 0 is January.
     */
    public static final String BY_MONTH = "month";
    public static final String BY_YEAR = "year";
    private static final String TAG = "DistributionActivity";

    private PieChart pieChart;
    private LineChart lineChart;
    private BarChart barChart;
    /**
     * Zero-based month and full year of the period shown; onCreate overwrites both before any
     * chart is drawn.
     */
    private int month = 0;
    private int year = 0;
    private static final String MESSAGE_TYPE = "message/rfc822";

    /**
     * Chart kinds in cycle order; updateGraph wraps from MAX_CHART_TYPE back to MIN_CHART_TYPE, so
     * the three values must stay consecutive.
     */
    private final int CHART_TYPE_BAR = 0;
    private final int CHART_TYPE_LINE = 1;
    private final int CHART_TYPE_PIE = 2;

    private final int MIN_CHART_TYPE = 0;
    private final int MAX_CHART_TYPE = 2;
    /**
     * Animation lengths in milliseconds for the bar chart's X and Y axes; YANIM also sets how long
     * the pie spins.
     */
    private final int XANIM = 1000;
    private final int YANIM = 2000;

    private int chartType = CHART_TYPE_BAR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution);

        pieChart = (PieChart) findViewById(R.id.pieChartDistribution);
        lineChart = (LineChart) findViewById(R.id.lineChartDistribution);
        barChart = (BarChart) findViewById(R.id.barChartDistribution);
        chartType = AppPreferences.instance().getDistributionChartOption();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so extras without these keys give January
            // of year 0.
            month = bundle.getInt(BY_MONTH);
            year = bundle.getInt(BY_YEAR);
        }
        else {
            // No extras at all: default to the current month and year.
            Calendar c = Calendar.getInstance();
            month = c.get(Calendar.MONTH);
            year = c.get(Calendar.YEAR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_distribution, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so every item handled here consumes the event; only unmatched ids fall
        // through to the superclass.
        boolean status = true;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

        }
        else if (id == R.id.action_distribution_view) {
            // Advances to the next chart kind; from pie (2) the value 3 is wrapped to bar (0)
            // inside updateGraph, giving the cycle bar, line, pie, bar.
            updateGraph(chartType + 1);
        }
        else if (id == R.id.action_distribution_export) {
            showExportOptions();
        }
        else if (id == android.R.id.home) {
            closeThisActivity();
            status = true;
        }
        else {
            status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    private void showExportOptions() {
        try {
            // Only the starting month and year are given to the exporter, so it receives the
            // single period shown.
            DataExporter     export = new DataExporter();
            export.setFromMonth(month).setFromYear(year).setContext(this).tryImplicitExport();
        }
        catch(Exception e) {
            e.printStackTrace();
            showAlertMessageBox(getString(R.string.error_exporting_data));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-queries the data and redraws, so expenses changed while this screen was
        // paused are shown.
        refreshUI();
    }

    private void refreshUI() {
        // onResume runs on the main thread, where runOnUiThread executes the Runnable at once
        // rather than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTitleInfo();
                updateGraph(chartType);
            }
        });
    }

    private void updateTitleInfo() {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // The day is set to 1 before the month so that a current day such as the 31st cannot roll
        // the date into the following month when the target month is shorter.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, month);
        String monthName = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        // Gives the locale's full month name followed by the year, for example the name for March
        // when month is 2.
        String title = String.format("%s %s", monthName, year);
        setTitle(title);
    }

    private void updateGraph(int chartType) {
        // Stores the requested kind, wraps values above MAX_CHART_TYPE to bar, persists it, then
        // draws it; values below MIN_CHART_TYPE are not wrapped and reach the default branch.
        this.chartType = chartType;
        // wrap around past the last chart type
        if (this.chartType > MAX_CHART_TYPE) {
            this.chartType = MIN_CHART_TYPE;
        }
        // Saved on every draw, so onCreate restores the last chosen kind the next time the screen
        // opens.
        AppPreferences.instance().setDistributionChartOption(this.chartType);
        switch(this.chartType) {
            case CHART_TYPE_BAR: {
                updateBarGraph();
                break;
            }
            case CHART_TYPE_LINE: {
                updateLineGraph();
                break;
            }
            // Any kind other than bar or line falls through to the pie chart.
            case CHART_TYPE_PIE:
            default: {
                updatePieGraph();
                break;
            }
        }

    }

    private void updatePieGraph() {
        try {
            lineChart.setVisibility(View.GONE);
            barChart.setVisibility(View.GONE);
            pieChart.setVisibility(View.VISIBLE);
            pieChart.setBackgroundColor(Color.WHITE);
            pieChart.setUsePercentValues(true);
            pieChart.setHoleColorTransparent(true);
            pieChart.setHoleRadius(30f);
            pieChart.setDrawCenterText(true);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setRotationAngle(0);
            pieChart.setRotationEnabled(true);

            // Each category becomes one slice; entries, labels and colors are appended in the same
            // order, so index i of each list describes the same category.
            List<ExpensesByCategoryModel> modelList = VMHelper.getExpensesByCategory(month, year);
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            // The month total is the denominator of every slice's share and is also printed in the
            // pie's center.
            double total = summation(modelList);
            int index = 0;
            for(ExpensesByCategoryModel c : modelList) {
                double value = c.getTotalExpense();
                // Share in percent, passed to Utils.round with 2 as the second argument; 50 out of
                // a total of 200 gives 25.0. An empty list never enters the loop, so no division
                // by a zero total happens.
                double distribution = Utils.round((value/total) * 100.0f, 2);
                yVals1.add(new Entry((float)distribution, index++));
                xVals.add(c.getCategoryName());
                colors.add(c.getColorTag());
            }
            String description = VMHelper.getMonthYearString(month, year);
            // Center text is the month-year string on one line and the locale-formatted total on
            // the next.
            String centerText = String.format("%s\n%s", description,
                    VMHelper.getLocaleFormattedAmount(total));

            pieChart.setCenterText(centerText);

            PieDataSet dataSet = new PieDataSet(yVals1, description);
            dataSet.setColors(colors);

            PieData data = new PieData(xVals, dataSet);
            // PercentFormatter adds a percent sign to the shares computed above when they are
            // drawn on the slices.
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(16f);
            data.setValueTextColor(Color.WHITE);
            pieChart.setData(data);

            // Clears any slice highlighted during an earlier draw before the new data animates.
            pieChart.highlightValues(null);
            pieChart.invalidate();
            pieChart.animateXY(1500, 1500);
            // Spins the pie one full turn, 0 to 360 degrees, over YANIM milliseconds.
            pieChart.spin(YANIM, 0, 360f);
        }
        catch(Exception e) {
            Log.e(TAG, String.format("error populating Pie chart for fromMonth=%d fromYear=%d", month, year));
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     *
     *                       Month View Bar Graph          */
    private void updateBarGraph() {
        try {
            pieChart.setVisibility(View.GONE);
            lineChart.setVisibility(View.GONE);
            barChart.setVisibility(View.VISIBLE);

            List<ExpensesByCategoryModel> models = VMHelper.getExpensesByCategory(month, year);
            // Sorting happens before indices are assigned, so bar positions follow the
            // comparator's order.
            sortByTotalExpenses(models);
            barChart.setBackgroundColor(Color.WHITE);
            barChart.setPinchZoom(true);
            // Value labels on bars are hidden once more than 60 entries are visible.
            barChart.setMaxVisibleValueCount(60);
            barChart.animateXY(XANIM, YANIM);
            barChart.setDescription("");
            barChart.setDrawBarShadow(true);
            barChart.setDrawGridBackground(false);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setSpaceBetweenLabels(2);

            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setLabelCount(8);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setSpaceTop(15f);

            YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setLabelCount(8);
            rightAxis.setSpaceTop(15f);

            Legend l = barChart.getLegend();
            if (l != null) {
                l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
                l.setForm(Legend.LegendForm.SQUARE);
                l.setFormSize(9f);
                l.setTextSize(11f);
                l.setXEntrySpace(4f);
            }
            // Category names, bar heights and colors are filled in parallel; index is the x
            // position that ties each BarEntry to its name and color.
            int index = 0;
            ArrayList<String> xValues = new ArrayList<>();
            ArrayList<BarEntry> yValues = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            for(ExpensesByCategoryModel model : models) {
                xValues.add(model.getCategoryName());
                colors.add(model.getColorTag());
                yValues.add(new BarEntry((float)model.getTotalExpense(), index++));
            }
            // The legend label carries the sum of all category totals, formatted for the locale.
            String label = getChartLabel(models);
            BarDataSet set1 = new BarDataSet(yValues, label);
            set1.setBarSpacePercent(35f);
            set1.setColors(colors);
            ArrayList<BarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            BarData barData = new BarData(xValues, dataSets);
            barData.setValueTextSize(10f);
            barData.setValueTypeface(Typeface.DEFAULT_BOLD);
            barChart.setData(barData);
            barChart.invalidate();
            // Tap handling is attached through ChartViewHelper after the data is set.
            ChartViewHelper.setOnBarChartClickListener(this, barChart);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
                              Daily Expenses Line Graph
     * */
    private void updateLineGraph() {
        try {
            pieChart.setVisibility(View.GONE);
            barChart.setVisibility(View.GONE);
            lineChart.setVisibility(View.VISIBLE);

            String description = VMHelper.getMonthYearString(month, year);
            List<ExpenseModel> modelList = VMHelper.getExpenseModels(month, year, true);
            lineChart.setDescription(" ");
            lineChart.setHighlightEnabled(true);
            lineChart.setTouchEnabled(true);
            lineChart.setDragEnabled(true);
            lineChart.setScaleEnabled(true);
            lineChart.setPinchZoom(true);
            lineChart.setBackgroundColor(Color.WHITE);
            lineChart.setHighlightIndicatorEnabled(false);

            // The largest single amount drives both the dashed limit line, labelled with that
            // maximum, and the top of the axis.
            double max = getMaxAmount(modelList);
            String maxLimit = String.format("%s %s", getString(R.string.str_maximum), VMHelper.getLocaleFormattedAmount(max));
            LimitLine upperLimitLine = new LimitLine((float)max, maxLimit);
            upperLimitLine.setLineWidth(4f);
            upperLimitLine.enableDashedLine(10f, 10f, 0f);
            upperLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);
            upperLimitLine.setTextSize(10f);

            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
            leftAxis.addLimitLine(upperLimitLine);
            // The axis top is 10 percent above the maximum, leaving room above the limit line; a
            // maximum of 500 gives 550. With no expenses the maximum is 0, so the axis spans 0 to
            // 0.
            float fMax = (float)(max*1.1);
            leftAxis.setAxisMaxValue(fMax);
            leftAxis.setAxisMinValue(0);
            leftAxis.setStartAtZero(false);

            YAxis rightAxis = lineChart.getAxisRight();
            // Only the left axis carries values and the limit line.
            rightAxis.setEnabled(false);

            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<Entry> yVals = new ArrayList<>();
            int index = 0;
            // Each expense becomes one point labelled with its day of month, so two expenses on
            // the same day give two points with the same label.
            for(ExpenseModel model : modelList) {
                xVals.add(String.valueOf(model.getDayOfMonth()));
                yVals.add(new Entry((float)model.getFinalAmount(), index++));
            }
            LineDataSet set1;
            set1 = new LineDataSet(yVals, description);

             // set the line to be drawn like this "- - - - - -"
            set1.enableDashedLine(10f, 5f, 0f);
            set1.setColor(Color.BLACK);
            set1.setCircleColor(Color.BLACK);
            set1.setLineWidth(1f);
            set1.setCircleSize(3f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setFillAlpha(65);
            set1.setFillColor(Color.BLACK);

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            LineData data = new LineData(xVals, dataSets);

            lineChart.setData(data);
            lineChart.animateX(1500);
            Legend l = lineChart.getLegend();
            // The legend form is a line, drawn to match the dashed data line.
            l.setForm(Legend.LegendForm.LINE);
            lineChart.invalidate();
        }
        catch(Exception e) {
            Log.e(TAG, String.format("error populating Line chart for month=%d year=%d", month, year));
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }


    /**
     * Largest getFinalAmount in the list, starting from 0; a null or empty list, or one holding
     * only negative amounts, yields 0.
     */
    private double getMaxAmount(List<ExpenseModel> modelList) {
        double max = 0;
        if(modelList == null) {

        }
        else {
            for (ExpenseModel m : modelList) {
                if (max < m.getFinalAmount()) {
                    max = m.getFinalAmount();
                }
            }
        }
        return max;
    }

    /**
     * Smallest amount, with 0 meaning not yet set: the first item seeds min, and while min is
     * still 0 the next amount replaces it. Amounts 0, 5, 3 trace to 0, then 5, then 3. A null or
     * empty list yields 0.
     */
    private double getMinAmount(List<ExpenseModel> modelList) {
        double min = 0;
        if(modelList == null) {

        }
        else {
            for (ExpenseModel m : modelList) {
                if (min == 0) {
                    min = m.getFinalAmount();
                }
                else if (min > m.getFinalAmount()) {
                    min = m.getFinalAmount();
                }
            }
        }
        return min;
    }

    /**
     * Sum of the category totals; a null list yields 0.
     */
    private double summation(List<ExpensesByCategoryModel> modelList) {
        double total = 0;
        if(modelList == null) {

        }
        else {
            for (ExpensesByCategoryModel m : modelList) {
                total += m.getTotalExpense();
            }

        }
        return total;
    }

    /**
     * Builds the bar legend text from the localized total-expenses string followed by the summed
     * amount; a null list gives a total of 0.
     */
    private String getChartLabel(final List<ExpensesByCategoryModel> models) {
        double total = 0.0f;
        if (models != null) {
            for (ExpensesByCategoryModel curr : models) {
                total += curr.getTotalExpense();
            }
        }
        return String.format("%s %s", getString(R.string.str_total_expenses),
                VMHelper.getLocaleFormattedAmount(total));
    }

    /**
     * Sorts the list in place with the comparator; on failure the error is logged and drawing
     * continues with the list as it stands.
     */
    private void sortByTotalExpenses(List<ExpensesByCategoryModel> models) {
        try {
            ExpenseModelComparatorByAmount comparator = new ExpenseModelComparatorByAmount();
            comparator.sort(models);
        }
        catch(Exception e) {
            Log.e(TAG, "error sorting expenses by category");
        }
    }
}
