/*
 * Feeds an expandable list where each group is an expense category and the rows under it are that
 * category's expenses. updateModel fills two structures: a list of category names that fixes the
 * group order, and a map from name to the category model. Every getter turns a group position into
 * a name through the list and then looks that name up in the map, so both must be filled together.
 * Group views show the name in the category's colour with its formatted total, and child views
 * show one expense's amount, short date and notes.
 */
package com.drabevik.expensemanager.expense.viewmodel;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.expense.model.ExpensesByCategoryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpensesByCategoryVM extends BaseExpandableListAdapter {
    protected Context mContext;
    protected List<String> mListDataHeader; // header titles
    protected HashMap<String, ExpensesByCategoryModel> mListDataChild; // category name -> expenses of that category
    protected LayoutInflater mInflater;
    public ExpensesByCategoryVM(Context context) {
        mContext = context;
        mListDataHeader = new ArrayList<String>();
        mListDataChild = new HashMap<String, ExpensesByCategoryModel>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Merges categories into the adapter. A name already present keeps its first model and the new
     * one is ignored, and nothing is ever removed. So calling with Food and then with Food and
     * Travel leaves Food from the first call as group 0 and adds Travel as group 1.
     */
    public void updateModel(List<ExpensesByCategoryModel> expensesByCategoryModels){
        for(ExpensesByCategoryModel model : expensesByCategoryModels) {
            String categoryName = model.getCategoryName();
            if(!this.mListDataChild.containsKey(categoryName)){
                this.mListDataChild.put(categoryName,model);
                this.mListDataHeader.add(categoryName);
            }
        }
        // Notifies once after the loop, so the list redraws a single time for the whole batch.
        this.notifyDataSetChanged();
    }

    @Override
    public ExpensesByCategoryModel getChild(int groupPosition, int childPosititon) {
        String categoryName = this.mListDataHeader.get(groupPosition);
        return this.mListDataChild.get(categoryName);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which shift when groups are added; hasStableIds returns false
        // to match.
        return childPosition;
    }

    @Override
    public String getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The row count comes from the category model's getCount. updateModel adds a header and
        // its map entry together, so every header has a model.
        ExpensesByCategoryModel model = this.mListDataChild.get(this.mListDataHeader.get(groupPosition));
        return model.getCount();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder holder ;
        // A view is inflated only when no recycled one is offered. Its holder is stored as the tag
        // so that reuse skips the findViewById lookups.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.expense_group_header, null);

            holder = new HeaderViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.tvPeriod);
            holder.totalAmount = (TextView) convertView.findViewById(R.id.tvTotalExpenditure);


            convertView.setTag(holder);
        }
        else {
            // A recycled group view carries the HeaderViewHolder that was set when it was
            // inflated.
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String headerTitle = getGroup(groupPosition);
        ExpensesByCategoryModel model = mListDataChild.get(headerTitle);

        double total = model.getTotalExpense();
        String expense = VMHelper.getLocaleFormattedAmount(total);

        holder.title.setText(headerTitle);
        // The title, its colour and the total are set on every call, so a recycled header never
        // keeps another category's values.
        holder.title.setTextColor(model.getColorTag());
        holder.totalAmount.setText(expense);


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder ;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.expense_mini_info_item, null);

            holder = new ChildViewHolder();

            holder.finalAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            holder.date = (TextView) convertView.findViewById(R.id.tvDate);
            holder.notes = (TextView) convertView.findViewById(R.id.tvNotes);

            convertView.setTag(holder);
        }
        else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        String key = this.mListDataHeader.get(groupPosition);
        ExpensesByCategoryModel modelList = this.mListDataChild.get(key);
        // The category model is indexed directly by child position, so childPosition must be below
        // that model's getCount.
        ExpenseModel expenseModel = modelList.get(childPosition);

        String amountDesc = VMHelper.getLocaleFormattedAmount(expenseModel.getFinalAmount());
        String date = VMHelper.getLocaleFormattedShortDate(expenseModel.getDayOfMonth(), expenseModel.getMonth(),
                expenseModel.getYear());
        // The amount goes through Html.fromHtml, so any markup in the formatted string is rendered
        // rather than shown as text.
        holder.finalAmount.setText(Html.fromHtml(amountDesc));
        holder.notes.setText(expenseModel.getNotes());
        holder.date.setText(date);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    protected class ChildViewHolder {
        TextView finalAmount;
        TextView category;
        TextView date;
        TextView notes;

        ImageView imageViewer;
    }

    protected class HeaderViewHolder {
        TextView title;
        TextView totalAmount;
    }
}
