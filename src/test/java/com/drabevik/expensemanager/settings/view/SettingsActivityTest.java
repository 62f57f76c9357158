/*
 * Exercises the settings screen through its preference list in a US English locale, where
 * preferences are addressed by position: 0 currency, 1 budget, 2 notifications. The first test
 * starts the main screen and accepts its first dialog, which must start settings. It then changes
 * the currency to euro, the budget to zero, flips the notification switch and returns. It confirms
 * that the dashboard and the stored preferences follow. The second test checks that a budget that
 * is not a number is refused with a toast, and that the notification switch decides whether
 * running a recurring expense posts a notification.
 */
package com.drabevik.expensemanager.settings.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.RecurringExpenses;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.home.view.MainActivity;
import com.drabevik.expensemanager.recurring.data.Recurring;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class SettingsActivityTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    private static PreferenceScreen preferences(SettingsActivity screen) {
        // Finds the preference fragment inside the settings container, so the activity must
        // already be set up when this is called.
        return ((PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.settingsContainer)).getPreferenceScreen();
    }

    /** Types the text into the budget preference's dialog and presses OK. */
    private static void enterBudget(PreferenceScreen prefs, String text) {
        // Clicking position 1 opens the budget's edit dialog, which has to exist before
        // getDialog() is read below.
        prefs.onItemClick(null, null, 1, 0);
        EditTextPreference budget = (EditTextPreference) prefs.getPreference(1);
        budget.getEditText().setText(text);
        ((android.app.AlertDialog) budget.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    @Test
    public void changedCurrencyBudgetAndNotificationsAreKeptAndFollowedByTheDashboard() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        Device.settle();
        ((AlertDialog) Device.dialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        // The positive button of the main screen's first dialog is expected to have started
        // settings. This intent is kept to build the settings activity later.
        Intent change = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), change.getComponent().getClassName());
        // Also checks the menu path to settings. Its intent is consumed here and not reused.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The home screen is paused and stopped so that its later restart and resume act as a
        // return from settings and reload the dashboard.
        home.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, change).setup();
        PreferenceScreen prefs = preferences(settings.get());
        // The values before any change are US dollar and a budget of 1,000.
        assertEquals("US Dollar USD", prefs.getPreference(0).getSummary());
        assertEquals("$1,000.00", prefs.getPreference(1).getSummary());

        prefs.onItemClick(null, null, 0, 0);
        // Clicking position 0 opens the currency list. The dialog shown last is taken as the one
        // just opened.
        ListView currencies = ((AlertDialog) Device.dialogs().get(Device.dialogs().size() - 1)).getListView();
        ListAdapter names = currencies.getAdapter();
        // Searches the adapter for the euro entry instead of assuming where it sits in the list.
        int euro = 0;
        while (!"Euro (EUR)".equals(names.getItem(euro))) euro++;
        shadowOf(currencies).performItemClick(euro);
        Device.settle();
        assertEquals("Euro EUR", prefs.getPreference(0).getSummary());

        // A zero budget is accepted and shown in the new currency as €0.00.
        enterBudget(prefs, "0");
        assertEquals("€0.00", prefs.getPreference(1).getSummary());
        // Position 2 toggles notifications. The final check expects them to be off.
        prefs.onItemClick(null, null, 2, 0);

        // The home-as-up item must finish settings. The activity is then destroyed before the home
        // screen comes back.
        settings.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        home.restart().resume();
        Device.settle();
        List<String> dashboard = Device.texts(main);
        assertTrue(dashboard.toString(), dashboard.contains("€0.00"));
        // With a budget of zero, the dashboard is expected to show both the euro amount and the
        // message that no monthly budget is set.
        assertTrue(dashboard.toString(), dashboard.toString().contains("No monthly budget set"));

        AppPreferences kept = AppPreferences.instance();
        assertEquals("EUR", kept.getSavedCurrencyInfo().getCode());
        assertEquals(0, kept.getMonthlyBudget(), 0.001);
        assertFalse(kept.canShowNotifications());
    }

    @Test
    public void aBudgetThatIsNoNumberIsRefusedAndTheNotificationSwitchRulesTheRecurringNotice() {
        MainApp.instance().bootstrap();
        PreferenceScreen prefs = preferences(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        // "lots" is not a number, so a toast must appear and the budget must keep its earlier
        // value of 1000, with the summary unchanged.
        enterBudget(prefs, "lots");
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, AppPreferences.instance().getMonthlyBudget(), 0.001);
        assertEquals("$1,000.00", prefs.getPreference(1).getSummary());

        NotificationManager notifications = (NotificationManager) MainApp.instance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first toggle turns notifications off. Running the recurring entry still records its
        // 4, so the lifetime total is 4, but no notification may be posted.
        prefs.onItemClick(null, null, 2, 0);
        DbManager.instance().getRecurringAdapter().add(new Recurring(1, Recurring.DAILY, 0, 4, 0, "bus"));
        RecurringExpenses.instance().syncRunRecurring();
        assertEquals(4, DbManager.instance().getExpensesAdapter().getExpensesForLifetime(), 0.001);
        assertEquals(0, shadowOf(notifications).size());

        // A second toggle turns notifications back on, so running the next recurring entry must
        // post exactly one notification.
        prefs.onItemClick(null, null, 2, 0);
        DbManager.instance().getRecurringAdapter().add(new Recurring(1, Recurring.DAILY, 0, 6, 0, "tram"));
        RecurringExpenses.instance().syncRunRecurring();
        assertEquals(1, shadowOf(notifications).size());
    }
}
