/*
 * Static factory that turns a type string into a provider, ignoring case; only TYPE_LOCAL is
 * known, any other string throws RuntimeException, and a null type throws NullPointerException.
 */
package com.drabevik.expensemanager.backup.api;

import com.drabevik.expensemanager.backup.api.local.LocalBackupManager;

public class BackupRestoreFactory {
	private BackupRestoreFactory() {
	}
	
	public static BackupRestore get(final String type) {
		BackupRestore backupRestore = null;
		
		if (BackupRestore.TYPE_LOCAL.compareToIgnoreCase(type) == 0) {
			backupRestore = new LocalBackupManager();
		} else {
			throw new RuntimeException("Unknown backup/restore requested.");
		}
		
		return backupRestore;
	}
}
