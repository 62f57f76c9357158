/*
 * Backs the monthly totals list. updateModel replaces the list with the result of
 * VMHelper.getExpensesByMonth and tells the attached view to redraw. getCount and getItem read
 * that list and treat null as empty, and getView fills recycled rows through a ViewHolder with the
 * period and the formatted amount.
 */
package com.drabevik.expensemanager.statistics.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpensesByMonthModel;

import java.util.List;

/**
 * {@link ArrayAdapter} to show list of months
 */
public class DistributionListViewVM extends ArrayAdapter<ExpensesByMonthModel> {

    /**
     * Null until updateModel runs. getCount and getItem are overridden because the ArrayAdapter's
     * own list is never filled.
     */
    protected List<ExpensesByMonthModel> mExpensesByMonth;

    protected LayoutInflater mInflater;
    protected Context mContext;

    public DistributionListViewVM(Context context) {
        // The layout id is given to the superclass, but getView does its own inflation.
        super(context, R.layout.monthly_expense_distribution_item2);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     *  reloads the monthly expense totals
     */
    public void updateModel() {
        // Replaces the whole list with VMHelper's result for the argument -1.
        mExpensesByMonth = VMHelper.getExpensesByMonth(-1);
        // Makes the attached ListView reread getCount and redraw its rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero before the first load, which lets the list show its empty view.
        return (mExpensesByMonth == null ? 0 : mExpensesByMonth.size());
    }

    @Override
    public ExpensesByMonthModel getItem(int position) {
        // Null before the first load; an out-of-range position throws from List.get.
        return (mExpensesByMonth == null ? null : mExpensesByMonth.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // check recycled view if present
        if (convertView == null) {
            // Inflated without a parent; the holder is created only for new rows.
            convertView = mInflater.inflate(R.layout.monthly_expense_distribution_item2, null);
            holder = new ViewHolder();

            holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            holder.tvPeriod = (TextView) convertView.findViewById(R.id.tvPeriod);
            // The tag carries the holder so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reached only when getCount is above zero, so the list is loaded here.
        ExpensesByMonthModel monthModel = mExpensesByMonth.get(position);
        String amount = VMHelper.getLocaleFormattedAmount(monthModel.getTotalExpense());

        holder.tvPeriod.setText(VMHelper.getMonthYearString(monthModel.getMonth(), monthModel.getYear()));
        holder.tvAmount.setText(amount);

        return convertView;
    }

    protected class ViewHolder {
        public TextView tvAmount;
        public TextView tvPeriod;

        public ViewHolder() {}
    }

}
