/*
 * Outcome callbacks for a backup or restore; the tag is the provider's type string, and the shown
 * local provider calls these from its worker thread.
 */
package com.drabevik.expensemanager.backup.api;

public interface BackupRestoreListener {
	public void onSuccess(final String tag, final OperationType type);
	public void onError(final String tag, final OperationType type, final Exception e);
	public void onProgress(final String tag, final OperationType type);
}
