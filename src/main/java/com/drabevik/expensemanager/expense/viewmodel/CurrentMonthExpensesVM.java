/*
 * Renders category groups straight into a LinearLayout: one header per category with its total and
 * an optional budget share, the category's expenses listed beneath it, and an optional bar chart
 * above all of them. The class is itself the ArrayList of categories; updateModel replaces the
 * contents, and notifyDataSetChanged clears the parent and rebuilds every view. Chart, month, year
 * and display flags are read during that render, so they must be set before updateModel. Click
 * listeners are read when a row is tapped, so they can be set at any time.
 */
package com.drabevik.expensemanager.expense.viewmodel;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.app.view.ChartViewHelper;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.expense.model.ExpensesByCategoryModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// Group      -> Category
// Child item -> Expenses under particular category
public class CurrentMonthExpensesVM extends ArrayList<ExpensesByCategoryModel> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected Calendar mCalendarInstance;
    private LinearLayout parent;
    private BarChart barChart;
    /**
     * The budget percentage is shown by default; the distribution chart is hidden by default.
     */
    private boolean showBudget = true;
    private boolean showDistribution = false;
    private int mMonth, mYear;

    protected OnChildClickListener onChildClickListener;
    protected OnGroupClickListener onGroupClickListener;
    /**
     * Monthly budget, read from preferences at the start of each render; a value of 0 hides the
     * budget line.
     */
    private double budget;

    /**
     * Listener bases with empty methods; callers subclass them and override the method they need.
     */
    public static class OnChildClickListener {
        public void onChildClick(ExpenseModel expenseModel) {}
    }

    public static class OnGroupClickListener {
        public void onGroupClick(ExpensesByCategoryModel model) {}
    }

    /**
     * Holds one category header's views; a new holder is built for each header on every render and
     * is not reused.
     */
    protected class HeaderViewHolder {
        LinearLayout childLayout;
        TextView title;
        TextView budgetUtilization;
        TextView totalAmount;

        public HeaderViewHolder() {}
    }

    protected class ChildViewHolder {
        TextView finalAmount;
        TextView dayOfMonth;
        TextView dayOfWeek;
        TextView notes;
    }

    public CurrentMonthExpensesVM(Context context, LinearLayout parent) {
        super();
        mContext = context;
        this.parent = parent;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCalendarInstance = Calendar.getInstance(Locale.getDefault());
    }

    /**
     * A null list renders the empty layout, the same as an empty list.
     */
    public void updateModel(List<ExpensesByCategoryModel> expensesByCategoryModels) {
        super.clear();
        if (expensesByCategoryModels != null) {
            super.addAll(expensesByCategoryModels);
        }
        notifyDataSetChanged();
    }

    protected int getCount() {
        return super.size();
    }

    protected ExpensesByCategoryModel getItem(int position) {
        return super.get(position);
    }

    /**
     * Rebuilds everything from scratch on each call, with no view reused. The empty layout is
     * centered; otherwise the chart, when enabled, goes first, then one header per category in
     * list order.
     */
    protected void notifyDataSetChanged() {
        parent.removeAllViews();
        budget = AppPreferences.instance().getMonthlyBudget();
        final int count = super.size();

        if (count == 0) {
            View emptyView = mInflater.inflate(R.layout.empty, null);
            parent.setGravity(Gravity.CENTER);
            parent.addView(emptyView);
        }
        else {
            // Undoes the centering an earlier empty render left on the parent.
            parent.setGravity(Gravity.NO_GRAVITY);
            if (showDistribution) {
                View chartView = buildDistributionView();
                if (chartView != null) parent.addView(chartView);
            }

            for (int index = 0; index < count; ++index) {
                ExpensesByCategoryModel model = super.get(index);
                View view = buildParentView(model);
                if (view != null)
                    parent.addView(view);
            }
        }
    }

    /**
     * Fills the chart for mMonth and mYear and returns it for adding; any exception returns null,
     * so the chart is left out and the categories still render.
     */
    protected View buildDistributionView() {
        View view = barChart;

        try {
            ChartViewHelper.expensesBarGraphEx(barChart, mMonth, mYear);
        }
        catch (Exception e) {
            e.printStackTrace();
            view = null;
        }

        return view;
    }

    protected View buildParentView(final ExpensesByCategoryModel model) {
        if (model == null)
            return null;

        // The model is stored as the view's tag and read back on click, so the group callback
        // receives the category this header shows.
        View view = mInflater.inflate(R.layout.expense_group_header, null);

        final HeaderViewHolder holder = new HeaderViewHolder();
        holder.childLayout = (LinearLayout)view.findViewById(R.id.childLayout);
        holder.title = (TextView) view.findViewById(R.id.tvPeriod);
        holder.budgetUtilization = (TextView) view.findViewById(R.id.tvBudgetUsage);
        holder.totalAmount = (TextView) view.findViewById(R.id.tvTotalExpenditure);
        view.setTag(model);

        // category click listener
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpensesByCategoryModel model = (ExpensesByCategoryModel)view.getTag();
                if (onGroupClickListener != null)
                    onGroupClickListener.onGroupClick(model);
            }
        });

        buildChildViews(model, holder);

        String headerTitle = model.getCategoryName();
        double total = model.getTotalExpense();
        String expense = VMHelper.getLocaleFormattedAmount(total);

        holder.title.setText(headerTitle);
        holder.title.setTextColor(model.getColorTag());
        holder.totalAmount.setText(expense);

        // Percent is truncated toward zero: a total of 250 with a budget of 1000 gives 25, shown
        // as 25%; a total of 5 gives 0.5, truncated to 0, shown as ~1%; a total of 1200 gives 120,
        // shown as more than 100%.
        if (showBudget && budget != 0) {
            int percent = (int) ((total / budget) * 100);
            String budgetPercentStr;

            if (percent <= 0) {
                // The percent sign is passed as an argument rather than written into the format
                // string, where it would need escaping.
                budgetPercentStr = String.format("(<b>~1%s</b> %s)", "%", mContext.getString(R.string.str_percent_of_budget));
            }
            else if (percent > 100) {
                budgetPercentStr = String.format("(%s <b>100%s</b> %s)", mContext.getString(R.string.str_more_than), "%", mContext.getString(R.string.str_percent_of_budget));
            }
            else {
                String str = String.format("%d", percent);
                budgetPercentStr = String.format("(<b>%s%s</b> %s)", str, "%", mContext.getString(R.string.str_percent_of_budget));
            }

            holder.budgetUtilization.setText(Html.fromHtml(budgetPercentStr));
        }
        else {
            holder.budgetUtilization.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Adds one row per non-null expense of the category to the header's childLayout; null entries
     * are skipped and leave no gap.
     */
    public void buildChildViews(ExpensesByCategoryModel model, HeaderViewHolder header) {
        final int count = model.getCount();

        for(int index = 0; index < count; ++index) {
            ExpenseModel expenseModel = model.get(index);

            if (expenseModel != null) {
                View view = mInflater.inflate(R.layout.expense_mini_info_item, null);

                final ChildViewHolder childViewHolder = new ChildViewHolder();
                childViewHolder.finalAmount                 = (TextView)view.findViewById(R.id.tvAmount);
                childViewHolder.dayOfMonth         = (TextView)view.findViewById(R.id.tvDayOfMonth);
                childViewHolder.dayOfWeek              = (TextView)view.findViewById(R.id.tvDayOfWeek);
                childViewHolder.notes                   = (TextView)view.findViewById(R.id.tvNotes);

                // The tag holds the expense, so a tap hands that expense to onChildClickListener.
                view.setTag(expenseModel);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onChildClickListener != null) {
                            ExpenseModel model = (ExpenseModel)view.getTag();
                            onChildClickListener.onChildClick(model);
                        }
                    }
                });

                String amountDesc = VMHelper.getLocaleFormattedAmount(expenseModel.getFinalAmount());
                String dayOfWeek = VMHelper.getLocaleFormattedDayOfWeek(expenseModel.getDayOfMonth(), expenseModel.getMonth(), expenseModel.getYear(), true);

                childViewHolder.finalAmount.setText(Html.fromHtml(amountDesc));
                childViewHolder.notes.setText(expenseModel.getNotes());
                // The day is zero-padded to two digits, so 7 shows as 07.
                childViewHolder.dayOfMonth.setText(new DecimalFormat("00").format(expenseModel.getDayOfMonth()));
                childViewHolder.dayOfWeek.setText(dayOfWeek);
                header.childLayout.addView(view);
            }
        }
    }

    public void setOnChildClickListener(OnChildClickListener o) {
        onChildClickListener = o;
    }

    public void setOnGroupClickListener(OnGroupClickListener o) {
        onGroupClickListener = o;
    }

    public void showBudgetInfo(boolean showBudget) {
        this.showBudget = showBudget;
    }

    public void showDistribution(boolean showDistribution) {
        this.showDistribution = showDistribution;
    }

    public void setMonthYear(int month, int year) {
        this.mMonth = month;
        this.mYear = year;
    }

    public void setBarChartView(BarChart barChart) {
        this.barChart = barChart;
    }
}
