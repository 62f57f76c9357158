/*
 * Lists yearly expense totals in a ListView with an empty-state view, and opens the expense viewer
 * for the year that is tapped. onCreateView keeps references to the list and the empty view.
 * onResume and refreshView both call refreshUI, which posts a rebuild to the UI thread only while
 * the fragment has an activity. Each rebuild fetches the yearly summaries from VMHelper, wraps
 * them in a new ExpensesByYearSummaryVM adapter and attaches the click listener again, and any
 * exception is only logged.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.ActivityFactory;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.app.view.OneAppFragment;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.expense.model.ExpensesByYearModel;
import com.drabevik.expensemanager.expense.viewmodel.ExpensesByYearSummaryVM;

import java.util.List;

public class HistoryFragment extends OneAppFragment {

    private static final String TAG = "HistoryFragment";

    private ListView mLvExpenses;
    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null container nothing is inflated and null is returned, so mLvExpenses and
        // mEmptyView stay unset.
        View view = null;
        if (container == null)
        {
            Log.e(TAG, "onCreateView has null container");
        }

        else
        {
            view = inflater.inflate(R.layout.fragment_history, container, false);
            mLvExpenses = (ListView) view.findViewById(R.id.elvGroupedExpenses);
            mEmptyView = view.findViewById(R.id.empty);
        }

        return view;
    }

    @Override
    public void refreshView() {
        refreshUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked and menu_history would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // action_settings is consumed without any action, and every other item is passed to the
        // superclass.
        if (itemId == R.id.action_settings) {
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    private void refreshUI() {

        // getActivity returns null once the fragment is detached, and in that case the refresh is
        // skipped entirely.
        OneAppBaseActionBarActivity parent = (OneAppBaseActionBarActivity)getActivity();
        if (parent != null) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initYearlyExpensesListView();
                }
            });
        }
    }

    // initialize list view that displays expenses grouped by year (summary)
    private void initYearlyExpensesListView() {
        try {
            // Detaches the previous adapter before a new one is built; when the list has no items,
            // there is nothing to clear.
            if (mLvExpenses.getCount() > 0) {
                mLvExpenses.setAdapter(null);
            }
            List<ExpensesByYearModel> expensesByYearModels = VMHelper.getExpensesByYear();
            ExpensesByYearSummaryVM adapter = new ExpensesByYearSummaryVM(getActivity(), R.layout.yearly_expense_info_item);
            adapter.updateModel(expensesByYearModels);
            mLvExpenses.setAdapter(adapter);
            mLvExpenses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                    // The adapter is read from the clicked list instead of being captured, so the
                    // item always comes from the adapter that is currently attached.
                    ExpensesByYearSummaryVM adapter = (ExpensesByYearSummaryVM) listView.getAdapter();
                    if (adapter != null) {
                        ExpensesByYearModel model = adapter.getItem(position);
                        Log.i(TAG, String.format("displaying expense for year: %s", model.getYear()));
                        int year = model.getYear();
                        ActivityFactory.ExpenseViewerActivity(getActivity(), year);
                    }
                }
            });

            // From now on, the ListView shows mEmptyView in place of its rows whenever the adapter
            // has no items.
            mLvExpenses.setEmptyView(mEmptyView);
        }

        catch (Exception e) {
            Log.e(TAG, "exception while populating history fragment", e);
            // getMessage can return null, and String.valueOf turns that into the text "null" so
            // the message argument passed to Log.e is never null.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
