/*
 * Shows a bar chart of expenses over a month range, taken from intent extras or defaulting to the
 * current month. On each resume, onResume sets the title and draws all categories in the primary
 * color through ChartViewHelper. A popup menu of categories, built when the options menu is
 * created, redraws the same range for one chosen category. Export hands the full range to
 * DataExporter. Because every resume redraws the unfiltered chart, a category filter lasts only
 * until the screen is paused and resumed.
 */
package com.drabevik.expensemanager.statistics.view;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.github.mikephil.charting.charts.BarChart;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.ChartViewHelper;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.category.model.CategoryModel;
import com.drabevik.expensemanager.db.CategoriesDbAdapter;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.reports.api.DataExporter;
import com.drabevik.expensemanager.util.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ExpenditureRangeViewActivity extends OneAppBaseActionBarActivity {

    public static final String FROM_MONTH = "from_month";
    public static final String FROM_YEAR = "from_year";
    public static final String TO_MONTH = "to_month";
    public static final String TO_YEAR = "to_year";
    private static final String TAG = "ExpenditureRange";

    /**
     * Null until appendCategoriesMenu builds it; while it is null, onFilterPopup does nothing.
     */
    private BarChart      barChart;
    private PopupMenu popupMenu;
    /**
     * -1 marks an unset value; onCreate replaces all four on both branches before any chart is
     * drawn.
     */
    private int mFromMonth = -1;
    private int mFromYear  = -1;
    private int mToMonth = -1;
    private int mToYear = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenditure_range_view);

        barChart = (BarChart) findViewById(R.id.graphDetails);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt yields 0 for an absent key, so a missing month becomes January and a
            // missing year becomes 0.
            mFromMonth = bundle.getInt(FROM_MONTH);
            mFromYear = bundle.getInt(FROM_YEAR);
            mToMonth = bundle.getInt(TO_MONTH);
            mToYear = bundle.getInt(TO_YEAR);
        }
        else {
            Calendar c = Calendar.getInstance();
            // Without extras the range is the single current month.
            mFromMonth = mToMonth = c.get(Calendar.MONTH);
            mFromYear = mToYear = c.get(Calendar.YEAR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_expenditure_range_view, menu);
        MenuItem filterMenu = menu.findItem(R.id.action_filter);
        // The category popup is built only when the inflated menu contains the filter item.
        if(filterMenu != null) {
            appendCategoriesMenu();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True by default so items handled here consume the event; unmatched ids go to the
        // superclass.
        boolean status = true;

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

        }
        else if (id == R.id.action_range_export) {
            showExportOptions();
        }
        else if (id == android.R.id.home) {
            closeThisActivity();
            status = true;
        }
        else if(id == R.id.action_filter) {
            onFilterPopup();
        }
        else {
            status = super.onOptionsItemSelected(item);
        }

        return status;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    private void onFilterPopup() {
        if(popupMenu != null) {
            popupMenu.show();
        }
    }

    private void appendCategoriesMenu() {
        try {
            View anchor = findViewById(R.id.appbar);
            // Anchored to the app bar view; the popup is built once per options-menu creation and
            // shown again on each filter tap.
            popupMenu = new PopupMenu(getApplicationContext(), anchor);
            // PopupMenu.setGravity exists only from Android 6.0 (API 23), so older versions keep
            // the default placement.
            if(Utils.isAndroidMarshmallowOrHigher()) {
                popupMenu.setGravity(Gravity.END);
            }
            Menu menu = popupMenu.getMenu();
            List<CategoryModel> categoryVMList = VMHelper.getCategoryModels();
            for(CategoryModel model : categoryVMList) {
                // Each category's id, cast to int, becomes the menu item id, and the click handler
                // uses it to look the category up again.
                menu.addSubMenu(0, (int)model.getId(), 0, model.getCategoryName());
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int categoryId = item.getItemId();
                    setCategoryFilter(categoryId);
                    return true;
                }
            });
        }
        catch(Exception e) {
            Log.e(TAG, "error populating Categgories popup menu");
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    private void setCategoryFilter(int categoryId) {
        CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();
        // An id with no matching category leaves the current chart as it is.
        Category category = categoriesDb.getById(categoryId);
        if(category != null) {
            // Redraws the same month range for that category only, in the category's color tag.
            ChartViewHelper.expensesBarGraphByCategory(barChart, category.getId(), category.getColorTag(),
                    mFromMonth, mFromYear, mToMonth, mToYear);
        }
    }

    private void refreshUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTitleInfo();
                // Draws all categories for the range in the app's primary color, then reattaches
                // tap handling.
                ChartViewHelper.expensesBarGraph(barChart, getApplicationContext().getResources().
                        getColor(R.color.colorPrimary), mFromMonth, mFromYear, mToMonth, mToYear);
                ChartViewHelper.setOnBarChartClickListener(ExpenditureRangeViewActivity.this, barChart);

            }
        });
    }

    private void updateTitleInfo() {
        String title;
        Calendar cFrom = Calendar.getInstance(Locale.getDefault());
        // The day is set to 1 before the month so a current day such as the 31st cannot roll the
        // date into the next month.
        cFrom.set(Calendar.DAY_OF_MONTH, 1);
        cFrom.set(Calendar.MONTH, mFromMonth);
        String fromMonth = cFrom.getDisplayName(Calendar.MONTH, Calendar.SHORT_FORMAT, Locale.getDefault());
        // A range inside one month shows one short month name and its year. Otherwise both ends
        // are shown, such as the short January name and its year, a dash, then the short March
        // name and its year.
        if(ChartViewHelper.isSamePeriod(mFromMonth, mFromYear, mToMonth, mToYear)) {
            title = String.format("%s %d", fromMonth, mFromYear);
        }
        else {
            Calendar cTo = Calendar.getInstance(Locale.getDefault());
            cTo.set(Calendar.DAY_OF_MONTH, 1);
            cTo.set(Calendar.MONTH, mToMonth);
            String toMonth = cTo.getDisplayName(Calendar.MONTH, Calendar.SHORT_FORMAT, Locale.getDefault());
            title = String.format("%s %d - %s %d", fromMonth,mFromYear,
                    toMonth, mToYear);
        }
        setTitle(title);
    }

    private void showExportOptions() {
        try {
            DataExporter export = new DataExporter();
            // The exporter receives both ends of the range, not just the starting month.
            export.setFromMonth(mFromMonth).setFromYear(mFromYear)
                  .setToMonth(mToMonth).setToYear(mToYear)
                  .setContext(this).tryImplicitExport();
        }
        catch(Exception e) {
            // Export failures are shown to the user in an alert.
            e.printStackTrace();
            showAlertMessageBox(getString(R.string.error_exporting_data));
        }
    }
}
