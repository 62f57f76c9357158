/*
 * Holds one stored money entry: amount, category, debit or credit mode, a date string beside its
 * calendar fields, notes and a recurrence link. Only the id can change after construction, through
 * setId. The two longer constructors delegate to the 11-argument one, then set the recurring id
 * and, in the 13-argument form, the id.
 */
package com.drabevik.expensemanager.expense.data;

public class Expense {

	public static final int MODE_DEBIT = 0;
	public static final int MODE_CREDIT = 1;

	/**
	 * Stays -1 unless the 13-argument constructor or setId supplies an id.
	 */
	private long mId = -1;
	private long mCategoryId = -1;
	/**
	 * The 11-argument constructor leaves this at -1 even when isRecurring is true.
	 */
	private long mRecurringId = -1;
	private int mDayOfMonth = 0;
	private int mMonth = 0;
	private int mYear = 0;
	private int mWeekOfMonth = 0;
	private int mWeekOfYear = 0;
	/**
	 * Meant to hold MODE_DEBIT or MODE_CREDIT, but the constructors accept any int.
	 */
	private int mMode = 0;
	private String mDate = "";
	private String mNotes = "";
	private double mAmount = 0.0;

	private boolean mIsRecurring;

	public Expense(long categoryId, double amount, int mode, String date, int dayOfMonth,
			int month, int year, int weekOfMonth, int weekOfYear, String notes,
			boolean isRecurring) {
		mCategoryId = categoryId;
		mAmount = amount;
		mMode = mode;
		mDate = date;
		mDayOfMonth = dayOfMonth;
		mMonth = month;
		mYear = year;
		mWeekOfMonth = weekOfMonth;
		mWeekOfYear = weekOfYear;
		mNotes = notes;
		mIsRecurring = isRecurring;
	}
	
	/**
	 * Delegates first, so the recurring id written here replaces the -1 default.
	 */
	public Expense(long categoryId, double amount, int mode, String date, int dayOfMonth,
			int month, int year, int weekOfMonth, int weekOfYear, String notes,
			boolean isRecurring, long recurringId) {
		this(categoryId, amount, mode, date, dayOfMonth, month, year, weekOfMonth, weekOfYear, notes, isRecurring);
		mRecurringId = recurringId;
	}

	/**
	 * The id and recurring id are assigned after the delegated call, so they override its -1
	 * defaults.
	 */
	public Expense(long expenseId, long categoryId, double amount, int mode, String date,
			int dayOfMonth, int month, int year, int weekOfMonth, int weekOfYear,
			String notes, boolean isRecurring, long recurringId) {
		this(categoryId, amount, mode, date, dayOfMonth, month, year, weekOfMonth, weekOfYear,
				notes, isRecurring);
		mId = expenseId;
		mRecurringId = recurringId;
	}

	public void setId(long id) {
		mId = id;
	}

	public long getId() {
		return mId;
	}

	public long getCategoryId() {
		return mCategoryId;
	}

	public String getDate() {
		return mDate;
	}

	public String getNotes() {
		return mNotes;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getYear() {
		return mYear;
	}

	public int getWeekOfYear() {
		return mWeekOfYear;
	}

	public int getWeekOfMonth() {
		return mWeekOfMonth;
	}

	public long getRecurringId() {
		return mRecurringId;
	}

	public boolean isRecurring() {
		return mIsRecurring;
	}

	/**
	 * Gives the recurrence flag as the text "True" or "False" rather than a boolean.
	 */
	public String getRecurring() {
		if (mIsRecurring)
			return "True";
		else
			return "False";
	}

	public double getAmount() {
		return mAmount;
	}

	public int getMode() {
		return mMode;
	}
}
