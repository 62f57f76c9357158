/*
 * Mutable model for one expense row, filled through setters. Unlike Expense, it also carries the
 * category's name and color resource. Mode stays the raw int compared against Expense.MODE_DEBIT,
 * and getModeString turns it into text. searchString joins the date, category name, notes and
 * amount into one string.
 */
package com.drabevik.expensemanager.expense.model;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.expense.data.Expense;

public class ExpenseModel {

	/**
	 * The three ids default to -1 until a setter supplies a real value.
	 */
	private long categoryId = -1;
	private long expenseId = -1;
	private long recurringId = -1;
	private double finalAmount = 0;
	private int dayOfMonth = 0;
	private int month = 0;
	private int year = 0;
	private int weekOfYear = 0;
	private int weekOfMonth = 0;
	private int mode = 0;

	/**
	 * Category color resource used when setColorTag is never called.
	 */
	private int categoryColorTag = R.color.amber_900;
	private String categoryName = "";

	private String date = "";
	private String notes = "";

	private boolean isRecurring = false;

	public void setCategoryId(long mCategoryId) {
		categoryId = mCategoryId;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setExpenseId(long mExpenseId) {
		expenseId = mExpenseId;
	}

	public long getExpenseId() {
		return expenseId;
	}

	public double getFinalAmount() {
		return finalAmount;
	}

	public void setFinalAmount(double mFinalAmount) {
		finalAmount = mFinalAmount;
	}

	public void setCategoryName(String mCategoryName) {
		categoryName = mCategoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setDate(String mDate) {
		date = mDate;
	}

	public String getDate() {
		return date;
	}

	public void setNotes(String mNote) {
		notes = mNote;
	}

	public String getNotes() {
		return notes;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getMonth() {
		return month;
	}

	public void setDayOfMonth(int day) {
		dayOfMonth = day;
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

	public void setColorTag(int colorTag) {
		categoryColorTag = colorTag;
	}

	public int getColorTag() {
		return categoryColorTag;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Only MODE_DEBIT reads as "Debit". Any other value, even one outside MODE_DEBIT/MODE_CREDIT, reads as
	 * "Credit".
	 */
	public String getModeString() {
		if (mode == Expense.MODE_DEBIT)
			return "Debit";
		else
			return "Credit";
	}

	public void setRecurring(boolean recurring) {
		isRecurring = recurring;
	}

	public boolean isRecurring() {
		return isRecurring;
	}

	public void setRecurringId(long id) {
		recurringId = id;
	}

	public long getRecurringId() {
		return recurringId;
	}

	/**
	 * Appends the fields with no separators, and the double goes through Double.toString. For
	 * example, an empty date, category "Food", notes "lunch" and amount 12.0 give "Foodlunch12.0".
	 * A null date, name or notes appends as "null".
	 */
	public String searchString() {
		StringBuffer sb = new StringBuffer();
		sb.append(date).append(categoryName).append(notes);
		sb.append(finalAmount);
		return sb.toString();
	}
}
