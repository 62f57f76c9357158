package com.drabevik.expensemanager.category.data;

/**
 * Expense category. The id stays -1 unless it comes from the five-argument constructor or setId.
 */
public class Category {

    private long mId = -1;
    private String mName = "";
    private String mDescription = "";
    private String mTag = "";
    private int mColor;

    public Category(String name, String desc, String tag, int color) {
        mName = name;
        mDescription = desc;
        mTag = tag;
        mColor = color;
    }

    public Category(long id, String name, String desc, String tag, int color) {
        this(name, desc, tag, color);
        mId = id;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public String getName() { return mName; }
    public String getDescription() { return mDescription; }
    public String getTag() { return mTag; }

    /**
     * ARGB colour value, not a resource id.
     */
    public int getColorTag() { return mColor; }
}
