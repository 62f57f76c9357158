/*
 * Drives report export from the UI. Callers set a context and an optional month/year span through
 * chained setters. They then either show a format picker or export silently from an
 * ExportDataModel. Both paths build a Serializer through SerializerInstanceBuilder, run it, and
 * keep its title and file path. The picker path also shows a toast and opens a send screen with
 * the file attached. The -1 defaults are the unset markers the serializers check.
 */
package com.drabevik.expensemanager.reports.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.reports.model.ExportDataModel;
import com.drabevik.expensemanager.util.Utils;

import java.io.File;

/****
 * DataExporter is a utility class that exports data into 3 formats: 1) Plain Text 2) CSV (Comma Separated Value) and
 * 3) HTML. It is intended to be used in simple scenarios wherein the application just needs to serialize data between
 * two dates and also it provides convenient ways for Email data to Other Application.
 */
public class DataExporter {
    private static final String MESSAGE_TYPE = "message/rfc822";

    private int fromMonth = -1;
    private int fromYear = -1;
    private int toMonth = -1;
    private int toYear = -1;
    /**
     * title and fullFilePath hold the last successful export and stay null until one succeeds;
     * trySendEmailReport reads both.
     */
    private String title;

    private String fullFilePath;
    private Context context;

    private DialogInterface.OnClickListener onClickOptionListener;


    public DataExporter setFromMonth(int fromMonth) {
        this.fromMonth = fromMonth;
        return this;
    }

    public DataExporter setFromYear(int fromYear) {
        this.fromYear = fromYear;
        return this;
    }

    public DataExporter setToMonth(int toMonth) {
        this.toMonth = toMonth;
        return this;
    }

    public DataExporter setToYear(int toYear) {
        this.toYear = toYear;
        return this;
    }

    public DataExporter setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * A listener set here replaces the default export-on-click behaviour below.
     */
    public DataExporter setOnClickListerner(DialogInterface.OnClickListener onClickListerner) {
        this.onClickOptionListener = onClickListerner;
        return this;
    }

    /**
     * The listener reads the month fields and context when an item is clicked, not when it is
     * created. Setters called after the dialog opens therefore still take effect.
     */
    private void createDefaultOnClickListener() {
         onClickOptionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen position maps 0 to CSV, 1 to HTML and any other position to plain
                // text.
                dialog.dismiss();
                SerializerType sType = SerializerType.PlainText;
                if (which == 0)
                    sType = SerializerType.Csv;
                else if (which == 1)
                    sType = SerializerType.Html;

                SerializerInstanceBuilder builder = new SerializerInstanceBuilder();
                Serializer s = builder.setContext(context)
                                      .setFromMonth(fromMonth)
                                      .setFromYear(fromYear)
                                      .setToMonth(toMonth)
                                      .setToYear(toYear)
                                      .setSerializerType(sType)
                                      .build();
                // A false result, such as when no expenses match, shows nothing to the user, and an
                // exception shows an error toast. Only success opens the send screen.
                try {
                    if (s.serialize()) {
                        title = s.getTitle();
                        fullFilePath = s.getFilePath();
                        Toast.makeText(context, String.format("%s \"%s\"", Utils.getString(R.string.report_saved_to),
                                fullFilePath), Toast.LENGTH_LONG).show();
                        trySendEmailReport();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.error_exporting_data, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Needs title and fullFilePath from a successful serialize, such as after tryExplicitExport,
     * which opens no send screen itself.
     */
    public void trySendEmailReport() {
        Context c = context;
        try {
            String subject = String.format("%s '%s'", c.getString(R.string.str_report), title);
            String body = String.format("%s %s", c.getString(R.string.report_generated_by), c.getString(R.string.app_name));
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            // The message MIME type asks for apps that send messages, and EXTRA_STREAM attaches
            // the saved report as a file URI.
            emailIntent.setType(MESSAGE_TYPE);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fullFilePath)));

            c.startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(c, R.string.pref_feedback_failed, Toast.LENGTH_LONG).show();
        }
    }

    public String getFullFilePath() {
        return fullFilePath;
    }

    public String getTitle() {
        return title;
    }

    /***
     * Helper method to export data and show data options in a Alertdialog. For silent export using
     * pre-selected options use tryExplicitExport
     */
    public void tryImplicitExport() throws Exception {
        // A context is needed to build the dialog and later to show toasts and start the send
        // screen.
        if (context == null)
            throw new Exception("Parent activity not set for DataExporter: call setContext()");

        // A listener set through setOnClickListerner is kept; only a missing one gets the default
        // export behaviour.
        if (onClickOptionListener == null)
            createDefaultOnClickListener();

        // The first option is shown as selected, but export starts only when the user taps an
        // item.
        new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher).setTitle(context.getString(R.string.export_options))
                .setSingleChoiceItems(R.array.export_options_arr, 0, onClickOptionListener).show();
    }

    /***
     * Exports data using pre-defined options encapsulated by ExportDataModel
     */
    public boolean tryExplicitExport(ExportDataModel exportDataModel) throws Exception {
        // This path uses only the model's settings and its serializer type; the month setters are
        // ignored here.
        if (exportDataModel == null)
            throw new Exception("ExportDataModel instance is null");

        SerializerInstanceBuilder builder = new SerializerInstanceBuilder();
        Serializer s = builder.setContext(context)
                              .setSerializerType(exportDataModel.getSerializerType())
                              .setExportDataModel(exportDataModel)
                              .build();
        // Serialization errors are printed and reported as false rather than thrown; only the null
        // check above throws.
        try {
            if (s.serialize()) {
                title = s.getTitle();
                fullFilePath = s.getFilePath();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


}
