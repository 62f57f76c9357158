/*
 * Contract for a backup provider: initialize it with a context, then call backup or restore, which
 * report their outcome through the listener; getType returns a tag such as TYPE_LOCAL.
 */
package com.drabevik.expensemanager.backup.api;

import android.content.Context;

public interface BackupRestore {
	public static final String TYPE_LOCAL = "local";
	
	public void initialize(final Context context);
	
	public String getType();
	
	public void backup(final BackupRestoreListener listener);
	
	public void restore(final BackupRestoreListener listener);
}
