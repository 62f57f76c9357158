/*
 * Keeps recurring expense definitions in the recurring_expenses table and maps its rows to
 * Recurring objects. add and updateRecurring write the type, option, category id, amount, mode and
 * notes columns; the day, month, year and week columns exist in the table, but no method here
 * writes or reads them. fetchAll projects exactly those six columns plus _id, which is what
 * getRecurring reads, and getRecurringExpenses walks that cursor into a list and closes it. All
 * statements run on mDb, inherited from BaseDbAdapter.
 */
package com.drabevik.expensemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.drabevik.expensemanager.recurring.data.Recurring;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecurringDbAdapter extends BaseDbAdapter {

	private static final String TAG = "RecurringDbAdapter";

	public static final String KEY_ID = "_id";
	public static final String KEY_RECURRING_TYPE = "type";
	public static final String KEY_RECURRING_OPTION = "option";
	public static final String KEY_CATEGORY_ID = "categoryId";
	public static final String KEY_DAY_OF_MONTH = "dayOfMonth";
	public static final String KEY_MONTH_OF_YEAR = "monthOfYear";
	public static final String KEY_YEAR = "year";
	public static final String KEY_WEEK_OF_MONTH = "weekOfMonth";
	public static final String KEY_WEEK_OF_YEAR = "weekOfYear";
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_MODE = "mode";
	public static final String KEY_NOTES = "notes";

	/**
	 * Database creation sql statement
	 */
	private static final String CREATE_TABLE = "CREATE TABLE if not exists recurring_expenses"
			+ " (_id INTEGER PRIMARY KEY autoincrement," + KEY_RECURRING_TYPE + " INTEGER," + KEY_RECURRING_OPTION
			+ " INTEGER," + KEY_CATEGORY_ID + " INTEGER," + KEY_DAY_OF_MONTH + " INTEGER," + KEY_MONTH_OF_YEAR
			+ " INTEGER," + KEY_YEAR + " INTEGER," + KEY_WEEK_OF_MONTH + " INTEGER," + KEY_WEEK_OF_YEAR + " INTEGER,"
			+ KEY_AMOUNT + " DOUBLE," + KEY_MODE + " INTEGER," + KEY_NOTES + ", UNIQUE (_id));";

	public RecurringDbAdapter(Context ctx) {
		// The name given to the base class and the literal in getTableName address the same table,
		// so change both together.
		super(ctx, TAG, "recurring_expenses");
	}

	@Override
	public String getTableName() {
		return "recurring_expenses";
	}

	@Override
	protected String getCreateTableQuery() {
		return CREATE_TABLE;
	}

	public boolean add(Recurring obj) {
		try {

			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_RECURRING_TYPE, obj.getType());
			initialValues.put(KEY_RECURRING_OPTION, obj.getOption());
			initialValues.put(KEY_CATEGORY_ID, obj.getCategoryId());
			initialValues.put(KEY_AMOUNT, obj.getAmount());
			initialValues.put(KEY_MODE, obj.getMode());
			initialValues.put(KEY_NOTES, obj.getNotes());
			// A failed insert throws into the catch and gives false with the Recurring's id
			// unchanged; on success the new id is stored on it for later delete or update calls.
			long id = mDb.insertOrThrow(getTableName(), null, initialValues);
			obj.setId(id);
			return id > 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public boolean deleteAll() {
		// A null where clause deletes every recurring row; false means the table held none.
		int doneDelete = mDb.delete(getTableName(), null, null);
		Log.w(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	public boolean delete(Recurring obj) {
		// The row is matched by id, e.g. id 9 gives "_id= 9"; false means nothing was deleted.
		String whereClause = KEY_ID + "= " + String.valueOf(obj.getId());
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
	 * Return a Cursor over the list of all recurring expenses in the database
	 * 
	 * @return Cursor over all recurring expenses
	 */
	public Cursor fetchAll() {
		// No order is requested, so rows come in whatever order SQLite returns; the projection
		// must keep every column getRecurring reads, or each row maps to null.
		Cursor returnCursor = mDb.query(getTableName(), new String[] { KEY_ID, KEY_RECURRING_TYPE,
				KEY_RECURRING_OPTION, KEY_CATEGORY_ID, KEY_AMOUNT, KEY_MODE, KEY_NOTES }, null, null, null, null, null);
		if (returnCursor != null) {
			returnCursor.moveToFirst();
		}
		return returnCursor;
	}

	/* Recurring CRUD operations */

	/**
	 * @return Recurring for the id, or null if it could not be read
	 */
	public Recurring getById(long Id) {
		Recurring result = null;
		// With no row for the id the cursor is empty, getRecurring's reads throw inside its catch,
		// and null comes back.
		String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", getTableName(), KEY_ID);
		String[] params = new String[] { String.valueOf(Id) };
		Cursor cursor = mDb.rawQuery(selectQuery, params);
		if (cursor != null) {
			cursor.moveToFirst();
			result = getRecurring(cursor);
			cursor.close();
		}
		return result;
	}

	public Recurring getRecurring(Cursor cursor) {
		Recurring result = null;
		try {
			// Arguments follow the Recurring constructor, with category id before type and option,
			// not the table's column order; swapping the two int values type and option would
			// still compile but store them crosswise.
			result = new Recurring(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)),
					cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CATEGORY_ID)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_RECURRING_TYPE)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_RECURRING_OPTION)),
					cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_AMOUNT)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MODE)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTES)));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @return List of all recurring expenses
	 */
	public List<Recurring> getRecurringExpenses() {
		// This relies on fetchAll leaving the cursor on its first row, or past the end when the table
		// is empty. The loop reads that row before advancing, and the cursor is closed here.
		Cursor recurringCursor = fetchAll();
		if (recurringCursor == null) {
			return null;
		}
		List<Recurring> recurringList = new ArrayList<Recurring>();
		while (!recurringCursor.isAfterLast())
		{
			Recurring obj = getRecurring(recurringCursor);
			// A row that fails to map adds null, so the list keeps one entry per row.
			recurringList.add(obj);
			recurringCursor.moveToNext();
		}
		recurringCursor.close();
		return recurringList;
	}

	public boolean updateRecurring(Recurring updatedRecurring) {
		boolean result = false;
		if (updatedRecurring != null) {
			long rowId = updatedRecurring.getId();
			// Locale.US keeps %d in ASCII digits, so the clause reads as a number, e.g. "_id=9".
			String whereClause = String.format(Locale.US, "%s=%d", KEY_ID, rowId);
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_RECURRING_TYPE, updatedRecurring.getType());
			initialValues.put(KEY_RECURRING_OPTION, updatedRecurring.getOption());
			initialValues.put(KEY_CATEGORY_ID, updatedRecurring.getCategoryId());
			initialValues.put(KEY_AMOUNT, updatedRecurring.getAmount());
			initialValues.put(KEY_MODE, updatedRecurring.getMode());
			initialValues.put(KEY_NOTES, updatedRecurring.getNotes());
			// The date and week columns are left as they are; false means no row had that id.
			int affectedRows = mDb.update(getTableName(), initialValues, whereClause, null);
			result = affectedRows > 0;
		}
		return result;
	}
}
