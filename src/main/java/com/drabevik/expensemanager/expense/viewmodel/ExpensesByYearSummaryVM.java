/*
 * Array adapter that lists one row per year, showing the year, its formatted total and a line
 * chart of that year's spending. updateModel copies the given list, and getCount and getItem read
 * that copy. Each bind rebuilds the chart through ChartViewHelper and hides the chart if that
 * throws, so a year whose chart cannot be drawn still shows its number and total.
 */
package com.drabevik.expensemanager.expense.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.ChartViewHelper;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpensesByYearModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ExpensesByYearSummaryVM extends ArrayAdapter<ExpensesByYearModel> {
    protected Context mContext;
    protected List<ExpensesByYearModel> mCollection;
    protected int mResId = -1;
    protected LayoutInflater mInflater;
    protected Calendar mCalendarInstance;
    public ExpensesByYearSummaryVM(Context context, int resId) {
        super(context,resId);
        this.mContext = context;
        this.mResId = resId;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCalendarInstance = Calendar.getInstance(Locale.getDefault());
    }

    /**
     * A null list keeps the current rows but still notifies the view. A non-null list is copied,
     * so the caller may change its own list afterwards without affecting the rows.
     */
    public void updateModel(List<ExpensesByYearModel> expensesByYearModels){
        if(expensesByYearModels != null)
            this.mCollection = new ArrayList<>(expensesByYearModels);

        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return this.mCollection != null ? this.mCollection.size() : 0;
    }

    @Override
    public ExpensesByYearModel getItem(int position) {
        return this.mCollection == null ? null : this.mCollection.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The row layout must contain tvPeriod, tvAmount and lineChartDistribution. The holder
        // keeps these views so recycled rows skip the lookups.
        if (convertView == null) {

            convertView = mInflater.inflate(this.mResId, null);
            holder = new ViewHolder();
            holder.period = (TextView) convertView.findViewById(R.id.tvPeriod);
            holder.amountInfo = (TextView) convertView.findViewById(R.id.tvAmount);
            holder.lineChartDistribution = (LineChart)convertView.findViewById(R.id.lineChartDistribution);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExpensesByYearModel model = getItem(position);
        double total = model.getTotalExpense();
        String period = String.format("%d",model.getYear());
        String amountStr = VMHelper.getLocaleFormattedAmount(total);
        holder.period.setText(period);
        holder.amountInfo.setText(amountStr);
        // An exception of any type raised while charting is caught here, so one year that cannot
        // be drawn does not break the whole list.
        try{
            int year = model.getYear();
            // chart covers January to December of the same year
            ChartViewHelper.expensesLineGraph(holder.lineChartDistribution, Calendar.JANUARY, year, Calendar.DECEMBER, year);
            // A recycled row may have hidden its chart for an earlier year.
            holder.lineChartDistribution.setVisibility(View.VISIBLE);
        }
        catch (Exception e){
            // GONE collapses the chart's space, leaving only the year and the total in the row.
            holder.lineChartDistribution.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView period;
        TextView amountInfo;
        LineChart lineChartDistribution;
    }
}
