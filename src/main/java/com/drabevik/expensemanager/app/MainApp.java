/*
 * Application subclass that sets up shared app services and state. onCreate stores the instance in
 * a static field, then initializes preferences, the database manager and push registration, in
 * that order. bootstrap and bootstrapEx hand the application context to the two Bootstrap phases;
 * each logs any exception instead of letting it escape. A single analytics tracker is built lazily
 * and reused, and a static foreground flag is kept for other code to set and query.
 */
package com.drabevik.expensemanager.app;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.definitions.TrackerName;
import com.drabevik.expensemanager.pushnotifications.PushNotifications;

/*
 * Application entry point, MainApp.
*/
public class MainApp extends MultiDexApplication {

    private static String TAG = "MainApp";
    private static MainApp _instance;
    /**
     * Static and false by default, so isAppInBackground reports true until
     * setAppInForeground(true) is called.
     */
    private static boolean mAppInForeground;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before initializeApp runs, so anything reached during
        // initialization can already call instance().
        _instance = this;
        initializeApp();
    }

    /**
     * This only returns what onCreate stored, so it gives null before the application has been
     * created.
     */
    public static synchronized MainApp instance() {
        return _instance;
    }

    /**
     * Runs the first Bootstrap phase. An exception is logged and dropped, so the caller always
     * continues.
     */
    public void bootstrap() {
        try {
            Bootstrap.startupTasks(getApplicationContext());
        } catch (Exception ex) {
            Log.e(TAG, "exception while bootstrapping application");
            Log.e(TAG, String.format("%s", ex != null ? ex.getMessage() : "null exception instance"));
        }
    }

    /**
     * Runs the second Bootstrap phase with the same log-and-continue handling. Nothing here checks
     * that bootstrap ran first.
     */
    public void bootstrapEx() {
        try {
            Bootstrap.postStartupTasks(getApplicationContext());
        } catch (Exception ex) {
            Log.e(TAG, "exception while bootstrapping application");
            Log.e(TAG, String.format("%s", ex != null ? ex.getMessage() : "null exception instance"));
        }
    }

    /**
     * The first call sets the analytics logger to WARNING and builds a tracker from the
     * global_tracker XML. Later calls return that same tracker. The method is synchronized, so two
     * threads cannot both create one.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(Logger.LogLevel.WARNING);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    public static boolean isAppInForeground() {
        return mAppInForeground;
    }

    public static boolean isAppInBackground() {
        return !mAppInForeground;
    }

    public static void setAppInForeground(boolean appInForeground) {
        mAppInForeground = appInForeground;
        // Logs every change at verbose level, which helps trace lifecycle switches.
        Log.v(TAG, String.format("AppInForeGround %s", appInForeground));
    }

    private void initializeApp() {
        AppPreferences.initialize(getApplicationContext());
        // Opened here, before any screen or the alarm's service asks DbManager.instance(), which
        // would otherwise create a manager without a context that initialize can no longer fix.
        DbManager.initialize(getApplicationContext());
        PushNotifications.register(this);
    }
}
