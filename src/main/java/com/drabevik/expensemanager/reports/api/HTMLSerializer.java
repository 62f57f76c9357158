/*
 * Exports the selected expenses as a single HTML page. It builds nothing unless the base class's
 * serialize succeeds. It then writes a header row and one escaped row per expense into a
 * StringBuilder, names the file after the title and writes it through FileUtils. All text taken
 * from the data goes through TextUtils.htmlEncode.
 */
package com.drabevik.expensemanager.reports.api;

import android.text.TextUtils;
import android.util.Log;

import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.reports.model.ExportDataModel;
import com.drabevik.expensemanager.util.FileUtils;

import java.util.List;

/***
 * HTMLSerializer for saving data as an HTML table, one row per expense:
 * Date, Category, Amount, Mode, Notes
 */
class HTMLSerializer extends AbstractSerializer {

    public HTMLSerializer(int fromMonth, int fromYear, int toMonth, int toYear) {
        super("HTMLSerializer", fromMonth, fromYear, toMonth, toYear, SerializerType.Html);
    }

    public HTMLSerializer(ExportDataModel exportDataModel) {
        super("HTMLSerializer", exportDataModel, SerializerType.Html);
    }

    /**
     * Returns false and writes nothing when no expenses match.
     */
    @Override
    public boolean serialize() throws Exception {
        boolean retval = false;
        if (!super.serialize()) {
            Log.e(TAG, "failed to create serialization()");
            return retval;
        }

        List<ExpenseModel> list = getExpenseModels();
        if (list == null || list.size() == 0)
            return retval;

        // The title is encoded once and used in both the title tag and the heading. The file name
        // below uses the raw title instead.
        final String title = TextUtils.htmlEncode(getTitle());
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html>").append(NEWLINE)
               .append("<html><head><meta charset=\"utf-8\"><title>").append(title).append("</title></head>").append(NEWLINE)
               .append("<body><h2>").append(title).append("</h2>").append(NEWLINE)
               .append("<table border=\"1\" cellpadding=\"4\" cellspacing=\"0\">").append(NEWLINE)
               .append("<tr><th>Date</th><th>Category</th><th>Amount</th><th>Mode</th><th>Notes</th></tr>").append(NEWLINE);

        for (ExpenseModel model : list) {
            // Date and amount are formatted by VMHelper: the date from day, month and year, and
            // the amount from getFinalAmount.
            builder.append("<tr>")
                   .append(cell(VMHelper.getLocaleFormattedDate(model.getDayOfMonth(), model.getMonth(), model.getYear())))
                   .append(cell(model.getCategoryName()))
                   .append(cell(VMHelper.getLocaleFormattedAmount(model.getFinalAmount())))
                   .append(cell(model.getModeString()))
                   .append(cell(model.getNotes()))
                   .append("</tr>").append(NEWLINE);
        }
        builder.append("</table></body></html>").append(NEWLINE);

        // This must be set before getFilePath, which builds the path from fileName.
        fileName = String.format("%s.html", getTitle());
        // The method's result is whatever FileUtils.toFile returns.
        retval = FileUtils.toFile(builder, getFilePath(), false);

        return retval;
    }

    /**
     * One table cell with the text escaped; null is written as an empty cell.
     */
    private static String cell(String text) {
        // Example: notes reading Tom & Jerry <3 are written as Tom &amp; Jerry &lt;3.
        return "<td>" + (text == null ? "" : TextUtils.htmlEncode(text)) + "</td>";
    }
}
