/*
 * Screen for manual local backup and restore. A button click goes through onClick to backup or
 * restore. Each one gets a fresh provider from BackupRestoreFactory, shows a progress dialog, and
 * passes a listener whose callbacks arrive on a worker thread and are posted back with
 * runOnUiThread. A restore first asks for confirmation. Outcomes close the dialog, show a toast or
 * refresh the last-backup label, and send an analytics event. On creation the screen asks for
 * write access to external storage, and once that is granted it creates the app folders. The
 * last-backup label shows the modification time of the database backup file.
 */
package com.drabevik.expensemanager.backup.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.analytics.Const;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.backup.api.BackupRestore;
import com.drabevik.expensemanager.backup.api.BackupRestoreFactory;
import com.drabevik.expensemanager.backup.api.BackupRestoreListener;
import com.drabevik.expensemanager.backup.api.OperationType;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.util.FileUtils;
import com.drabevik.expensemanager.util.Utils;

import java.io.File;
import java.util.Date;

public class BackupRestoreActivity
		extends
			OneAppBaseActionBarActivity
		implements
			ActivityCompat.OnRequestPermissionsResultCallback {
	private static String TAG = BackupRestoreActivity.class.getSimpleName();
	
	/**
	 * Request code matched in onRequestPermissionsResult, so that this screen's storage request is
	 * told apart from results that go to super.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 100;
	private View layout;
	private TextView tvLastBackUpInfo;
	
	/**
	 * At most one wait dialog is kept, because showWaitDialog closes the previous one before it
	 * creates another.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_restore);
		
		tvLastBackUpInfo = (TextView) findViewById(R.id.tvLocalBackupInfo);
		layout = findViewById(R.id.mainLayout);
		
		// The permission request does not block: the screen and its buttons are set up whether or
		// not access is granted.
		checkPermissions();
	}

	/**
	 * Returns true without inflating any menu items, so this screen adds no entries of its own.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// The settings item is consumed and does nothing here.
		if (id == R.id.action_settings) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume updates the last-backup label after the user comes back to
		// this screen.
		refreshUI();
	}
	
	private void refreshUI() {
		updateLastManualBackupInfo();
	}

	/**
	 * Dispatches on the clicked view's id; ids other than the two buttons are ignored.
	 */
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.btBackupNow) {
			runLocalBackup();
		} else if (id == R.id.btRestoreNow) {
			runLocalRestore();
		}
	}
	
	private void runLocalBackup() {
		Log.i(TAG, "local backup initiated");
		backup(BackupRestore.TYPE_LOCAL);
	}
	
	/**
	 * A new provider is built for every call. The wait dialog is shown before the work starts and
	 * is closed in both callbacks, which are posted to the UI thread because they come from the
	 * provider's worker thread.
	 */
	private void backup(final String type) {
		showWaitDialog(getString(R.string.please_wait));
		
		BackupRestore backup = BackupRestoreFactory.get(type);
		backup.initialize(getApplicationContext());
		backup.backup(new BackupRestoreListener() {
			@Override
			public void onSuccess(final String tag, OperationType type) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeWaitDialog();
						
						// The dialog is closed for any tag, but the label and analytics update
						// only for the local provider. A null tag would throw from compareTo.
						if (BackupRestore.TYPE_LOCAL.compareTo(tag) == 0) {
							updateLastManualBackupInfo();
							
							sendTrackerEvent(Const.AnalyticsCategory.BACKUP_RESTORE, Const.AnalyticsAction.LOCAL_BACKUP,
									"Success", 0);
						}
					}
				});
			}
			
			// Progress is not shown; the dialog stays up until success or error.
			@Override
			public void onProgress(String tag, OperationType type) {
			}
			
			@Override
			public void onError(final String tag, OperationType type, Exception ex) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeWaitDialog();
						
						// The failure toast appears only for the local tag; the exception's
						// details are not shown to the user.
						if (BackupRestore.TYPE_LOCAL.compareTo(tag) == 0) {
							Toast.makeText(BackupRestoreActivity.this, R.string.local_backup_failed, Toast.LENGTH_LONG)
									.show();
							
							sendTrackerEvent(Const.AnalyticsCategory.BACKUP_RESTORE, Const.AnalyticsAction.LOCAL_BACKUP,
									"Failed", 0);
						}
					}
				});
			}
		});
	}
	
	private void runLocalRestore() {
		Log.i(TAG, "local restoration initiated");
		restore(BackupRestore.TYPE_LOCAL);
	}
	
	/**
	 * Nothing runs until the user confirms: only BUTTON_POSITIVE starts the restore, and any other
	 * button falls through the switch with no effect.
	 */
	private void restore(final String type) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE :
						showWaitDialog(getString(R.string.please_wait));
						
						// The "Initiated" event is sent before the restore starts, so it is
						// recorded even when the restore later fails.
						sendTrackerEvent(Const.AnalyticsCategory.BACKUP_RESTORE, Const.AnalyticsAction.LOCAL_RESTORE,
								"Initiated", 0);
						
						BackupRestore restore = BackupRestoreFactory.get(type);
						restore.initialize(getApplicationContext());
						restore.restore(new BackupRestoreListener() {
							@Override
							public void onSuccess(final String tag, OperationType type) {
								// Logged on the worker thread, before the UI work is posted.
								Log.i(TAG, "restoration success");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										closeWaitDialog();
										
										if (BackupRestore.TYPE_LOCAL.compareTo(tag) == 0) {
											Toast.makeText(BackupRestoreActivity.this, R.string.restore_success,
													Toast.LENGTH_LONG).show();
											
											sendTrackerEvent(Const.AnalyticsCategory.BACKUP_RESTORE,
													Const.AnalyticsAction.LOCAL_RESTORE, "Success", 0);
										}
									}
								});
							}
							
							@Override
							public void onProgress(String tag, OperationType type) {
							}
							
							@Override
							public void onError(final String tag, OperationType type, Exception ex) {
								Log.e(TAG, "restoration failed");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										closeWaitDialog();
										
										if (BackupRestore.TYPE_LOCAL.compareTo(tag) == 0) {
											Toast.makeText(BackupRestoreActivity.this, R.string.failed_to_restore,
													Toast.LENGTH_LONG).show();
											
											sendTrackerEvent(Const.AnalyticsCategory.BACKUP_RESTORE,
													Const.AnalyticsAction.LOCAL_RESTORE, "Failed", 0);
										}
									}
								});
							}
						});
						break;
				}
			}
		};
		
		// showAlertDialog comes from the base activity; the listener above is the only path to a
		// restore.
		showAlertDialog(R.string.restore_confirm, listener);
	}

	/**
	 * Checked only when Utils.isAndroidMarshmallowOrHigher() is true; a request is made only if
	 * write access is not yet granted.
	 */
	private void checkPermissions() {
		if (Utils.isAndroidMarshmallowOrHigher()) {
			Log.i(TAG, "Backup now button pressed. Checking permission.");
			if (ActivityCompat.checkSelfPermission(BackupRestoreActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestExternalStoragePermission();
			}
		}
	}
	
	private void updateLastManualBackupInfo() {
		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise, so this works from both the resume path and the callbacks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String lastModified = getLastManualBackupDate();
				// When there is no backup file, the label keeps its current text.
				if (lastModified != null) {
					String msg = String.format("%s %s", getString(R.string.last_backup_on), lastModified);
					tvLastBackUpInfo.setText(msg);
				}
			}
		});
	}
	
	private String getLastManualBackupDate() {
		// The last-backup time is the backup file's modification time, formatted in the default
		// locale.
		File backup = DbManager.instance().getBackupFile();
		return backup == null
				? null
				: new Date(backup.lastModified()).toLocaleString();
	}
	
	private void requestExternalStoragePermission() {
		Log.i(TAG, "WRITE_EXTERNAL_STORAGE permission has NOT been granted. Requesting permission.");
		
		// A rationale is shown when the user has denied the request before; the indefinite
		// snackbar stays until OK is pressed, and that press makes the request.
		if (ActivityCompat.shouldShowRequestPermissionRationale(BackupRestoreActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Explain why the permission is needed, as the user denied the request before.
			Log.i(TAG, "Displaying WRITE_EXTERNAL_STORAGE permission rationale to provide additional context.");
			
			buildSnackBar(layout, R.string.external_storage_permission_backup_rationale, Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.str_ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ActivityCompat.requestPermissions(BackupRestoreActivity.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
						}
					}).show();
		} else {
			// Storage permission has not been granted yet. Request it directly.
			ActivityCompat.requestPermissions(BackupRestoreActivity.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			Log.i(TAG, "Received response for " + "EXTERNAL_STORAGE" + " permission request.");
			
			// Exactly one result that is granted counts as success. The app folders are then
			// created and the label refreshed; a failure to create the folders is only logged.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.i(TAG, "EXTERNAL_STORAGE permission has now been granted. Showing preview.");
				
				buildSnackBar(layout, R.string.external_storage_permission_available_backup, Snackbar.LENGTH_LONG)
						.show();
				
				try {
					FileUtils.createAppFolders();
				} catch (Exception e) {
					Log.e(TAG, "failed to create app folders, check trace below");
					e.printStackTrace();
				}
				
				updateLastManualBackupInfo();
			} else {
				Log.i(TAG, "EXTERNAL_STORAGE permission was NOT granted.");
				buildSnackBar(layout, R.string.permission_not_granted_backup_failed, Snackbar.LENGTH_SHORT).show();
			}
		} else {
			// Other request codes go to the base activity.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	private void showWaitDialog(String message) {
		// Closing first ensures a second call does not leave an earlier dialog on screen.
		closeWaitDialog();
		
		progressDialog = new ProgressDialog(BackupRestoreActivity.this);
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	private void closeWaitDialog() {
		// progressDialog is null until the first showWaitDialog. That NullPointerException, and
		// any exception from dismiss, is swallowed, so this can be called at any time.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			;
		}
	}
}
