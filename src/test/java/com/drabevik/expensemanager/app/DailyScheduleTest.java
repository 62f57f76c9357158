/*
 * Tests the daily recurring run from end to end under Robolectric. App start must schedule one
 * repeating 05:00 wake-up alarm. Firing it must start SchedulingService, whose run adds the due
 * recurring expenses, posts a notice that opens MainActivity and backs up the notification switch.
 * A second test builds the service in a process where only the saved rule and the preference
 * exist, to show the run opens the database itself and stays silent when notifications are off.
 * FreshInstall counts AsyncTasks for Device.settle and drops the singletons after each test.
 */
package com.drabevik.expensemanager.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.app.data.Setting;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.db.RecurringDbAdapter;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.home.view.MainActivity;
import com.drabevik.expensemanager.recurring.data.Recurring;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class DailyScheduleTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    /**
     * JUnit builds a new instance for each test, so these shadows belong to that test's
     * application and see only the alarms and notifications it made.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Reads the whole current month, not only today; each test starts on an empty database, so
     * every count here equals what the runs added today.
     */
    private static List<ExpenseModel> todaysExpenses() {
        Calendar today = Calendar.getInstance();
        return VMHelper.getExpenseModels(today.get(Calendar.MONTH), today.get(Calendar.YEAR), true);
    }

    /** What the backup (run on its own thread) stored for show_notifications. */
    private static String backedUpNotificationsSetting() throws InterruptedException {
        // The backup runs on its own thread, so this polls every 20 ms, up to 250 times (about 5
        // s). A null return makes the caller's assertEquals fail instead of hanging.
        Setting setting = null;
        for (int i = 0; i < 250 && setting == null; i++) {
            Thread.sleep(20);
            setting = DbManager.instance().getSettingsAdapter().getSetting(AppPreferences.SHOW_NOTIFICATIONS);
        }
        return setting == null ? null : setting.getValue();
    }

    /** Fires the one daily alarm: its broadcast must start SchedulingService, which then runs. */
    private void fireAlarm() {
        // peek leaves the repeating alarm scheduled for later runs. settle lets the broadcast
        // receiver run on the main looper. The test then builds the service and calls
        // onHandleIntent itself, so the work finishes before the asserts. A missing started
        // service would fail with a NullPointerException here.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Device.settle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), started.getComponent().getClassName());
        SchedulingService service = Robolectric.buildService(SchedulingService.class, started).create().get();
        service.onHandleIntent(started);
    }

    @Test
    public void appStartSetsTheDailyAlarmWhoseRunAddsDueExpensesAndNotifies() throws Exception {
        Device.start();
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        ShadowAlarmManager.ScheduledAlarm alarm = set.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The trigger is the next local 05:00: at 14:00 it is tomorrow's, 15 h ahead; at 03:00 it
        // is today's, 2 h ahead. Both fall inside the range checked below.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(5, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);

        // A daily rule of 9.5 with the notes "paper" is due on every day, so the first run must
        // add it.
        DbManager.instance().getRecurringAdapter().add(new Recurring(-1, Recurring.DAILY, 0, 9.5, 0, "paper"));
        fireAlarm();

        List<ExpenseModel> added = todaysExpenses();
        assertEquals(1, added.size());
        assertEquals("paper", added.get(0).getNotes());
        Notification shown = notifications.getNotification(3009);
        assertEquals("1 recurring expense(s) added", shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // Nothing switched notifications off, so the backup holds "true".
        assertEquals("true", backedUpNotificationsSetting());

        // The next run finds nothing due: no second copy and no notification.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fireAlarm();
        assertEquals(1, todaysExpenses().size());
        assertEquals(0, notifications.size());

        // After a reboot the alarm is gone until the boot broadcast sets it again.
        alarms.getNextScheduledAlarm();
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.settle();
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void inAFreshProcessTheServiceOpensTheDatabaseAndHonoursNotificationsOff() throws Exception {
        // The rule was saved by an earlier run; this process started for the alarm alone.
        RecurringDbAdapter saved = new RecurringDbAdapter(app);
        saved.open();
        saved.add(new Recurring(-1, Recurring.DAILY, 0, 3, 0, "bread"));
        saved.close();
        AppPreferences.instance().setShowNotifications(false);

        Intent start = new Intent(app, SchedulingService.class);
        // Started with a plain intent and no alarm, as a fresh process would be.
        Robolectric.buildService(SchedulingService.class, start).create().get().onHandleIntent(start);

        assertEquals(1, todaysExpenses().size());
        assertEquals("bread", todaysExpenses().get(0).getNotes());
        assertEquals(0, notifications.size());
        // Even with notifications off, the backup still runs and stores the switch as "false".
        assertEquals("false", backedUpNotificationsSetting());
    }
}
