/*
 * Hosts the app's main screen: a three-page tabbed pager (dashboard, current month, history), a
 * navigation drawer that opens the other screens, and an interstitial ad that is prepared a few
 * seconds after each resume. On create, the pager and drawer are built, crash reporting is wrapped
 * around the default uncaught-exception handler, and InitTask shows a blocking progress dialog
 * while the app bootstraps in the background. On first run it then shows a dialog about the
 * default currency and budget, or about their failure. MainHandler carries the delayed ad setup
 * message, which onResume queues and onPause removes. The ad's load state is mirrored into an
 * options-menu item whenever both the menu and the ad exist, and back presses return to the
 * dashboard tab before the activity can be left.
 */
package com.drabevik.expensemanager.home.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.Tracker;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.admob.AdMobProxy;
import com.drabevik.expensemanager.admob.OneAppAdMob;
import com.drabevik.expensemanager.analytics.Const;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.view.AboutAppActivity;
import com.drabevik.expensemanager.app.view.ActivityFactory;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.app.view.OneAppFragment;
import com.drabevik.expensemanager.app.view.WelcomeActivity;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.backup.view.BackupRestoreActivity;
import com.drabevik.expensemanager.currency.data.CurrencyInfo;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.definitions.TrackerName;
import com.drabevik.expensemanager.pushnotifications.PushMessage;
import com.drabevik.expensemanager.recurring.view.RecurringExpensesActivity;
import com.drabevik.expensemanager.reports.view.ExportDataActivity;
import com.drabevik.expensemanager.search.view.SearchActivity;
import com.drabevik.expensemanager.settings.view.SettingsActivity;
import com.drabevik.expensemanager.statistics.view.StatisticsActivity;
import com.drabevik.expensemanager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the view click listener, reacting only to the add-expense button, and as the ad
 * callback, so ad load results reach the menu and analytics.
 */
public class MainActivity extends OneAppBaseActionBarActivity implements View.OnClickListener, OneAppAdMob.IAdMobCallback {
    private static final String TAG = "MainActivity";

    /**
     * These positions must match the order setupViewPager adds pages (dashboard 0, current month
     * 1, history 2); the tab listener and back handling compare against them.
     */
    private static final int CURRENT_MONTH_FRAGMENT_INDEX = 1;
    private static final int HISTORY_FRAGMENT_INDEX = 2;
    private static final int MAIN_DASHBOARD_FRAGMENT_INDEX = 0;

    /**
     * The only message MainHandler acts on; any other what value falls through to the base
     * Handler.
     */
    private final static int INIT_ADMOB_DELAYED = 1;
    /**
     * sendEmptyMessageDelayed takes milliseconds, so 5000 means five seconds.
     */
    private final static int ADMOB_DELAY_MILLIS = 5000;

    private ViewPager mViewPager;
    private FloatingActionButton mFabAddExpense;
    private TabLayout mTabLayout;

    /**
     * Null until the first delayed setup runs; after an ad has been shown it is cleared and
     * replaced so a new one can load.
     */
    private OneAppAdMob oneAppAdMob;
    private DrawerLayout drawerLayout;
    /**
     * Null until onCreateOptionsMenu runs, so showAdMobMenu checks it before touching the ad item.
     */
    private Menu actionMenu;
    /**
     * Kept as a field so onDestroy can reach the task's progress dialog.
     */
    private InitTask initializer;

    /**
     * Built with no looper argument while the activity is constructed, so it binds to the main
     * thread and setupAdMob runs on the UI thread.
     */
    final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_ADMOB_DELAYED:
                    setupAdMob();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mFabAddExpense = (FloatingActionButton) findViewById(R.id.fabAddExpense);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        // Done before the tab listener below is set and before anything reads mTabLayout, such as
        // onBackPressed.
        setupViewPager(mViewPager, mTabLayout);

        setupNavigationView();
        setupGATracker(true);

        // Started on every creation, including recreations; execute runs onPreExecute right here,
        // so the progress dialog exists before onCreate returns.
        initializer = new InitTask();
        initializer.execute(new String[]{"app_initializer"});

        // Handles the extras of the launching intent; intents delivered to a running instance come
        // through onNewIntent instead.
        tryShowPushMessage(getIntent());
        tryShowLoggedInUser();

        // This listener replaces the one setupWithViewPager installed; calling super keeps tab
        // taps switching the pager page before the button is adjusted.
        mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                // Example: selecting tab 2 with the button visible hides it; selecting tab 0 or 1
                // shows it again. Checking visibility first avoids replaying the show or hide
                // animation when the state already matches.
                if (tab.getPosition() == MainActivity.HISTORY_FRAGMENT_INDEX)
                    if (mFabAddExpense.getVisibility() == View.VISIBLE)
                        mFabAddExpense.hide();
                    else
                        ;
                else if (mFabAddExpense.getVisibility() != View.VISIBLE)
                    mFabAddExpense.show();
            }
        });
    }

    private void setupNavigationView() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        boolean itemSelected = true;
                        // The drawer is closed for every choice before the choice is acted on.
                        drawerLayout.closeDrawers();

                        // Only the home item is checked and returns true, so the drawer keeps
                        // highlighting it; the other entries open a separate screen and return
                        // false, leaving the highlight on home.
                        switch (menuItem.getItemId()) {
                            case R.id.action_home:
                                itemSelected = true;
                                menuItem.setChecked(true);
                                break;

                            case R.id.action_recurring: {
                                itemSelected = false;
                                invokeActivity(RecurringExpensesActivity.class);
                            }
                            break;

                            case R.id.action_search: {
                                itemSelected = false;
                                invokeActivity(SearchActivity.class);
                            }
                            break;

                            case R.id.action_statistics:
                                itemSelected = false;
                                invokeActivity(StatisticsActivity.class);
                                break;

                            case R.id.action_reports:
                                itemSelected = false;
                                invokeActivity(ExportDataActivity.class);
                                break;

                            case R.id.action_backup_restore:
                                itemSelected = false;
                                invokeActivity(BackupRestoreActivity.class);
                                break;

                            case R.id.action_about_app:
                                itemSelected = false;
                                invokeActivity(AboutAppActivity.class);
                                break;

                            default:
                                itemSelected = false;
                                break;
                        }

                        return itemSelected;

                    }
                }
        );

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Links the drawer to the navigation icon of the inherited toolbar, so tapping the icon
        // opens it.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        // Makes the indicator icon match the drawer's current open or closed state right after
        // setup.
        actionBarDrawerToggle.syncState();

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent would still return the original launch intent here, so the new intent's extras
        // are read directly.
        tryShowPushMessage(intent);
    }

    @Override
    public void onBackPressed() {
        // From tabs 1 or 2 a back press only switches to the dashboard; only on the dashboard does
        // it show any loaded ad and let the base class finish the activity.
        if (mTabLayout.getSelectedTabPosition() != MAIN_DASHBOARD_FRAGMENT_INDEX)
            getBackHome();
        else {

            showLatestAd();

            // Also asks the ad object to show whenever it reports not shown yet, whether or not it
            // has loaded; the outcome is left to showAd.
            if (oneAppAdMob != null && !oneAppAdMob.isAdShown())
                oneAppAdMob.showAd();

            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume queues it again.
        MainHandler.removeMessages(INIT_ADMOB_DELAYED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();


    }

    @Override
    protected void onDestroy() {
        // initializer is assigned in onCreate, and its progress was created during execute, so
        // both are normally present here.
        super.onDestroy();
        // The progress dialog goes with its window, so InitTask does not dismiss it after the
        // window has been removed.
        if (initializer.progress != null && initializer.progress.isShowing())
            initializer.progress.dismiss();
    }

    /**
     * Each page comes from restoredOr so the adapter's list holds the same instances the pager
     * displays; the casts require restored fragments to be of the expected page types.
     */
    private void setupViewPager(ViewPager viewPager, TabLayout tabLayout) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        MainDashboardFragment mainDashboardFragment = (MainDashboardFragment) restoredOr(viewPager, MAIN_DASHBOARD_FRAGMENT_INDEX, new MainDashboardFragment());
        CurrentMonthFragment currentMonthFragment = (CurrentMonthFragment) restoredOr(viewPager, CURRENT_MONTH_FRAGMENT_INDEX, new CurrentMonthFragment());
        HistoryFragment historyFragment = (HistoryFragment) restoredOr(viewPager, HISTORY_FRAGMENT_INDEX, new HistoryFragment());

        adapter.addFragment(mainDashboardFragment, getString(R.string.title_dashboard));

        adapter.addFragment(currentMonthFragment, getString(R.string.title_activity_current_month));
        adapter.addFragment(historyFragment, getString(R.string.title_history));

        viewPager.setAdapter(adapter);

        // Done after restoredOr has settled both instances, so the link connects the fragments
        // actually on screen rather than discarded new ones.
        mainDashboardFragment.register(currentMonthFragment);

        // Creates one tab per adapter page, titled through getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * After a recreation the fragment manager has restored the page under the tag FragmentPagerAdapter
     * gave it, and the pager shows that one instead of asking getItem; else the created one is used.
     */
    private Fragment restoredOr(ViewPager viewPager, int position, Fragment created) {
        // Example: with a pager id of 42 and position 1 the looked-up tag is
        // android:switcher:42:1.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        return restored != null ? restored : created;
    }

    /**
     * Asks every page to refresh. getItem here returns the stored instance rather than creating
     * one, so each call reaches the fragment the pager holds; any exception stops the remaining
     * pages and is only logged.
     */
    private void refreshViews() {
        try {
            ViewPagerAdapter pagerAdapter = (ViewPagerAdapter) mViewPager.getAdapter();
            if (pagerAdapter != null) {
                int totalFragments = pagerAdapter.getCount();
                for (int index = 0; index < totalFragments; index++) {
                    OneAppFragment fragment = (OneAppFragment) pagerAdapter.getItem(index);
                    fragment.refreshView();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "error refreshing mainactivity fragments");
            ex.printStackTrace();
        }
    }

    /**
     * Runs from the delayed message after each resume and handles three states: no ad object yet,
     * so one is created; an ad already shown, so the menu item is hidden, the old ad cleared and a
     * fresh one created; an ad loaded but unseen, so the item is made visible. An ad still loading
     * is left alone, and onAdLoaded reveals the item later.
     */
    private void setupAdMob() {

        if (oneAppAdMob == null)
            oneAppAdMob = AdMobProxy.createInterstitialAd(this, false, this);
        else if (oneAppAdMob.isAdShown()) {
            showAdMobMenu(false);
            oneAppAdMob.clear();

            oneAppAdMob = null;
            oneAppAdMob = AdMobProxy.createInterstitialAd(this, false, this);
        } else if (oneAppAdMob.isLoaded())
            showAdMobMenu(true);

    }

    private void setupGATracker(boolean enableTracker) {
        // A recreated activity finds the reporter already installed and wraps no second one.
        if (enableTracker && !(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter)) {
            Tracker tracker = MainApp.instance().getTracker(TrackerName.GLOBAL_TRACKER);
            tracker.enableExceptionReporting(true);

            // The reporter keeps the previous default handler as its delegate, so crashes still
            // reach it after being reported.
            ExceptionReporter exceptionReporter = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), MainApp.instance().getApplicationContext());

            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        }
    }

    private void tryShowPushMessage(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "intent is null while attempting to show push notifications");
            return;
        }

        // Either extra is null when absent, and the values are passed on as they are.
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("message");

        showPushMessage(new PushMessage(title, body));
    }

    private void tryShowLoggedInUser() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so later ad callbacks can toggle the ad item.
        actionMenu = menu;

        // The ad may have finished loading before the menu existed; this brings the item in line
        // at creation.
        showAdMobMenu(oneAppAdMob != null ? oneAppAdMob.isLoaded() : false);

        return true;
    }

    /**
     * Forces hidden when there is no ad object and changes the item only when the wanted
     * visibility differs. Calls made before the menu exists do nothing, and onCreateOptionsMenu
     * catches up later.
     */
    private void showAdMobMenu(boolean isAdLoaded) {
        if (oneAppAdMob == null)
            isAdLoaded = false;

        if (actionMenu != null) {
            MenuItem actionAdMob = actionMenu.findItem(R.id.action_ad_mob);
            if (actionAdMob != null) {
                boolean currentVisibility = actionAdMob.isVisible();

                if (isAdLoaded != currentVisibility)
                    actionAdMob.setVisible(isAdLoaded);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Removing first keeps a single queued setup, so repeated resumes run setupAdMob only
        // once, ADMOB_DELAY_MILLIS after the latest resume.
        MainHandler.removeMessages(INIT_ADMOB_DELAYED);
        MainHandler.sendEmptyMessageDelayed(INIT_ADMOB_DELAYED, ADMOB_DELAY_MILLIS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean processed = true;
        // Settings, demo and home are consumed here; every other id, including the ad item after
        // it shows the ad, goes to the base class, whose result is returned.
        int id = item.getItemId();

        if (id == R.id.action_settings)
            invokeActivity(SettingsActivity.class);
        else if (id == R.id.action_demo) {
            Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            welcomeIntent.putExtra("operation_type", "operation_view");
            startActivity(welcomeIntent);
        } else if (id == R.id.action_home) {
            // Home opens the drawer and also switches to the dashboard tab; the result of
            // getBackHome is not used.
            if (drawerLayout != null)
                drawerLayout.openDrawer(GravityCompat.START);

            if (getBackHome())
                ;
        } else {
            if (id == R.id.action_ad_mob)
                showLatestAd();

            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    /**
     * Selecting the dashboard tab goes through the tab listener, which moves the pager and shows
     * the add button. Returns false only when a step throws, after logging the message.
     */
    private boolean getBackHome() {
        boolean success = false;

        try {
            TabLayout.Tab selectedTab = mTabLayout.getTabAt(MAIN_DASHBOARD_FRAGMENT_INDEX);
            if (selectedTab != null)
                selectedTab.select();

            hideSoftKeyboard();

            success = true;
        } catch (Exception ex) {
            Log.e(TAG, "exception while showing home screen");
            Log.e(TAG, ex.getMessage());
        }

        return success;
    }

    private void showDefaultsSetMessage() {
        // Called from InitTask's background thread, so the dialog is built inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener dialogLister = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens Settings; any other button refreshes the pages
                        // so they redraw after bootstrap.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityFactory.SettingsActivity(MainActivity.this);
                                break;

                            default:
                                refreshViews();
                                break;

                        }
                    }
                };

                CurrencyInfo currencyInfo = AppPreferences.instance().getSavedCurrencyInfo();

                StringBuilder sb = new StringBuilder();

                sb.append(getString(R.string.str_defaults_info));
                // Missing currency info prints an empty name instead of failing. The text reads:
                // the info string, a blank line, the currency label and name, then the budget
                // label and its locale-formatted amount, a blank line and the change-later hint.
                sb.append("\r\n\r\n").append(getString(R.string.str_currency)).append(" - ").append((currencyInfo != null ? currencyInfo.getName() : "")).append("\r\n");
                sb.append(getString(R.string.str_monthly_budget)).append(" - ").append(VMHelper.getLocaleFormattedAmount(AppPreferences.instance().getMonthlyBudget()));
                sb.append("\r\n\r\n").append(getString(R.string.str_change_defaults_later));

                showAlertDialog(sb.toString(), getString(R.string.str_change), getString(R.string.str_ok_got_it), dialogLister);
            }
        });
    }

    /**
     * Looks for the file named after the database with a .backup suffix inside the app folder on
     * external storage; for folder X and database Y the path is X//Y.backup under that root. Any
     * exception is logged and counts as no backup.
     */
    private boolean isBackupFileDetected() {
        boolean found = false;

        try {
            String dbName = DbManager.getDatabaseName();
            String backupFolder = FileUtils.getAppFolderName();
            String backupFilePath = backupFolder + "//" + dbName + ".backup";

            File sdCard = Environment.getExternalStorageDirectory();
            File backupFile = new File(sdCard, backupFilePath);

            found = backupFile.exists();
        } catch (Exception ex) {
            Log.e(TAG, "following dafe path to start app data fresh");
            found = false;
        }

        return found;
    }

    private void showDefaultsFailureMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener dialogLister = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; dismissing leaves the pages as they are,
                        // unlike the defaults-set dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityFactory.SettingsActivity(MainActivity.this);
                                break;
                        }
                    }
                };

                StringBuilder sb = new StringBuilder();

                sb.append(getString(R.string.str_defaults_setting_failed));
                sb.append("\r\n").append(getString(R.string.str_change_defaults_later_2));

                showAlertDialog(sb.toString(), getString(R.string.str_change), getString(R.string.str_ok_got_it), dialogLister);
            }
        });
    }

    @Override
    public void onAdLoaded() {
        // Shows the ad item as soon as loading finishes, if the menu already exists.
        showAdMobMenu(true);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The error code goes to analytics as the event value; the menu item is left unchanged.
        sendTrackerEvent(Const.AnalyticsCategory.ADMOB, Const.AnalyticsAction.ERROR, "FailedToLoad", errorCode);
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLeftApplication() {
        // Recorded in analytics as an ad click with an empty label and zero value.
        sendTrackerEvent(Const.AnalyticsCategory.ADMOB, Const.AnalyticsAction.CLICKED, "", 0);
    }

    @Override
    public void onClick(View v) {
        // Views with any other id are ignored.
        if (v.getId() == R.id.fabAddExpense)
            ActivityFactory.ExpenseEditorActivity(this, null);
    }

    private void showLatestAd() {
        // Does nothing unless an ad has finished loading; the SHOWN event is logged before showAd
        // is called.
        if (oneAppAdMob != null && oneAppAdMob.isLoaded()) {
            sendTrackerEvent(Const.AnalyticsCategory.ADMOB, Const.AnalyticsAction.SHOWN, "", 0);
            oneAppAdMob.showAd();
        }
    }

    /**
     * Holds parallel lists of pages and titles, filled through addFragment before the adapter is
     * set on the pager, since getCount, getItem and getPageTitle all read them by position.
     * getItem returns stored instances, never new ones.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<OneAppFragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void addFragment(OneAppFragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }

    /**
     * Runs the app bootstrap off the UI thread while a non-cancelable progress dialog blocks the
     * screen; onPreExecute and onPostExecute run on the UI thread around it.
     */
    class InitTask extends AsyncTask<String, Void, Void> {

        /**
         * Created in onPreExecute and read both by onPostExecute and by the activity's onDestroy.
         */
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(MainActivity.this);
            progress.setMessage(getString(R.string.app_initializing));
            progress.setIcon(R.drawable.ic_launcher);
            progress.setTitle(getString(R.string.app_name));
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                MainApp.instance().bootstrap();

                // The defaults flag is set before the dialog is requested, so the first-run
                // message appears once. If bootstrap throws before this point the flag is still
                // unset and the catch shows the failure dialog instead.
                if (!AppPreferences.instance().isAppDefaultsSet()) {
                    AppPreferences.instance().setAppDefaultsSetup(true);
                    showDefaultsSetMessage();
                }

                // Runs after the first-run check, so a failure here on first run, once the flag is
                // already set, brings up no failure dialog.
                MainApp.instance().bootstrapEx();
            } catch (Exception ex) {
                if (!AppPreferences.instance().isAppDefaultsSet()) {
                    AppPreferences.instance().setAppDefaultsSetup(true);
                    showDefaultsFailureMessage();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Dismisses only if still showing; after onDestroy has closed the dialog this does
            // nothing.
            if (progress != null && progress.isShowing())
                progress.dismiss();
        }
    }
}
