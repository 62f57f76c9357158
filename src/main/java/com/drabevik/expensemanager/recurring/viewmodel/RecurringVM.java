/*
 * Turns a list of recurring expenses into Android list rows, each showing category, amount, notes
 * and a readable repeat schedule. Callers pass a list to updateModel, which copies it and asks for
 * a redraw. The framework then calls getCount and getView, which read that copy. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.drabevik.expensemanager.recurring.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.recurring.api.EnumRecurringType;
import com.drabevik.expensemanager.recurring.model.RecurringModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/***
 * Helper ViewModel class for handling recurring expenses
 */
public class RecurringVM extends ArrayAdapter<RecurringModel> {
    /**
     * Stays null until the first updateModel call; getCount and getItem treat null as an empty
     * list.
     */
    protected List<RecurringModel> mExpensesList;
    protected Context mContext;
    protected LayoutInflater mInflater;

    /**
     * The base ArrayAdapter gets only the row layout and its own list stays empty, so counts and
     * items come from mExpensesList through the overrides below.
     */
    public RecurringVM(Context context) {
        super(context, R.layout.expense_info_item);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void updateModel(List<RecurringModel> expenses) {
        // Because the list is copied, later changes to the caller's list do not reach the adapter
        // until updateModel runs again.
        mExpensesList = new ArrayList<RecurringModel>(expenses);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mExpensesList == null ? 0 : mExpensesList.size();
    }

    @Override
    public RecurringModel getItem(int position) {
        return mExpensesList == null ? null : mExpensesList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // With no row to reuse, the layout is inflated once and its text views are cached in a
        // holder stored as the view's tag. A recycled row takes its holder back from the tag
        // instead.
        if (view == null) {
            view = mInflater.inflate(R.layout.expense_info_item, null);
            holder = new ViewHolder();
            holder.category = (TextView) view.findViewById(R.id.tvCategory);
            holder.finalAmount = (TextView) view.findViewById(R.id.tvAmount);
            holder.date = (TextView) view.findViewById(R.id.tvDate);
            holder.notes = (TextView) view.findViewById(R.id.tvNotes);
            holder.tag = (TextView) view.findViewById(R.id.tvCategoryTag);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Reads mExpensesList directly; while it is null getCount reports zero, so no position is
        // requested.
        RecurringModel model = mExpensesList.get(position);
        final String category = model.getCategoryName();
        holder.category.setText(category);
        String amountDesc = VMHelper.getLocaleFormattedAmount(model.getAmount());
        String date = getRecurringInfo(model);
        holder.finalAmount.setText(amountDesc);
        holder.notes.setText(model.getNotes());
        holder.date.setText(date);
        final int colorTag = model.getCategoryColorTag();
        holder.tag.setText(category);
        holder.tag.setTextColor(colorTag);
        return view;
    }

    /**
     * Weekly shows a localized day name and Monthly shows the day number. Any other type, null
     * included, gets the everyday text. For example, Monthly with option 15 gives the monthly text
     * followed by 15.
     */
    private String getRecurringInfo(RecurringModel model) {
        EnumRecurringType recurringType = model.getRecurringType();
        String info = null;
        if (recurringType == EnumRecurringType.Weekly) {
            // The option is used as a Calendar DAY_OF_WEEK value, so 2 (Calendar.MONDAY) gives
            // Monday's long name in the default locale.
            int dayOfWeek = model.getOption();
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            // Option 0, no day chosen, shows no day.
            String s = dayOfWeek == 0 ? "" : c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

            info = String.format("%s %s", mContext.getString(R.string.recurring_view_repeats_weekly_on), s);
        }
        else if (recurringType == EnumRecurringType.Monthly) {
            int dayOfMonth = model.getOption();
            info = String.format("%s %d", mContext.getString(R.string.recurring_view_repeats_monthly_on), dayOfMonth);
        }
        else {
            info = mContext.getString(R.string.recurring_view_repeats_everyday);
        }

        return info;
    }

    protected class ViewHolder {
        TextView category;
        TextView finalAmount;
        TextView date;
        TextView notes;
        TextView tag;
    }
}
