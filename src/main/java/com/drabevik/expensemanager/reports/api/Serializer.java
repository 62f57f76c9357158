package com.drabevik.expensemanager.reports.api;

import android.content.Context;

/**
 * Call serialize() before getTitle or getFilePath, since the mode and file name are set during
 * serialize.
 */
public interface Serializer {
    /***
     * Serialize upto target data store
     */
    boolean serialize() throws Exception;

    /***
     * Get full file path after serialization is successful
     */
    String getFilePath();

    /***
     * Get file title name without extension
     */
    String getTitle();

    /***
     * Set context
     */
    void setContext(Context context);

    /***
     * Get serialization mode ByModel, ByMonth or ByRange
     */
    DataExportType getDataExportType();

    /***
     * Get serializer type CSV, HTML or Plain Text
     */
    SerializerType getSerializerType();
}
