package com.drabevik.expensemanager.statistics.viewmodel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpensesByMonthModel;

/**
 * Spinner adapter of months, optionally with the month's total. Remembers the selected position
 * (-1 = none) so a rebuilt spinner can restore it.
 */
public class DistributionVM extends DistributionListViewVM {

    private boolean mShowAmount = true;
    private int mCurrentSelection = -1;

    public DistributionVM(Context context) {
        super(context);
    }

    public void showAmountInView(boolean showAmount) {
        mShowAmount = showAmount;
    }

    /**
     * Reloads the months through updateExpenses. The flag only tells the from (true) and to
     * (false) spinners apart; both load the same list. A remembered position that the new list
     * no longer holds is forgotten (-1).
     */
    public void updateData(boolean isFromPeriod) {
        updateExpenses();
        if (mCurrentSelection >= getCount()) mCurrentSelection = -1;
        notifyDataSetChanged();
    }

    /**
     * Loads the monthly totals of all years.
     */
    public void updateExpenses() {
        mExpensesByMonth = VMHelper.getExpensesByMonth(-1);
    }

    public int getCurrentSelection() {
        return mCurrentSelection;
    }

    public void setCurrentSelection(int position) {
        mCurrentSelection = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, mShowAmount);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, mShowAmount);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent, boolean showAmount) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.monthly_expense_distribution_item, null);
            holder = new ViewHolder();

            holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            holder.tvPeriod = (TextView) convertView.findViewById(R.id.tvPeriod);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExpensesByMonthModel monthModel = mExpensesByMonth.get(position);

        holder.tvPeriod.setText(VMHelper.getMonthYearString(monthModel.getMonth(), monthModel.getYear()));
        if (showAmount) {
            holder.tvAmount.setText(VMHelper.getLocaleFormattedAmount(monthModel.getTotalExpense()));
            holder.tvAmount.setVisibility(View.VISIBLE);
        } else {
            holder.tvAmount.setVisibility(View.GONE);
        }

        return convertView;
    }
}
