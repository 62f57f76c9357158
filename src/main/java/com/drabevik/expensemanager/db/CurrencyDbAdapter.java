package com.drabevik.expensemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.drabevik.expensemanager.currency.data.CurrencyInfo;

/**
 * Adapter for the currencies table. code is the ISO 4217 code.
 */
public class CurrencyDbAdapter extends BaseDbAdapter {

	private static final String TAG = "CurrencyDbAdapter";

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_CODE = "code";
	public static final String KEY_SYMBOL = "symbol";

	/**
	 * Database creation sql statement
	 */
	private static final String CREATE_TABLE = "CREATE TABLE if not exists currencies"
			+ " (_id INTEGER PRIMARY KEY autoincrement,"
			+ KEY_NAME + ","
			+ KEY_CODE + ","
			+ KEY_SYMBOL + ", UNIQUE (_id));";

	public CurrencyDbAdapter(Context ctx) {
		super(ctx, TAG, "currencies");
	}

	@Override
	public String getTableName() {
		return "currencies";
	}

	@Override
	protected String getCreateTableQuery() {
		return CREATE_TABLE;
	}

	/**
	 * Inserts and copies the generated id back onto obj. Any exception is logged and gives false.
	 */
	public boolean add(CurrencyInfo obj) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_NAME, obj.getName());
			initialValues.put(KEY_CODE, obj.getCode());
			initialValues.put(KEY_SYMBOL, obj.getSymbol());
			long id = mDb.insertOrThrow(getTableName(), null, initialValues);
			obj.setId(id);
			return id > 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @return Cursor over all currencies ordered by name, on its first row, or null when empty
	 */
	public Cursor fetchAll() {
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s ASC", getTableName(), KEY_NAME);
		Cursor returnCursor = mDb.rawQuery(selectQuery, null);
		if (returnCursor != null && !returnCursor.moveToFirst()) {
			returnCursor.close();
			returnCursor = null;
		}
		return returnCursor;
	}

	/**
	 * @return CurrencyInfo for the id, or null if there is no such row
	 */
	public CurrencyInfo getById(long id) {
		return getFirst(KEY_ID, String.valueOf(id));
	}

	/**
	 * @return CurrencyInfo that matches the given ISO 4217 code, or null if not found
	 */
	public CurrencyInfo getByCode(String isoCode) {
		return getFirst(KEY_CODE, isoCode);
	}

	private CurrencyInfo getFirst(String column, String value) {
		CurrencyInfo result = null;
		try {
			String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", getTableName(), column);
			Cursor cursor = mDb.rawQuery(selectQuery, new String[] { value });
			if (cursor.moveToFirst()) {
				result = getCurrencyInfo(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 * @return CurrencyInfo of the cursor's current row, or null if it could not be read
	 */
	public CurrencyInfo getCurrencyInfo(Cursor cursor) {
		CurrencyInfo result = null;
		try {
			result = new CurrencyInfo(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_CODE)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_SYMBOL)));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
