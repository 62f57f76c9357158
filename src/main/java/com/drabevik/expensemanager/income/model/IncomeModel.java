/*
 * Mutable view-side record of one income entry, filled field by field through setters. Its
 * defaults are id -1, amount 0.0, an empty description and zero for every date part. searchString
 * joins the amount and description into one string for matching.
 */
package com.drabevik.expensemanager.income.model;

public class IncomeModel {

    /**
     * Stays -1 until setIncomeId assigns a real id.
     */
    private long incomeId = -1;
    private double income = 0.0;
    private String description = "";
    private int dayOfMonth = 0;
    private int month = 0;
    private int year = 0;
    private int weekOfYear = 0;
    private int weekOfMonth = 0;

    public long getIncomeId() {
        return incomeId;
    }

    public void setIncomeId(long incomeId) {
        this.incomeId = incomeId;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Writes the same field as setDescription, so whichever of the two is called last decides the
     * description.
     */
    public void setNote(String mNote) {
        this.description = mNote;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMonth() {
        return month;
    }

    public void setDayOfMonth(int day) {
        this.dayOfMonth = day;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getYear() {
        return year;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public void setWeekOfMonth(int weekOfMonth) {
        this.weekOfMonth = weekOfMonth;
    }

    public int getWeekOfMonth() {
        return weekOfMonth;
    }
    /**
     * The amount is appended first in Double's text form with no separator, so 12.5 and "Salary"
     * give "12.5Salary".
     */
    public String searchString() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getIncome()).append(this.getDescription());
        return sb.toString();
    }
}
