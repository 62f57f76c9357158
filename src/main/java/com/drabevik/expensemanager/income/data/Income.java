/*
 * Holds one income entry: an amount, a description and its date split into day, month, year, week
 * of month and week of year, all fixed at construction. Only the id can change afterward, through
 * setId. An entry built with the seven-argument constructor keeps id -1 until then.
 */
package com.drabevik.expensemanager.income.data;

public class Income {

    /**
     * -1 marks an entry that has not been given an id yet.
     */
    private long mId = -1;
    private String mDescription = "";
    int mDayOfMonth = 0;
    int mMonth = 0;
    int mYear = 0;
    int mWeekOfMonth = 0;
    int mWeekOfYear = 0;
    private double mIncome;

    public Income(double mIncome, String description, int dayOfMonth,
                       int monthOfYear, int year, int weekOfMonth, int weekOfYear) {
        this.mIncome = mIncome;
        this.mDescription = description;
        this.mDayOfMonth = dayOfMonth;
        this.mMonth = monthOfYear;
        this.mYear = year;
        this.mWeekOfMonth = weekOfMonth;
        this.mWeekOfYear = weekOfYear;
    }

    public Income(long incomeId, double income, String description, int dayOfMonth,
                       int monthOfYear, int year, int weekOfMonth, int weekOfYear) {
        // Delegates so both constructors assign the shared fields the same way, then overwrites
        // the default id.
        this(income, description, dayOfMonth, monthOfYear,year, weekOfMonth, weekOfYear);
        this.mId = incomeId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getId() {
        return this.mId;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public double getIncome() {
        return this.mIncome;
    }

    public int getDayOfMonth() {
        return this.mDayOfMonth;
    }

    public int getMonth() {
        return this.mMonth;
    }

    public int getYear() {
        return this.mYear;
    }

    public int getWeekOfYear() {
        return this.mWeekOfYear;
    }

    public int getWeekOfMonth() {
        return this.mWeekOfMonth;
    }
}
