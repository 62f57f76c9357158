/*
 * Base for report serializers: holds either an export model or a month/year span, and decides in
 * serialize which of three expense queries applies. Subclasses must call super.serialize first,
 * because that call fixes the export type that getExpenseModels and getTitle branch on. Until then
 * the type stays ByMonth. A subclass then sets fileName, which getFilePath joins to the app's
 * report folder.
 */
package com.drabevik.expensemanager.reports.api;

import android.content.Context;

import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.reports.model.ExportDataModel;
import com.drabevik.expensemanager.util.FileUtils;

import java.util.List;

/***
 * Abstract implementation of Serializer
 */
abstract class AbstractSerializer implements Serializer {
    protected final String NEWLINE = "\n";
    protected final String COMMA = ",";
    protected final String TAG;

    protected String fileName;
    protected Context context;
    protected DataExportType type = DataExportType.ByMonth;

    /**
     * A value of -1 marks a field as unset. Under the export-model constructor these fields stay 0
     * and are not read, since that path always selects ByModel.
     */
    protected int fromMonth;
    protected int fromYear;
    protected int toMonth;
    protected int toYear;

    protected SerializerType serializerType;
    protected ExportDataModel exportDataModel;


    public AbstractSerializer(String tag, ExportDataModel exportDataModel, SerializerType serializerType) {
        TAG = tag;
        this.exportDataModel = exportDataModel;
        this.serializerType = serializerType;
    }

    public AbstractSerializer(String tag, int fromMonth, int fromYear, int toMonth, int toYear, SerializerType serializerType) {
        TAG = tag;
        this.fromYear = fromYear;
        this.fromMonth = fromMonth;
        this.toMonth = toMonth;
        this.toYear = toYear;
        this.serializerType = serializerType;
    }

    protected final List<ExpenseModel> listByModel() {
        return VMHelper.getExpenseModels(exportDataModel);
    }

    protected final List<ExpenseModel> listByMonth() {
        return VMHelper.getExpenseModels(fromMonth, fromYear, false);
    }

    protected final List<ExpenseModel> listByRange() {
        return VMHelper.getExpenseModelsForRange(fromMonth, fromYear, toMonth, toYear, false);
    }

    /**
     * ByModel uses the export model's own criteria, ByMonth loads only the from month, and ByRange
     * loads everything between the two pairs.
     */
    protected List<ExpenseModel> getExpenseModels() {
        return (type == DataExportType.ByModel) ? listByModel() :
                (type == DataExportType.ByMonth) ? listByMonth() : listByRange();
    }

    protected final Context getContext() {
        return context;
    }

    @Override
    public boolean serialize() throws Exception {
        // An export model always wins. Otherwise the from pair is required, and a fully set to
        // pair switches the mode to ByRange. Example: from 3/2020 with the to pair at -1 gives
        // ByMonth, and adding to 6/2020 gives ByRange. A from month of -1 throws in both cases.
        if (exportDataModel != null) {
            type = DataExportType.ByModel;
        } else {
            if (fromMonth != -1 && fromYear != -1) {
                type = DataExportType.ByMonth;
            }

            if (toMonth != -1 && toYear != -1) {
                if (fromMonth == -1 || fromYear == -1)
                    throw new Exception("call to setFromMonth() and setFromYear() missing");
                type = DataExportType.ByRange;
            } else if (fromMonth == -1 || fromYear == -1) {
                throw new Exception("call to setFromMonth() and setFromYear() missing");
            }
        }

        // This base check either returns true or throws; false results come from subclasses.
        return true;
    }

    @Override
    public final void setContext(Context context) {
        this.context = context;
    }

    @Override
    public final String getFilePath() {
        // Gives a usable name only once a subclass has set fileName during serialize.
        String reportFolderPath = FileUtils.getAppReportFolderPath();
        return reportFolderPath + "/" + fileName;
    }

    @Override
    public DataExportType getDataExportType() {
        return type;
    }

    @Override
    public final SerializerType getSerializerType() {
        return serializerType;
    }

    @Override
    public String getTitle() {
        String title = null;
        // ByModel and ByRange titles take the form "Report_<start>_<end>"; ByMonth uses the
        // month-year string alone.
        if (type == DataExportType.ByModel)
            title = String.format("Report_%s_%s", exportDataModel.getStartDate().toDateRepresentation(),
                    exportDataModel.getEndDate().toDateRepresentation());
        else if (type == DataExportType.ByMonth)
            title = VMHelper.getMonthYearStringEx(fromMonth, fromYear);
        else
            title = String.format("Report_%s_%s", VMHelper.getMonthYearStringEx(fromMonth, fromYear),
                    VMHelper.getMonthYearStringEx(toMonth, toYear));

        return title;
    }
}
