/*
 * Shows one month's expenses, either as a flat list under a bar-chart header or grouped by
 * category, with a spinner that picks the month from the monthly totals of the current year.
 * onCreate reads month and year from the intent extras, or from the current calendar when there
 * are none. onResume sets the title and fills the spinner. The spinner's selection callback stores
 * the chosen month and year, clears the view cache and rebuilds the current layout. The options
 * menu toggles between the two layouts, and cache flags keep each layout from being rebuilt until
 * the month changes.
 */
package com.drabevik.expensemanager.expense.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.ActivityFactory;
import com.drabevik.expensemanager.app.view.ChartViewHelper;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.expense.model.ExpensesByCategoryModel;
import com.drabevik.expensemanager.expense.model.ExpensesByMonthModel;
import com.drabevik.expensemanager.expense.viewmodel.CurrentMonthExpensesVM;
import com.drabevik.expensemanager.expense.viewmodel.ExpenseModelComparatorByAmount;
import com.drabevik.expensemanager.expense.viewmodel.SimpleExpenseVM;
import com.drabevik.expensemanager.statistics.viewmodel.DistributionVM;
import com.drabevik.expensemanager.util.Utils;

import java.util.Calendar;
import java.util.List;

public class ExpensesViewerActivity extends OneAppBaseActionBarActivity {

    private LinearLayout layoutContainer1;
    private NestedScrollView layoutContainer2;
    private Spinner spForDate;
    /**
     * Spinner adapter listing monthly totals for mYear; it is created once and refilled on every
     * resume.
     */
    private MyDistributionVm toDistributionAdapter;

    /**
     * Intent extra keys for the month and year to open; when the intent carries no extras, the
     * current month is used instead.
     */
    public static final String BY_MONTH = "month";
    public static final String BY_YEAR = "year";

    private static final String TAG = "ExpensesViewer";
    /**
     * Layout modes toggled by the change-view menu item: 0 is the flat list in layoutContainer1
     * and 1 is the category groups in layoutContainer2; the grouped view is the default.
     */
    private static int VIEW_TYPE_SPREAD = 0;
    private static int VIEW_TYPE_GROUPED = 1;

    private int mViewType = VIEW_TYPE_GROUPED;
    /**
     * Month is numbered as Calendar.MONTH numbers it, so January is 0; both fields are overwritten
     * whenever the spinner picks a month.
     */
    private int mMonth = 0;
    private int mYear = 0;
    /**
     * Last visible-rect top seen by parallaxView, shared by both charts, so a repeated scroll
     * event with the same offset moves nothing.
     */
    int lastTop = 0;
    /**
     * Records which layouts are already built for the current month, so toggling back to one does
     * not rebuild it.
     */
    private ViewCache viewCache;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_viewer);
        viewCache = new ViewCache();

        layoutContainer1 = (LinearLayout)findViewById(R.id.layoutContainer1);
        layoutContainer2 = (NestedScrollView)findViewById(R.id.layoutContainer2);
        spForDate = (Spinner)findViewById(R.id.spForDate);

        Intent thisIntent = getIntent();
        Bundle bundle = thisIntent.getExtras();

        // A bundle lacking either key yields 0 for it, because getInt returns 0 for a missing key.
        if (null != bundle) {
            mMonth = bundle.getInt(BY_MONTH);
            mYear = bundle.getInt(BY_YEAR);
        } else {
            Calendar calendar = Calendar.getInstance();
            mMonth = calendar.get(Calendar.MONTH);
            mYear = calendar.get(Calendar.YEAR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_expenses_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if (id == R.id.action_change_view) {
            // Flips between the two modes and shows the chosen one; a mode already built for this
            // month is only made visible again.
            mViewType = mViewType == VIEW_TYPE_SPREAD ? VIEW_TYPE_GROUPED : VIEW_TYPE_SPREAD;
            initExpensesView();
            return true;
        }
        else if(id == android.R.id.home) {
            closeThisActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Title and spinner are refreshed on every resume, so they reflect changes made while
        // another screen was on top.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTitleInfo();
                initToDistributionSpinner();
            }
        });
    }

    /**
     * Moves v down by half of its scrolled-off top: if the visible rect starts 200 pixels into the
     * view, v is placed at y 100. The move is posted to the view's queue rather than applied
     * inside the scroll callback.
     */
    private void parallaxView(final View v) {
        final Rect r = new Rect();
        v.getLocalVisibleRect(r);

        if (lastTop != r.top) {
            lastTop = r.top;
            v.post(new Runnable() {
                public void run() {
                    v.setY((float) (r.top) / 2);
                }
            });
        }
    }

    /**
     * Add button handler; it passes null as the expense, unlike the child-click path, which passes
     * the tapped expense.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.fabAddExpense) {
            ActivityFactory.ExpenseEditorActivity(this, null);
        }
    }

    /**
     * Queues initExpensesView on the UI thread; it is called after the spinner changes the month
     * and the cache has been cleared.
     */
    private void refreshUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initExpensesView();
            }
        });
    }

    /**
     * Reuses one adapter across resumes: it reloads the adapter's data without amounts, reattaches
     * it and restores the stored selection, treating -1 as no stored selection.
     */
    private void initToDistributionSpinner() {
        if (toDistributionAdapter == null)
            toDistributionAdapter = new MyDistributionVm(ExpensesViewerActivity.this);

        toDistributionAdapter.showAmountInView(false);
        toDistributionAdapter.updateData(false);
        spForDate.setAdapter(toDistributionAdapter);

        if (toDistributionAdapter.getCurrentSelection() != -1) {
            spForDate.setSelection(toDistributionAdapter.getCurrentSelection());
        }

        // A selection stores the month and year and clears both cache flags, so each layout is
        // rebuilt for the new month, then it redraws the current layout; null items are ignored.
        spForDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ExpensesByMonthModel monthModel = toDistributionAdapter.getItem(pos);

                if (monthModel != null) {
                    toDistributionAdapter.setCurrentSelection(pos);
                    mYear = monthModel.getYear();
                    mMonth = monthModel.getMonth();
                    viewCache.reset();
                    refreshUI();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void updateTitleInfo() {
        String title = String.format("%s %s", getString(R.string.str_history_for_year), mYear);
        setTitle(title);
    }

    /**
     * Only the layout for the current mode is built; the other one stays as it was, hidden.
     */
    private void initExpensesView() {
        if (mViewType == VIEW_TYPE_SPREAD)
            initExpensesListView();
        else
            initExpensesListViewAsGroup();
    }

    /**
     * Builds the flat list only when the cache marks it as not built for this month; an exception
     * is logged and leaves the flag false, so the next call tries again.
     */
    private void initExpensesListView() {
        try
        {
            layoutContainer2.setVisibility(View.GONE);
            layoutContainer1.setVisibility(View.VISIBLE);

            if (!viewCache.viewTypeSpread) {
                ListView lvExpenses = (ListView) findViewById(R.id.lvExpensesByOption);
                View emptyView = this.findViewById(R.id.empty);
                // The adapter is cleared before the header changes, since ListView on older
                // platform levels accepts addHeaderView only before an adapter is set; the
                // previous month's header is removed so headers do not pile up.
                lvExpenses.setAdapter(null);

                //remove old header views
                if (viewCache.headerView != null)
                    lvExpenses.removeHeaderView(viewCache.headerView);

                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View headerView = inflater.inflate(R.layout.history_listview_header, null);
                final BarChart barChart = (BarChart)headerView.findViewById(R.id.barChartDistribution);
                lvExpenses.addHeaderView(headerView);

                viewCache.headerView = headerView;
                // Both scroll callbacks reposition the chart header while the list scrolls.
                lvExpenses.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                        parallaxView(barChart);
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                        parallaxView(barChart);
                    }
                });

                ChartViewHelper.setOnBarChartClickListener(this, barChart);
                ChartViewHelper.expensesBarGraphEx(barChart, mMonth, mYear);
                lvExpenses.setEmptyView(emptyView);

                List<ExpenseModel> expensesM = VMHelper.getExpenseModels(mMonth, mYear, false);
                SimpleExpenseVM adapter = new SimpleExpenseVM(this);
                lvExpenses.setAdapter(adapter);
                adapter.setShowFullDate(false);
                adapter.updateModel(expensesM);
                // Set last, so only a build that ran to the end is cached.
                viewCache.viewTypeSpread = true;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "exception while populating expenses by option");
            e.printStackTrace();
        }
    }

    private void initExpensesListViewAsGroup() {
        try
        {
            layoutContainer1.setVisibility(View.GONE);
            layoutContainer2.setVisibility(View.VISIBLE);

            // Same cache rule as the flat list: the grouped layout is built once per month and
            // retried if an exception stops it early.
            if (!viewCache.viewTypeGroup) {
                final LinearLayout parentLayout = (LinearLayout)layoutContainer2.findViewById(R.id.parentLayout);
                final BarChart barChart = (BarChart) layoutContainer2.findViewById(R.id.barChartDistribution);

                // The setters run before updateModel because updateModel renders at once, using
                // the chart, flags and month already set.
                CurrentMonthExpensesVM adapter = new CurrentMonthExpensesVM(this, parentLayout);
                adapter.setBarChartView(barChart);
                adapter.showBudgetInfo(false);
                adapter.showDistribution(true);
                adapter.setMonthYear(mMonth, mYear);

                List<ExpensesByCategoryModel> expensesByCategoryModels = VMHelper.getExpensesByCategory(mMonth, mYear);
                // Sorted in place with the largest total first, so the category groups render in
                // that order.
                sortByTotalExpenses(expensesByCategoryModels);
                adapter.updateModel(expensesByCategoryModels);

                ChartViewHelper.setOnBarChartClickListener(this, barChart);

                // Child taps open the editor on that expense; the adapter reads this listener only
                // at click time, so setting it after updateModel still works.
                adapter.setOnChildClickListener(new CurrentMonthExpensesVM.OnChildClickListener() {
                    @Override
                    public void onChildClick(ExpenseModel expenseModel) {
                        ActivityFactory.ExpenseEditorActivity(ExpensesViewerActivity.this, expenseModel);
                    }
                });

                // View.setOnScrollChangeListener exists only from API 23, so older devices get no
                // parallax in this layout.
                if (Utils.isAndroidMarshmallowOrHigher()) {
                    layoutContainer2.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                            parallaxView(barChart);
                        }
                    });
                }

                viewCache.viewTypeGroup = true;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "error populating expenses by category");
            e.printStackTrace();
        }
    }

    /**
     * Sorts in place with the largest total first; a failure is logged, and rendering goes on with
     * the list as it stands.
     */
    private void sortByTotalExpenses(List<ExpensesByCategoryModel> expensesByCategoryModels) {
        try {
            ExpenseModelComparatorByAmount comp = new ExpenseModelComparatorByAmount();
            comp.sort(expensesByCategoryModels);
        }
        catch (Exception e) {
            Log.e(TAG, "error sorting expenses by category");
        }
    }

    /**
     * Spinner adapter whose data is per-month totals for the activity's current mYear, so the
     * choices follow the year of the month last picked.
     */
    private class MyDistributionVm extends DistributionVM {
        public MyDistributionVm(Activity parent) {
            super(parent);
        }

        @Override
        public void updateExpenses() {
            // Reads the outer activity's mYear at the moment the data is loaded.
            mExpensesByMonth = VMHelper.getExpensesByMonth(ExpensesViewerActivity.this.mYear);
        }

        @Override
        public View getCustomView(int position, View convertView, ViewGroup parent, boolean showAmount) {
            // Row views are reused: a new row inflates the layout and keeps its TextViews in a
            // holder set as the tag, and a recycled row takes that holder back from its tag.
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.monthly_expense_distribution_item, null);

                holder = new ViewHolder();
                holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
                holder.tvPeriod = (TextView) convertView.findViewById(R.id.tvPeriod);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // position indexes mExpensesByMonth directly, so it must fall within the list that
            // updateExpenses loaded.
            ExpensesByMonthModel monthModel = mExpensesByMonth.get(position);
            String amount = VMHelper.getLocaleFormattedAmount(monthModel.getTotalExpense());

            holder.tvPeriod.setText(VMHelper.getMonthYearString(monthModel.getMonth(), monthModel.getYear()));

            // When showAmount is false, the amount view is hidden and only the period label shows.
            if (showAmount) {
                holder.tvAmount.setText(amount);
            }
            else {
                holder.tvAmount.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Per-month build flags for the two layouts, plus the list header currently attached; reset
     * clears the flags but keeps headerView, so the flat list can still remove that header.
     */
    private class ViewCache {
        public boolean viewTypeSpread = false;
        public boolean viewTypeGroup = false;
        public View headerView = null;

        public void reset() {
            viewTypeSpread = false;
            viewTypeGroup = false;
        }
    }
}
