/*
 * Tests the statistics screens in a US English locale. It covers the monthly list with its totals,
 * one month's spending by category with its chart modes and export, and a range of months that is
 * charted, filtered by category and exported as CSV. Expenses are written straight through the
 * database adapter with dates relative to the current month, so the expectations hold in any month
 * of the year. Each next screen is built from the intent the previous one started. Exports are
 * checked by reading the saved file and the send intent that follows.
 */
package com.drabevik.expensemanager.statistics.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.expense.data.Expense;
import com.drabevik.expensemanager.home.view.MainActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class StatisticsTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    /**
     * Month names come from the US locale to match the en-rUS qualifier and the screens' titles.
     */
    private static final DateFormatSymbols US = DateFormatSymbols.getInstance(Locale.US);
    private final Calendar today = Calendar.getInstance();
    /**
     * m is the current 0-based month and y the current year, both fixed when the test instance is
     * created. In January, m = 0 gives pm = (0 + 11) % 12 = 11 and py = y - 1.
     */
    private final int m = today.get(Calendar.MONTH), y = today.get(Calendar.YEAR);
    /** The month before this one. */
    private final int pm = (m + 11) % 12, py = m == 0 ? y - 1 : y;

    private static Category category(int index) {
        return VMHelper.getCategoryList().get(index);
    }

    /**
     * The month uses the same 0-based numbering as Calendar.MONTH, since callers pass m and pm
     * from it. The category argument is an index into the category list, not an id.
     */
    private static void spend(int category, double amount, int day, int month, int year, String notes) {
        DbManager.instance().getExpensesAdapter().add(new Expense(category(category).getId(), amount, Expense.MODE_DEBIT, "",
                day, month, year, 1, 1, notes, false));
    }

    /** Statistics, opened from the drawer. */
    private static ActivityController<StatisticsActivity> open(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.action_statistics, 0);
        ActivityController<StatisticsActivity> c = Robolectric.buildActivity(StatisticsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Device.settle();
        return c;
    }

    /**
     * Reads only the rows laid out as the list's children, each as "period amount". Rows that are
     * not laid out are not included.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvPeriod)).getText() + " " + ((TextView) row.findViewById(R.id.tvAmount)).getText());
        }
        return rows;
    }

    /**
     * Pairs each bar value with its x label, so an entry at index 0 with value 30 becomes
     * "Name=30.0".
     */
    private static List<String> bars(BarChart chart) {
        List<String> bars = new ArrayList<>();
        for (BarEntry e : chart.getBarData().getDataSets().get(0).getYVals())
            bars.add(chart.getBarData().getXVals().get(e.getXIndex()) + "=" + e.getVal());
        return bars;
    }

    private static File report(String name) {
        // Reports are expected under ExpenseManager/reports on external storage.
        return new File(Environment.getExternalStorageDirectory(), "ExpenseManager/reports/" + name);
    }

    private static String date(int day, int month, int year) {
        // Builds a US short date of month+1/day/two-digit year. For example, day 2 of month 0 in a
        // year ending in 07 gives "1/2/07".
        return String.format(Locale.US, "%d/%d/%02d", month + 1, day, year % 100);
    }

    @Test
    public void monthsAreListedNewestFirstWithTotalsAndATapOpensTheMonth() {
        MainActivity main = Device.start();
        ActivityController<StatisticsActivity> controller = open(main);
        StatisticsActivity stats = controller.get();
        ListView list = (ListView) stats.findViewById(R.id.lvDistribution);
        // With no expenses, the empty view must be visible.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.empty).getVisibility());
        // With no months to pick, the range page has nothing to show.
        stats.findViewById(R.id.btViewDetails).performClick();
        assertEquals("Could not load the details", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stats).getNextStartedActivity());

        spend(0, 12.5, 1, m, y, "lunch");
        spend(1, 30, 2, m, y, "books");
        spend(0, 7, 3, pm, py, "old");
        // The three expenses make 12.5 + 30 = $42.50 this month and $7.00 last month. Pausing and
        // resuming has to reload the list to show them.
        controller.pause().resume();
        Device.settle();
        assertEquals(View.GONE, stats.findViewById(R.id.empty).getVisibility());
        assertEquals(Arrays.asList(y + " " + US.getMonths()[m] + " $42.50", py + " " + US.getMonths()[pm] + " $7.00"), rows(list));

        // The newest month is first, so row 1 is the previous month, and its month and year must
        // reach the distribution screen as extras.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(stats).getNextStartedActivity();
        assertEquals(DistributionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pm, next.getIntExtra("month", -1));
        assertEquals(py, next.getIntExtra("year", -1));
    }

    @Test
    public void distributionShowsTappedBarsCyclesItsChartAndExportsTheMonth() throws Exception {
        MainActivity main = Device.start();
        spend(0, 12.5, 1, m, y, "lunch");
        spend(1, 30, 2, m, y, "books");
        spend(0, 7, 3, pm, py, "old");
        StatisticsActivity stats = open(main).get();
        ListView list = (ListView) stats.findViewById(R.id.lvDistribution);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(stats).getNextStartedActivity();
        DistributionActivity dist = Robolectric.buildActivity(DistributionActivity.class, intent).setup().get();
        assertEquals(US.getMonths()[m] + " " + y, dist.getTitle().toString());

        // Bars by category, highest first; a tap on the second shows its category and amount.
        BarChart chart = (BarChart) dist.findViewById(R.id.barChartDistribution);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // Category 1 at 30 must come before category 0 at 12.5.
        assertEquals(Arrays.asList(category(1).getName() + "=30.0", category(0).getName() + "=12.5"), bars(chart));
        // With two bars, a touch at three quarters of the width lands on the second bar, category
        // 0's.
        float x = chart.getWidth() * 0.75f;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals(category(0).getName() + " - $12.50", ShadowToast.getTextOfLatestToast());

        // bar -> line, remembered for the next opening -> pie -> bar
        shadowOf(dist).clickMenuItem(R.id.action_distribution_view);
        assertEquals(View.GONE, chart.getVisibility());
        assertEquals(View.VISIBLE, dist.findViewById(R.id.lineChartDistribution).getVisibility());
        // A second screen built from the same intent opens in line mode, which shows that the
        // chosen chart mode is stored across openings.
        DistributionActivity again = Robolectric.buildActivity(DistributionActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.lineChartDistribution).getVisibility());
        shadowOf(dist).clickMenuItem(R.id.action_distribution_view);
        assertEquals(View.VISIBLE, dist.findViewById(R.id.pieChartDistribution).getVisibility());
        shadowOf(dist).clickMenuItem(R.id.action_distribution_view);
        assertEquals(View.VISIBLE, chart.getVisibility());

        shadowOf(dist).clickMenuItem(R.id.action_distribution_export);
        AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("CSV", "HTML", "Plain text"), Arrays.asList(formats.getListView().getAdapter().getItem(0),
                formats.getListView().getAdapter().getItem(1), formats.getListView().getAdapter().getItem(2)));
        // Item 2 is plain text. The file is named after the year and the short month name.
        shadowOf(formats).clickOnItem(2);
        File report = report(y + "-" + US.getShortMonths()[m] + ".txt");
        assertEquals("Report saved to \"" + report.getPath() + "\"", ShadowToast.getTextOfLatestToast());
        // The report lists the day 2 expense before the day 1 expense, newest first.
        assertEquals("Report generated by ExpenseManager\n"
                + "\nDate: " + date(2, m, y) + "\nCategory: " + category(1).getName() + "\nAmount: $30.00\nMode: Debit\nNotes: books\n"
                + "\nDate: " + date(1, m, y) + "\nCategory: " + category(0).getName() + "\nAmount: $12.50\nMode: Debit\nNotes: lunch\n",
                new String(Files.readAllBytes(report.toPath()), "UTF-8"));
        // After saving, the screen must start a send intent with the report file attached as its
        // stream.
        Intent mail = shadowOf(dist).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Uri.fromFile(report), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rangeOfMonthsIsChartedFilteredAndExported() throws Exception {
        MainActivity main = Device.start();
        // All four expenses fall in January to March of last year, so the range spinners hold
        // exactly those three months.
        int year = y - 1;
        spend(0, 5, 10, 0, year, "rent, \"Jan\"");
        spend(1, 6, 11, 0, year, "books");
        spend(0, 7, 28, 1, year, "rent");
        spend(0, 9, 1, 2, year, "rent");
        StatisticsActivity stats = open(main).get();
        Spinner from = (Spinner) stats.findViewById(R.id.spFromDate), to = (Spinner) stats.findViewById(R.id.spToDate);
        assertEquals(3, from.getCount()); // March, February, January

        // The spinners list the newest month first, so "from" March (index 0) to January (index 2)
        // is a reversed range and must be refused.
        from.setSelection(0);
        to.setSelection(2);
        Device.settle();
        stats.findViewById(R.id.btViewDetails).performClick();
        assertEquals("Please select a valid period", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stats).getNextStartedActivity());

        // "From" January (index 2) to February (index 1) is a valid range.
        from.setSelection(2);
        to.setSelection(1);
        Device.settle();
        stats.findViewById(R.id.btViewDetails).performClick();
        ExpenditureRangeViewActivity range = Robolectric.buildActivity(ExpenditureRangeViewActivity.class,
                shadowOf(stats).getNextStartedActivity()).setup().get();
        assertEquals("Jan " + year + " - Feb " + year, range.getTitle().toString());
        BarChart chart = (BarChart) range.findViewById(R.id.graphDetails);
        // January totals 5 + 6 = 11 and February totals 7. March's 9 falls outside the range.
        assertEquals(Arrays.asList(year + "-Jan=11.0", year + "-Feb=7.0"), bars(chart));

        shadowOf(range).clickMenuItem(R.id.action_filter);
        PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(filter.getMenu().findItem((int) category(1).getId()));
        // Filtering by category 1 leaves only January's 6.
        assertEquals(Arrays.asList(year + "-Jan=6.0"), bars(chart));

        // February's end is the range's end even late in a longer month: March stays out.
        shadowOf(range).clickMenuItem(R.id.action_range_export);
        // Item 0 is CSV. The rows include both categories, so the export covers the whole range
        // whatever the chart filter shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File report = report("Report_" + year + "-Jan_" + year + "-Feb.csv");
        assertEquals("Report saved to \"" + report.getPath() + "\"", ShadowToast.getTextOfLatestToast());
        String c0 = category(0).getName(), c1 = category(1).getName();
        // Every field is quoted and inner quotes are doubled, so the note rent, "Jan" is written
        // as "rent, ""Jan""" with its comma kept inside the quotes.
        assertEquals(Arrays.asList("\"Date\",\"Category\",\"Amount\",\"Mode\",\"Notes\"",
                "\"" + date(11, 0, year) + "\",\"" + c1 + "\",\"$6.00\",\"Debit\",\"books\"",
                "\"" + date(10, 0, year) + "\",\"" + c0 + "\",\"$5.00\",\"Debit\",\"rent, \"\"Jan\"\"\"",
                "\"" + date(28, 1, year) + "\",\"" + c0 + "\",\"$7.00\",\"Debit\",\"rent\""), Files.readAllLines(report.toPath()));
        assertEquals(Intent.ACTION_SEND, shadowOf(range).getNextStartedActivity().getAction());
    }
}
