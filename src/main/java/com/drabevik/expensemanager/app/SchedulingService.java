package com.drabevik.expensemanager.app;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.drabevik.expensemanager.backup.api.BackupRestore;
import com.drabevik.expensemanager.backup.api.BackupRestoreFactory;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SchedulingService extends IntentService {
    private static String TAG = "SchedulingService";

    public SchedulingService() {
        super("SchedulingService");
    }

    /**
     * Runs on the IntentService worker thread, so blocking work is allowed. Recurring expenses are
     * added before the backup, so this pass's backup is taken after them.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i(TAG, "starting periodic schedules - backup and recurring cycles");

        RecurringExpenses.instance().syncRunRecurring();

        //  Backup to local disk
        BackupRestore br = BackupRestoreFactory.get(BackupRestore.TYPE_LOCAL);
        br.initialize(getApplicationContext());
        br.backup(null);

        // Releases the wake lock held for this intent. It is reached only if the steps above do
        // not throw.
        AppAlarmReceiver.completeWakefulIntent(intent);
        Log.i(TAG, "completed periodic schedules");
    }
}
