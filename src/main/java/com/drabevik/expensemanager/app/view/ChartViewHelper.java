/*
 * Fills MPAndroidChart bar and line charts with expense totals and shows a toast when a bar is
 * tapped. Each graph method first fetches its rows through VMHelper. That is either one month's
 * query or getExpensesByMonth/getExpensesByCategory, which walk a month range and concatenate one
 * query per month. When the list is empty the method returns without touching the chart. Otherwise
 * it styles the chart and builds parallel label and entry lists, where each entry's x index is its
 * label's position. It wraps them in a single data set labelled by a getChartLabel overload, then
 * sets the data and redraws. No mutable state is kept; the tap listener reads whatever data the
 * chart holds when a bar is selected.
 */
package com.drabevik.expensemanager.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.currency.data.CurrencyInfo;
import com.drabevik.expensemanager.expense.model.ExpensesByCategoryByMonthModel;
import com.drabevik.expensemanager.expense.model.ExpensesByCategoryModel;
import com.drabevik.expensemanager.expense.model.ExpensesByMonthModel;
import com.drabevik.expensemanager.expense.viewmodel.ExpenseModelComparatorByAmount;
import com.drabevik.expensemanager.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Only static methods and constants, so callers use it without creating an instance.
 */
@SuppressWarnings("unused")
public class ChartViewHelper {

    /**
     * Animation durations in milliseconds passed to animateXY: bars grow along X over one second
     * and along Y over two.
     */
    private static final int XANIM = 1000;
    private static final int YANIM = 2000;

    /**
     * Log tag shared by every Log.e call in this class.
     */
    private static final String TAG = "ViewHelper";

    // region Bar Graphs

    public static void expensesBarGraph(BarChart barChart, int month, int year) {
        // Any exception while fetching or building the data is printed and swallowed, so the chart
        // is left as it was instead of crashing the caller.
        try {

            List<ExpensesByCategoryModel> expenses = VMHelper.getExpensesByCategory(month, year);
            // An empty month leaves the chart untouched, so it keeps its previous data or its
            // library empty state.
            if (expenses.size() == 0) {
                return;
            }

            if (barChart == null) {
                return;
            }

            // Sorting happens before the label, colour and entry lists are built, so bar order,
            // colours and x labels all follow the sorted order.
            sortByTotalExpenses(expenses);

            // background color
            barChart.setBackgroundColor(Color.WHITE);
            barChart.setPinchZoom(true);
            // The library draws value text on bars only while fewer than this many entries are
            // visible, so a month with many categories shows bars without numbers.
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
            // Reserves 15 percent headroom above the tallest bar so its value label is not
            // clipped.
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

            int index = 0;
            ArrayList<String> xValues = new ArrayList<String>();
            ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
            ArrayList<Integer> colors = new ArrayList<Integer>();
            // The three lists stay index-aligned: bar i uses label xValues[i] and colour
            // colors[i], and its BarEntry carries i as its x index. For example, categories Food
            // 120 and Rent 80 give entries (120, 0) and (80, 1).
            for (ExpensesByCategoryModel model : expenses) {
                xValues.add(model.getCategoryName());
                colors.add(model.getColorTag());
                // The double total is narrowed to float because chart entries store float values.
                yValues.add(new BarEntry((float) model.getTotalExpense(), index++));
            }

            // The legend text is the sum of all plotted categories, e.g. totals 120 and 80 yield
            // the total-expenses string followed by the formatted 200.
            String label = getChartLabel(expenses);
            BarDataSet set1 = new BarDataSet(yValues, label);
            // 35 percent of each bar slot is left as gap between bars.
            set1.setBarSpacePercent(35f);
            set1.setColors(colors);

            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(xValues, dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(Typeface.DEFAULT_BOLD);

            barChart.setData(data);
            // invalidate forces a redraw so the new data appears without waiting for another
            // layout pass.
            barChart.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the legend text for per-category charts by adding every model's total. A null
     * collection counts as zero and still yields a label.
     */
    private static String getChartLabel(List<ExpensesByCategoryModel> collection) {
        double total = 0d;
        if (collection != null) {
            for (ExpensesByCategoryModel model : collection) {
                total += model.getTotalExpense();
            }
        }
        return String.format("%s %s",
                Utils.getString(R.string.str_total_expenses),
                VMHelper.getLocaleFormattedAmount(total));
    }

    /**
     * Sorts the list in place through ExpenseModelComparatorByAmount. If the comparator throws,
     * the error is logged and the list keeps its query order, so drawing still goes ahead.
     */
    private static void sortByTotalExpenses(List<ExpensesByCategoryModel> expenses) {
        try {

            ExpenseModelComparatorByAmount comparator = new ExpenseModelComparatorByAmount();
            comparator.sort(expenses);

        } catch(Exception ex) {
            Log.e(TAG, "error sorting expenses by category");
        }
    }

    /**
     * Draws one bar per month over an inclusive month range, all in fillColor, labelled by month
     * and year.
     */
    public static void expensesBarGraph(BarChart barChart, int fillColor, int fromMonth, int fromYear, int toMonth, int toYear) {
        try {

            // A single-month range is served by one query; otherwise months are collected in order
            // from the start month up to the end month.
            List<ExpensesByMonthModel> expenses = getExpensesByMonth(fromMonth, fromYear, toMonth, toYear);
            if (expenses.size() == 0) {
                Log.e(TAG, "Error - ExpensesByMonthModel collection is empty");
                return;
            }

            // background color
            barChart.setBackgroundColor(Color.WHITE);
            barChart.setPinchZoom(true);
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

            int index = 0;
            ArrayList<String> xValues = new ArrayList<>();
            ArrayList<BarEntry> yValues = new ArrayList<>();
            for (ExpensesByMonthModel model : expenses) {
                // Month-and-year labels keep bars from different years apart, e.g. a range
                // crossing December gives distinct labels for each year's months.
                String monthString = VMHelper.getMonthYearStringEx(model.getMonth(), model.getYear());
                xValues.add(monthString);
                yValues.add(new BarEntry((float) model.getTotalExpense(), index++));
            }

            // The legend shows the saved currency rather than a total, since the bars span several
            // months.
            String label = getChartLabel();
            BarDataSet set1 = new BarDataSet(yValues, label);
            set1.setBarSpacePercent(35f);
            // A single colour for every bar, unlike the per-category charts, which colour each bar
            // by its category.
            set1.setColor(fillColor);

            ArrayList<BarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(xValues, dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(Typeface.DEFAULT_BOLD);

            barChart.setData(data);
            barChart.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same layout as the monthly bar graph but limited to one category; each bar is that
     * category's total for one month of the range.
     */
    public static void expensesBarGraphByCategory(BarChart barChart, long categoryId, int fillColor, int fromMonth, int fromYear, int toMonth, int toYear) {
        try {

            // Rows are concatenated month by month, so bar order follows the calendar from the
            // start month onward.
            List<ExpensesByCategoryByMonthModel> expenses = getExpensesByCategory(categoryId, fromMonth, fromYear, toMonth, toYear);
            if (expenses.size() == 0) {
                Log.e(TAG, "Error - ExpensesByMonthModel collection is empty");
                return;
            }

            // background color
            barChart.setBackgroundColor(Color.WHITE);
            barChart.setPinchZoom(true);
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

            // Entry indices restart at zero for every call, matching positions in xValues even
            // when some months return no rows.
            int index = 0;
            ArrayList<String> xValues = new ArrayList<>();
            ArrayList<BarEntry> yValues = new ArrayList<>();
            for (ExpensesByCategoryByMonthModel model : expenses) {
                String monthString = VMHelper.getMonthYearStringEx(model.getMonth(), model.getYear());
                xValues.add(monthString);
                yValues.add(new BarEntry((float) model.getTotalExpense(), index++));
            }

            String label = getChartLabel();
            BarDataSet set1 = new BarDataSet(yValues, label);
            set1.setBarSpacePercent(35f);
            set1.setColor(fillColor);

            ArrayList<BarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(xValues, dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(Typeface.DEFAULT_BOLD);

            barChart.setData(data);
            barChart.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Per-month category chart without the entry animation or explicit Y axis setup, so both axes
     * keep the library defaults.
     */
    public static void expensesBarGraphEx(BarChart barChart, int month, int year) {
        try {

            List<ExpensesByCategoryModel> expenses = VMHelper.getExpensesByCategory(month, year);
            if (expenses.size() == 0) {
                return;
            }

            if (barChart == null) {
                return;
            }

            sortByTotalExpenses(expenses);

            // background color
            barChart.setBackgroundColor(Color.WHITE);
            barChart.setPinchZoom(true);
            barChart.setMaxVisibleValueCount(60);

            barChart.setDescription("");
            barChart.setDrawBarShadow(true);
            barChart.setDrawGridBackground(false);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setSpaceBetweenLabels(2);
            // Lets the library adjust how X labels are laid out when category names crowd the
            // axis.
            xAxis.setAdjustXLabels(true);

            Legend l = barChart.getLegend();
            if (l != null) {
                l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
                l.setForm(Legend.LegendForm.SQUARE);
                l.setFormSize(9f);
                l.setTextSize(11f);
                l.setXEntrySpace(4f);
            }

            int index = 0;
            ArrayList<String> xValues = new ArrayList<String>();
            ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
            ArrayList<Integer> colors = new ArrayList<Integer>();
            for (ExpensesByCategoryModel model : expenses) {
                xValues.add(model.getCategoryName());
                colors.add(model.getColorTag());
                yValues.add(new BarEntry((float) model.getTotalExpense(), index++));
            }

            String label = getChartLabel(expenses);
            BarDataSet set1 = new BarDataSet(yValues, label);
            set1.setBarSpacePercent(35f);
            set1.setColors(colors);

            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(xValues, dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(Typeface.DEFAULT_BOLD);

            barChart.setData(data);
            barChart.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // endregion

    // region Retrieve data by calculating the supplied period

    public static List<ExpensesByMonthModel> getExpensesByMonth(int fromMonth, int fromYear, int toMonth, int toYear) {

        // Returns a new list built by concatenating VMHelper's per-month results; a start after
        // the end yields an empty list because the loop never runs.
        List<ExpensesByMonthModel> expensesByMonth = new ArrayList<>();
        if (isSamePeriod(fromMonth, fromYear, toMonth, toYear)) {
            // One month needs no calendar walk, so a single query is returned directly.
            expensesByMonth = VMHelper.getExpensesByMonth(fromMonth, fromYear, false);
            return expensesByMonth;
        }

        // Start at day 1 of the start month so each step of one month lands on the first of the
        // next month.
        Calendar fromCalendar = Calendar.getInstance(Locale.getDefault());
        fromCalendar.set(Calendar.MONTH, fromMonth);
        fromCalendar.set(Calendar.YEAR, fromYear);
        fromCalendar.set(Calendar.DAY_OF_MONTH, 1);

        Calendar toCalendar = Calendar.getInstance(Locale.getDefault());
        // reset the day first so a short target month does not roll over into the next one
        toCalendar.set(Calendar.DAY_OF_MONTH, 1);
        toCalendar.set(Calendar.MONTH, toMonth);
        toCalendar.set(Calendar.YEAR, toYear);
        // getActualMaximum gives the real length of the end month, e.g. 29 for February in a leap
        // year, so the bound is that month's last day.
        int days_for_month = toCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        toCalendar.set(Calendar.DAY_OF_MONTH, days_for_month);

        for (;;) {
            int currentMonth = fromCalendar.get(Calendar.MONTH);
            int currentYear = fromCalendar.get(Calendar.YEAR);

            // Runs while the cursor is before the last day of the end month. Example: January to
            // March gives cursors Jan 1, Feb 1 and Mar 1, three queries. Then Apr 1 fails the test
            // and ends the loop.
            if (fromCalendar.getTimeInMillis() < toCalendar.getTimeInMillis()) {
                expensesByMonth.addAll(VMHelper.getExpensesByMonth(currentMonth, currentYear, false));
                // add rolls the year over when needed, so December plus one month becomes January
                // of the following year.
                fromCalendar.add(Calendar.MONTH, 1);
            } else {
                break;
            }
        }

        return expensesByMonth;
    }

    /**
     * Same month walk as getExpensesByMonth, but each query is filtered to categoryId, so the
     * result holds only that category's per-month rows.
     */
    public static List<ExpensesByCategoryByMonthModel> getExpensesByCategory(long categoryId, int fromMonth, int fromYear, int toMonth, int toYear) {

        List<ExpensesByCategoryByMonthModel> expensesByCategory = new ArrayList<>();
        if (isSamePeriod(fromMonth, fromYear, toMonth, toYear)) {
            // Single-month shortcut returns VMHelper's list as is.
            expensesByCategory = VMHelper.getExpensesByCategory(categoryId, fromMonth, fromYear, false);
            return expensesByCategory;
        }

        Calendar fromCalendar = Calendar.getInstance(Locale.getDefault());
        fromCalendar.set(Calendar.MONTH, fromMonth);
        fromCalendar.set(Calendar.YEAR, fromYear);
        fromCalendar.set(Calendar.DAY_OF_MONTH, 1);

        Calendar toCalendar = Calendar.getInstance(Locale.getDefault());
        // reset the day first so a short target month does not roll over into the next one
        toCalendar.set(Calendar.DAY_OF_MONTH, 1);
        toCalendar.set(Calendar.MONTH, toMonth);
        toCalendar.set(Calendar.YEAR, toYear);
        int days_for_month = toCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        toCalendar.set(Calendar.DAY_OF_MONTH, days_for_month);

        for (;;) {
            int currentMonth = fromCalendar.get(Calendar.MONTH);
            int currentYear = fromCalendar.get(Calendar.YEAR);

            // Same bound as the month walk: every month from the start month through the end month
            // is queried once, in order.
            if (fromCalendar.getTimeInMillis() < toCalendar.getTimeInMillis()) {
                expensesByCategory.addAll(VMHelper.getExpensesByCategory(categoryId, currentMonth, currentYear, false));
                fromCalendar.add(Calendar.MONTH, 1);
            } else {
                break;
            }
        }

        return expensesByCategory;
    }

    /**
     * True only when both month and year match. The range methods use it to skip the calendar
     * walk.
     */
    public static boolean isSamePeriod(int fromMonth, int fromYear, int toMonth, int toYear) {
        return fromMonth == toMonth && fromYear == toYear;
    }

    // endregion

    private static String getChartLabel() {
        // Legend text is the expenses string with the saved currency's name and symbol in
        // parentheses. When no currency is saved, a fallback resource string takes their place.
        CurrencyInfo currencyInfo = AppPreferences.instance().getSavedCurrencyInfo();
        return String.format("%s (%s)",
                Utils.getString(R.string.str_expenses),
                (currencyInfo == null) ? Utils.getString(R.string.currency_selector_no_defaults) :
                        String.format("%s %s", currencyInfo.getName(), currencyInfo.getSymbol()));
    }

    // region Line Graphs

    public static void expensesLineGraph(LineChart mChart, int fromMonth, int fromYear, int toMonth, int toYear) {

        try {

            // Collects monthly totals over the range with the same walk as the bar graphs; an
            // empty result only logs and returns.
            List<ExpensesByMonthModel> modelList = getExpensesByMonth(fromMonth, fromYear, toMonth, toYear);
            if (modelList.size() == 0) {
                Log.e(TAG, "Error - ExpensesByMonthModel collection is empty");
                return;
            }

            // The end year becomes the data set label shown in the legend, while the chart
            // description is set to a single space.
            String description = String.format("%d", toYear);
            mChart.setDescription(" ");

            mChart.setHighlightEnabled(true);
            // Touch is turned off, so users cannot select or zoom points on this chart.
            mChart.setTouchEnabled(false);
            mChart.setHighlightIndicatorEnabled(false);
            mChart.getAxisRight().setEnabled(false);

            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<Entry> yVals = new ArrayList<>();
            int index = 0;
            for (ExpensesByMonthModel model : modelList) {
                // Labels are month names only, so a range covering two years repeats names and the
                // year appears only in the legend.
                xVals.add(VMHelper.getMonthString(model.getMonth(), true));
                yVals.add(new Entry((float) model.getTotalExpense(), index++));
            }

            // Clears limit lines left on the shared left axis by earlier configuration of the same
            // chart.
            mChart.getAxisLeft().removeAllLimitLines();

            LineDataSet set1 = new LineDataSet(yVals, description);
            set1.enableDashedLine(10f, 5f, 0f);
            // Colours come from resources through the chart's own context, so no separate Context
            // parameter is needed.
            set1.setColor(mChart.getContext().getResources().getColor(R.color.red_500));
            set1.setCircleColor(mChart.getContext().getResources().getColor(R.color.grey_1000b));
            set1.setLineWidth(2f);
            set1.setCircleSize(3f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(1f);
            set1.setFillAlpha(65);

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData lineData = new LineData(xVals, dataSets);
            mChart.setData(lineData);

            Legend legend = mChart.getLegend();
            legend.setForm(Legend.LegendForm.LINE);

            mChart.invalidate();

        } catch(Exception ex) {
            // Failures are logged without the exception, leaving the chart unchanged.
            Log.e(TAG, "error populating Line chart");
        }

        return;
    }

    // endregion

    public static void setOnBarChartClickListener(final Context context, final BarChart barChart) {
        // A null chart gets no listener; the call is simply ignored.
        if (barChart == null) {
            return;
        }

        // The listener reads the chart's data at tap time, so it can be attached before or after
        // any graph method fills the chart, and it follows later data changes.
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                if (entry == null) {
                    return;
                }

                BarData barData = barChart.getBarData();
                if (barData == null) {
                    return;
                }

                // Only bar data is consulted; with no bar data or no labels the tap is ignored.
                ArrayList<String> xValues = barData.getXVals();
                if (xValues == null || xValues.size() == 0) {
                    return;
                }

                // The entry's x index is its position in the label list built by the graph
                // methods, so it finds the category or month name of the tapped bar.
                String xLabel = xValues.get(entry.getXIndex());

                // The float bar value is formatted with the same VMHelper amount formatting used
                // in the totals label.
                String formattedAmount = VMHelper.getLocaleFormattedAmount(entry.getVal());
                String outputString = String.format("%s - %s", xLabel, formattedAmount);

                // Shows, for example, the category label, a dash and the formatted amount as a
                // short toast on the supplied context.
                Toast.makeText(context, outputString, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNothingSelected() {

            }
        });


    }
}
