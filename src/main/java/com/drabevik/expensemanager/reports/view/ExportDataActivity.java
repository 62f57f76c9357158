/*
 * Drives the export screen, where the user picks a start and end date, the categories to include,
 * a sort order and an output format. Each choice is written into one ExportDataVM, and the update
 * methods read it back to redraw the five text rows. Saving checks the storage permission on API
 * 23 and above, validates the view model, and then runs ExportTask, which calls DataExporter on a
 * background thread behind a progress dialog. On success a dialog shows the saved file path and
 * offers to email it, and each outcome is sent through sendTrackerEvent. A permission grant only
 * prepares the app folders and does not start an export.
 */
package com.drabevik.expensemanager.reports.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.analytics.Const;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.app.view.helpers.OneAppDate;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.reports.api.DataExporter;
import com.drabevik.expensemanager.reports.api.ExportDataSortOption;
import com.drabevik.expensemanager.reports.api.SerializerType;
import com.drabevik.expensemanager.reports.viewmodel.ExportDataVM;
import com.drabevik.expensemanager.util.FileUtils;
import com.drabevik.expensemanager.util.Utils;

@SuppressWarnings("all")
public class ExportDataActivity extends OneAppBaseActionBarActivity
{
    private static final String TAG = "ExportDataActivity";

    private TextView tvStartDate;
    private TextView tvEndDate;
    private TextView tvCategories;
    private TextView tvSortOption;
    private TextView tvExportAs;
    /**
     * Root view used as the anchor for every snackbar this screen shows.
     */
    private View mLayout;

    /**
     * The dialogs and date listeners write into this view model, and refreshUI and the update
     * methods read from it to redraw the rows.
     */
    private ExportDataVM exportDataVM;
    /**
     * Request code passed to both requestPermissions calls; onRequestPermissionsResult handles
     * only results carrying this value and forwards any other code to the superclass.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_data);

        // Created before any view is bound, so the listeners and refreshUI always find a view
        // model; the row texts are first filled in onResume, not here.
        exportDataVM = new ExportDataVM();

        tvStartDate     = (TextView)findViewById(R.id.tvStartDate); 
        tvEndDate       = (TextView)findViewById(R.id.tvEndDate);
        tvCategories    = (TextView)findViewById(R.id.tvCategories);
        tvSortOption    = (TextView)findViewById(R.id.tvSortOption);
        tvExportAs      = (TextView)findViewById(R.id.tvExportAs);
        mLayout = findViewById(R.id.mainLayout);

        // Asks for storage access up front on API 23 and above, and only when it is not already
        // granted; onSave checks again because the user may deny it here.
        checkPermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_export_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // The action bar's up arrow closes the screen; every other item goes to the base class.
        if (item.getItemId() == android.R.id.home)
            closeThisActivity();
        else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // onResume already runs on the UI thread, so runOnUiThread executes refreshUI immediately,
        // redrawing all five rows each time the screen returns to the front.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        });
    }

    private void checkPermissions() {

        // Below API 23 storage access is granted at install time, so there is nothing to request.
        if (!Utils.isAndroidMarshmallowOrHigher())
            return;

        Log.i(TAG, "Backup now button pressed. Checking permission.");

        // Check if the Storage permission has been granted
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestExternalStoragePermission();
        }
    }

    /**
     * Updates the UI with the data in the viewmodel
     */
    private void refreshUI()
    {
        updateDateDisplay(tvStartDate, exportDataVM.getStartDate());
        updateDateDisplay(tvEndDate, exportDataVM.getEndDate());
        updateCategorySelection();
        updateSortOption();
        updateExportAsOption();
    }

    public void onClick(final View v)
    {
        final int id = v.getId();

        // Each view id maps to one dialog or action; clicks from any other view fall through and
        // do nothing.
        if (id == R.id.trStartDate)
        {
            showDatePicker(startDateListener, exportDataVM.getStartDate());
        }
        else if (id == R.id.trEndDate)
        {
            showDatePicker(endDateListener, exportDataVM.getEndDate());
        }
        else if (id == R.id.trCategory)
        {
            promptCategories();
        }
        else if (id == R.id.trSortOptions)
        {
            promptSortOptions();
        }
        else if (id == R.id.trExportAs)
        {
            promptExportAsOptions();
        }
        else if (id == R.id.btSave)
        {
            onSave();
        }
    }

    /**
     * Shows a date picker / dialog containing the provided OneAppDate object's values.
     * @param listener Date listener that will respond to date changes.
     * @param dateObj The OneAppDate object of interest.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener listener, OneAppDate dateObj)
    {
        // DatePickerDialog uses a zero-based month (January = 0); the listeners store the picked
        // month unchanged, so the value round-trips through OneAppDate without shifting.
        DatePickerDialog dialog = new DatePickerDialog(ExportDataActivity.this, listener,
                dateObj.getYear(), dateObj.getMonth(), dateObj.getDayOfMonth());
        dialog.show();
    }

    private void updateDateDisplay(TextView tv, OneAppDate oneAppDate)
    {
        // The formatter takes day, month, year, the reverse of the year-first order the date
        // picker uses.
        tv.setText(VMHelper.getLocaleFormattedDate(oneAppDate.getDayOfMonth(), oneAppDate.getMonth(),
                oneAppDate.getYear()));
    }

    private void updateCategorySelection()
    {
        tvCategories.setText(exportDataVM.getSelectedCategoriesDisplayName());
    }

    private void updateSortOption()
    {
        tvSortOption.setText(exportDataVM.getSortOptionString());
    }

    private void updateExportAsOption()
    {
        tvExportAs.setText(exportDataVM.getExportAsOptionString());
    }

    /*
      *****************************************
      * DIALOG INTERFACE, LISTENERS & HANDLERS
      * ***************************************
      */

    // on date set listeners
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // Updates the date object returned by the view model instead of setting a new one,
            // then redraws the label from that same object.
            OneAppDate startDate = exportDataVM.getStartDate();
            startDate.setDayOfMonth(dayOfMonth).setMonth(monthOfYear).setYear(year);
            updateDateDisplay(tvStartDate, startDate);
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // Same as the start-date listener, applied to the end date and its label.
            OneAppDate endDate = exportDataVM.getEndDate();
            endDate.setDayOfMonth(dayOfMonth).setMonth(monthOfYear).setYear(year);
            updateDateDisplay(tvEndDate, endDate);
        }
    };

    // on click listeners

    private DialogInterface.OnMultiChoiceClickListener categoriesListener = new DialogInterface.OnMultiChoiceClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked)
        {
            // which is the row index in the array from getDisplayNames. The label refreshes on
            // every tick, not only when OK is pressed.
            exportDataVM.setSelection(which, isChecked);
            updateCategorySelection();
        }
    };

    private DialogInterface.OnClickListener onSortOptionsClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // A single-choice dialog closes as soon as a row is tapped. For example, the third row
            // (which = 2) selects AmountLowest, and any index outside 0 to 3 falls back to
            // DateNewest.
            dialog.dismiss();
            switch (which)
            {
                case 0:
                    exportDataVM.setSortOption(ExportDataSortOption.DateNewest);
                    break;

                case 1:
                    exportDataVM.setSortOption(ExportDataSortOption.DateOldest);
                    break;

                case 2:
                    exportDataVM.setSortOption(ExportDataSortOption.AmountLowest);
                    break;

                case 3:
                    exportDataVM.setSortOption(ExportDataSortOption.AmountHighest);
                    break;

                default:
                    exportDataVM.setSortOption(ExportDataSortOption.DateNewest);
                    break;
            }

            updateSortOption();
        }
    };

    private DialogInterface.OnClickListener onExportAsOptionsClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Row 0 is CSV, 1 is HTML and 2 is plain text, and any other index falls back to CSV,
            // so the entries in export_options_arr must keep this order.
            dialog.dismiss();
            switch (which)
            {
                case 0:
                    exportDataVM.setSerializerType(SerializerType.Csv);
                    break;

                case 1:
                    exportDataVM.setSerializerType(SerializerType.Html);
                    break;

                case 2:
                    exportDataVM.setSerializerType(SerializerType.PlainText);
                    break;

                default:
                    exportDataVM.setSerializerType(SerializerType.Csv);
                    break;
            }

            updateExportAsOption();
        }
    };

    /**
     * Show category picker dialog to allow user choose which category to use
     */
    private void promptCategories()
    {
        // The OK button has no listener, so it only closes the dialog; categoriesListener has
        // already applied each tick.
        AlertDialog.Builder b = new AlertDialog.Builder(ExportDataActivity.this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.select_category)
                .setMultiChoiceItems(exportDataVM.getDisplayNames(), exportDataVM.getChecked(), categoriesListener)
                .setPositiveButton(R.string.str_ok, null);
        b.show();
    }

    private void promptSortOptions()
    {
        // The enum ordinal is used as the preselected row, so the declared order of the sort
        // constants must match array_export_sort_options and the 0 to 3 mapping in
        // onSortOptionsClickListener, or the wrong row is highlighted.
        int selection = exportDataVM.getSortOption().ordinal();
        AlertDialog.Builder b = new AlertDialog.Builder(ExportDataActivity.this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.sort_by))
                .setSingleChoiceItems(R.array.array_export_sort_options, selection, onSortOptionsClickListener);

        b.show();
    }

    private void promptExportAsOptions()
    {
        // As with sorting, the SerializerType ordinal must line up with the rows of
        // export_options_arr.
        int selection = exportDataVM.getSerializerType().ordinal();
        AlertDialog.Builder b = new AlertDialog.Builder(ExportDataActivity.this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.export_as))
                .setSingleChoiceItems(R.array.export_options_arr, selection, onExportAsOptionsClickListener);

        b.show();
    }

    /**
     * Validate the input
     */
    private boolean validateData()
    {
        // Checks run in order and only the first failure is shown: an invalid date range is
        // reported before an empty category selection.
        boolean validated = false;

        if (exportDataVM.isDateRangeInvalid())
            showToast(R.string.export_error_invalid_period);
        else if (!exportDataVM.atLeastOneSelected())
            showToast(R.string.export_error_not_category_selected);
        else
            validated = true;

        return validated;
    }

    private void onSave()
    {
        // Below API 23 there is no runtime permission, so the export goes straight to validation.
        if (!Utils.isAndroidMarshmallowOrHigher())
        {
            // no runtime permission needed, export directly
            exportData();

            return;
        }

        Log.i(TAG, "Backup now button pressed. Checking permission.");

        // Check if the Storage permission has been granted
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // When access is missing, the permission is requested instead of exporting; a later
            // grant does not start the export, so the user taps save again.
            requestExternalStoragePermission();
        }
        else
        {
            Log.i(TAG, "WRITE_EXTERNAL_STORAGE permission has already been granted; backing up data");

            // Permission has already been granted. export data
            exportData();
        }
    }

    /**
     * Export data
     */
    private void exportData()
    {
        // Invalid input stops here with a toast, and no background task is started.
        if (validateData())
            asyncExportData();
    }

    /**
     * do the Export
     */
    private void asyncExportData()
    {
        ExportTask exportTask = new ExportTask();
        // doInBackground never reads the string parameter; a new task is created on each save
        // because an AsyncTask instance can run only once.
        exportTask.execute(new String[] {"export_data_task"});

        Log.i(TAG, "started ExportTask to start export data process");
    }

    /**
     * WRITE_EXTERNAL_STORAGE permission is NOT GRANTED. Request the permission
     * from the user.
     */
    private void requestExternalStoragePermission()
    {
        Log.i(TAG, "WRITE_EXTERNAL_STORAGE permission has NOT been granted. Requesting permission.");

        // Display a SnackBar with a button to request the permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Log.i(TAG,
                    "Displaying WRITE_EXTERNAL_STORAGE permission rationale to provide additional context.");

            buildSnackBar(mLayout, R.string.external_storage_permission_export_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.str_ok, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            ActivityCompat
                                    .requestPermissions(
                                            ExportDataActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE);
                        }
                    }).show();
        }
        else
        {
            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {

        if (requestCode == REQUEST_EXTERNAL_STORAGE)
        {
            Log.i(TAG, "Received response for EXTERNAL_STORAGE permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // WRITE_EXTERNAL_STORAGE permission has been granted.
                Log.i(TAG, "EXTERNAL_STORAGE permission has now been granted. Showing preview.");
                buildSnackBar(mLayout, R.string.external_storage_permission_available_report, Snackbar.LENGTH_LONG).show();

                // A failure to create the folders is only logged, after the success snackbar has
                // already been shown.
                try
                {
                    // create the app folders
                    FileUtils.createAppFolders();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "failed to create app folders, check trace below");
                    e.printStackTrace();
                }
            }
            else
            {
                Log.i(TAG, "EXTERNAL_STORAGE permission was NOT granted.");
                buildSnackBar(mLayout, R.string.permission_not_granted_report_gen_failed, Snackbar.LENGTH_SHORT).show();
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs one export off the UI thread behind a non-cancelable progress dialog, then shows the
     * outcome. result stays false unless tryExplicitExport returns true, so an exception also ends
     * in the error message.
     */
    private class ExportTask extends AsyncTask<String, Void, Void>
    {
        private boolean     result      = false;
        private ProgressDialog progress;
        private DataExporter exporter;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progress = new ProgressDialog(ExportDataActivity.this);
            progress.setMessage(ExportDataActivity.this.getString(R.string.exporting_data));
            progress.setIcon(R.drawable.ic_launcher);
            progress.setTitle(ExportDataActivity.this.getString(R.string.app_name));
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            // This calls the task's own exportData below, not the activity's validating
            // exportData, because the inner method shadows it.
            exportData();

            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);

            // dismiss progress dialog
            if (progress != null && progress.isShowing())
            {
                progress.dismiss();

                if (result)
                {
                    // The message is the saved-to label followed by the exporter's full file path
                    // in double quotes.
                    showAlertDialog(String.format("%s \"%s\"", getString(R.string.report_saved_to), exporter.getFullFilePath()),
                            getString(R.string.str_email), getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Only the positive (email) button sends the report; any other
                                    // button dismisses the dialog and is logged as a local save.
                                    // Both events carry the chosen format as their label.
                                    switch (which)
                                    {
                                        case AlertDialog.BUTTON_POSITIVE:

                                            exporter.trySendEmailReport();
                                            sendTrackerEvent(Const.AnalyticsCategory.EXPORT, Const.AnalyticsAction.EMAIL,
                                                    exportDataVM.getExportAsOptionString(), 0);
                                            break;

                                        default:

                                            dialog.dismiss();
                                            sendTrackerEvent(Const.AnalyticsCategory.EXPORT, Const.AnalyticsAction.LOCAL_SD,
                                                    exportDataVM.getExportAsOptionString(), 0);
                                            break;
                                    }
                                }
                            });
                }
                else
                {
                    showAlertMessageBox(getString(R.string.error_exporting_data));
                    sendTrackerEvent(Const.AnalyticsCategory.EXPORT, Const.AnalyticsAction.ERROR,
                            exportDataVM.getExportAsOptionString(), 0);
                }
            }
        }

        /**
         * do the export
         */
        private void exportData()
        {
            // do the export
            exporter = new DataExporter();
            // The exporter is kept in a field so that onPostExecute can read its file path and
            // send the email.
            exporter.setContext(ExportDataActivity.this);

            try
            {
                // Reads the export model from the view model on the worker thread; any exception
                // is printed and leaves result false.
                result = exporter.tryExplicitExport(exportDataVM.getExportDataModel());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
