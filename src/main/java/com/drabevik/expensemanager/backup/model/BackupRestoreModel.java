/*
 * Reads and writes cloud-backup settings in the shared AppPreferences. setCloudBackup stores a
 * flag under the "cloud_backup" key. canBackupNow reads the stored last-backup string, ignores it,
 * and always returns true.
 */
package com.drabevik.expensemanager.backup.model;

import com.drabevik.expensemanager.app.AppPreferences;

public class BackupRestoreModel {
	private final String CLOUD_BACKUP = "cloud_backup";
	private final String LAST_CLOUD_BACKUP = "last_cloud_backup";
	
	private AppPreferences preferences;
	
	public BackupRestoreModel() {
		preferences = AppPreferences.instance();
	}
	
	public void setCloudBackup(boolean value) {
		preferences.putBoolean(CLOUD_BACKUP, value);
	}
	
	public boolean canBackupNow() {
		preferences.getString(LAST_CLOUD_BACKUP, "");
		return true;
	}
}
