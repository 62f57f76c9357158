/*
 * Keeps one process-wide instance that holds an open adapter for each table: currency, categories,
 * expenses, recurring, settings and short reckonings. Call initialize(appContext) first, because
 * it stores the context and opens every adapter. The categories and expenses getters reopen their
 * adapter on demand, while the other getters return the field as it stands. backup copies the live
 * database file into the app folder. restore and restoreFromPath close every adapter, copy a file
 * over the live database, and reopen everything in a finally block, so the adapters are open again
 * whether or not the copy worked.
 */
package com.drabevik.expensemanager.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.util.FileUtils;

import java.io.File;

/**
 * Manages sqlite db access. It is used to initialize the database on application startup and
 * release all db resources on application exit.
 */
public class DbManager {

    private static final String TAG = "DbManager";

    public static final int DATABASE_VERSION = 1;

    /**
     * Each adapter field is null until its init method creates it and set back to null by its
     * uninit method after a successful close; the init and uninit methods test for null to decide
     * whether there is work to do.
     */
    private CurrencyDbAdapter mCurrencyAdapter;
    private ExpenseDbAdapter mExpenseAdapter;
    private CategoriesDbAdapter mCategoriesAdapter;
    private SettingsDbAdapter mSettingsAdapter;
    private RecurringDbAdapter mRecurringAdapter;
    private ShortReckoningDbAdapter mShortReckoningDbAdapter;

    /**
     * Both instance() and initialize() can create this, and both are synchronized on the class, so
     * only one instance is ever built.
     */
    private static DbManager _singleton = null;
    private Context mContext;

    /**
     * If this runs before initialize, it builds an instance with a null context and no open
     * tables, and the later initialize then sees a non-null singleton and does nothing; so
     * initialize must come first.
     */
    public synchronized static DbManager instance() {
        if ( _singleton == null ) {
            _singleton = new DbManager();
        }
        return _singleton;
    }

    /**
     * Only the first call has any effect; a later call with a different context is ignored.
     */
    public synchronized static void initialize( Context appContext ) {
        if ( _singleton == null ) {
            _singleton = new DbManager();
            _singleton.mContext = appContext;
            _singleton.initTables();

            Log.i( TAG, "initialized DatabaseManager" );
        }
    }

    /**
     * Opens the categories adapter again if uninitCategories, which is public, has closed it since
     * initialization.
     */
    public CategoriesDbAdapter getCategoriesAdapter() {
        initCategories();
        return mCategoriesAdapter;
    }
    /**
     * Reopens the expenses adapter on demand in the same way as the categories getter.
     */
    public ExpenseDbAdapter getExpensesAdapter() {
        initExpensesTable();
        return mExpenseAdapter;
    }

    /**
     * The backup file name comes from this name with ".backup" appended, giving "penny.db.backup".
     */
    public static String getDatabaseName() {
        return "penny.db";
    }

    /**
     * Unlike the categories and expenses getters, this opens nothing, so it returns null before
     * initialize has run and between uninitTables and initTables.
     */
    public CurrencyDbAdapter getCurrencyAdapter() {
        return mCurrencyAdapter;
    }

    public SettingsDbAdapter getSettingsAdapter() {
        return mSettingsAdapter;
    }

    public RecurringDbAdapter getRecurringAdapter() { return mRecurringAdapter; }

    public ShortReckoningDbAdapter getShortReckoningDbAdapter() {
        return mShortReckoningDbAdapter;
    }
    /**
     * Initialize all the tables. The categories and expenses tables are
     * re-initialized on access if they are not open.
     */
    private void initTables() {
        // Each init call skips an adapter that is already non-null, so running this again after a
        // partial close opens only the adapters that were closed.
        initCurrencyTable();
        initCategories();
        initExpensesTable();
        initRecurringTable();
        initSettingsTable();
        initShortReckoningsTable();
    }

    /**
     * Each uninit step catches its own exception, so a failed close of one table does not stop the
     * others from closing.
     */
    private void uninitTables() {
        uninitSettingsTable();
        uninitRecurringTable();
        uninitExpensesTable();
        uninitCategories();
        uninitCurrencyTable();
        uninitShortReckoningsTable();
    }

    /* table init */
    private void initCategories() {

        // The null check makes repeated calls cheap and prevents a second adapter from being
        // opened on the same table.
        if  ( mCategoriesAdapter == null ) {
            try {
                mCategoriesAdapter = new CategoriesDbAdapter( mContext );
                mCategoriesAdapter.open();
                Log.d( TAG, "created/opened Categories table" );
            }
            catch ( SQLException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    private void initExpensesTable() {
        if  ( mExpenseAdapter == null ) {
            try {
                mExpenseAdapter = new ExpenseDbAdapter( mContext );
                mExpenseAdapter.open();
                Log.d( TAG, "created/opened Expenses table" );
            }
            catch ( SQLException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    private void initCurrencyTable() {

        if  ( mCurrencyAdapter == null ) {
            try {
                mCurrencyAdapter = new CurrencyDbAdapter( mContext );
                mCurrencyAdapter.open();
                Log.d( TAG, "created/opened Currency table" );
            }
            catch ( SQLException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    private void initSettingsTable() {

        if  ( mSettingsAdapter == null ) {
            try {
                mSettingsAdapter = new SettingsDbAdapter( mContext );
                mSettingsAdapter.open();
                Log.d( TAG, "created/opened Settings table" );
            }
            catch ( SQLException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    private void initRecurringTable() {
        if  ( mRecurringAdapter == null ) {
            try {
                mRecurringAdapter = new RecurringDbAdapter( mContext );
                mRecurringAdapter.open();
                Log.d( TAG, "created/opened recurring_expense table" );
            }
            catch ( SQLException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    private void initShortReckoningsTable() {
        if ( mShortReckoningDbAdapter == null ) {
            try {
                mShortReckoningDbAdapter = new ShortReckoningDbAdapter( mContext );
                mShortReckoningDbAdapter.open();
                Log.d( TAG, "created/opened shortReckonings table" );
            }
            catch ( SQLException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }


    /* table uninit */
    public void uninitCategories() {
        if ( mCategoriesAdapter != null ) {
            try {
                // The field is cleared only after close returns; if close throws, the field keeps
                // its adapter, and the next init does not build a second one.
                mCategoriesAdapter.close();
                mCategoriesAdapter = null;
                Log.d( TAG, "closed Categories table" );
            }
            catch ( SQLException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    private void uninitExpensesTable() {
        if ( mExpenseAdapter != null ) {
            try {
                mExpenseAdapter.close();
                mExpenseAdapter = null;
                Log.d( TAG, "closed Expenses table" );
            }
            catch ( SQLException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    private void uninitCurrencyTable() {
        if ( mCurrencyAdapter != null ) {
            try {
                mCurrencyAdapter.close();
                mCurrencyAdapter = null;
                Log.d( TAG, "closed Currency table" );
            }
            catch ( SQLException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    private void uninitSettingsTable() {
        if ( mSettingsAdapter != null ) {
            try {
                mSettingsAdapter.close();
                mSettingsAdapter = null;
                Log.d( TAG, "closed Settings table" );
            }
            catch ( SQLException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    private void uninitRecurringTable() {
        if ( mRecurringAdapter != null ) {
            try {
                mRecurringAdapter.close();
                mRecurringAdapter = null;
                Log.d( TAG, "closed recurring_expenses table" );
            }
            catch ( SQLiteException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    private void uninitShortReckoningsTable() {
        if ( mShortReckoningDbAdapter != null ) {
            try {
                mShortReckoningDbAdapter.close();
                mShortReckoningDbAdapter = null;
                Log.d( TAG, "closed shortReckonings table" );
            }
            catch ( SQLiteException e ) {
                Log.e( TAG, e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when FileUtils.backupFile reports success; any exception is logged and
     * gives false. Unlike restore, it copies the file while the adapters stay open.
     */
    public boolean backup() {
        boolean result = false;
        try {
            Log.i( TAG, "creating backup point" );

            String DB_NAME = DbManager.getDatabaseName();
            String BACKUP_DIR = FileUtils.getAppFolderName();

            // The database's absolute path, where the app's own context keeps it.
            String currentDBPath = getFullDatabasePath();
            // For an app folder named F, this gives "F//penny.db.backup".
            String backupDBPath = BACKUP_DIR + "//" + DB_NAME + ".backup";

            if ( FileUtils.backupFile( currentDBPath,  backupDBPath ) ) {
                Log.i( TAG, "success creating Db backup" );
                result = true;
            }
            else {
                Log.e( TAG, "error creating Db backup" );
            }
        }
        catch (Exception e) {
            Log.e( TAG, "error backing up database" );
            Log.e( TAG, e.getMessage() );
        }

        return result;
    }


    /**
     * Reads the same fixed backup path that backup writes, and returns true only when
     * FileUtils.restoreFile reports success.
     */
    public boolean restore() {
        boolean result = false;

        try {
            Log.i( TAG, "un-initializing all tables before creating restore point" );
            // Closes all adapters first, so none of them has the database open while its file is
            // overwritten.
            uninitTables();

            String DB_NAME = DbManager.getDatabaseName();
            String BACKUP_DIR = FileUtils.getAppFolderName();

            String currentDBPath = getFullDatabasePath();
            String backupDBPath = BACKUP_DIR + "//" + DB_NAME + ".backup";

            if ( FileUtils.restoreFile( currentDBPath,  backupDBPath ) ) {
                Log.i( TAG, "backup from restore point successful"  );
                result = true;
            }
            else {
                Log.e( TAG, "backup from restore point failed" );
            }
        }
        catch (Exception e) {
            Log.e( TAG, "error backing up database from restore point" );
            Log.e( TAG, e.getMessage() );
        }
        finally {
            Log.i( TAG, "reinitializing all tables after restore" );
            // Runs after success, failure or an exception alike, so the tables are open again on
            // return. Adapter references taken before the restore point to closed objects, so
            // callers must fetch adapters again through the getters.
            initTables();
        }
        return result;
    }

    /**
     * restore tables from given path.
     */
    public boolean restoreFromPath(String path) {
        boolean result = false;

        try {
            Log.i( TAG, "un-initializing all tables before creating restore point" );
            uninitTables();

            if ( FileUtils.copyFile( path, getFullDatabasePath() ) ) {
                Log.i( TAG, "backup from cloud restore point successful"  );
                result = true;
            }
            else {
                Log.e( TAG, "backup from cloud restore point failed" );
            }
        }
        catch ( Exception e ) {
            Log.e( TAG, "error backing up database from cloud" );
            Log.e( TAG, e.getMessage() );
        }
        finally {
            Log.i( TAG, "reinitializing all tables after restore" );
            initTables();
        }
        return result;
    }


    /**
     * Looks for "penny.db.backup" in a folder under the external storage root, named after the
     * app_name string. It returns null when that storage cannot be written, when the file does not
     * exist, or when an exception occurs. It reads mContext, so initialize must have run.
     */
    public File getBackupFile() {
        File result = null;

        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                String DB_NAME = DbManager.getDatabaseName();
                String BACKUP_DIR = mContext.getString( R.string.app_name);

                String backupDBPath = BACKUP_DIR + "//" + DB_NAME + ".backup";
                File backupDB = new File( sd, backupDBPath );
                if ( backupDB.exists() ) {
                    result = backupDB;
                }
            }
        } catch (Exception e) {
            Log.e( TAG, "error getting backup file" );
            Log.e( TAG, e.getMessage() );
        }

        return result;
    }


    /**
     * Any migration activity goes here.
     */
    public boolean doMigration(int oldVersion, int newVersion) {
        return true;
    }

    /**
     * Takes the context from MainApp rather than from mContext. The path therefore resolves even
     * when this instance was built by instance() without a context, and it points to where Android
     * keeps this database for the app.
     */
    public String getFullDatabasePath() {
        Context context = MainApp.instance().getApplicationContext();
        File data = context.getDatabasePath( getDatabaseName() );
        return data.getAbsolutePath();
    }
}
