/*
 * Shows a dashboard header with this month's budget use, a bar chart, the daily average, this
 * month's largest and smallest expense, and totals for today, this week, this month, this year and
 * all time. refreshView() first calls updateData to capture the current date, the monthly budget
 * and this month's total into fields, and then redraws every panel from those fields and from
 * further database queries. refreshView(int) redraws one panel from the fields of the last
 * updateData, so refreshView() must have run at least once before it is used. Tapping the budget
 * area opens a dialog that stores a new budget, tells the single registered BudgetChangeSubscriber
 * and redraws the budget panel. The budget percentage counts up on a background thread, and
 * mBudgetRefreshes lets a newer refresh stop an older count-up.
 */
package com.drabevik.expensemanager.home.view.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.analytics.Const;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.view.ChartViewHelper;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.budget.BudgetChangeNotifier;
import com.drabevik.expensemanager.budget.BudgetChangeSubscriber;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.db.ExpenseDbAdapter;
import com.drabevik.expensemanager.definitions.TrackerName;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DashboardHeader extends LinearLayout implements BudgetChangeNotifier {
    private static final String TAG = "DashboardHeader";
    private final int ANIM_DURATION = 200;
    private final int ANIM_START_OFFSET = 10;
    private final int ANIM_REPEAT_COUNT = 8;
    private final double PERCENT_THRESHOLD = 95;
    private final int CENT = 100;
    /**
     * Holds at most one subscriber: register replaces it and unRegister clears it.
     */
    private BudgetChangeSubscriber budgetChangeSubscriber;

    private CustomGauge guage;
    private TextView mTvBudgetPercent, mTvBudgetInfo, mTvBudgetDate;
    private TextView mTvDailyAverage, tvDailyAverageInfo;
    private TextView mTvMonthlyMax;
    private TextView mTvMonthlyMin;
    private TextView mTvMonthlyMaxMinInfo;
    private TextView mTvTodayTotal;
    private TextView tvTodayInfo;
    private TextView mTvWeekTotal;
    private TextView tvWeekInfo;
    private TextView mTvMonthTotal;
    private TextView tvMonthInfo;
    private TextView mTvYearTotal;
    private TextView mTvLifetimeTotal;
    private BarChart barChart;

    //local
    private double mTotalExpense, mBudget;
    private String mCurrMonthStr;
    /**
     * mCurrMonth keeps the zero-based Calendar.MONTH value, with January as 0, and is passed
     * unchanged to the database and the formatting helpers.
     */
    private int mCurrDay, mCurrMonth, mCurrYear, mCurrWeekOfYear;
    /**
     * Marked volatile so that a running count-up thread sees each new increment made by a later
     * refreshBudgetInfo call.
     */
    private volatile int mBudgetRefreshes; // a count-up stops once a later refresh has started

    /**
     * Set only by updateData, so it stays null until refreshView() has run.
     */
    private ExpenseDbAdapter mExpenseDb;

    /**
     * These IDs are matched one at a time in refreshView(int), so they are distinct codes rather
     * than bits to combine; any other value redraws every panel.
     */
    public static final int REFRESH_BUDGET_VIEW            = 0x1;
    public static final int REFRESH_DAILY_AVG_VIEW         = 0x2;
    public static final int REFRESH_MONTHLY_MIN_MAX_VIEW   = 0x3;
    public static final int REFRESH_TODAY_VIEW             = 0x4;
    public static final int REFRESH_THIS_WEEK_VIEW         = 0x5;
    public static final int REFRESH_THIS_MONTH_VIEW        = 0x6;
    public static final int REFRESH_THIS_YEAR_VIEW         = 0x7;
    public static final int REFRESH_LIFETIME_VIEW          = 0x8;

    public DashboardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Using this view as the inflation root attaches the layout's children directly under it,
        // which is why the findViewById calls below find them.
        View.inflate(context, R.layout.dashboard_header_v2, this);
        setClickable(true);

        guage = (CustomGauge) findViewById(R.id.guageDistribution);
        mTvBudgetPercent = (TextView) findViewById(R.id.tvBudgetPercent);
        mTvBudgetInfo = 		(TextView) findViewById(R.id.tvBudgetInfo);
        mTvBudgetDate = 		(TextView) findViewById(R.id.tvBudgetDate);
        mTvDailyAverage = 		(TextView) findViewById(R.id.tvDailyAverage);
        tvDailyAverageInfo = 	(TextView) findViewById(R.id.tvDailyAverageInfo);
        mTvMonthlyMax = 		(TextView) findViewById(R.id.tvMonthlyMax);
        mTvMonthlyMin = 		(TextView) findViewById(R.id.tvMonthlyMin);
        mTvMonthlyMaxMinInfo = 	(TextView) findViewById(R.id.tvMonthlyMaxMinInfo);
        mTvTodayTotal = 		(TextView) findViewById(R.id.tvTodayTotal);
        tvTodayInfo = 			(TextView) findViewById(R.id.tvTodayInfo);
        mTvWeekTotal = 			(TextView) findViewById(R.id.tvWeekTotal);
        tvWeekInfo = 			(TextView) findViewById(R.id.tvWeekInfo);
        mTvMonthTotal = 		(TextView) findViewById(R.id.tvMonthTotal);
        tvMonthInfo = 			(TextView) findViewById(R.id.tvMonthInfo);
        mTvYearTotal = 			(TextView) findViewById(R.id.tvYearTotal);
        mTvLifetimeTotal = 		(TextView) findViewById(R.id.tvLifetimeTotal);
        barChart = 				(BarChart) findViewById(R.id.barChartDistribution);
        ChartViewHelper.setOnBarChartClickListener(getContext(), barChart);

        // A tap anywhere in the budget area opens the budget input dialog.
        findViewById(R.id.budgetLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBudgetAlert();
            }
        });
    }

    private void startBudgetPercentAnimation(final double value) {
        if (CENT * value >= PERCENT_THRESHOLD) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(ANIM_DURATION);
            anim.setStartOffset(ANIM_START_OFFSET);
            anim.setRepeatCount(10);
            anim.setRepeatMode(Animation.REVERSE);
            mTvBudgetPercent.startAnimation(anim);
        }
        else {
            mTvBudgetPercent.clearAnimation();
        }
    }


    /**
     * An exception from updateData or from any panel is logged without its stack trace, and the
     * panels after the failing one keep their old values.
     */
    public final void refreshView() {
        try {
            updateData();
            refreshAllViews();
        } catch (Exception e) {
            Log.e(TAG, "exception - refreshing DashboardHeader views");
        }
    }


    private void showBudgetAlert() {
        showBudgetInputDialog();
    }


    /**
     * Takes one snapshot of the current time; the panels read the date, month and week from these
     * fields rather than from the clock. The one exception is the week date range in
     * refreshThisWeek. mTotalExpense here is this month's total, which the budget and
     * daily-average panels use.
     */
    private void updateData() {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        mCurrDay = c.get(Calendar.DAY_OF_MONTH);
        mCurrMonth = c.get(Calendar.MONTH);
        mCurrYear = c.get(Calendar.YEAR);
        mCurrWeekOfYear = c.get(Calendar.WEEK_OF_YEAR);
        mCurrMonthStr = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        mExpenseDb = DbManager.instance().getExpensesAdapter();
        mBudget = AppPreferences.instance().getMonthlyBudget();
        mTotalExpense = mExpenseDb.getExpenseForMonth(mCurrMonth, mCurrYear);
    }


    /**
     * Only refreshBudgetInfo starts background work, and it returns at once, so the later panels
     * do not wait for the count-up.
     */
    private void refreshAllViews() {
        refreshBudgetInfo();
        refreshBarGraph();
        refreshDailyAverage();
        refreshToday();
        refreshThisWeek();
        refreshThisMonth();
        refreshMaxMin();
        refreshThisYear();
        refreshLifetime();
    }


    private void refreshBarGraph() {
        //get expense stats for the currMonth and currYear and load into chart
        ChartViewHelper.expensesBarGraphEx(barChart, mCurrMonth, mCurrYear);
    }


    /**
     * Each call takes a new generation number. Any count-up started by an earlier call sees the
     * mismatch and stops, both in its loop and in any updates it has already queued.
     */
    private void refreshBudgetInfo() {
        final int refresh = ++mBudgetRefreshes;
        mTvBudgetPercent.clearAnimation();

        // A budget of zero means none is set: the percent text is hidden and the gauge is shown
        // full at 100.
        if (mBudget == 0) {
            String infoInTwoLines = String.format("%s\r\n%s",getContext().getString(R.string.dashboard_header_budget_not_set), getContext().getString(R.string.dashboard_header_tap_to_set_budget));
            mTvBudgetInfo.setText(infoInTwoLines);
            mTvBudgetPercent.clearAnimation();
            mTvBudgetPercent.setText("");
            mTvBudgetPercent.setVisibility(View.GONE);
            guage.setValue(100);
        } else {
            // This is a ratio, not a percentage. For example, 450 spent of a 600 budget gives
            // 0.75.
            final double percent = mTotalExpense / mBudget;
            mTvBudgetPercent.setVisibility(View.VISIBLE);

            //animate the gauge and percentage up to the current value
            final Activity host = (Activity) getContext();
            new Thread() {
                public void run() {
                    // The steps run for i from 1 to 100, so the shown value climbs to percent ×
                    // 100. With 0.75 the final step shows 75.00% and sets the gauge to 75.
                    for (int i = 1; i <= 100 && refresh == mBudgetRefreshes; i += 1) {
                        // The cast truncates, so 0.756 × 100 = 75.6 sets the gauge to 75 while the
                        // text shows 75.60%.
                        final int iValue = (int)(percent * i);
                        final double dValue = (percent * i);
                        try {
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The generation is checked again on the UI thread, because an
                                    // update queued before a newer refresh can still run after
                                    // that refresh has started.
                                    if (refresh != mBudgetRefreshes) return;
                                    guage.setValue(iValue);
                                    // Past 1000% a fixed label is shown. For example, a ratio of
                                    // 12 ends at 1200 and displays "> 1000%".
                                    if (dValue > 1000) {
                                        mTvBudgetPercent.setText("> 1000%");
                                    } else {
                                        mTvBudgetPercent.setText(String.format("%.2f%s", dValue, "%"));
                                    }
                                }
                            });
                            // About 13 ms per step gives the 100 steps a count-up of roughly 1.3
                            // seconds.
                            Thread.sleep(13);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();

            String info = getContext().getString(R.string.dashboard_header_tap_to_change_budget);
            mTvBudgetInfo.setText(info);
        }
        // The date line is set in both branches, using the day captured by updateData.
        String todaysDate = VMHelper.getLocaleFormattedDate(mCurrDay, mCurrMonth, mCurrYear);
        mTvBudgetDate.setText(todaysDate);
    }


    /**
     * This divides the month's total by the day of the month, so 300 spent by day 10 shows 30. The
     * day is at least 1, so the division never divides by zero.
     */
    private void refreshDailyAverage() {
        double average = ( mTotalExpense / mCurrDay );
        String averageAmt = VMHelper.getLocaleFormattedAmount(average);
        mTvDailyAverage.setText(averageAmt);
        String info = String.format(getContext().getString(R.string.dashboard_daily_average_info),mCurrDay);
        tvDailyAverageInfo.setText(info);
    }


    private void refreshMaxMin() {
        double max = mExpenseDb.getMaxExpenseForMonth(mCurrMonth, mCurrYear);
        double min = mExpenseDb.getMinExpenseForMonth(mCurrMonth, mCurrYear);
        // The max text is formatted before min may be zeroed, so only the min text changes in the
        // single-value case.
        String maxStr = VMHelper.getLocaleFormattedAmount(max);
        // to avoid showing the same value twice
        if (min == max) {
            min = 0;
        }
        String minStr = VMHelper.getLocaleFormattedAmount(min);
        mTvMonthlyMax.setText(maxStr);
        mTvMonthlyMin.setText(minStr);
        // The month name is uppercased using the default locale.
        String info = String.format("%s %s", getContext().getString(R.string.dashboard_header_max_and_min_for), mCurrMonthStr.toUpperCase());
        mTvMonthlyMaxMinInfo.setText(info);
    }


    private void refreshToday() {
        double today = mExpenseDb.getExpenseForDate(mCurrDay, mCurrMonth, mCurrYear);
        String todayAmt = VMHelper.getLocaleFormattedAmount(today);
        mTvTodayTotal.setText(todayAmt);
        // The alternate wording is used when today's total is zero or below.
        String s = today > 0 ? getContext().getString(R.string.dashboard_today_info) : getContext().getString(R.string.dashboard_today_info_null);
        tvTodayInfo.setText(s);
    }


    private void refreshThisWeek() {
        // The total is keyed by the week of year and year from updateData, while the date range
        // below is computed from the clock at this moment.
        double week = mExpenseDb.getExpenseForWeekOfYear(mCurrWeekOfYear, mCurrYear);
        String weekAmt = VMHelper.getLocaleFormattedAmount(week);
        mTvWeekTotal.setText(weekAmt);

        // get first and last day of this week
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar first = (Calendar) cal.clone();
        // This steps back to the locale's first day of the week. For example, if the week starts
        // on Sunday (1) and today is Wednesday (4), it adds −3 days; on Monday (2) and today is
        // Sunday (1), −6 days.
        first.add(Calendar.DAY_OF_WEEK, -((first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7));

        Calendar last = (Calendar) first.clone();
        // Adding to DAY_OF_YEAR rolls across month and year ends, so a week starting on Dec 29
        // ends on Jan 4.
        last.add(Calendar.DAY_OF_YEAR, 6);
        String startDateInfo = VMHelper.getLocaleFormattedShortDateEx(first.get(Calendar.DAY_OF_MONTH), first.get(Calendar.MONTH), first.get(Calendar.YEAR));
        String endDateInfo = VMHelper.getLocaleFormattedShortDateEx(last.get(Calendar.DAY_OF_MONTH), last.get(Calendar.MONTH), last.get(Calendar.YEAR));
        String info = String.format("%s %s - %s", week > 0 ? getContext().getString(R.string.dashboard_week_info) : getContext().getString(R.string.dashboard_week_info_null), startDateInfo, endDateInfo);
        tvWeekInfo.setText(info);
    }


    private void refreshThisMonth() {
        // This queries the same month total that updateData stored in mTotalExpense.
        double month = mExpenseDb.getExpenseForMonth(mCurrMonth,mCurrYear);
        String monthAmt = VMHelper.getLocaleFormattedAmount(month);
        mTvMonthTotal.setText(monthAmt);

        Calendar c = Calendar.getInstance();
        // Day 1 is set before moving back a month, so the result is always a day the previous
        // month has. January (0) steps back to December (11) of the prior year.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, mCurrMonth);
        c.set(Calendar.YEAR, mCurrYear);
        c.add(Calendar.MONTH, -1);
        try {
            double previousMonthNetExpense = mExpenseDb.getExpenseForMonth(c.get(Calendar.MONTH), c.get(Calendar.YEAR));
            // The result is this month as a whole percent of last month, truncated. For example,
            // 150 against 200 gives 75, shown green. A previous total of zero gives 100, shown
            // red, as does any value of 100 or more.
            int percent = previousMonthNetExpense == 0 ? 100 : ( (int)((month / previousMonthNetExpense) * 100.0) );
            String amount = VMHelper.getLocaleFormattedAmount(previousMonthNetExpense);
            String fmt = String.format("%s <b>%s</b> <font color=\"%s\">(%d%s)</font>", getContext().getString(R.string.dashboard_month_info), amount, percent < 100 ? "#006400" : "#FF0000",percent, "%");
            // Html.fromHtml renders the bold amount and the colored percentage.
            tvMonthInfo.setText(Html.fromHtml(fmt));
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    private void refreshThisYear() {
        double year = mExpenseDb.getExpenseForYear(mCurrYear);
        String yearAmt = VMHelper.getLocaleFormattedAmount(year);
        mTvYearTotal.setText(yearAmt);
    }


    private void refreshLifetime() {
        double lifetime = mExpenseDb.getExpensesForLifetime();
        String lifetimeAmt = VMHelper.getLocaleFormattedAmount(lifetime);
        mTvLifetimeTotal.setText(lifetimeAmt);
    }


    /**
     * No case calls updateData, so each panel uses the date, budget and month total from the last
     * full refresh. Exceptions are not caught here, unlike in refreshView().
     */
    public void refreshView (int viewID) {
        switch (viewID) {
            case REFRESH_BUDGET_VIEW: {
                refreshBudgetInfo();
            }
            break;
            case REFRESH_DAILY_AVG_VIEW:{
                refreshDailyAverage();
            }
            break;
            case REFRESH_MONTHLY_MIN_MAX_VIEW: {
                refreshMaxMin();
            }
            break;
            case REFRESH_TODAY_VIEW: {
                refreshToday();
            }
            break;
            case REFRESH_THIS_WEEK_VIEW: {
                refreshThisWeek();
            }
            break;
            case REFRESH_THIS_MONTH_VIEW: {
                refreshThisMonth();
            }
            break;
            case REFRESH_THIS_YEAR_VIEW: {
                refreshThisYear();
            }
            break;
            case REFRESH_LIFETIME_VIEW: {
                refreshLifetime();
            }
            break;
            default: {
                refreshAllViews();
                Log.e(TAG,"unknown view refresh ID, refreshing alla headers");
            }
        }
    }


    /**
     * The dialog holds one numeric field, pre-filled with the current budget when one is set.
     * Saving it updates the stored budget, records an analytics event, notifies the subscriber and
     * redraws the budget panel.
     */
    private void showBudgetInputDialog() {
        final Context context = getContext();
        String title = context.getString(R.string.pref_title_setup_budget);
        String msg = context.getString(R.string.pref_title_setup_budget_summary);

        final AlertDialog budgetInputDialog = new AlertDialog.Builder(context)
                .setTitle(title).setMessage(msg)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(R.string.str_set, new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog, int which) {
                                                   // handled in the OnShowListener so the dialog stays open on invalid input
                                               }
                                           }
                )
                .setNegativeButton(R.string.str_cancel,null)
                .create();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10,10,10,10);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final EditText etBudgetAmount = new EditText(context);
        etBudgetAmount.setHint(R.string.str_amount);
        etBudgetAmount.setRawInputType(InputType.TYPE_CLASS_PHONE);
        // The listener accepts digits with an optional sign and decimal point. Input such as "-"
        // or "." can still get through and fails in parseDouble below.
        etBudgetAmount.setKeyListener(DigitsKeyListener.getInstance(true, true));
        etBudgetAmount.setLayoutParams(lp);

        final double prevBudget = AppPreferences.instance().getMonthlyBudget();
        // The field is only pre-filled when a budget exists, shown with two decimals and the '.'
        // that the field accepts and parseDouble reads.
        if (prevBudget != 0) {
            etBudgetAmount.setText(String.format(Locale.US, "%.2f", prevBudget));
        }
        layout.addView(etBudgetAmount);
        budgetInputDialog.setView(layout);
        budgetInputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The positive button exists only once the dialog is shown, so its listener is
                // replaced here. The replacement does not dismiss the dialog by itself, so the
                // dialog stays open until input is accepted.
                Button btn = budgetInputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setTextColor(context.getResources().getColor(R.color.colorAccent));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // This clears the error from a previous attempt before the new input
                            // is checked.
                            etBudgetAmount.setError(null);
                            String value = etBudgetAmount.getText().toString();
                            if (TextUtils.isEmpty(value)) {
                                etBudgetAmount.setError(context.getString(R.string.str_error_mandatory_field));
                                return;
                            }
                            // A value parseDouble cannot read throws here, and the catch below
                            // logs it with the dialog still open.
                            double amount = Double.parseDouble(value);
                            AppPreferences.instance().setMonthlyBudget(amount);
                            // The stored value is read back, so mBudget and the event label
                            // reflect what the preferences hold.
                            mBudget = AppPreferences.instance().getMonthlyBudget();
                            budgetInputDialog.dismiss();
                            sendTrackerEvent(Const.AnalyticsCategory.BUDGET, Const.AnalyticsAction.SET, mBudget == 0 ? "budget unset" : "budget set", 0);
                            // prevBudget was read when the dialog was built, so the subscriber
                            // gets the budget from before this edit.
                            notifyBudgetChanged(prevBudget, mBudget);
                            // Only the budget panel is redrawn, and it still uses this month's
                            // total from the last updateData.
                            refreshBudgetInfo();
                        } catch (Exception e) {
                            Log.e(TAG, "error adding budget details");
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }
        });
        budgetInputDialog.show();
    }


    /**
     * This builds an analytics event from the four arguments and sends it through the global
     * tracker that MainApp provides.
     */
    protected static void sendTrackerEvent(String category, String action, String label, int value) {
        //send tracker event
        Tracker t = MainApp.instance().getTracker(TrackerName.GLOBAL_TRACKER);
        HitBuilders.EventBuilder evtBuilder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value);
        t.send(evtBuilder.build());
    }


    private void notifyBudgetChanged(double previous, double current) {
        if (budgetChangeSubscriber != null) {
            budgetChangeSubscriber.onBudgetChanged(previous, current);
        }
    }


    /**
     * A null subscriber is ignored and the current one is kept; a non-null one replaces any
     * earlier one.
     */
    @Override
    public void register(BudgetChangeSubscriber subscriber) {
        if (subscriber != null) {
            this.budgetChangeSubscriber = subscriber;
        }
    }


    /**
     * This clears whatever subscriber is held, whichever argument is passed.
     */
    @Override
    public void unRegister(BudgetChangeSubscriber subscriber) {
        this.budgetChangeSubscriber = null;
    }
}
