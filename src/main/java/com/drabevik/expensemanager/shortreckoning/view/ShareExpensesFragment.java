/*
 * Lists shared expenses in the app's fragment and offers a menu action that opens
 * ShortReckoningActivity to create one. Each time the fragment resumes, it clears any adapter on
 * the list view and attaches the empty-state view, so the placeholder shows while the list has no
 * items.
 */
package com.drabevik.expensemanager.shortreckoning.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.OneAppFragment;

public class ShareExpensesFragment extends OneAppFragment {
    private static final String TAG = "ShareExpensesFragment";

    private ListView mLvSharedExpenses;
    private View mEmptyView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the add action would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share_expenses, container, false);
        mLvSharedExpenses = (ListView) view.findViewById(R.id.lvSharedExpenses);
        mEmptyView = view.findViewById(R.id.empty);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_shared_expenses, menu);
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-run on each resume so the list state is rebuilt after returning from
        // ShortReckoningActivity.
        refreshUI();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true consumes the item, so the host activity does not also handle it.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.action_add_shared_expense) {
            showShortReckoningActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void refreshUI() {
        // Activity.runOnUiThread runs the task at once when already on the UI thread, as in
        // onResume.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initSharedExpensesListView();
            }
        });

    }

    private void initSharedExpensesListView() {
        try {
            // A null adapter is set only when the list currently has items.
            if (mLvSharedExpenses.getCount() > 0) {
                mLvSharedExpenses.setAdapter(null);
            }

            // The empty view is shown by ListView whenever its adapter is null or empty.
            mLvSharedExpenses.setEmptyView(mEmptyView);
        } catch (Exception ex) {
            Log.e(TAG, "exception while populating shared expenses fragment");
            // String.valueOf turns a null message into the text "null", since Log rejects a null
            // message.
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

    }

    private void showShortReckoningActivity() {
        Intent i = new Intent(getActivity(), ShortReckoningActivity.class);
        startActivity(i);
    }
}
