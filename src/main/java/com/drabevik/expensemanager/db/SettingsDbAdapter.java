/*
 * Stores settings as key and value text pairs in the settings table, each row with its own _id. A
 * setting is found by key through getSettingCursor, which binds the key as a parameter and leaves
 * the cursor on its first match; getSetting(String) turns that into a Setting and closes the
 * cursor. Lookups by id, listing through fetchAll and getAllSettings, and updates by row id work
 * alongside. No constraint or check keeps keys distinct, so a key lookup reads whichever matching
 * row comes first.
 */
package com.drabevik.expensemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.drabevik.expensemanager.app.data.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsDbAdapter extends BaseDbAdapter
{
	private static final String TAG = "SettingsDbAdapter";

	public static final String KEY_ID = "_id";
	public static final String KEY_SETTING_KEY = "settingKey";
	public static final String KEY_SETTING_VALUE = "settingValue";

	/**
	 * Database creation sql statement
	 */
	private static final String CREATE_TABLE = "CREATE TABLE if not exists settings"
			+ " (_id integer PRIMARY KEY autoincrement,"
			+ KEY_SETTING_KEY + ","
			+ KEY_SETTING_VALUE + ", UNIQUE (_id));";

	public SettingsDbAdapter(Context ctx)
	{
		super(ctx,TAG,"settings");
	}

	@Override
	public String getTableName() {
		return "settings";
	}

	@Override
	protected String getCreateTableQuery() {
		return CREATE_TABLE;
	}

	public boolean add(Setting obj)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SETTING_KEY, obj.getKey());
		initialValues.put(KEY_SETTING_VALUE, obj.getValue());
		// Unlike the other adapters this uses insert, which returns -1 on failure rather than
		// throwing, so a failed insert gives false and stores -1 as the Setting's id.
		long id = mDb.insert(getTableName(), null, initialValues);
		obj.setId(id);
		return id > 0;
	}

	public boolean deleteAll()
	{
		int doneDelete = mDb.delete(getTableName(), null , null);
		Log.w(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	public boolean delete(Setting obj)
	{
		String whereClause = KEY_ID + "= " + String.valueOf(obj.getId()) ;
		int doneDelete = mDb.delete(getTableName(), whereClause , null);
		Log.w(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	public boolean delete(long Id)
	{
		String whereClause = KEY_ID + "= " + String.valueOf(Id) ;
		int doneDelete = mDb.delete(getTableName(), whereClause , null);
		Log.w(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	public Cursor fetchAll() {
		String[] columns = new String[] { KEY_ID, KEY_SETTING_KEY, KEY_SETTING_VALUE};
		// Rows are ordered by key text ascending, so "a" sorts before "b", and the cursor is left
		// on the first row.
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s ASC", getTableName(), KEY_SETTING_KEY);
		
		Cursor returnCursor = mDb.rawQuery(selectQuery, null);
		if (returnCursor != null) {
			returnCursor.moveToFirst();
		}
		return returnCursor;
	}

	
	/* CRUD operations */
	public Cursor getSettingCursor(String settingKey)
	{
		Log.w(TAG,"fetch by: " + settingKey);
		Cursor cursor = null;
		// TextUtils.isEmpty treats both null and "" as empty, so such keys return a null cursor
		// without querying.
		if(TextUtils.isEmpty(settingKey))
			return cursor;
		try
		{
			String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", getTableName(), KEY_SETTING_KEY);
			String[] params = new String[] { String.valueOf(settingKey)};
			cursor = mDb.rawQuery(selectQuery, params);
			
			if (cursor != null) {
				cursor.moveToFirst();
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage());
			// A failed query also yields null, so callers must check before reading or closing.
			cursor = null;
		}
		return cursor;
	}
	
	/**
	 * @return Setting that matches the given key, or null if not found
	 */
	public Setting getSetting(String settingKey)
	{
		Log.w(TAG,"fetch by: " + settingKey);
		Setting result = null;
		try
		{
			// For an empty key or a failed query the cursor is null: getSetting(Cursor) returns
			// null and close then throws, which the catch turns into a null result. A key with no
			// rows fails inside getSetting(Cursor) and also ends as null.
			Cursor cursor = getSettingCursor(settingKey);
			result = getSetting(cursor);
			cursor.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 * @return Setting that matches the given id
	 */
	public Setting getById(long id) {
		Setting result = null;
		String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", getTableName(),
				KEY_ID);
		String[] params = new String[] { String.valueOf(id) };
		Cursor cursor = mDb.rawQuery(selectQuery, params);
		if (cursor != null) {
			cursor.moveToFirst();
			result = getSetting(cursor);
			cursor.close();
		}
		return result;
	}

	/**
	 * @return Corresponding Setting object
	 */
	public Setting getSetting(Cursor cursor)
	{
		Setting result = null;
		try
		{
			result = new Setting(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_SETTING_KEY)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_SETTING_VALUE)));
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @return List of all Settings
	 */
	public List<Setting> getAllSettings(Cursor cursor) {
		List<Setting> settingList = new ArrayList<Setting>();
		if (cursor != null) {
			// Reading starts where the cursor stands, not at the first row, so pass a fresh
			// fetchAll cursor; the caller still owns and closes it.
			while (!cursor.isAfterLast()) {
				Setting obj = getSetting(cursor);
				settingList.add(obj);
				cursor.moveToNext();
			}
		}
		return settingList;
	}

	public boolean updateSetting(long rowId, Setting updatedSetting) {
		boolean result = false;
		if (updatedSetting != null) {
			// The row is chosen by the rowId argument, not by the Setting's own id, and Locale.US
			// keeps that id in ASCII digits.
			String whereClause = String.format(Locale.US, "%s=%d", KEY_ID, rowId);
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SETTING_KEY, updatedSetting.getKey());
			initialValues.put(KEY_SETTING_VALUE, updatedSetting.getValue());
			int affectedRows = mDb.update(getTableName(), initialValues, whereClause, null);
			result = affectedRows > 0;
		}
		return result;
	}

}
