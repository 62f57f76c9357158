/*
 * Collects export settings through chained setters and builds the matching Serializer, then hands
 * it the context. An ExportDataModel, when set, takes precedence over the month and year fields.
 * Otherwise the four month/year values are passed through as given, with -1 for any left unset.
 * Nothing is validated here; the built serializer checks the values when serialize runs.
 */
package com.drabevik.expensemanager.reports.api;

import android.content.Context;

import com.drabevik.expensemanager.reports.model.ExportDataModel;

/***
 * Factory builder class for creating serializer instances
 */
public class SerializerInstanceBuilder {
    private int fromMonth = -1;
    private int fromYear = -1;
    private int toMonth = -1;
    private int toYear = -1;
    private SerializerType serializerType;
    private ExportDataModel exportDataModel;
    private Context context;
    /**
     * Holds only the most recent instance; each build call creates a new serializer.
     */
    private Serializer serializer;

    public SerializerInstanceBuilder setFromMonth(int fromMonth) {
        this.fromMonth = fromMonth;
        return this;
    }

    public SerializerInstanceBuilder setFromYear(int fromYear) {
        this.fromYear = fromYear;
        return this;
    }

    public SerializerInstanceBuilder setToMonth(int toMonth) {
        this.toMonth = toMonth;
        return this;
    }

    public SerializerInstanceBuilder setToYear(int toYear) {
        this.toYear = toYear;
        return this;
    }

    public SerializerInstanceBuilder setSerializerType(SerializerType serializerType) {
        this.serializerType = serializerType;
        return this;
    }

    public SerializerInstanceBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public SerializerInstanceBuilder setExportDataModel(ExportDataModel exportDataModel) {
        this.exportDataModel = exportDataModel;
        return this;
    }

    public Serializer build() {
        if (exportDataModel != null) {
            // PlainText and any type without its own case share the default branch and get a
            // plain-text serializer.
            switch (serializerType) {
                case Csv:
                    serializer = new CSVSerializer(exportDataModel);
                    break;
                case Html:
                    serializer = new HTMLSerializer(exportDataModel);
                    break;
                case PlainText:
                default:
                    serializer = new PlainTextSerializer(exportDataModel);
                    break;
            }
        }
        else {
            switch (serializerType) {
                case Csv:
                    serializer = new CSVSerializer(fromMonth, fromYear, toMonth, toYear);
                    break;
                case Html:
                    serializer = new HTMLSerializer(fromMonth, fromYear, toMonth, toYear);
                    break;
                case PlainText:
                default:
                    serializer = new PlainTextSerializer(fromMonth, fromYear, toMonth, toYear);
                    break;
            }
        }

        // The constructors called above take no context, so it is set afterwards.
        serializer.setContext(context);
        return serializer;
    }
}
