package com.drabevik.expensemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.drabevik.expensemanager.category.data.Category;

/**
 * Adapter for the categories table. color holds an ARGB colour value.
 */
public class CategoriesDbAdapter extends BaseDbAdapter {

	private static final String TAG = "CategoriesDbAdapter";

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DESC = "desc";
	public static final String KEY_TAG = "tag";
	public static final String KEY_COLOR = "color";

	/**
	 * Database creation sql statement
	 */
	private static final String CREATE_TABLE = "CREATE TABLE if not exists categories"
			+ " (_id INTEGER PRIMARY KEY autoincrement,"
			+ KEY_NAME + ","
			+ KEY_DESC + ","
			+ KEY_TAG + ","
			+ KEY_COLOR + " INTEGER, UNIQUE (_id));";

	public CategoriesDbAdapter(Context ctx) {
		super(ctx, TAG, "categories");
	}

	@Override
	public String getTableName() {
		return "categories";
	}

	@Override
	protected String getCreateTableQuery() {
		return CREATE_TABLE;
	}

	/**
	 * Inserts and copies the generated id back onto obj. Any exception is logged and gives false.
	 */
	public boolean add(Category obj) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_NAME, obj.getName());
			initialValues.put(KEY_DESC, obj.getDescription());
			initialValues.put(KEY_TAG, obj.getTag());
			initialValues.put(KEY_COLOR, obj.getColorTag());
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
	 * @return Cursor over all categories ordered by name, on its first row, or null when empty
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
	 * @return Category for the id, or null if there is no such row
	 */
	public Category getById(long id) {
		Category result = null;
		String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", getTableName(), KEY_ID);
		String[] params = new String[] { String.valueOf(id) };
		Cursor cursor = mDb.rawQuery(selectQuery, params);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = getCategory(cursor);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * @return Category of the cursor's current row, or null if it could not be read
	 */
	public Category getCategory(Cursor cursor) {
		Category result = null;
		try {
			result = new Category(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAG)),
					cursor.getInt(cursor.getColumnIndexOrThrow(KEY_COLOR)));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
