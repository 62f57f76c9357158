/*
 * Shows the current month's name, its expense total and a message comparing that total with the
 * monthly budget. refreshView reads the date, the budget and the month's total, and classifies
 * them with Utils.calculateVariation. It stores the class so getExpenseVariation can return it,
 * then picks the message from it. The three show flags decide which texts are filled and which are
 * hidden. As a BudgetChangeSubscriber it reruns refreshView on the UI thread when the budget
 * changes, and clicks reach the listener from onTouchEvent.
 */
package com.drabevik.expensemanager.home.view.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.budget.BudgetChangeSubscriber;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.db.ExpenseDbAdapter;
import com.drabevik.expensemanager.definitions.EnumExpenseVariation;
import com.drabevik.expensemanager.util.Utils;

import java.util.Calendar;
import java.util.Locale;

public class MiniDashboard extends RelativeLayout implements BudgetChangeSubscriber {
    private static final String TAG = "MiniDashboard";
    private View.OnClickListener mClickListener;
    /**
     * refreshView only sets a text to GONE and never back to VISIBLE, so set these flags before
     * the first refresh.
     */
    private boolean mShowMonth = true, mShowAmount = true, mShowExtraInfo = true;
    /**
     * This value is passed to Utils.calculateVariation as its bounds argument.
     */
    private final double  FIVE_PERCENT_BOUNDS = 5;

    private TextView mTvPeriod, mTvTotalExpenditure, mTvAdditionalInfo;
    /**
     * This stays NoExpenditure until the first refreshView completes the classification.
     */
    private EnumExpenseVariation mExpenseVariation = EnumExpenseVariation.NoExpenditure;

    public MiniDashboard(Context context, AttributeSet attr) {
        super(context, attr);
        View.inflate(context, R.layout.mini_dashboard_layout, this);
        setClickable(true);

        mTvPeriod =  (TextView) findViewById(R.id.tvPeriod);
        mTvTotalExpenditure = (TextView) findViewById(R.id.tvTotalExpenditure);
        mTvAdditionalInfo = (TextView) findViewById(R.id.tvAdditionalInfo);
    }


    /**
     * The listener is kept in this field rather than handed to the base class, and onTouchEvent
     * calls it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener instance) {
        this.mClickListener = instance;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener fires on every release, including one at the end
        // of a drag.
        if (mClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            mClickListener.onClick(this);
        }
        // The event is still passed to the base class, so its normal handling of a clickable view
        // goes on.
        return super.onTouchEvent(event);
    }


    public void setShowMonth(boolean value) {
        this.mShowMonth = value;
    }


    public void setShowAmount(boolean value) {
        this.mShowAmount = value;
    }


    public void setShowExtraInfo(boolean value) {
        this.mShowExtraInfo = value;
    }


    public final void refreshView() {
        try {
            Calendar c = Calendar.getInstance(Locale.getDefault());
            final Context context = getContext();
            final int currMonth = c.get(Calendar.MONTH);
            final int currYear = c.get(Calendar.YEAR);
            double budget = AppPreferences.instance().getMonthlyBudget();
            ExpenseDbAdapter expenseDb = DbManager.instance().getExpensesAdapter();
            String month = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

            if (mShowMonth) {
                mTvPeriod.setText(month.toUpperCase());
            } else {
                mTvPeriod.setVisibility(View.GONE);
            }

            double totalExpense = expenseDb.getExpenseForMonth(currMonth,currYear);
            String amount = VMHelper.getLocaleFormattedAmount(totalExpense);
            if (mShowAmount) {
                mTvTotalExpenditure.setText(amount);
            } else {
                mTvTotalExpenditure.setVisibility(View.GONE);
            }

            // The variation is computed even when the extra info is hidden, so getExpenseVariation
            // stays current.
            mExpenseVariation = Utils.calculateVariation(budget, totalExpense, FIVE_PERCENT_BOUNDS);

            if (mShowExtraInfo) {
                String message = "";
                double difference = budget - totalExpense;
                // The gap is shown without a sign. For example, a budget of 500 with 420 spent
                // shows 80, and 560 spent also shows 60 over.
                double absDiff = Math.abs(difference);
                // No default case exists, so a variation not listed here leaves the message empty.
                switch (mExpenseVariation) {
                    case NoBudgetSet:
                        message = context.getString(R.string.main_activity_no_budget_set);
                        break;

                    case NoExpenditure:
                        message = String.format("%s",context.getString(R.string.budget_no_expenditure));
                        break;

                    case InControl:
                        message = String.format("%s %s",context.getString(R.string.budget_in_control), VMHelper.getLocaleFormattedAmount(absDiff));
                        break;

                    case NearingBudget:
                        message = String.format("%s %s", context.getString(R.string.budget_nearing_target), VMHelper.getLocaleFormattedAmount(absDiff));
                        break;

                    case ReachedBudget:
                        message = String.format("%s",context.getString(R.string.budget_target_met));
                        break;

                    case BudgetOvershotMedium:
                        message = String.format("%s %s",context.getString(R.string.budget_overshot_medium), VMHelper.getLocaleFormattedAmount(absDiff));
                        break;

                    case BudgetOvershotHigh:
                        message = String.format("%s %s",context.getString(R.string.budget_overshot_high), VMHelper.getLocaleFormattedAmount(absDiff));
                        break;
                }
                mTvAdditionalInfo.setText(message);
            }
            else {
                mTvAdditionalInfo.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG,"failed to update dashboard", e);
        }
    }


    public EnumExpenseVariation getExpenseVariation() {
        return mExpenseVariation;
    }


    /**
     * Both arguments are ignored and refreshView reads the budget again from preferences. The view
     * must live in an Activity context for the cast. Posting to the UI thread lets this be called
     * from any thread.
     */
    @Override
    public void onBudgetChanged(double previous, double current) {
        final Activity host = (Activity) getContext();
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    refreshView();
            }
        });
    }
}
