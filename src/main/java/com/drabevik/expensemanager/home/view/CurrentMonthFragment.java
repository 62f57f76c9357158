/*
 * Shows the current month's expenses grouped by category and sorted by amount, inside a
 * LinearLayout taken from the inflated layout. Every onResume and every budget change notification
 * triggers a refresh, which is posted to the UI thread. Each refresh builds a new
 * CurrentMonthExpensesVM over that layout, fills it from VMHelper, and opens the expense editor
 * when an expense is tapped. If loading fails, the view model is given null and the error is
 * logged.
 */
package com.drabevik.expensemanager.home.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.ActivityFactory;
import com.drabevik.expensemanager.app.view.OneAppFragment;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.budget.BudgetChangeSubscriber;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.expense.model.ExpensesByCategoryModel;
import com.drabevik.expensemanager.expense.viewmodel.CurrentMonthExpensesVM;
import com.drabevik.expensemanager.expense.viewmodel.ExpenseModelComparatorByAmount;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CurrentMonthFragment extends OneAppFragment implements BudgetChangeSubscriber {


    private static final String TAG = "CurrentMonthFragment";
    /**
     * Set in onCreateView and passed to each new CurrentMonthExpensesVM as the layout it works on.
     */
    private LinearLayout parentLayout;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_current_month, container, false);
        parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_current_month, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshView() {

        // Refreshes from onResume and onBudgetChanged both go through runOnUiThread so that views
        // are touched on the UI thread; when the caller is already on that thread, the runnable
        // runs immediately.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshExpensesListView();
            }
        });
    }

    private void refreshExpensesListView() {

        // A fresh view model is created on every refresh and bound to parentLayout, and it is
        // declared outside the try so the catch branch can still hand it null.
        final CurrentMonthExpensesVM adapter = new CurrentMonthExpensesVM(getActivity(),parentLayout);

        try
        {
            // Note: Calendar.MONTH is 0 based index
            Calendar c = Calendar.getInstance (Locale.getDefault ());
            // In March this yields 2, and that 0-based value is what
            // VMHelper.getExpensesByCategory receives.
            int currentMonth = c.get (Calendar.MONTH);
            int currentYear = c.get (Calendar.YEAR);

            List<ExpensesByCategoryModel> expensesByCategoryModels = VMHelper.getExpensesByCategory(currentMonth, currentYear);
            // Sorts in place before the model is handed over; a sorting failure is only logged, so
            // the list is still shown, possibly unsorted.
            sortByTotalExpenses(expensesByCategoryModels);
            adapter.updateModel(expensesByCategoryModels);

            adapter.setOnChildClickListener(new CurrentMonthExpensesVM.OnChildClickListener() {
                @Override
                public void onChildClick(ExpenseModel item) {
                    ActivityFactory.ExpenseEditorActivity(getActivity(), item);
                }
            });
        }

        catch (Exception e)
        {
            // Any failure in fetching, updating or wiring the listener ends up here: the model is
            // reset to null and the exception is logged.
            adapter.updateModel(null);
            Log.e(TAG, "error populating expenses by category", e);
        }
    }

    private void sortByTotalExpenses(List<ExpensesByCategoryModel> expensesByCategoryModels) {
        try {
            ExpenseModelComparatorByAmount comparator = new ExpenseModelComparatorByAmount();
            comparator.sort(expensesByCategoryModels);
        } catch (Exception e) {
            Log.e(TAG, "error sorting expenses by category");
        }
    }

    /**
     * Both budget amounts are ignored; any change simply triggers a full refresh.
     */
    @Override
    public void onBudgetChanged(double previousAmount, double currentAmount) {
        refreshView();
    }

 
}
