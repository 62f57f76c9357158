/*
 * Persists event records in the shortReckonings table: an event name, a persons value, a
 * completion flag and a split-expenses value, with persons and split expenses stored as the JSON
 * strings the ShortReckoning object produces. add inserts a row and copies the new id onto the
 * object, and both delete methods remove a row by _id. All statements run on mDb, inherited from
 * BaseDbAdapter.
 */
package com.drabevik.expensemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.drabevik.expensemanager.shortreckoning.data.ShortReckoning;

public class ShortReckoningDbAdapter extends BaseDbAdapter
{
	private static final String TAG = "SharedExpensesDb";
	public static final String KEY_ID = "_id";
	public static final String KEY_EVENT_NAME = "eventName";
	public static final String KEY_PERSONS = "persons";
	public static final String KEY_IS_COMPLETE = "isComplete";
	public static final String KEY_SPLIT_EXPENSES = "splitExpenses";
	
	/**
	 * Database creation sql statement
	 */
	private static final String CREATE_TABLE = "CREATE TABLE if not exists shortReckonings"
			+ " (_id INTEGER PRIMARY KEY autoincrement,"
			+ KEY_EVENT_NAME + ","
			+ KEY_PERSONS + ","
			+ KEY_IS_COMPLETE + " INTEGER DEFAULT 0,"
			+ KEY_SPLIT_EXPENSES + ", UNIQUE (_id));";

	public ShortReckoningDbAdapter(Context ctx)
	{
		// The name given to the base class and the literal in getTableName address the same table,
		// so change both together.
		super(ctx,TAG,"shortReckonings");
	}

	@Override
	public String getTableName() {
		return "shortReckonings";
	}

	@Override
	protected String getCreateTableQuery() {
		return CREATE_TABLE;
	}

	public boolean add(ShortReckoning obj)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_EVENT_NAME, obj.getEventName());
			initialValues.put(KEY_PERSONS, obj.getPersonsJSON());
			// The flag is stored as the object returns it; the column default of 0 applies only to
			// rows written without this value.
			initialValues.put(KEY_IS_COMPLETE, obj.isComplete());
			initialValues.put(KEY_SPLIT_EXPENSES, obj.getSplitExpensesJSON());
			// A failed insert throws into the catch and gives false, leaving the object's id
			// unchanged.
			long id = mDb.insertOrThrow(getTableName(), null, initialValues);
			obj.setId(id);
			return id > 0;
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean delete(ShortReckoning obj)
	{
		// The id is written into the clause as text, e.g. id 3 gives "_id= 3"; false means no row
		// was removed.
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
		return null;
	}


}
