package com.drabevik.expensemanager.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Base of the table adapters. Every adapter keeps its own connection to the shared penny.db file
 * and creates its table (CREATE ... if not exists) each time it is opened.
 */
public abstract class BaseDbAdapter {

	private final String mTag;
	private final String mTableName;
	private final Context mContext;

	protected SQLiteDatabase mDb;

	public BaseDbAdapter(Context ctx, String tag, String tableName) {
		mContext = ctx;
		mTag = tag;
		mTableName = tableName;
	}

	public abstract String getTableName();

	protected abstract String getCreateTableQuery();

	/**
	 * Opens penny.db at the app's database path (context.getDatabasePath) and creates the table.
	 */
	public BaseDbAdapter open() throws SQLException {
		mDb = mContext.openOrCreateDatabase(DbManager.getDatabaseName(), Context.MODE_PRIVATE, null);
		mDb.execSQL(getCreateTableQuery());
		Log.d(mTag, "opened table " + mTableName);
		return this;
	}

	public void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	public boolean isTableEmpty() {
		return DatabaseUtils.queryNumEntries(mDb, getTableName()) == 0;
	}
}
