/*
 * Local provider that runs each backup or restore on a new background thread and returns at once.
 * A backup saves the app preferences first and then the database; a restore restores the database
 * first and then the preferences. Each run ends in exactly one onSuccess or onError call, with the
 * local type as its tag. These callbacks run on the worker thread, so callers that touch views
 * must post back to the UI thread.
 */
package com.drabevik.expensemanager.backup.api.local;

import android.util.Log;

import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.backup.api.AbstractBackupRestore;
import com.drabevik.expensemanager.backup.api.BackupRestore;
import com.drabevik.expensemanager.backup.api.BackupRestoreListener;
import com.drabevik.expensemanager.backup.api.OperationType;
import com.drabevik.expensemanager.db.DbManager;

public class LocalBackupManager extends AbstractBackupRestore {
	private static final String TAG = LocalBackupManager.class.getSimpleName();

	public LocalBackupManager() {
		super(BackupRestore.TYPE_LOCAL);
	}
	
	@Override
	public void backup(BackupRestoreListener listener) {
		// super stores the listener before the thread starts, so the callbacks fired from the
		// thread reach it.
		super.backup(listener);
		asyncBackup();
	}

	@Override
	public void restore(BackupRestoreListener listener) {
		super.restore(listener);
		asyncRestore();
	}
	
	/**
	 * The thread is neither kept nor joined, so two calls close together run at the same time.
	 */
	private void asyncBackup() {
		Thread backupThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doBackup();
			}
		});
		backupThread.start();
	}
	
	private void doBackup() {
		boolean result = false;
		
		try {
			// && short-circuits: if the preferences backup returns false, the database backup is
			// not tried. An exception leaves result false and is reported as an error.
			result = AppPreferences.instance().backup() && DbManager.instance().backup();
			
			Log.i(TAG, String.format("app dat backup result: %s", result ? "Success" : "Failed"));
		} catch (Exception e) {
			Log.e(TAG, "exception while backing up application data");
			Log.e(TAG, String.format("%s", e != null ? e.getMessage() : "null exception instance"));
		}
		
		// Whatever the cause of failure, the listener receives only a generic exception; the real
		// cause goes only to the log.
		if (result) {
			onSuccess(type, OperationType.Backup);
		} else {
			onError(type, OperationType.Backup, new Exception("Unknown failure while local backup"));
		}
	}
	
	private void doRestore() {
		boolean result = false;
		
		try {
			// Only the database restore decides the outcome, and the preferences restore's return
			// value is ignored. If the database restore succeeded and the preferences restore then
			// throws, result is already true and success is reported.
			result = DbManager.instance().restore();
			AppPreferences.instance().restore();
		} catch (Exception e) {
			Log.e(TAG, "exception while restoring application data");
			Log.e(TAG, String.format("%s", e != null ? e.getMessage() : "null exception instance"));
		}
		
		if (result) {
			onSuccess(type, OperationType.Restore);
		} else {
			onError(type, OperationType.Restore, new Exception("Unknown failure while restoring from local"));
		}
	}
	
	private void asyncRestore() {
		Thread restoreThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doRestore();
			}
		});
		restoreThread.start();
	}
}
