package com.drabevik.expensemanager.reports.api;

/*
 * Identifies data export type
 */
public enum DataExportType {
    /**
     * ByModel uses an ExportDataModel, ByMonth one month, and ByRange a span of months.
     */
    ByModel,
    ByMonth,
    ByRange
}
