package com.drabevik.expensemanager.reports.api;

/***
 * Sort order for export data
 */
public enum ExportDataSortOption {
    /**
     * The Date options sort by expense date, and the Amount options by amount.
     */
    DateNewest,
    DateOldest,
    AmountLowest,
    AmountHighest
}
