/*
 * Exercises the History tab and the ExpensesViewerActivity it opens. The first test stores one
 * expense this year and three last year, then checks the year rows, their totals and chart labels.
 * It then opens last year in the viewer and goes through choosing a month, the bar chart's toast,
 * switching views, and the intents for editing and adding. The second test deletes the only
 * expense of the month on screen and checks that the viewer moves to the month that is left.
 */
package com.drabevik.expensemanager.home.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.expense.view.ExpenseEditorActivity;
import com.drabevik.expensemanager.expense.view.ExpensesViewerActivity;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class HistoryFragmentTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    /**
     * A fixed tenth day avoids month-length edge cases; the month is zero-based, and the time of
     * day is the current one.
     */
    private static Calendar day(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, 10);
        return c;
    }

    @Test
    public void historyListsTheYearsAndOpensAYearInTheViewer() throws Exception {
        MainApp.instance().bootstrap();
        List<Category> categories = VMHelper.getCategoryList();
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        Device.expense(categories.get(0), 100, Calendar.getInstance(), "this year", false);
        long rent = Device.expense(categories.get(0), 300, day(lastYear, 2), "rent", false).getId();
        Device.expense(categories.get(1), 20, day(lastYear, 2), "books", false);
        Device.expense(categories.get(2), 40, day(lastYear, 5), "cinema", false);

        MainActivity main = Device.start();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        Device.settle();
        ListView years = (ListView) main.findViewById(R.id.elvGroupedExpenses);
        // One row per year with expenses, this year at index 0 and last year at index 1.
        assertEquals(2, years.getCount());
        View row = years.getChildAt(1);
        assertEquals(String.valueOf(lastYear), ((TextView) row.findViewById(R.id.tvPeriod)).getText().toString());
        // Last year's total is 300 + 20 + 40 = 360.
        assertEquals("$360.00", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        // The chart's data is read from Chart's private mData field through reflection; its x
        // labels must be just the months with expenses, March (2) and June (5).
        Field data = Chart.class.getDeclaredField("mData");
        data.setAccessible(true);
        assertEquals(Arrays.asList("Mar", "Jun"), ((ChartData<?>) data.get(row.findViewById(R.id.lineChartDistribution))).getXVals());

        shadowOf(years).performItemClick(1);
        ExpensesViewerActivity viewer = Robolectric.buildActivity(ExpensesViewerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        assertEquals("History for " + lastYear, viewer.getTitle().toString());
        Spinner months = (Spinner) viewer.findViewById(R.id.spForDate);
        // The spinner holds only the two months, and index 1 is the earlier one (March here, June
        // in the next test), so the latest month comes first.
        assertEquals(2, months.getCount());
        months.setSelection(1);
        Device.settle();
        List<String> texts = Device.texts(viewer);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(lastYear + " March", "rent", "books")));
        // The June cinema expense must not appear while March is selected.
        assertTrue(!texts.contains("cinema"));
        ViewGroup groups = (ViewGroup) viewer.findViewById(R.id.parentLayout);
        View chart = groups.getChildAt(0);
        assertEquals(R.id.barChartDistribution, chart.getId());
        Device.tap(chart, 1, 10); // on the first bar
        // The first bar is the first category, whose March total is the 300 rent expense.
        assertEquals(categories.get(0).getName() + " - $300.00", ShadowToast.getTextOfLatestToast());

        shadowOf(viewer).clickMenuItem(R.id.action_change_view);
        Device.settle();
        assertEquals(View.GONE, viewer.findViewById(R.id.layoutContainer2).getVisibility());
        ListView list = (ListView) viewer.findViewById(R.id.lvExpensesByOption);
        // The first switch hides layoutContainer2 and fills the list; the second switch brings it
        // back and hides layoutContainer1.
        assertEquals(3, list.getCount()); // the chart header and two expenses
        shadowOf(viewer).clickMenuItem(R.id.action_change_view);
        Device.settle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layoutContainer2).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.layoutContainer1).getVisibility());

        ((ViewGroup) groups.getChildAt(1).findViewById(R.id.childLayout)).getChildAt(0).performClick();
        // Child 0 of the groups is the chart, so child 1 is the first category group and its first
        // row is rent; the edit intent must carry rent's id.
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ExpenseEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(rent, edit.getLongExtra("expense_id", -1));
        viewer.findViewById(R.id.fabAddExpense).performClick();
        Intent add = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ExpenseEditorActivity.class.getName(), add.getComponent().getClassName());
        // The add button starts the editor without extras, which makes it create a new expense.
        assertEquals(null, add.getExtras());
    }

    @Test
    public void deletingTheShownMonthsLastExpenseLeavesTheViewerOnTheMonthThatIsLeft() {
        MainApp.instance().bootstrap();
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        Device.expense(VMHelper.getCategoryList().get(0), 40, day(lastYear, 5), "cinema", false);
        Device.expense(VMHelper.getCategoryList().get(0), 90, day(lastYear, 11), "gifts", false);
        MainActivity main = Device.start();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        Device.settle();
        // No expense is dated this year, so index 0 is last year.
        shadowOf((ListView) main.findViewById(R.id.elvGroupedExpenses)).performItemClick(0);
        ActivityController<ExpensesViewerActivity> viewer = Robolectric.buildActivity(ExpensesViewerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Device.settle();
        ((Spinner) viewer.get().findViewById(R.id.spForDate)).setSelection(1);
        Device.settle();
        ViewGroup groups = (ViewGroup) viewer.get().findViewById(R.id.parentLayout);
        ((ViewGroup) groups.getChildAt(1).findViewById(R.id.childLayout)).getChildAt(0).performClick();
        ExpenseEditorActivity editor = Robolectric.buildActivity(ExpenseEditorActivity.class,
                shadowOf(viewer.get()).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.buttonDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();

        // The viewer is paused and resumed after the delete, and it must then show December with
        // gifts instead of the emptied June.
        viewer.pause().resume();
        Device.settle();
        List<String> texts = Device.texts(viewer.get());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(lastYear + " December", "gifts")));
        assertTrue(!texts.contains("cinema"));
    }
}
