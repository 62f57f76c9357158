/*
 * Stores income entries in the allIncomes table and reads them back as Income objects, Cursors or
 * summed amounts. Each row holds an amount, a description, its day, month and year, and its week
 * of month and week of year. add and updateIncome write all seven value columns from the Income's
 * getters, and getIncome reads them back by column name. Month, year, day and week filters are
 * passed as bound ? parameters to mDb, which is inherited from BaseDbAdapter. The fetchAll methods
 * return an open cursor already on its first row; nothing here closes it.
 */
package com.drabevik.expensemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.drabevik.expensemanager.income.data.Income;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IncomeDbAdapter extends BaseDbAdapter {

	private static final String TAG = "IncomeDbAdapter";

	public static final String KEY_ID = "_id";
	public static final String KEY_INCOME = "income";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_DAY_OF_MONTH = "dayOfMonth";
	public static final String KEY_MONTH_OF_YEAR = "monthOfYear";
	public static final String KEY_YEAR = "year";
	public static final String KEY_WEEK_OF_MONTH = "weekOfMonth";
	public static final String KEY_WEEK_OF_YEAR = "weekOfYear";

	/**
	 * Database creation sql statement
	 */
	private static final String CREATE_TABLE = "CREATE TABLE if not exists allIncomes"
			+ " (_id integer PRIMARY KEY autoincrement," + KEY_INCOME + " DOUBLE, " + KEY_DESCRIPTION + ","
			+ KEY_DAY_OF_MONTH + " INTEGER, " + KEY_MONTH_OF_YEAR + " INTEGER, " + KEY_YEAR + " INTEGER, "
			+ KEY_WEEK_OF_MONTH + " INTEGER, " + KEY_WEEK_OF_YEAR + " INTEGER,  UNIQUE (_id));";

	public IncomeDbAdapter(Context ctx) {
		// The name given to the base class and the literal in getTableName address the same table,
		// so change both together.
		super(ctx, TAG, "allIncomes");
	}

	@Override
	public String getTableName() {
		return "allIncomes";
	}

	@Override
	protected String getCreateTableQuery() {
		return CREATE_TABLE;
	}

	public boolean add(Income income) {
		try {
			// create a new map of values, where column names are the keys
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_INCOME, income.getIncome());
			initialValues.put(KEY_DESCRIPTION, income.getDescription());
			initialValues.put(KEY_DAY_OF_MONTH, income.getDayOfMonth());
			initialValues.put(KEY_MONTH_OF_YEAR, income.getMonth());
			initialValues.put(KEY_YEAR, income.getYear());
			initialValues.put(KEY_WEEK_OF_MONTH, income.getWeekOfMonth());
			initialValues.put(KEY_WEEK_OF_YEAR, income.getWeekOfYear());
			// insertOrThrow raises on a failed insert instead of returning -1, so failures reach
			// the catch and give false with the Income's id unchanged; on success the new id is
			// stored on the passed object so later delete(Income) or updateIncome calls target
			// this row.
			long id = mDb.insertOrThrow(getTableName(), null, initialValues);
			income.setId(id);
			return id > 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public boolean deleteAll() {
		// A null where clause removes every row; the count is logged, and false means the table
		// was already empty.
		int doneDelete = mDb.delete(getTableName(), null, null);
		Log.w(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	public boolean delete(Income income) {
		// The id is written into the clause as text, e.g. id 42 gives "_id= 42"; false means no
		// row had that id.
		String whereClause = KEY_ID + "= " + String.valueOf(income.getId());
		int doneDelete = mDb.delete(getTableName(), whereClause, null);
		Log.w(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	public boolean delete(long Id) {
		String whereClause = KEY_ID + "= " + String.valueOf(Id);
		int doneDelete = mDb.delete(getTableName(), whereClause, null);
		Log.w(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	/**
	 * Return a Cursor over the list of all Incomes in the database
	 * 
	 * @return Cursor over all Incomes
	 */
	public Cursor fetchAll() {
		// Rows come newest first by year, then month, then day, all descending, so day 3 of month
		// 5 sorts before day 28 of month 4 in the same year; rows on the same day have no set
		// order.
		Cursor returnCursor = mDb.query(getTableName(), new String[] { KEY_ID, KEY_INCOME, KEY_DESCRIPTION,
				KEY_DAY_OF_MONTH, KEY_MONTH_OF_YEAR, KEY_YEAR,KEY_WEEK_OF_MONTH, KEY_WEEK_OF_YEAR },
				null, null, null, null, String.format("%s DESC, %s DESC, %s DESC", KEY_YEAR, KEY_MONTH_OF_YEAR,
						KEY_DAY_OF_MONTH));
		if (returnCursor != null) {
			// The cursor is left on its first row, or past the end when nothing matched, so a
			// reader that loops with moveToNext must rewind first.
			returnCursor.moveToFirst();
		}
		return returnCursor;
	}

	/**
	 * Return a Cursor over the Incomes of the given month and year
	 * 
	 * @return Cursor over the matching Incomes
	 */
	public Cursor fetchAll(int month, int year) {

		// Only month and year filter the rows, which come back highest day first; both values are
		// bound, not formatted into the SQL.
		String selectQuery = String.format("SELECT * FROM %s WHERE %s=? AND %s=? ORDER BY %s DESC", getTableName(),
				KEY_MONTH_OF_YEAR, KEY_YEAR, KEY_DAY_OF_MONTH);

		String[] params = new String[] { String.valueOf(month), String.valueOf(year) };
		Cursor returnCursor = mDb.rawQuery(selectQuery, params);
		if (returnCursor != null) {
			returnCursor.moveToFirst();
		}
		return returnCursor;
	}

	/* Income CRUD operations */

	/**
	 * @return Income for the id, or null if it could not be read
	 */
	public Income getById(long Id) {
		Income result = null;
		String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", getTableName(), KEY_ID);
		String[] params = new String[] { String.valueOf(Id) };
		Cursor cursor = mDb.rawQuery(selectQuery, params);
		if (cursor != null) {
			// With no row for the id, moveToFirst fails and getIncome's column reads throw inside
			// its own catch, which produces the null result.
			cursor.moveToFirst();
			result = getIncome(cursor);
			cursor.close();
		}
		return result;
	}

	/**
	 * @return Total income for the month and year
	 */
	public double getIncomeForMonth(int month, int year) {
		double result = 0;
		// SQL names the single result column by its expression text, so the lookup below must
		// build the same "SUM(income)" string, or getColumnIndexOrThrow throws.
		String selectQuery = String.format("SELECT SUM(%s) FROM %s WHERE %s=? AND %s=?", KEY_INCOME, getTableName(),
				KEY_MONTH_OF_YEAR, KEY_YEAR);
		String[] params = new String[] { String.valueOf(month), String.valueOf(year) };
		Cursor cursor = mDb.rawQuery(selectQuery, params);
		if (cursor != null) {
			cursor.moveToFirst();
			String tempColumn = String.format("SUM(%s)", KEY_INCOME);
			result = cursor.getDouble(cursor.getColumnIndexOrThrow(tempColumn));
			cursor.close();
		}
		return result;
	}

	public Income getIncome(Cursor cursor) {
		Income result = null;
		try {
			// Columns are found by name, so both SELECT * and the fetchAll projection work
			// whatever their column order; a missing column or a cursor not on a row throws, is
			// logged, and yields null.
			result = new Income(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)),
					cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_INCOME)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESCRIPTION)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_DAY_OF_MONTH)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MONTH_OF_YEAR)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_YEAR)), 
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_WEEK_OF_MONTH)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_WEEK_OF_YEAR)));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads every row from the first, wherever the cursor stands. Gives null for a null cursor,
	 * and list entries are null for rows that could not be read.
	 */
	public List<Income> getIncomes(Cursor incomeCursor) {
		List<Income> result = null;
		if (incomeCursor != null) {
			result = new ArrayList<Income>();
			// fetchAll leaves its cursor on row 0, and without rewinding to -1 the first
			// moveToNext would skip that row.
			incomeCursor.moveToPosition(-1);
			while (incomeCursor.moveToNext()) {
				Income obj = getIncome(incomeCursor);
				result.add(obj);
			}
		}
		return result;
	}

	public boolean updateIncome(Income updatedIncome) {
		boolean result = false;
		if (updatedIncome != null) {
			long rowId = updatedIncome.getId();
			// Locale.US keeps %d in ASCII digits, so the clause reads as a number under any device
			// locale, e.g. "_id=7".
			String whereClause = String.format(Locale.US, "%s=%d", KEY_ID, rowId);
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_INCOME, updatedIncome.getIncome());
			initialValues.put(KEY_DESCRIPTION, updatedIncome.getDescription());
			initialValues.put(KEY_DAY_OF_MONTH, updatedIncome.getDayOfMonth());
			initialValues.put(KEY_MONTH_OF_YEAR, updatedIncome.getMonth());
			initialValues.put(KEY_YEAR, updatedIncome.getYear());
			initialValues.put(KEY_WEEK_OF_MONTH, updatedIncome.getWeekOfMonth());
			initialValues.put(KEY_WEEK_OF_YEAR, updatedIncome.getWeekOfYear());
			// Every value column is overwritten, not only changed ones; false means no row had
			// that id.
			int affectedRows = mDb.update(getTableName(), initialValues, whereClause, null);
			result = affectedRows > 0;
		}
		return result;
	}

	/**
	 * @return Total income for the date
	 */
	public double getIncomeForDate(int dayOfMonth, int month, int year) {
		double result = 0;
		// All three parts must match, e.g. day 15, month 6, year 2024 sums only rows with exactly
		// those values; the result column lookup follows the same SUM(income) naming as
		// getIncomeForMonth.
		String selectQuery = String.format("SELECT SUM(%s) FROM %s WHERE %s=? AND %s=? AND %s=?", KEY_INCOME,
				getTableName(), KEY_DAY_OF_MONTH, KEY_MONTH_OF_YEAR, KEY_YEAR);
		String[] params = new String[] { String.valueOf(dayOfMonth), String.valueOf(month), String.valueOf(year) };
		Cursor cursor = mDb.rawQuery(selectQuery, params);
		if (cursor != null) {
			cursor.moveToFirst();
			String tempColumn = String.format("SUM(%s)", KEY_INCOME);
			result = cursor.getDouble(cursor.getColumnIndexOrThrow(tempColumn));
			cursor.close();
		}
		return result;
	}

	/**
	 * @return Total income for the week of the year
	 */
	public double getIncomeForWeekOfYear(int weekOfYear, int year) {
		double result = 0;
		// Week numbers repeat across years, so year is part of the filter and week 10 of 2023 is
		// summed apart from week 10 of 2024.
		String selectQuery = String.format("SELECT SUM(%s) FROM %s WHERE %s=? AND %s=?", KEY_INCOME, getTableName(),
				KEY_WEEK_OF_YEAR, KEY_YEAR);
		String[] params = new String[] { String.valueOf(weekOfYear), String.valueOf(year) };
		Cursor cursor = mDb.rawQuery(selectQuery, params);
		if (cursor != null) {
			cursor.moveToFirst();
			String tempColumn = String.format("SUM(%s)", KEY_INCOME);
			result = cursor.getDouble(cursor.getColumnIndexOrThrow(tempColumn));
			cursor.close();
		}
		return result;
	}

}
