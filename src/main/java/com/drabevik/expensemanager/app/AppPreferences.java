/*
 * Keeps app-wide settings in one private SharedPreferences file behind a lazily created singleton,
 * with typed getters and setters that each commit synchronously. Values use mixed storage forms:
 * the budget is text in the default locale, income is text with a '.' separator, the notification
 * flag is the text true/false, and other flags and options are native booleans and ints. backup
 * copies a subset into the settings table through SettingsDbAdapter, and restore reads those rows
 * back through the same setters, so both must agree on keys and text formats. initialize must run
 * before any accessor is used.
 */
package com.drabevik.expensemanager.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.drabevik.expensemanager.app.data.Setting;
import com.drabevik.expensemanager.currency.data.CurrencyInfo;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.db.SettingsDbAdapter;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/************************************************************************
 *
 *    Currently used for
 *    1. To store the user preference for the current currency (ID/Name/Code/Symbol)
 *    2. To remember if the default database population has been done
 *    3. To remember if the default database (app defaults table) population has been done
 *    4. Monthly budget the user preference
 *    5. Distribution chart the user preference
 *
 *    Make sure to add the keys to the backup method if you store new stuff here
 *
 * 	This is a singleton class
 ************************************************************************/
public class AppPreferences {
    private final static String TAG = "AppPreferences";
    public static final String CURRENCY_ID = "currency_id";
    public static final String CURRENCY_NAME = "currency_name";
    public static final String CURRENCY_CODE = "currency_code";
    public static final String CURRENCY_SYMBOL = "currency_symbol";
    public final static String DEFAULT_CURRENCY = "default_currency";
    public final static String MONTHLY_BUDGET = "monthly_budget";
    public final static String MONTHLY_INCOME = "monthly_income";
    public final static String DISTRIBUTION_CHART_OPTION = "dist_chart_option";
    public final static String APP_DEFAULTS_SET = "app_defaults_set"; // whether default settings were stored in db or not
    public final static String DEFAULT_DATABASE_SETUP = "default_database_setup"; //code block has already been executed to add defaults
    public final static String SHOW_NOTIFICATIONS = "show_notifications";
    public final static String DISPLAY_NAME = "display_name";
    private static final String APP_VERSION_CODE = "app_version_code";
    private static final String PREV_APP_VERSION_CODE = "prev_app_version_code";
    private static final String DATABASE_VERSION = "database_version";

    private static final String PREF_NAME = "androidhive-welcome";
    private static final String FIRST_TIME_LAUNCH = "first_time_launch";
    private static final String PW_PREFS = "pw_preferences"; // preferences file
    private SharedPreferences sharedPrefs; // shared prefs object
    private Context context;
    private static AppPreferences _singleton = null;

    private AppPreferences() {}

    /**
     * Only the first call has any effect; later calls with another context are ignored. The lock
     * keeps two threads from each creating an instance.
     */
    public static synchronized void initialize( Context context ) {
        if ( _singleton == null ) {
            _singleton = new AppPreferences();
            _singleton.context = context;
            _singleton.sharedPrefs = _singleton.context.getSharedPreferences( PW_PREFS, Context.MODE_PRIVATE );
        }
    }

    /**
     * Precondition: initialize has already run; otherwise this creates an instance whose
     * sharedPrefs is null, and every accessor then throws NullPointerException.
     */
    public static AppPreferences instance() {
        if ( _singleton == null )
            _singleton = new AppPreferences();
        return _singleton;
    }


    /********************************************************************************
     * Sets the current currency data across the app for calculations and formatting
     * @param currencyInfo
     */
    public void setCurrencyInfo( CurrencyInfo currencyInfo ) {
        // A null argument clears the currency by writing id -1 and empty strings, which
        // getSavedCurrencyInfo then treats as no currency saved.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        long id = -1;
        String name= "";
        String code = "";
        String symbol = "";
        if( currencyInfo != null ) {
            id = currencyInfo.getId();
            name = currencyInfo.getName();
            code = currencyInfo.getCode();
            symbol = currencyInfo.getSymbol();
        }
        editor.putLong( CURRENCY_ID, id );
        editor.putString( CURRENCY_NAME, name );
        editor.putString( CURRENCY_CODE, code );
        editor.putString( CURRENCY_SYMBOL, symbol );
        editor.commit();
    }

    public CurrencyInfo getSavedCurrencyInfo() {
        CurrencyInfo currencyInfo = null;
        // An id of -1 means no currency is saved, either because none was ever stored or because
        // null was passed to setCurrencyInfo; in that case this returns null.
        if( sharedPrefs.getLong( CURRENCY_ID, -1 ) != -1) {
            currencyInfo = new CurrencyInfo(
                    sharedPrefs.getLong(CURRENCY_ID, -1),
                    sharedPrefs.getString(CURRENCY_NAME, ""),
                    sharedPrefs.getString(CURRENCY_CODE, ""),
                    sharedPrefs.getString(CURRENCY_SYMBOL, ""));
        }
        return currencyInfo;
    }

    public boolean isDefaultDatabaseSet(){
        return sharedPrefs.getBoolean(DEFAULT_DATABASE_SETUP, false);
    }

    public void setDefaultDatabaseSetup( boolean value ){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean( DEFAULT_DATABASE_SETUP, value );
        editor.commit();
    }

    public boolean isAppDefaultsSet(){
        return sharedPrefs.getBoolean( APP_DEFAULTS_SET, false);
    }

    public void setAppDefaultsSetup( boolean value ){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean( APP_DEFAULTS_SET, value );
        editor.commit();
    }

    /********************************************************************************
     * Returns the monthly budget
     */
    public double getMonthlyBudget() {
        //monthly budget is stored in the current default locale format (unlike other currency values)
        //because we're not storing the currency information for monthly budget
        String strBudget = sharedPrefs.getString(MONTHLY_BUDGET, "0");
        double current_budget = 0;
        // Parses with the same default locale that setMonthlyBudget used to format, e.g. under a
        // German locale 1234.5 is stored as "1234,50" and parsed back to 1234.5. A missing key
        // gives "0", and a ParseException (for example on empty text) leaves the result at 0.
        try {
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            current_budget = nf.parse(strBudget).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return current_budget;
    }

    public void setMonthlyBudget(double budget) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Rounds to two decimals half-up in the default locale, so 99.999 becomes "100.00".
        String strBudget = String.format(Locale.getDefault(), "%.2f", budget);
        editor.putString(MONTHLY_BUDGET, strBudget);
        editor.commit();
    }

    public double getMonthlyIncome() {
        String strIncome = sharedPrefs.getString(MONTHLY_INCOME, "0.0");
        // A missing key yields 0.0; Double.valueOf throws NumberFormatException on text that is
        // not in Java's number syntax.
        return Double.valueOf( strIncome );
    }

    public void setMonthlyIncome(double income) {
        // stored with a '.' decimal separator so that getMonthlyIncome can parse it
        SharedPreferences.Editor editor = sharedPrefs.edit();
        String strIncome = String.format(Locale.US, "%.2f", income );
        editor.putString( MONTHLY_INCOME, strIncome );
        editor.commit();
    }

    public void setDistributionChartOption( int type ){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt( DISTRIBUTION_CHART_OPTION, type );
        editor.commit();
    }

    public int getDistributionChartOption() {
        // Returns 0 when no option was ever stored.
        return sharedPrefs.getInt( DISTRIBUTION_CHART_OPTION, 0);
    }

    public boolean backup() {
        // Locks on this so two concurrent backups cannot interleave their deleteAll and add calls.
        synchronized ( this ) {
            boolean retVal = true;
            try {
                SettingsDbAdapter dbAdapter = DbManager.instance().getSettingsAdapter();
                // Clears the table first so it holds only this snapshot. If an exception occurs
                // afterwards, only the rows added so far remain and the method returns false.
                dbAdapter.deleteAll();

                CurrencyInfo currencyInfo = getSavedCurrencyInfo();
                // Currency rows are written only when a currency is saved, so a backup without
                // them makes restore keep the current currency.
                if( currencyInfo != null ) {
                    dbAdapter.add( new Setting(CURRENCY_ID, String.valueOf(currencyInfo.getId()) ) );
                    dbAdapter.add( new Setting(CURRENCY_NAME, currencyInfo.getName() ) );
                    dbAdapter.add( new Setting(CURRENCY_CODE, currencyInfo.getCode() ) );
                    dbAdapter.add( new Setting(CURRENCY_SYMBOL, currencyInfo.getSymbol() ) );
                }

                double budget = getMonthlyBudget();
                // stored with a '.' decimal separator so that restore can parse it
                dbAdapter.add( new Setting(MONTHLY_BUDGET, String.format( Locale.US, "%.2f", budget ) ) );

                dbAdapter.add( new Setting( DATABASE_VERSION, String.valueOf( 1 ) ) );

                boolean isDefaultSet = isDefaultDatabaseSet();
                dbAdapter.add( new Setting( DEFAULT_DATABASE_SETUP, String.valueOf(isDefaultSet ) ) );

                int disChartOption = getDistributionChartOption();
                dbAdapter.add(  new Setting( DISTRIBUTION_CHART_OPTION, String.valueOf( disChartOption) ) );

                // Stored as the text true/false, which restore turns back into a boolean with
                // Boolean.valueOf.
                boolean canShowNotifications = canShowNotifications();
                dbAdapter.add( new Setting( SHOW_NOTIFICATIONS, String.valueOf(canShowNotifications) ) );

                Log.i(TAG, "success - backed up data from shared preferences");
            } catch ( Exception ex ) {
                Log.e(TAG, "exception while backing up data from shared preferences" );
                Log.e(TAG, String.valueOf(ex.getMessage()) );
                retVal = false;
            }

            return retVal;
        }
    }

    /**
     * Reads each key separately and writes it straight back through its setter, so a missing row
     * leaves that preference unchanged. An exception such as a NumberFormatException keeps the
     * values already written, skips the remaining ones, and returns false.
     */
    public boolean restore() {
        boolean retVal = true;
        try {
            SettingsDbAdapter dbAdapter = DbManager.instance().getSettingsAdapter();

            Cursor cursor = dbAdapter.fetchAll();
            // Only logs every stored row at verbose level; the values are applied by key further
            // down.
            while (!cursor.isAfterLast()) {
                Setting setting = dbAdapter.getSetting(cursor);
                Log.v(TAG, "setting " + setting.getKey() + " " + setting.getValue());
                cursor.moveToNext();
            }
            cursor.close();

            // restore the selected currency
            Setting currencyId = dbAdapter.getSetting(CURRENCY_ID);
            Setting currencyName = dbAdapter.getSetting(CURRENCY_NAME);
            Setting currencyCode = dbAdapter.getSetting(CURRENCY_CODE);
            Setting currencySymbol = dbAdapter.getSetting(CURRENCY_SYMBOL);
            // All four currency rows are needed, so a partial set leaves the saved currency
            // untouched.
            if( currencyId != null && currencyName != null && currencyCode != null && currencySymbol != null ) {
                long id = Long.valueOf(currencyId.getValue());
                CurrencyInfo currencyInfo = new CurrencyInfo( id, currencyName.getValue(),
                        currencyCode.getValue(), currencySymbol.getValue() );
                setCurrencyInfo(currencyInfo); //save to shared prefs
            }

            Setting budgetSetting = dbAdapter.getSetting(MONTHLY_BUDGET);
            if ( budgetSetting != null ) {
                // The backup row uses a '.' separator, e.g. "1234.50" becomes 1234.5, which
                // setMonthlyBudget then reformats for the default locale, such as "1234,50".
                double budget = Double.valueOf(budgetSetting.getValue());
                setMonthlyBudget(budget); //save to shared prefs
            }

            dbAdapter.add( new Setting( DATABASE_VERSION, String.valueOf( 1 ) ) );
            Setting dbVersion = dbAdapter.getSetting( DATABASE_VERSION );
            if ( dbVersion != null ) {
                int dbVer = Integer.valueOf(dbVersion.getValue());
            }

            Setting defaultDbSetting = dbAdapter.getSetting(DEFAULT_DATABASE_SETUP);
            if ( defaultDbSetting != null ) {
                // Boolean.valueOf gives true only for "true", ignoring case; any other text
                // restores false.
                boolean value = Boolean.valueOf(defaultDbSetting.getValue());
                setDefaultDatabaseSetup(value);
            }

            Setting defaultChartOption = dbAdapter.getSetting(DISTRIBUTION_CHART_OPTION);
            if(defaultChartOption != null) {
                int options = Integer.valueOf(defaultChartOption.getValue());
                setDistributionChartOption(options);
            }

            Setting showNotificationsOption = dbAdapter.getSetting(SHOW_NOTIFICATIONS);
            if( showNotificationsOption != null ){
                boolean showNotifications = Boolean.valueOf(showNotificationsOption.getValue());
                setShowNotifications(showNotifications);
            }

            Log.i(TAG, "success - restored data to shared preferences");
        } catch ( Exception ex ) {
            Log.e(TAG, "exception while restoring data to shared preferences" );
            Log.e(TAG, String.valueOf(ex.getMessage()) );
            retVal = false;
        }

        return retVal;
    }

    /**
     * Generic accessor for keys not covered above. Such keys share the same file but are not part
     * of backup or restore.
     */
    public String getString( String KEY, String defValue ) {
        return sharedPrefs.getString(KEY, defValue );
    }

    public void putString( String KEY, String value ) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString( KEY, value);
        editor.commit();
    }

    public boolean getBoolean( String KEY, boolean defValue ) {
        return sharedPrefs.getBoolean( KEY, defValue );
    }

    public void putBoolean( String KEY, boolean value ) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(KEY, value);
        editor.commit();
    }


    /********************************************************************************
     * Returns whether notifications may be displayed
     */
    public boolean canShowNotifications() {
        // Stored as text, and a missing key reads as "true", so notifications are enabled until
        // someone disables them. The comparison ignores case.
        String shouldShow = sharedPrefs.getString( SHOW_NOTIFICATIONS, "true");
        return shouldShow.equalsIgnoreCase("true");
    }

    /********************************************************************************
     * Enables or disables the notification display
     * @param showNotifications
     */
    public void setShowNotifications( boolean showNotifications ) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(SHOW_NOTIFICATIONS, String.valueOf( showNotifications ) ); // Storing boolean - true/false
        editor.commit(); // commit changes
    }

    public int getAppVersionCode(){
        // Returns 0 when no version code was ever stored; the same holds for the previous version
        // code below.
        return sharedPrefs.getInt(APP_VERSION_CODE, 0);
    }

    public void setAppVersionCode( int versionCode ){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt( APP_VERSION_CODE, versionCode );
        editor.commit(); // commit changes
    }

    public int getPreviousAppVersionCode(){
        return sharedPrefs.getInt(PREV_APP_VERSION_CODE, 0);
    }

    public void setPreviousAppVersionCode( int versionCode ){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt( PREV_APP_VERSION_CODE, versionCode );
        editor.commit(); // commit changes
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is committed.
        return sharedPrefs.getBoolean(FIRST_TIME_LAUNCH, true);
    }

    /********************************************************************************
     * Stores a flag whether the application is launched for the first time after install
     * @param isFirstTime
     */
    public void setFirstTimeLaunch( boolean isFirstTime ) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
}
