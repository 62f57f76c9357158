/*
 * Tells a listener callback whether it reports a backup or a restore.
 */
package com.drabevik.expensemanager.backup.api;

public enum OperationType {
	Backup, Restore
}
