/*
 * Holds one key/value setting plus a numeric id. The id starts at -1 until it is given by the
 * three-argument constructor or setId. Key and value are only set at construction.
 */
package com.drabevik.expensemanager.app.data;

public class Setting {

    private long mId   = -1;
    private String mKey     = "";
    private String mValue   = "";

    public Setting(String key, String value) {
        mKey    = key;
        mValue  = value;
    }

    public Setting(long id, String key, String value) {
        this(key, value);
        mId     = id;
    }

    public void setId(long id) {
        mId     = id;
    }

    public long getId() {
        return mId;
    }

    public String getKey()   { return mKey; }
    public String getValue() { return mValue; }
}
