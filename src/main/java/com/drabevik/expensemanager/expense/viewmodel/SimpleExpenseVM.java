/*
 * Array adapter that lists expenses and supports text search. updateModel stores two copies of the
 * data: a master list that every search reads, and a visible list that getCount, getItem and
 * getView read. A search runs on the filter's thread and builds the matching list along with a
 * SearchResults summary. On publish it swaps in the visible list and passes the summary to the
 * registered callback. Rows show the category, amount, notes, a coloured tag, and a short or full
 * date chosen by setShowFullDate.
 */
package com.drabevik.expensemanager.expense.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpenseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SimpleExpenseVM extends ArrayAdapter<ExpenseModel>  {

    /**
     * Summary of one search handed to the callback: the number of matches and the matching list.
     * An empty search is reported as count 0 with null values.
     */
    public static class SearchResults {
        public final int Count;
        public final Object Values;
        public SearchResults(int size,Object values){
            this.Count = size;
            this.Values = values;
        }
    }
    /**
     * Receives each search's SearchResults after the visible list has been replaced.
     */
    public interface  IPublishSearchResults{
        void publishSearchResults(SearchResults searchResults);
    }
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<ExpenseModel> mExpensesList;
    /**
     * Unfiltered data. Every search starts from this list, so narrowing the text and then widening
     * it brings rows back.
     */
    protected List<ExpenseModel> mMasterExpenseList;
    private IPublishSearchResults mCallback;
    private SearchResults mSearchResults;
    private Filter mFilter;
    protected boolean mShowFullDate;
    public SimpleExpenseVM(Context context){
        super(context,R.layout.expense_info_item);
        this.mContext = context;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * The two lists are separate copies, so filtering the visible list never touches the master. A
     * new update also replaces any filtered result that was showing.
     */
    public void updateModel(List<ExpenseModel> expenses) {
        mMasterExpenseList = new ArrayList<>(expenses);
        mExpensesList = new ArrayList<>(expenses);
        this.notifyDataSetChanged();
    }

    /**
     * Must be registered before any filter result is published, because publishResults calls it on
     * every result.
     */
    public void registerSearchResultsCallback(IPublishSearchResults resultsCallback){
        this.mCallback = resultsCallback;
    }

    @Override
    public int getCount() {
        return mExpensesList == null ? 0 : mExpensesList.size();
    }

    @Override
    public ExpenseModel getItem(int position) {
        // Returns null only before the first updateModel.
        return mExpensesList == null ? null : mExpensesList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.expense_info_item, null);
            holder = new ViewHolder();
            holder.category = (TextView) convertView.findViewById(R.id.tvCategory);
            holder.finalAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            holder.date = (TextView) convertView.findViewById(R.id.tvDate);
            holder.notes = (TextView) convertView.findViewById(R.id.tvNotes);
            holder.tag = (TextView) convertView.findViewById(R.id.tvCategoryTag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        ExpenseModel expense = mExpensesList.get(position);
        String category = expense.getCategoryName();
        holder.category.setText(category);
        String amountDesc = VMHelper.getLocaleFormattedAmount(expense.getFinalAmount());
        holder.finalAmount.setText(amountDesc);
        holder.notes.setText(expense.getNotes());

        String dateDesc;
        // The flag is read on each bind, so after setShowFullDate the rows switch format when the
        // list is next redrawn.
        if(mShowFullDate)
            dateDesc = VMHelper.getLocaleFormattedFullDate(expense.getDayOfMonth(),expense.getMonth(),
                expense.getYear(),true);
        else
            dateDesc = VMHelper.getLocaleFormattedShortDate(expense.getDayOfMonth(),expense.getMonth(),
                expense.getYear());
        holder.date.setText(dateDesc);

        int colorTag = expense.getColorTag();
        holder.tag.setText(category);
        holder.tag.setTextColor(colorTag);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // One Filter serves every call, so passes run one after another on its thread and the
        // latest text wins. It reads mMasterExpenseList, so updateModel must have run before any
        // filtering.
        if (mFilter != null) return mFilter;
        return mFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final FilterResults results = new FilterResults();
                final List<ExpenseModel> mFilteredList = new ArrayList<>();

                if(constraint == null || constraint.length() == 0) {

                    // no search text: show the full list and report an empty search
                    results.count = mMasterExpenseList.size();
                    // results.values is the master list itself, not a copy, so after publishing,
                    // the visible and master lists are the same object.
                    results.values = mMasterExpenseList;
                    mSearchResults = new SearchResults(0,null);
                }
                else
                {
                    Locale locale = Locale.getDefault();
                    // Both sides are lowercased with the default locale, so matching ignores case.
                    // For example, the text "tax" matches an expense whose searchString contains
                    // "Taxi".
                    CharSequence constraintLower = constraint.toString().toLowerCase(locale);
                    ExpenseModel model;
                    for(int i =0; i < mMasterExpenseList.size(); i++)
                    {
                        model = mMasterExpenseList.get(i);
                        String data = model.searchString();
                        // A substring match against searchString, which covers whatever fields the
                        // model puts into it.
                        if (data.toLowerCase(locale).contains(constraintLower.toString()))
                            mFilteredList.add(model);
                    }
                    results.count = mFilteredList.size();
                    results.values = mFilteredList;
                    // The summary records the match count and the filtered list for the callback.
                    mSearchResults = new SearchResults(results.count, results.values);
                }

                return results;
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the UI thread. The cast holds because both branches store an ArrayList.
                mExpensesList = (ArrayList<ExpenseModel>) results.values;
                notifyDataSetChanged();
                // The callback gets mSearchResults, which the latest performFiltering pass set.
                mCallback.publishSearchResults(mSearchResults);
            }
        };
    }


    protected class ViewHolder {
        TextView finalAmount;
        TextView category;
        TextView date;
        TextView notes;
        TextView tag;
    }

    /**
     * Only stores the flag; rows pick it up the next time they are bound.
     */
    public void setShowFullDate(boolean showFullDate){
        this.mShowFullDate = showFullDate;
    }

    public boolean showsFullDate(){
        return this.mShowFullDate;
    }
}
