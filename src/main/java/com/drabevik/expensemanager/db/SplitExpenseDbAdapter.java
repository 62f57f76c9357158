/*
 * Describes the splitExpenses SQLite table for shared expenses. It holds the column-name constants
 * callers use in queries, the CREATE TABLE statement, and the table name handed to BaseDbAdapter.
 * The literal "splitExpenses" appears in the constructor, in getTableName and in CREATE_TABLE, so
 * all three must change together.
 */
package com.drabevik.expensemanager.db;

import android.content.Context;

public class SplitExpenseDbAdapter extends BaseDbAdapter {

	private static final String TAG = "SplitExpensesDb";

	public static final String KEY_ID = "_id";
	public static final String KEY_EVENT_NAME = "event_name";
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_PAID_PERSON = "paidPerson";
	public static final String KEY_PAID_FOR_PERSONS = "paidForPersons";
	public static final String KEY_DAY_OF_MONTH = "dayOfMonth";
	public static final String KEY_MONTH_OF_YEAR = "monthOfYear";
	public static final String KEY_YEAR = "year";
	public static final String KEY_WEEK_OF_MONTH = "weekOfMonth";
	public static final String KEY_WEEK_OF_YEAR = "weekOfYear";

	/**
	 * The KEY_ constants must match these column names. event_name, paidPerson and paidForPersons
	 * declare no type, so SQLite gives them no type affinity.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE if not exists splitExpenses ("
			+ "_id INTEGER PRIMARY KEY autoincrement,"
			+ "event_name,"
			+ "dayOfMonth INTEGER,"
			+ "monthOfYear INTEGER,"
			+ "year INTEGER,"
			+ "weekOfMonth INTEGER,"
			+ "weekOfYear INTEGER,"
			+ "amount DOUBLE,"
			+ "paidPerson,"
			+ "paidForPersons,"
			+ " UNIQUE (_id));";

	public SplitExpenseDbAdapter(Context ctx) {
		super(ctx, TAG, "splitExpenses");
	}

	@Override
	public String getTableName() {
		return "splitExpenses";
	}

	@Override
	protected String getCreateTableQuery() {
		return CREATE_TABLE;
	}

}
