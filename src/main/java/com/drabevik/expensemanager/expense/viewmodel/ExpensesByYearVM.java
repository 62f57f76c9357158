/*
 * Feeds an expandable list with one group per year and one child per month inside that year.
 * updateModel keeps a list of years that fixes the group order and a map from year to its yearly
 * model. Every getter looks up the year at a group position and then reads the map, so both are
 * filled together. Group views show the year in bold with its total. Child views use their own
 * layout and holder to show a month-and-year label with that month's total.
 */
package com.drabevik.expensemanager.expense.viewmodel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpensesByMonthModel;
import com.drabevik.expensemanager.expense.model.ExpensesByYearModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpensesByYearVM extends BaseExpandableListAdapter {
    protected Context context;
    protected List<Integer> listDataHeader; // header titles
    protected HashMap<Integer, ExpensesByYearModel> listDataChild; // year -> expenses of that year
    protected LayoutInflater inflater;
    public ExpensesByYearVM(Context context) {
        this.context = context;
        listDataHeader = new ArrayList<Integer>();
        listDataChild = new HashMap<Integer, ExpensesByYearModel>();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A year already present keeps its first model and later models for it are ignored, and
     * nothing is removed, so groups only grow, in first-seen order. For input years Y1, Y2, Y1 the
     * result is two groups, Y1 then Y2, and the Y1 group holds the first Y1 model.
     */
    public void updateModel(List<ExpensesByYearModel> expensesByYearModels){
        for(ExpensesByYearModel model : expensesByYearModels) {
            // The boxed Integer is the map key, so models with equal years match through equals
            // even when they are different objects.
            Integer year = model.getYear();
            if(!this.listDataChild.containsKey(year)){
                this.listDataChild.put(year,model);
                this.listDataHeader.add(year);
            }
        }
        // A single notify covers the whole batch.
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ExpensesByYearModel model = this.listDataChild.get(this.listDataHeader.get(groupPosition));
        // The number of month rows comes from the yearly model's getCount.
        return model.getCount();
    }

    @Override
    public Integer getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public ExpensesByMonthModel getChild(int groupPosition, int childPosititon) {
        Integer year = this.listDataHeader.get(groupPosition);
        ExpensesByYearModel model = this.listDataChild.get(year);
        // The child is the month at that index in the year's list of month models, so
        // childPosititon must be below getCount.
        return model.getExpenseModels().get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosititon) {
        // Ids are positions and shift when the data changes, which matches hasStableIds returning
        // false.
        return childPosititon;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder holder ;
        // The header layout is inflated only when no recycled view is offered, and its holder is
        // kept as the view's tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.yearly_expense_info_item, null);

            holder = new HeaderViewHolder();

            holder.period = (TextView) convertView.findViewById(R.id.tvPeriod);
            holder.amountInfo = (TextView) convertView.findViewById(R.id.tvAmount);
            convertView.setTag(holder);
        }
        else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        Integer year = getGroup(groupPosition);
        ExpensesByYearModel model = listDataChild.get(year);

        double total = model.getTotalExpense();
        String amountStr = VMHelper.getLocaleFormattedAmount(total);

        holder.period.setTypeface(null, Typeface.BOLD);
        // The year is read from the model. It equals the group key, because updateModel keys the
        // map by getYear.
        holder.period.setText(String.format("%d",model.getYear()));
        holder.amountInfo.setText(amountStr);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder ;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.monthly_expense_info_item, null);

            holder = new ChildViewHolder();

            holder.period = (TextView) convertView.findViewById(R.id.tvPeriod);
            holder.amountInfo = (TextView) convertView.findViewById(R.id.tvAmount);

            convertView.setTag(holder);
        }
        else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        Integer key = this.listDataHeader.get(groupPosition);
        ExpensesByYearModel modelList = this.listDataChild.get(key);
        // The month is found by child position within the year stored at groupPosition.
        ExpensesByMonthModel monthModel = modelList.get(childPosition);

        double total = monthModel.getTotalExpense();
        String period = VMHelper.getMonthYearString(monthModel.getMonth(), monthModel.getYear());
        String amountStr = VMHelper.getLocaleFormattedAmount(total);

        // Bold is set again on every bind, so the label style does not depend on which view was
        // recycled.
        holder.period.setTypeface(null,Typeface.BOLD);
        holder.period.setText(period);
        holder.amountInfo.setText(amountStr);


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    protected class ChildViewHolder {
        TextView period;
        TextView amountInfo;

    }

    protected class HeaderViewHolder {
        TextView period;
        TextView amountInfo;
    }
}
