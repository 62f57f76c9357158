/*
 * Stores and reads expense records in the SQLite table "expenses" through the mDb handle inherited
 * from BaseDbAdapter. add and updateExpense map every Expense field to its own column, and
 * getExpense and getExpenses turn cursor rows back into Expense objects. The date is kept both as
 * a string and as separate integer parts, so each filter or total by day, week, month or year is a
 * plain equality test on those integers. The fetchAll methods return cursors already moved to the
 * first row, and the caller must close them. The total and lookup methods close their own cursors.
 */
package com.drabevik.expensemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.drabevik.expensemanager.expense.data.Expense;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExpenseDbAdapter extends BaseDbAdapter {
	/**
	 * Used both as the log tag and as the first argument to the BaseDbAdapter constructor.
	 */
	private static final String TAG = "ExpenseDbAdapter";

	public static final String KEY_ID = BaseColumns._ID;

	/**
	 * Column names shared by the insert, update and read code. They must match the column names
	 * written in CREATE_TABLE, because getExpense looks each one up with getColumnIndexOrThrow.
	 */
	public static final String KEY_CATEGORY_ID = "categoryId";
	public static final String KEY_DATE_STR = "dateStr";
	public static final String KEY_DAY_OF_MONTH = "dayOfMonth";
	public static final String KEY_MONTH_OF_YEAR = "monthOfYear";
	public static final String KEY_YEAR = "year";
	public static final String KEY_WEEK_OF_MONTH = "weekOfMonth";
	public static final String KEY_WEEK_OF_YEAR = "weekOfYear";
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_MODE = "mode";
	public static final String KEY_IS_RECURRING = "isRecurring";
	public static final String KEY_RECURRING_ID = "recurringId";
	public static final String KEY_NOTES = "notes";

	/**
	 * The defaults isRecurring 0 and recurringId -1 mark an expense as not recurring.
	 * removeRecurringTag writes these same two values back.
	 */
	private static final String CREATE_TABLE =
			"CREATE TABLE if not exists expenses (" +
					"_id INTEGER PRIMARY KEY autoincrement," +
					"categoryId INTEGER," +
					"dateStr DATETIME DEFAULT CURRENT_DATE," +
					"dayOfMonth INTEGER," +
					"monthOfYear INTEGER," +
					"year INTEGER," +
					"weekOfMonth INTEGER," +
					"weekOfYear INTEGER," +
					"amount DOUBLE," +
					"mode INTEGER," +
					"isRecurring INTEGER DEFAULT 0," +
					"recurringId INTEGER DEFAULT -1," +
					"notes," +
					" UNIQUE (_id));";

	/**
	 * The table name passed here must stay equal to the one getTableName returns and the one in
	 * CREATE_TABLE.
	 */
	public ExpenseDbAdapter(Context ctx) {
		super(ctx, TAG, "expenses");
	}

	@Override
	protected String getCreateTableQuery() {
		return CREATE_TABLE;
	}

	@Override
	public String getTableName() {
		return "expenses";
	}

	/**
	 * Returns true only when a row id above zero comes back. On success the generated id is also
	 * written into item, so the caller can later use that same object with delete or
	 * updateExpense. Any exception during the insert is logged and turned into false.
	 */
	public boolean add(Expense item) {
		boolean result = true;
		try {
			ContentValues content = new ContentValues();
			content.put(KEY_CATEGORY_ID, item.getCategoryId());
			content.put(KEY_DATE_STR, item.getDate());
			content.put(KEY_DAY_OF_MONTH, item.getDayOfMonth());
			content.put(KEY_MONTH_OF_YEAR, item.getMonth());
			content.put(KEY_YEAR, item.getYear());
			content.put(KEY_WEEK_OF_MONTH, item.getWeekOfMonth());
			content.put(KEY_WEEK_OF_YEAR, item.getWeekOfYear());
			content.put(KEY_AMOUNT, item.getAmount());
			content.put(KEY_MODE, item.getMode());
			content.put(KEY_IS_RECURRING, item.isRecurring() ? 1 : 0);
			content.put(KEY_RECURRING_ID, item.getRecurringId());
			content.put(KEY_NOTES, item.getNotes());
			// insertOrThrow throws on a constraint or SQL error instead of returning -1, so
			// failures reach the catch block and the id is never set from a failed insert.
			long rowId = mDb.insertOrThrow(getTableName(), null, content);
			item.setId(rowId);
			result = rowId > 0;
		} catch (Exception e) {
			result = false;
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null where clause deletes every row. The result is false both when the table was already
	 * empty and when nothing was deleted.
	 */
	public boolean deleteAll() {
		int doneDelete = mDb.delete(getTableName(), null, null);
		Log.w(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	/**
	 * Matches only on the stored id. An item that add never saved, so has no row id, deletes
	 * nothing and returns false.
	 */
	public boolean delete(Expense item) {
		String where = KEY_ID + "= " + item.getId();
		int doneDelete = mDb.delete(getTableName(), where, null);
		Log.w(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	public boolean delete(long id) {
		String where = KEY_ID + "= " + String.valueOf(id);
		int doneDelete = mDb.delete(getTableName(), where, null);
		Log.w(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	/**
	 * Returns every column, newest first: rows are sorted by year, then month, then day, all
	 * descending. An expense dated 3 March 2021 comes before one dated 28 February 2021.
	 */
	public Cursor fetchAll() {
		Cursor cursor = mDb.query(getTableName(), new String[] { KEY_ID, KEY_CATEGORY_ID, KEY_DATE_STR, KEY_DAY_OF_MONTH, KEY_MONTH_OF_YEAR, KEY_YEAR, KEY_WEEK_OF_MONTH, KEY_WEEK_OF_YEAR, KEY_AMOUNT, KEY_MODE, KEY_IS_RECURRING, KEY_RECURRING_ID, KEY_NOTES },
				null, null, null, null, KEY_YEAR + " DESC, " + KEY_MONTH_OF_YEAR + " DESC, " + KEY_DAY_OF_MONTH + " DESC");
		if (cursor != null) {
			// The cursor is left on its first row so a single-row reader can call getExpense
			// directly. getExpenses rewinds it before looping.
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Filters on the year only and sorts by month alone, so rows in the same month come back in no
	 * set order of day.
	 */
	public Cursor fetchAll(int year, boolean isAscending) {
		String query = String.format("SELECT * FROM %s WHERE %s=? ORDER BY %s %s", getTableName(), KEY_YEAR, KEY_MONTH_OF_YEAR, isAscending ? "ASC" : "DESC");
		String[] selection = new String[] { String.valueOf(year) };
		Cursor cursor = mDb.rawQuery(query, selection);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Selects one calendar month of one year, sorted by day of the month in the requested
	 * direction.
	 */
	public Cursor fetchAll(int month, int year, boolean isAscending) {
		String query = String.format("SELECT * FROM %s WHERE %s=? AND %s=? ORDER BY %s %s", getTableName(), KEY_MONTH_OF_YEAR, KEY_YEAR, KEY_DAY_OF_MONTH, isAscending ? "ASC" : "DESC");
		String[] selection = new String[] { String.valueOf(month), String.valueOf(year) };
		Cursor cursor = mDb.rawQuery(query, selection);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * categorySelection goes into the SQL text as it is, inside IN ( ), so it must be a
	 * comma-separated list of category ids such as "2,5,9". The day range is inclusive at both
	 * ends: fromDay 1 and toDay 7 takes days 1 through 7 of the given month.
	 */
	public Cursor fetchAll(String categorySelection, int fromDay, int toDay, int month, int year) {
		String query = String.format("SELECT * FROM %s WHERE %s in (%s) AND %s>=? AND %s<=? AND %s=? AND %s=?", getTableName(), KEY_CATEGORY_ID, categorySelection, KEY_DAY_OF_MONTH, KEY_DAY_OF_MONTH, KEY_MONTH_OF_YEAR, KEY_YEAR);
		String[] selection = new String[] { String.valueOf(fromDay), String.valueOf(toDay), String.valueOf(month), String.valueOf(year) };
		Cursor cursor = mDb.rawQuery(query, selection);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Runs any caller-built query with its bound arguments and gives the same first-row
	 * positioning as the other fetch methods.
	 */
	public Cursor fetchAll(String query, String[] selection) {
		Cursor cursor = mDb.rawQuery(query, selection);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns null when no row has that id, because getExpense returns null for an empty cursor.
	 */
	public Expense getById(long id) {
		Expense result = null;
		String query = String.format("SELECT * FROM %s WHERE %s = ?", getTableName(), KEY_ID);
		String[] selection = new String[] { String.valueOf(id) };
		Cursor cursor = mDb.rawQuery(query, selection);
		if (cursor != null) {
			cursor.moveToFirst();
			result = getExpense(cursor);
			cursor.close();
		}
		return result;
	}

	/**
	 * SUM always yields exactly one result row, so moveToFirst lands on it even when no expense
	 * matches.
	 */
	public double getExpenseForMonth(int month, int year) {
		double total = 0.0d;
		String query = String.format("SELECT SUM(%s) FROM %s WHERE %s=? AND %s=?", KEY_AMOUNT, getTableName(), KEY_MONTH_OF_YEAR, KEY_YEAR);
		String[] selection = new String[] { String.valueOf(month), String.valueOf(year) };
		Cursor cursor = mDb.rawQuery(query, selection);
		if (cursor != null) {
			cursor.moveToFirst();
			// SQLite names an unaliased result column after its expression text, so the column is
			// found as "SUM(amount)".
			String tempColumn = String.format("SUM(%s)", KEY_AMOUNT);
			total = cursor.getDouble(cursor.getColumnIndexOrThrow(tempColumn));
			cursor.close();
		}
		return total;
	}

	public double getExpenseForYear(int year) {
		double total = 0.0d;
		String query = String.format("SELECT SUM(%s) FROM %s WHERE %s=?", KEY_AMOUNT, getTableName(), KEY_YEAR);
		String[] selection = new String[] { String.valueOf(year) };
		Cursor cursor = mDb.rawQuery(query, selection);
		if (cursor != null) {
			cursor.moveToFirst();
			String tempColumn = String.format("SUM(%s)", KEY_AMOUNT);
			total = cursor.getDouble(cursor.getColumnIndexOrThrow(tempColumn));
			cursor.close();
		}
		return total;
	}

	/**
	 * Totals the amount column over every row in the table, with no date filter.
	 */
	public double getExpensesForLifetime() {
		double total = 0.0d;
		String query = String.format("SELECT SUM(%s) FROM %s", KEY_AMOUNT, getTableName());
		Cursor cursor = mDb.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
			String tempColumn = String.format("SUM(%s)", KEY_AMOUNT);
			total = cursor.getDouble(cursor.getColumnIndexOrThrow(tempColumn));
			cursor.close();
		}
		return total;
	}

	/**
	 * Reads the row the cursor is currently on and does not move it, so the caller must position
	 * the cursor first. isRecurring is rebuilt as true only for a stored value of 1. Any read
	 * error is logged, and null is returned.
	 */
	public Expense getExpense(Cursor cursor) {
		Expense result = null;
		try {
			if (cursor.getCount() == 0) {
				return result;
			}
			result = new Expense(
					cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)),
					cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CATEGORY_ID)),
					cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_AMOUNT)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MODE)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATE_STR)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_DAY_OF_MONTH)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MONTH_OF_YEAR)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_YEAR)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_WEEK_OF_MONTH)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_WEEK_OF_YEAR)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTES)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_IS_RECURRING)) == 1,
					cursor.getLong(cursor.getColumnIndexOrThrow(KEY_RECURRING_ID))
			);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null for a null cursor and an empty list for a cursor with no rows. The cursor is
	 * not closed here.
	 */
	public List<Expense> getExpenses(Cursor cursor) {
		List<Expense> result = null;
		if (cursor != null) {
			result = new ArrayList<Expense>();
			// The fetch methods leave the cursor on its first row. Rewinding to before that row
			// lets the first moveToNext land on row 0 instead of skipping it.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				Expense obj = getExpense(cursor);
				result.add(obj);
			}
		}
		return result;
	}

	/**
	 * Rewrites every column except the id, using the expense's current values. It returns false
	 * for a null expense or when no row has that id.
	 */
	public boolean updateExpense(Expense expense) {
		boolean result = false;
		if (expense != null) {
			// Locale.US keeps the %d output in ASCII digits, so the id in the where clause stays a
			// valid SQL number in any device locale.
			String where = String.format(Locale.US, "%s=%d", KEY_ID, expense.getId());
			ContentValues values = new ContentValues();
			values.put(KEY_CATEGORY_ID, expense.getCategoryId());
			values.put(KEY_DATE_STR, expense.getDate());
			values.put(KEY_DAY_OF_MONTH, expense.getDayOfMonth());
			values.put(KEY_MONTH_OF_YEAR, expense.getMonth());
			values.put(KEY_YEAR, expense.getYear());
			values.put(KEY_WEEK_OF_MONTH, expense.getWeekOfMonth());
			values.put(KEY_WEEK_OF_YEAR, expense.getWeekOfYear());
			values.put(KEY_AMOUNT, expense.getAmount());
			values.put(KEY_MODE, expense.getMode());
			values.put(KEY_IS_RECURRING, expense.isRecurring() ? 1 : 0);
			values.put(KEY_RECURRING_ID, expense.getRecurringId());
			values.put(KEY_NOTES, expense.getNotes());
			int affectedRows = mDb.update(getTableName(), values, where, null);
			result = affectedRows > 0;
		}
		return result;
	}

	public double getMaxExpenseForMonth(int month, int year) {
		return getMinMaxForMonth(month, year, true);
	}

	public double getMinExpenseForMonth(int month, int year) {
		return getMinMaxForMonth(month, year, false);
	}

	/**
	 * Both public wrappers share this query and change only the aggregate name. For a month with
	 * amounts 4.0, 10.5 and 7.0, MAX gives 10.5 and MIN gives 4.0.
	 */
	private double getMinMaxForMonth(int month, int year, boolean isMaxQuery) {
		double total = 0.0d;
		String querySubPart = isMaxQuery ? "MAX" : "MIN";
		String query = String.format("SELECT %s(%s) FROM %s WHERE %s=? AND %s=?", querySubPart, KEY_AMOUNT, getTableName(), KEY_MONTH_OF_YEAR, KEY_YEAR);
		String[] selection = new String[] { String.valueOf(month), String.valueOf(year) };
		Cursor cursor = mDb.rawQuery(query, selection);
		if (cursor != null) {
			cursor.moveToFirst();
			// The column is looked up by the same expression text used in the query, for example
			// "MAX(amount)".
			String tempColumn = String.format("%s(%s)", querySubPart, KEY_AMOUNT);
			total = cursor.getDouble(cursor.getColumnIndexOrThrow(tempColumn));
			cursor.close();
		}
		return total;
	}

	/**
	 * The date argument is the day of the month, compared against dayOfMonth.
	 */
	public double getExpenseForDate(int date, int month, int year) {
		double total = 0.0d;
		String query = String.format("SELECT SUM(%s) FROM %s WHERE %s=? AND %s=? AND %s=?", KEY_AMOUNT, getTableName(), KEY_DAY_OF_MONTH, KEY_MONTH_OF_YEAR, KEY_YEAR);
		String[] selection = new String[] { String.valueOf(date), String.valueOf(month), String.valueOf(year) };
		Cursor cursor = mDb.rawQuery(query, selection);
		if (cursor != null) {
			cursor.moveToFirst();
			String tempColumn = String.format("SUM(%s)", KEY_AMOUNT);
			total = cursor.getDouble(cursor.getColumnIndexOrThrow(tempColumn));
			cursor.close();
		}
		return total;
	}

	/**
	 * Totals on weekOfYear together with year, so week 1 of 2020 and week 1 of 2021 are kept
	 * apart.
	 */
	public double getExpenseForWeekOfYear(int weekOfYear, int year) {
		double total = 0.0d;
		String query = String.format("SELECT SUM(%s) FROM %s WHERE %s=? AND %s=?", KEY_AMOUNT, getTableName(), KEY_WEEK_OF_YEAR, KEY_YEAR);
		String[] selection = new String[] { String.valueOf(weekOfYear), String.valueOf(year) };
		Cursor cursor = mDb.rawQuery(query, selection);
		if (cursor != null) {
			cursor.moveToFirst();
			String tempColumn = String.format("SUM(%s)", KEY_AMOUNT);
			total = cursor.getDouble(cursor.getColumnIndexOrThrow(tempColumn));
			cursor.close();
		}
		return total;
	}

	/**
	 * Treats a row as a duplicate when it matches on all the date parts, amount, mode and both
	 * recurring fields. The id, category, date string and notes are not compared. Any query error
	 * is logged and reported as no duplicate.
	 */
	public boolean isDuplicateRecurring(Expense item) {
		boolean result = false;
		String query = String.format("SELECT * FROM %s WHERE %s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=?",
				getTableName(), KEY_DAY_OF_MONTH, KEY_MONTH_OF_YEAR, KEY_YEAR, KEY_WEEK_OF_MONTH, KEY_WEEK_OF_YEAR, KEY_AMOUNT, KEY_MODE, KEY_IS_RECURRING, KEY_RECURRING_ID);
		// Every value is bound as text. SQLite converts a text value to a number when comparing it
		// with an INTEGER or DOUBLE column, so an amount of 12.5 bound as "12.5" still matches the
		// stored 12.5.
		String[] selection = new String[] {
				String.valueOf(item.getDayOfMonth()),
				String.valueOf(item.getMonth()),
				String.valueOf(item.getYear()),
				String.valueOf(item.getWeekOfMonth()),
				String.valueOf(item.getWeekOfYear()),
				String.valueOf(item.getAmount()),
				String.valueOf(item.getMode()),
				String.valueOf(item.isRecurring() ? 1 : 0),
				String.valueOf(item.getRecurringId()),
		};
		try {
			Cursor cursor = mDb.rawQuery(query, selection);
			if (cursor != null) {
				cursor.moveToFirst();
				Expense data = getExpense(cursor);
				cursor.close();
				// getExpense returns null on an empty cursor, so a non-null result means at least
				// one row matched.
				result = data != null;
			}
		} catch (Exception e) {
			result = false;
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Clears the recurring link on every expense that points to recurringId, resetting both fields
	 * to their table defaults.
	 */
	public void removeRecurringTag(long recurringId) {
		String query = String.format("UPDATE %s SET %s=0, %s=-1 WHERE %s=?", getTableName(), KEY_IS_RECURRING, KEY_RECURRING_ID, KEY_RECURRING_ID);
		String[] selection = new String[] {String.valueOf(recurringId)};
		Cursor cursor = mDb.rawQuery(query, selection);
		// rawQuery only prepares the statement. It runs when the cursor is first read, which the
		// getCount call does here, so that call is what carries out the UPDATE.
		if (cursor != null && cursor.getCount() > 0) {
			Log.i(TAG, String.format("removed recurring ID references for recurringId = %d", recurringId));
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Moves every expense from oldCategoryId to newCategoryId. As in removeRecurringTag, the
	 * UPDATE runs when getCount reads the cursor.
	 */
	public void updateExpensesCategory(long oldCategoryId, long newCategoryId) {
		// The new id is written into the SQL text with Locale.US formatting, and the old id is
		// bound as the argument.
		String query = String.format(Locale.US, "UPDATE %s SET %s=%d WHERE %s=?", getTableName(), KEY_CATEGORY_ID, newCategoryId, KEY_CATEGORY_ID);
		String[] selection = new String[] {String.valueOf(oldCategoryId)};
		Cursor cursor = mDb.rawQuery(query, selection);
		if (cursor != null && cursor.getCount() > 0) {
			Log.i(TAG, String.format("removed recurring ID references for recurringId = %d", newCategoryId));
		}
		if (cursor != null) {
			cursor.close();
		}
	}

}
