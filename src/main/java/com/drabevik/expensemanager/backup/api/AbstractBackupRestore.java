/*
 * Base for backup providers: it keeps the context from initialize, a type string that subclasses
 * pass in and use as the tag in their callbacks, and the listener from the latest backup or
 * restore call. Subclasses override backup and restore, call super first so the listener is
 * stored, and then report through onSuccess, onError or onProgress. Those methods forward to the
 * listener only when one has been set.
 */
package com.drabevik.expensemanager.backup.api;

import android.content.Context;

public abstract class AbstractBackupRestore implements BackupRestore {
	protected Context context;
	protected String type;
	/**
	 * One listener per instance; a later backup or restore call replaces the earlier one.
	 */
	protected BackupRestoreListener backupRestoreListener;
	
	public AbstractBackupRestore(final String type) {
		this.type = type;
	}

	@Override
	public void initialize(final Context context) {
		this.context = context;
	}
	
	@Override
	public void backup(final BackupRestoreListener listener) {
		this.backupRestoreListener = listener;
	}

	@Override
	public void restore(final BackupRestoreListener listener) {
		this.backupRestoreListener = listener;
	}
	
	public void onError(final String tag, final OperationType type, final Exception e) {
		if (backupRestoreListener != null) {
			backupRestoreListener.onError(tag, type, e);
		}
	}
	
	public void onProgress(final String tag, final OperationType type) {
		if (backupRestoreListener != null) {
			backupRestoreListener.onProgress(tag, type);
		}
	}
	
	public void onSuccess(final String tag, final OperationType type) {
		if (backupRestoreListener != null) {
			backupRestoreListener.onSuccess(tag, type);
		}
	}
	
	public String getType() {
		return type;
	}
}
