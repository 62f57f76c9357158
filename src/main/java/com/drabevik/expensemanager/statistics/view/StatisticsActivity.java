/*
 * Shows a two-page swipe screen of expense statistics. The first page lists each month's total,
 * and tapping a row opens that month's distribution screen. The second page has "from" and "to"
 * month spinners and a button that checks the range before opening a range view. onCreate wires
 * the views, the pager and its dot indicators, while onResume reloads the list and both spinners.
 * Chosen months are kept in int fields, with -1 meaning not chosen yet, and the navigation and
 * DataExporter calls read them later.
 */
package com.drabevik.expensemanager.statistics.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.ActivityFactory;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.expense.model.ExpensesByMonthModel;
import com.drabevik.expensemanager.reports.api.DataExporter;
import com.drabevik.expensemanager.statistics.viewmodel.DistributionListViewVM;
import com.drabevik.expensemanager.statistics.viewmodel.DistributionVM;

import java.util.Calendar;
import java.util.Locale;

/**
 * {@link Activity} to show the statistics details to the user. Currently shows two major statistics
 * 1. Monthly Expense view across all defined categories.
 * 2. Selection Report view period of the user. Includes export and view details
 */
public class StatisticsActivity extends OneAppBaseActionBarActivity {

    private static final String TAG = "StatisticsActivity";

    private Spinner spFromDistribution, spToDistribution;

    private Button btnViewDetails;

    /**
     * Created lazily on the first refresh and then reused, so later resumes only reload its data.
     */
    private DistributionListViewVM distributionAdapter;
    private DistributionVM fromDistributionAdapter, toDistributionAdapter;

    private ListView lvDistribution;

    private BRPageAdapter brPageAdapter;

    /**
     * Set as the list's empty view, so it shows instead of the list while the adapter reports zero
     * rows.
     */
    private View emptyView;

    /**
     * store the month and year distribution user last selected.
     */
    private int currMonth = -1, currYear = -1;
    /**
     * store the from month and year the user selected
     */
    private int fromMonth = -1, fromYear = -1;
    /**
     * store the to month and year the user selected
     */
    private int toMonth = -1, toYear = -1;

    /**
     * One bullet TextView per pager page, indexed by page position and built in
     * setUiPageViewController.
     */
    private TextView[] dots;
    private LinearLayout dotsLayout;


    /**
     * Reassigned from the adapter's count when the dots are built, so the recolor loop and the
     * array length stay equal.
     */
    private int dotsCount = BRPageAdapter.MAX_PAGE_COUNT;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those calls find
        // nothing.
        setContentView(R.layout.activity_statistics);

        emptyView = findViewById(R.id.empty);
        lvDistribution =  (ListView)findViewById(R.id.lvDistribution);
        spFromDistribution = (Spinner)findViewById(R.id.spFromDate);
        spToDistribution = (Spinner)findViewById(R.id.spToDate);
        btnViewDetails = (Button)findViewById(R.id.btViewDetails);

        btnViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDetails();
            }
        });

        // The adapter must exist before setUiPageViewController reads its count.
        brPageAdapter = new BRPageAdapter();

        ViewPager viewPager = (ViewPager)findViewById(R.id.pagerBackup);
        viewPager.setAdapter(brPageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int potision, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Turns every dot light blue, then highlights the selected one; for position 1,
                // dot 0 ends light blue and dot 1 accent.
                brPageAdapter.setCurrentPosition(position);

                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setTextColor(getResources().getColor(R.color.light_blue_100));
                }

                // Indexing is in range because the pager's page count equals dotsCount.
                dots[position].setTextColor(getResources().getColor(R.color.colorAccent));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // Runs after the adapter is attached so the dot count matches the pages.
        setUiPageViewController();
    }

    private void setUiPageViewController() {

        // Any exception is printed and swallowed, so onCreate carries on with whatever dots were
        // added before it.
        try {
            dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
            dotsCount = brPageAdapter.getCount();
            dots = new TextView[dotsCount];

            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new TextView(this);
                // The HTML entity renders as a single bullet glyph used as the page dot.
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(48f);
                dots[i].setTextColor(getResources().getColor(R.color.light_blue_100));
                dots[i].setGravity(Gravity.TOP);
                dotsLayout.addView(dots[i]);
            }

            //activate first dot by default
            dots[0].setTextColor(getResources().getColor(R.color.colorAccent));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_statistics, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list and spinners each time the screen returns, so totals reflect changes
        // made elsewhere.
        refreshView();
    }

    public void refreshView() {
        refreshUI();
    }


    private void refreshUI() {

        // Called from onResume on the UI thread, this runs at once; the list is set up first, then
        // the from spinner, then the to spinner.
        runOnUiThread(new Runnable() {
            @Override

            public void run() {
                initDistributionListView();
                initFromDistributionSpinner();
                initToDistributionSpinner();
            }
        });
    }

    private void initDistributionListView() {

        if (distributionAdapter == null) {
            distributionAdapter = new DistributionListViewVM(this);
        }

        distributionAdapter.updateModel();

        // The adapter and click listener are reattached on every refresh.
        lvDistribution.setAdapter(distributionAdapter);
        lvDistribution.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's month and year go into currMonth/currYear, which
                // viewDistribution then reads.
                DistributionListViewVM adapter = (DistributionListViewVM) parent.getAdapter();
                ExpensesByMonthModel model = adapter.getItem(position);
                currMonth = model.getMonth();
                currYear = model.getYear();

                viewDistribution();
            }
        });

        lvDistribution.setEmptyView(emptyView);
    }

    private void initFromDistributionSpinner() {

        if (fromDistributionAdapter == null) fromDistributionAdapter = new DistributionVM(this);

        // The from spinner passes true to updateData and the to spinner passes false; the adapter
        // decides what that flag changes.
        fromDistributionAdapter.showAmountInView(false);
        fromDistributionAdapter.updateData(true);
        spFromDistribution.setAdapter(fromDistributionAdapter);

        // Restores the index stored by the listener below after the adapter is reset; -1 means
        // none was stored, leaving the spinner's default.
        if (fromDistributionAdapter.getCurrentSelection() != -1) {
            spFromDistribution.setSelection(fromDistributionAdapter.getCurrentSelection());
        }

        // Spinners also report their initial selection through this listener, which fills
        // fromYear/fromMonth without a user touch.
        spFromDistribution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ExpensesByMonthModel monthModel = fromDistributionAdapter.getItem(position);
                if (monthModel != null) {
                    // Saving the position in the adapter lets the next refresh restore it.
                    fromDistributionAdapter.setCurrentSelection(position);

                    fromYear = monthModel.getYear();
                    fromMonth = monthModel.getMonth();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initToDistributionSpinner() {

        if (toDistributionAdapter == null) toDistributionAdapter = new DistributionVM(this);

        toDistributionAdapter.showAmountInView(false);
        toDistributionAdapter.updateData(false);
        spToDistribution.setAdapter(toDistributionAdapter);

        // Same restore step as the from spinner, using this adapter's own stored index.
        if (toDistributionAdapter.getCurrentSelection() != -1) {
            spToDistribution.setSelection(toDistributionAdapter.getCurrentSelection());
        }

        spToDistribution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ExpensesByMonthModel monthModel = toDistributionAdapter.getItem(position);
                if (monthModel != null) {
                    // Kept in the adapter so the next refresh can reselect it.
                    toDistributionAdapter.setCurrentSelection(position);

                    toYear = monthModel.getYear();
                    toMonth = monthModel.getMonth();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * starts the distribution page for the last selected month and year
     */
    private void viewDistribution() {
        // -1 means no list row has been tapped since the activity was created.
        if (currMonth == -1 || currYear == -1) {
            return;
        }

        ActivityFactory.DistributionActivity(this, currMonth, currYear);
    }


    /**
     * export data of the month according requirement
     */
    private void exportByMonthOption() {
        // Nothing is exported until a list row has set the month and year.
        if (currMonth == -1 || currYear == -1) {
            return;
        }

        try {
            // Only a start month and year are given here, so the exporter gets a single-month
            // request.
            DataExporter exporter = new DataExporter();
            exporter.setFromMonth(currMonth)
                    .setFromYear(currYear)
                    .setContext(this).tryImplicitExport();
        } catch (Exception e) {
            // Failures are only printed; the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * export data for the series of month according requirement
     */
    private void exportByRangeOption() {

        // The range order is checked before the -1 check, so unset fields are passed to Calendar
        // first.
        if (!isPeriodSelectedValid()) {
            Toast.makeText(this, R.string.statistics_error_invalid_period, Toast.LENGTH_LONG).show();
        } else if (fromMonth == -1 || fromYear == -1 || toMonth == -1 || toYear == -1) {
            showToast(R.string.statistics_error_fetching_details);
        } else {
            try {
                DataExporter exporter = new DataExporter();
                // Passes both ends of the chosen range to the exporter.
                exporter.setFromMonth(fromMonth)
                        .setFromYear(fromYear)
                        .setToMonth(toMonth)
                        .setToYear(toYear)
                        .setContext(this).tryImplicitExport();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void viewDetails() {

        // Same two checks and order as exportByRangeOption, but this opens the range view instead
        // of exporting.
        if (!isPeriodSelectedValid()) {
            showToast(R.string.statistics_error_invalid_period);
        } else if (fromMonth == -1 || fromYear == -1 || toMonth == -1 || toYear == -1) {
            showToast(R.string.statistics_error_fetching_details);
        } else {
            // Passes both ends of the range to the range view screen.
            ActivityFactory.ExpenditureRangeViewActivity(this, fromMonth, fromYear, toMonth, toYear);
        }
    }

    /**
     * validates if the month and year selected in the date values can be fetched and displayed
     * @return <code>true</code> if period is valid else <code>false</code>
     */
    private boolean isPeriodSelectedValid() {
        // Both calendars keep the current time of day, so the dates decide the comparison: "from"
        // is the first day of its month and "to" is the last day of its month.
        Calendar fromConstraint = Calendar.getInstance(Locale.getDefault());
        fromConstraint.set(Calendar.DATE, 1);
        // Month values follow Calendar's numbering, since they are passed straight to
        // Calendar.MONTH.
        fromConstraint.set(Calendar.MONTH, fromMonth);
        fromConstraint.set(Calendar.YEAR, fromYear);

        Calendar toConstraint = Calendar.getInstance(Locale.getDefault());
        // start from the first day so a short month does not roll over into the next one
        toConstraint.set(Calendar.DAY_OF_MONTH, 1);
        toConstraint.set(Calendar.MONTH, toMonth);
        toConstraint.set(Calendar.YEAR, toYear);
        // Read after month and year are set, so month index 1 in a leap year gives 29.
        int lastDateOfMonth = toConstraint.getActualMaximum(Calendar.DAY_OF_MONTH);
        toConstraint.set(Calendar.DAY_OF_MONTH, lastDateOfMonth);

        // If the from and to months match, day 1 is earlier than the last day, giving true; a
        // "from" month after the "to" month gives false.
        return fromConstraint.getTimeInMillis() <= toConstraint.getTimeInMillis();
    }

    /**
     * Pages are not inflated: each one is a view already in the activity layout, found by id.
     */
    class BRPageAdapter extends PagerAdapter {

        public static final int MONTHLY_PAGE_INDEX = 0;
        public static final int MONTH_RANGE_PAGE_INDEX = 1;

        /**
         * Also sets the initial dotsCount before the dots are built.
         */
        public static final int MAX_PAGE_COUNT = 2;

        /**
         * Updated from onPageSelected in the activity.
         */
        private int currentPosition = 0;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Positions other than the two indexes fall back to the first page's layout.
            int idToReturn = R.id.linearLayout1;
            switch (position) {
                case MONTHLY_PAGE_INDEX:
                    idToReturn = R.id.linearLayout1;
                    break;
                case MONTH_RANGE_PAGE_INDEX:
                    idToReturn = R.id.linearLayout2;
                    break;
                default:
                    idToReturn = R.id.linearLayout1;
                    break;
            }

            return findViewById(idToReturn);
        }

        @Override
        public int getCount() {
            return MAX_PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the page view from the pager's container.
            collection.removeView((View) view);
        }

        public void setCurrentPosition(int position) {
            this.currentPosition = position;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }
    }

}
