/*
 * Runs startup setup in a fixed order: app folders, database initialization and seeding, default
 * currency and budget, and then the migration check. Each later step depends on earlier ones; for
 * example, setupDefaults looks up a currency in the table that setupDatabase filled.
 * postStartupTasks then schedules the daily alarm, and any failure there is logged rather than
 * thrown.
 */
package com.drabevik.expensemanager.app;

import android.content.Context;
import android.util.Log;

import com.drabevik.expensemanager.currency.data.CurrencyInfo;
import com.drabevik.expensemanager.db.CurrencyDbAdapter;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.db.DbUtilities;
import com.drabevik.expensemanager.util.FileUtils;

import java.util.Currency;
import java.util.Locale;

/************************************************************************
 * 	This class is the initial setup tasks and startup configuration of components
 ************************************************************************/
class Bootstrap {
    private static final String TAG = "Bootstrap";
    /**
     * Budget written by setupDefaults, formatted by AppPreferences as 1000.00 in the default
     * locale.
     */
    private static final double DEFAULT_MONTHLY_BUDGET = 1000;

    public static void startupTasks( Context appContext ) {
        // A failure to create folders is logged and startup continues, so later steps must cope
        // with missing folders.
        try {
            FileUtils.createAppFolders();
        } catch ( Exception ex ) {
            Log.e( TAG, "failed to create app folders, check trace below" );
            ex.printStackTrace();
        }

        setupDatabase( appContext );

        // populated default values for settings, currencies and other stuff
        setupDefaults();

        MigrationManager.checkMigration();

        Log.i( TAG, "startupTasks - completed" );
    }

    public static void postStartupTasks( Context appContext ) {
        try {
            startAlarmReceiver( appContext );
        } catch ( Exception ex ) {
            Log.e( TAG, "failed to create alarmtasks" );
            ex.printStackTrace();
        }

        Log.i( TAG, "postStartupTasks - completed" );
    }

    private static void setupDatabase( Context context ) {
        // Must come before any DbManager adapter is used here or in setupDefaults.
        DbManager.initialize( context ); // Database initialization

        // Seeding happens only while this flag is false. The flag is then set whatever the two
        // populate calls return, so later starts do not repeat it.
        if( !AppPreferences.instance().isDefaultDatabaseSet() ) {
            // Populate the default categories, subcategories and other stuff
            boolean retVal = DbUtilities.populateDefaultCategories( context );
            Log.i( TAG, String.format("%s", (retVal ? "created default categories" : "failed to create default categories" ) ) );

            retVal = DbUtilities.populateCurrencies( context );
            Log.i( TAG, String.format("%s", (retVal ? "created currency table" : "failed to create currency table" ) ) );

            AppPreferences.instance().setDefaultDatabaseSetup(true);

            Log.i( TAG, "setupDatabase - success" );
        }
    }

    private static void startAlarmReceiver( Context context ) {
        // Start the scheduling service for scheduled tasks
        AppAlarmReceiver appAlarmReceiver = new AppAlarmReceiver();
        appAlarmReceiver.setAlarm( context );
        Log.i( TAG, "startAlarmReceiver - success" );

    }

    private static void setupDefaults() {
        if( !AppPreferences.instance().isAppDefaultsSet() ) {
            // Currency.getInstance throws IllegalArgumentException when the default locale has no
            // supported country.
            Currency currency = Currency.getInstance( Locale.getDefault() );

            CurrencyDbAdapter currencyDb = DbManager.instance().getCurrencyAdapter();
            CurrencyInfo currencyInfo = currencyDb.getByCode( currency.getCurrencyCode() );
            // If the locale's currency code is not in the table, no currency is saved and
            // getSavedCurrencyInfo keeps returning null.
            if( currencyInfo != null ) {
                AppPreferences.instance().setCurrencyInfo( currencyInfo );
                Log.i( TAG, String.format( "setting default currency to %s", currencyInfo.toString() ) );
            }

            AppPreferences.instance().setMonthlyBudget( DEFAULT_MONTHLY_BUDGET );

            Log.i( TAG, "setupDefaults - success" );
        }
    }
}
