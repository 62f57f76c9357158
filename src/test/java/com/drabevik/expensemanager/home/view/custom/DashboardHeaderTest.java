/*
 * Checks the dashboard header and the budget dialog of MainActivity against expenses written
 * through Device.expense before the activity starts. The first test traces every figure of the
 * header for 150 spent this month and 300 last month. The second covers the dialog's
 * required-field check and the budget percentage on the Current month tab. The third uses a German
 * locale whose week starts tomorrow. All percentages are taken against the budget of 1000 until
 * the dialog changes it.
 */
package com.drabevik.expensemanager.home.view.custom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.home.view.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class DashboardHeaderTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    /**
     * Reads the text of the view with the given id under the header; the cast throws
     * ClassCastException if that view is not a TextView.
     */
    private static String text(View header, int id) {
        return ((android.widget.TextView) header.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheMonthAgainstTheBudget() throws Exception {
        // Runs before VMHelper.getCategoryList() and Device.expense, which here come before the
        // activity's own start.
        MainApp.instance().bootstrap();
        List<Category> categories = VMHelper.getCategoryList();
        Calendar today = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        // Today there are 100 in category 0 and 50 in category 1; last month, on its first day,
        // there are 300 in category 0. Setting day 1 before going back a month keeps the date
        // inside the previous month; from March 31, for example, it gives February 1.
        Device.expense(categories.get(0), 100, today, "", false);
        Device.expense(categories.get(1), 50, today, "", false);
        Device.expense(categories.get(0), 300, lastMonth, "", false);

        MainActivity main = Device.start();
        View header = main.findViewById(R.id.dashboardHeader);
        // Polls up to 250 times at 20 ms, about 5 s, until the gauge reads 150 / 1000 = 15.00%;
        // the assert that follows then fails with the last value shown if it never got there.
        for (int i = 0; i < 250 && !text(header, R.id.tvBudgetPercent).equals("15.00%"); i++) {
            Thread.sleep(20); // the gauge counts up on its own thread
            Device.settle();
        }
        assertEquals("15.00%", text(header, R.id.tvBudgetPercent));
        // The daily average is this month's 150 divided by today's day of month, for example 150 /
        // 10 = 15 on the 10th, formatted by the same helper the screen uses.
        assertEquals(VMHelper.getLocaleFormattedAmount(150.0 / today.get(Calendar.DAY_OF_MONTH)), text(header, R.id.tvDailyAverage));
        assertEquals("$150.00", text(header, R.id.tvTodayTotal));
        assertEquals("$150.00", text(header, R.id.tvWeekTotal));
        assertTrue(text(header, R.id.tvWeekInfo).matches("Spent in the week \\d+/\\w+ - \\d+/\\w+"));
        assertEquals("$150.00", text(header, R.id.tvMonthTotal));
        // Last month's 300 against this month's 150 gives 150 / 300 = 50%.
        assertEquals("Last month $300.00 (50%)", text(header, R.id.tvMonthInfo));
        // Maximum and minimum are per category this month: category 0 with 100 and category 1 with
        // 50.
        assertEquals("$100.00", text(header, R.id.tvMonthlyMax));
        assertEquals("$50.00", text(header, R.id.tvMonthlyMin));
        // In January last month falls in the previous year, so the year total holds only this
        // month's 150; otherwise it is 150 + 300 = 450. The lifetime total is 450 in both cases.
        assertEquals(lastMonth.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "$450.00" : "$150.00", text(header, R.id.tvYearTotal));
        assertEquals("$450.00", text(header, R.id.tvLifetimeTotal));

        View chart = header.findViewById(R.id.barChartDistribution);
        // A tap at x 1, y 10 lands on the first bar, which stands for category 0 and its 100.
        Device.tap(chart, 1, 10); // on the first bar
        assertEquals(categories.get(0).getName() + " - $100.00", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void budgetDialogNeedsAValueAndRefreshesTheCurrentMonth() {
        MainApp.instance().bootstrap();
        Device.expense(VMHelper.getCategoryList().get(0), 100, Calendar.getInstance(), "", false);
        MainActivity main = Device.start();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Device.settle();
        // 100 spent against the budget of 1000 reads 10%.
        assertTrue(Device.texts(main).contains("(10% of budget)"));

        main.findViewById(R.id.budgetLayout).performClick();
        Device.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).findFocus();
        // An empty field must be refused: the EditText gets the required-field error and the
        // dialog stays open.
        field.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("This field is required", String.valueOf(field.getError()));
        assertTrue(dialog.isShowing());

        // With 500 the dialog closes, the preference holds 500 and the tab reads 100 / 500 = 20%.
        field.setText("500");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(!dialog.isShowing());
        assertEquals(500, AppPreferences.instance().getMonthlyBudget(), 0.001);
        assertTrue(Device.texts(main).contains("(20% of budget)"));
    }

    @Test
    public void aGermanWeekStartingTomorrowEndsTodayAndSetKeepsTheCommaBudget() {
        Calendar today = Calendar.getInstance();
        // The "fw" keyword sets the first day of the week. Indexing the array by DAY_OF_WEEK % 7
        // picks tomorrow: on Tuesday (3) index 3 is "wed", and on Saturday (7) index 0 is "sun".
        // The week shown therefore ends today.
        Locale.setDefault(new Locale.Builder().setLocale(Locale.GERMANY).setUnicodeLocaleKeyword("fw",
                new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"}[today.get(Calendar.DAY_OF_WEEK) % 7]).build());
        MainActivity main = Device.start();
        String week = text(main.findViewById(R.id.dashboardHeader), R.id.tvWeekInfo);
        // The week info must end with today's date in the locale's short date form.
        assertTrue(week, week.endsWith(" - " + VMHelper.getLocaleFormattedShortDateEx(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH), today.get(Calendar.YEAR))));

        main.findViewById(R.id.budgetLayout).performClick();
        Device.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the field shows the budget
        Device.settle();
        assertTrue(!dialog.isShowing());
        // Saving the prefilled field unchanged keeps 1000, so the amount shown in German number
        // format is read back as the same value.
        assertEquals(1000, AppPreferences.instance().getMonthlyBudget(), 0.001);
    }
}
