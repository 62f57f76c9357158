/*
 * Drives MainActivity through Robolectric under a US English locale, checking its first start, its
 * drawer and its budget dialog after a recreate. Each test starts the app through Device.start()
 * or Robolectric.buildActivity. It reads state back through Device.texts and Device.dialogs, and
 * calls Device.settle() after each action so that the checks which follow see its outcome.
 */
package com.drabevik.expensemanager.home.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.app.view.AboutAppActivity;
import com.drabevik.expensemanager.backup.view.BackupRestoreActivity;
import com.drabevik.expensemanager.recurring.view.RecurringExpensesActivity;
import com.drabevik.expensemanager.reports.view.ExportDataActivity;
import com.drabevik.expensemanager.search.view.SearchActivity;
import com.drabevik.expensemanager.statistics.view.StatisticsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class MainActivityTest {

    /**
     * Each test relies on this rule for its starting state; the first test expects the defaults
     * dialog on start, so that state must have no defaults chosen yet.
     */
    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    @Test
    public void firstStartShowsTheTabsAndTheDefaultsDialog() {
        MainActivity activity = Device.start();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // The three tabs are checked by count and by their en-US titles in order, so a changed tab
        // order or locale fails here.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Dashboard", tabs.getTabAt(0).getText().toString());
        assertEquals("Current month", tabs.getTabAt(1).getText().toString());
        assertEquals("History", tabs.getTabAt(2).getText().toString());

        List<String> texts = Device.texts(activity);
        String dialog = texts.toString();
        // The dialog texts are matched as one joined string; under the US locale the currency
        // reads "US Dollar" and the amount "$1,000.00".
        assertTrue(dialog, dialog.contains("US Dollar"));
        assertTrue(dialog, dialog.contains("$1,000.00"));
        // The defaults dialog is taken as the last one in the list, so a dialog shown before it
        // does not disturb the check.
        AlertDialog defaults = (AlertDialog) Device.dialogs().get(Device.dialogs().size() - 1);
        // The negative button closes it; the empty list after settling shows that it closed and
        // that no other dialog followed.
        defaults.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertTrue(Device.dialogs().isEmpty());

        // A second start finds the defaults set and asks nothing.
        Robolectric.buildActivity(MainActivity.class).setup();
        Device.settle();
        assertTrue(Device.dialogs().isEmpty());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity activity = Device.start();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        // The list matches drawer items by position: the leading null marks the first item, which
        // must start no activity, and every other entry names the screen its item must start.
        List<Class<? extends Activity>> screens = java.util.Arrays.<Class<? extends Activity>>asList(null, RecurringExpensesActivity.class, SearchActivity.class, StatisticsActivity.class,
                ExportDataActivity.class, BackupRestoreActivity.class, AboutAppActivity.class);
        // Adding or removing a drawer item without updating the list fails here before the loop
        // runs.
        assertEquals(screens.size(), drawer.size());
        for (int i = 0; i < screens.size(); i++) {
            drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (screens.get(i) == null) {
                assertEquals(null, next);
                continue;
            }
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            // Each screen is built from the very intent the drawer produced, so any extras it
            // carries reach the screen; a toolbar in its decor view shows that its layout was set.
            Activity screen = Robolectric.buildActivity(screens.get(i), next).setup().get();
            Device.settle();
            assertNotNull(screen.getWindow().getDecorView().findViewById(R.id.toolbar));
        }
    }

    @Test
    public void aRecreatedScreenStillPassesBudgetChangesToTheCurrentMonthTab() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.recreate().get(); // as on a rotation, its start-up task still running
        Device.settle();
        // One expense of 100 is written after the recreate; once the budget is set to 500, the tab
        // must read 100 / 500 = 20%.
        Device.expense(VMHelper.getCategoryList().get(0), 100, Calendar.getInstance(), "", false);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        main.findViewById(R.id.budgetLayout).performClick();
        Device.settle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).findFocus()).setText("500");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(Device.texts(main).toString(), Device.texts(main).contains("(20% of budget)"));
    }
}
