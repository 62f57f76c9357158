/*
 * Drives the Backup and restore screen the way a user does: open it from the drawer, answer the
 * storage request, add expenses through the editor, and back up or restore. Restoring must bring
 * back the expenses, budget, currency and switches of the backup and drop later data, including
 * rules added later. A missing or unreadable backup must fail and leave the data as it is. Backup
 * and restore toasts come from worker threads, so clickAndWait polls for them while settling the
 * looper.
 */
package com.drabevik.expensemanager.backup.view;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.expense.view.ExpenseEditorActivity;
import com.drabevik.expensemanager.home.view.MainActivity;
import com.drabevik.expensemanager.recurring.data.Recurring;
import com.drabevik.expensemanager.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class BackupRestoreActivityTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    /**
     * Set by openFromDrawer and used by addExpense, so each test opens the screen first.
     */
    private MainActivity main;

    /** The app started, its first-run dialog closed, and Backup and restore opened from the drawer. */
    private BackupRestoreActivity openFromDrawer() {
        // The first-run dialog is the only one showing after start, and its negative button closes
        // it.
        main = Device.start();
        ((AlertDialog) Device.dialogs().get(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.action_backup_restore, 0);
        BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the screen's start-up work, such as reading the last backup's info, finish before
        // the asserts.
        Device.settle();
        return screen;
    }

    private static void grant(Activity screen) {
        // The grant is both recorded on the application and delivered to the screen as the
        // system's answer to request code 100.
        shadowOf(MainApp.instance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Clicks a button, answers the confirmation if one comes up, and waits for the worker thread's toast. */
    private static String clickAndWait(Activity screen, int button, boolean confirm) throws InterruptedException {
        // Clears earlier toasts so that only this click's result is read.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        if (confirm) {
            // dialogs() lists the oldest first, so the last one is the confirmation just shown.
            AlertDialog ask = (AlertDialog) Device.dialogs().get(Device.dialogs().size() - 1);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Polls every 20 ms, up to 250 times (about 5 s); it returns null when no toast comes,
        // which is what a plain backup gives.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            Device.settle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** An expense of the given amount added today through the add button and the expense editor. */
    private void addExpense(double amount) {
        main.findViewById(R.id.fabAddExpense).performClick();
        ExpenseEditorActivity editor = Robolectric.buildActivity(ExpenseEditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The editor asks another screen for the amount; the test answers that request with
        // RESULT_OK and the amount extra, then saves and dismisses the dialog that follows.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("amount", amount));
        editor.findViewById(R.id.buttonSave).performClick();
        ((AlertDialog) Device.dialogs().get(Device.dialogs().size() - 1)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle();
    }

    private static double spent() {
        return DbManager.instance().getExpensesAdapter().getExpensesForLifetime();
    }

    @Test
    public void backupNowThenRestoreBringsBackTheDataAndSettingsOfTheBackup() throws Exception {
        BackupRestoreActivity screen = openFromDrawer();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        grant(screen);
        addExpense(12.5);
        assertTrue(Device.texts(screen).contains("No backup made yet."));

        assertNull(clickAndWait(screen, R.id.btBackupNow, false));
        // The third visible text is the backup info line, so this relies on the screen's text
        // order.
        String info = Device.texts(screen).get(2);
        assertTrue(info, info.startsWith("Last backup on "));

        addExpense(40);
        AppPreferences.instance().setMonthlyBudget(300);
        AppPreferences.instance().setCurrencyInfo(DbManager.instance().getCurrencyAdapter().getByCode("EUR"));
        // The total is 12.5 + 40 = 52.5. The budget and currency are also changed after the backup
        // so that the restore must bring all three back.
        assertEquals(52.5, spent(), 0.001);

        assertEquals("Data restored", clickAndWait(screen, R.id.btRestoreNow, true));
        // Only the 12.5 made before the backup remains, along with that backup's budget of 1000
        // and USD.
        assertEquals(12.5, spent(), 0.001);
        assertEquals(1000, AppPreferences.instance().getMonthlyBudget(), 0.001);
        assertEquals("USD", AppPreferences.instance().getSavedCurrencyInfo().getCode());
    }

    @Test
    public void storagePermissionIsAskedOnlyWhileMissingAndARefusalIsShown() {
        BackupRestoreActivity screen = openFromDrawer();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // A refusal leaves the screen showing why no backup was made.
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Device.settle();
        assertTrue(Device.texts(screen).contains("Storage access denied. The backup was not made."));

        // Denied before: the reason comes first, the request waits for its OK.
        shadowOf(MainApp.instance().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        Device.settle();
        assertTrue(Device.texts(screen).contains("Storage access is needed to back up your data."));
        assertNull(shadowOf(screen).getLastRequestedPermission());

        // Once the permission is held, the screen asks for nothing.
        shadowOf(MainApp.instance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void restoreAsksFirstAndWithoutABackupFailsLeavingTheDataAsItIs() throws Exception {
        BackupRestoreActivity screen = openFromDrawer();
        grant(screen);
        addExpense(20);
        AppPreferences.instance().setMonthlyBudget(300);

        // Cancelling the confirmation does nothing, and no toast appears.
        screen.findViewById(R.id.btRestoreNow).performClick();
        ((AlertDialog) Device.dialogs().get(Device.dialogs().size() - 1)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // With no backup file yet, the restore fails and the data stays as it was. Adding 5 more
        // gives 20 + 5 = 25, so the app keeps working.
        assertEquals("Restore failed", clickAndWait(screen, R.id.btRestoreNow, true));
        assertEquals(20, spent(), 0.001);
        assertEquals(300, AppPreferences.instance().getMonthlyBudget(), 0.001);
        addExpense(5);
        assertEquals(25, spent(), 0.001);

        // a backup that does not decrypt leaves the data as it is
        FileOutputStream out = new FileOutputStream(new File(FileUtils.getAppFolderPath(), "penny.db.backup"));
        out.write("not a backup of this app".getBytes("US-ASCII"));
        out.close();
        assertEquals("Restore failed", clickAndWait(screen, R.id.btRestoreNow, true));
        assertEquals(25, spent(), 0.001);
    }

    @Test
    public void theBackupFileIsEncryptedAndBringsBackRulesAndSwitches() throws Exception {
        // Calls backup and restore directly without the screen; both backups must report success.
        MainApp.instance().bootstrap();
        AppPreferences prefs = AppPreferences.instance();
        prefs.setShowNotifications(false);
        prefs.setDistributionChartOption(2);
        assertTrue(prefs.backup() && DbManager.instance().backup());

        // Reads as many bytes as the 15-character header "SQLite format 3", which must not open
        // the file.
        byte[] head = new byte[15];
        FileInputStream in = new FileInputStream(new File(FileUtils.getAppFolderPath(), "penny.db.backup"));
        in.read(head);
        in.close();
        assertFalse(new String(head, "US-ASCII").equals("SQLite format 3"));

        prefs.setShowNotifications(true);
        prefs.setDistributionChartOption(0);
        // This rule exists only after the backup, so the restored rule table must be empty.
        assertTrue(DbManager.instance().getRecurringAdapter().add(new Recurring(1, Recurring.DAILY, 0, 9, 0, "rule")));
        assertTrue(DbManager.instance().restore());
        prefs.restore();
        assertFalse(prefs.canShowNotifications());
        assertEquals(2, prefs.getDistributionChartOption());
        assertTrue(DbManager.instance().getRecurringAdapter().isTableEmpty());
    }
}
