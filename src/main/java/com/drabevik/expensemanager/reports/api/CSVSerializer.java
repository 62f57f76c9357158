/*
 * Writes the selected expenses to a CSV file in the report folder: a header row, then one row per
 * expense with date, category, amount, mode and notes.
 */
package com.drabevik.expensemanager.reports.api;

import android.util.Log;

import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.reports.model.ExportDataModel;
import com.opencsv.CSVWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/***
 * CSVSerializer for saving data to CSV file
 */
class CSVSerializer extends AbstractSerializer {
    public CSVSerializer(int fromMonth, int fromYear, int toMonth, int toYear) {
        super("CSVSerializer", fromMonth, fromYear, toMonth, toYear, SerializerType.Csv);
    }

    public CSVSerializer(ExportDataModel exportDataModel) {
        super("CSVSerializer", exportDataModel, SerializerType.Csv);
    }

    @Override
    public boolean serialize() throws Exception {
        boolean retval = false;
        // The base call sets the export mode and throws if the month fields are incomplete. It has
        // to run before getExpenseModels and getTitle.
        if (!super.serialize()) {
            Log.e(TAG, "failed to create serialization()");
            return retval;
        }

        List<ExpenseModel> list = getExpenseModels();
        // A null or empty result returns false without creating any file.
        if (list == null || list.size() == 0)
            return retval;

        // The title doubles as the file name, for example a ByMonth title with .csv appended.
        fileName = String.format("%s.csv", getTitle());
        CSVWriter writer = null;
        try {
            writer = new CSVWriter(new FileWriter(getFilePath()), ',');
            String[] header = new String[] {"Date", "Category", "Amount", "Mode", "Notes"};
            // The true flag makes opencsv quote every field.
            writer.writeNext(header, true);
            String[] rowData = null;
            for (ExpenseModel model : list) {
                rowData = new String[] {
                        VMHelper.getLocaleFormattedDate(model.getDayOfMonth(), model.getMonth(), model.getYear()),
                        model.getCategoryName(),
                        VMHelper.getLocaleFormattedAmount(model.getFinalAmount()),
                        model.getModeString(),
                        model.getNotes()
                };

                writer.writeNext(rowData, true);
            }

            writer.close();

            retval = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retval;
    }

}
