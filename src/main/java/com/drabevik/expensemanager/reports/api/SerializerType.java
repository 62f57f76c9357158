package com.drabevik.expensemanager.reports.api;

/***
 * Identifies serialization type
 */
public enum SerializerType {
    /**
     * DataExporter maps dialog choice indexes to these values itself, not by ordinal.
     */
    Csv,
    Html,
    PlainText
}
