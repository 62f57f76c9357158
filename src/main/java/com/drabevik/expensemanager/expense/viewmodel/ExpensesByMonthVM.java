/*
 * Array adapter that lists one row per month, showing the month-and-year label and that month's
 * formatted total. The rows come from the adapter's own copy of the list given to updateModel, and
 * getCount, getItem and getView all read that copy. The layout id passed to the constructor is
 * inflated for each new row and must contain tvPeriod and tvAmount.
 */
package com.drabevik.expensemanager.expense.viewmodel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpensesByMonthModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ExpensesByMonthVM extends ArrayAdapter<ExpensesByMonthModel> {
    protected Context mContext;
    protected List<ExpensesByMonthModel> mCollection;
    protected int mResId = -1;
    protected LayoutInflater mInflater;
    protected Calendar mCalendarInstance;
    public ExpensesByMonthVM(Context context, int resId) {
        super(context,resId);
        this.mContext = context;
        this.mResId = resId;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCalendarInstance = Calendar.getInstance(Locale.getDefault());
    }

    /**
     * A null list leaves the previous rows in place but still triggers a redraw. Otherwise the
     * input is copied, so later changes to the caller's list do not show until the next call.
     */
    public void updateModel(List<ExpensesByMonthModel> expensesByMonthModels){
        if(expensesByMonthModels != null)
            this.mCollection = new ArrayList<>(expensesByMonthModels);

        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Until the first non-null update there is no collection, so the list is empty.
        return this.mCollection != null ? this.mCollection.size() : 0;
    }

    @Override
    public ExpensesByMonthModel getItem(int position) {
        return this.mCollection == null ? null : this.mCollection.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(this.mResId, null);
            holder = new ViewHolder();
            holder.period = (TextView) convertView.findViewById(R.id.tvPeriod);
            holder.amountInfo = (TextView) convertView.findViewById(R.id.tvAmount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns null only when there is no collection, and then getCount is 0 and no row
        // is requested, so model is set here.
        ExpensesByMonthModel model = getItem(position);
        double total = model.getTotalExpense();
        String period = VMHelper.getMonthYearString(model.getMonth(), model.getYear());
        String amountStr = VMHelper.getLocaleFormattedAmount(total);
        // Bold is applied on every bind, not only when the row is inflated.
        holder.period.setTypeface(null, Typeface.BOLD);
        holder.period.setText(period);
        holder.amountInfo.setText(amountStr);

        return convertView;
    }

    private class ViewHolder {
        TextView period;
        TextView amountInfo;
    }
}
