/*
 * RecyclerView adapter that shows a list of expenses, one item per expense. Each item shows the
 * category, amount, short date and notes, plus a category tag in the expense's colour. updateModel
 * replaces the whole list with a copy and redraws everything. onCreateViewHolder inflates the item
 * layout, the ViewHolder finds its views once, and onBindViewHolder only fills in text and colour.
 */
package com.drabevik.expensemanager.expense.viewmodel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpenseModel;

import java.util.ArrayList;
import java.util.List;

public class Simple2ExpenseVM extends RecyclerView.Adapter<Simple2ExpenseVM.ViewHolder> {


    /**
     * Holds the row's views, found once when the holder is built. The layout must contain
     * tvCategory, tvAmount, tvDate, tvNotes and tvCategoryTag.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView finalAmount;
        TextView notes;
        TextView date;
        TextView category;
        TextView tag;
        public ViewHolder(View itemView) {
            super(itemView);
            category = (TextView)itemView.findViewById(R.id.tvCategory);
            finalAmount = (TextView)itemView.findViewById(R.id.tvAmount);
            date = (TextView)itemView.findViewById(R.id.tvDate);
            notes = (TextView)itemView.findViewById(R.id.tvNotes);
            tag = (TextView)itemView.findViewById(R.id.tvCategoryTag);
        }
    }

    protected List<ExpenseModel> mExpensesList;


    public void updateModel(List<ExpenseModel> expenses) {
        // The copy keeps later changes to the caller's list out of the adapter until the next
        // update.
        mExpensesList = new ArrayList<>(expenses);
        this.notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params, while the RecyclerView itself adds the row.
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.expense_info_item, viewGroup, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExpenseModel expense = mExpensesList.get(position);
        String category = expense.getCategoryName();

        holder.category.setText(category);
        String amountDesc = VMHelper.getLocaleFormattedAmount(expense.getFinalAmount());
        holder.finalAmount.setText(amountDesc);
        holder.notes.setText(expense.getNotes());

        String dateDesc = VMHelper.getLocaleFormattedShortDate(expense.getDayOfMonth(),expense.getMonth(),
                expense.getYear());
        holder.date.setText(dateDesc);

        int colorTag = expense.getColorTag();
        // The category name appears twice: once as plain text and once in the tag view, coloured
        // with the expense's colour.
        holder.tag.setText(category);
        holder.tag.setTextColor(colorTag);

    }

    @Override
    public int getItemCount() {
        // Returns zero before the first updateModel, so the list stays empty until data arrives.
        return mExpensesList == null ? 0 : mExpensesList.size();
    }
}
