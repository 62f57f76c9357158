/*
 * Screen that shows incomes in an expandable list, with an up arrow in the action bar that closes
 * it. onCreate inflates the layout and looks up the list. onResume calls refreshUI every time the
 * screen returns to the foreground. The options menu reuses the income editor's menu resource.
 */
package com.drabevik.expensemanager.income.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;

public class AllIncomeViewerActivity extends OneAppBaseActionBarActivity {

    private ExpandableListView mElvAllIncomes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_income_viewer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cast needs the layout's elvGroupedIncomes view to be an ExpandableListView, or it
        // throws ClassCastException.
        mElvAllIncomes = (ExpandableListView) findViewById(R.id.elvGroupedIncomes);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_income_editor, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isEventHandled = false;

        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate. Every other item falls through to
        // the base class, which decides whether it was handled.
        if (id == android.R.id.home) {
            closeThisActivity();
            isEventHandled = true;
        }else {
            isEventHandled = super.onOptionsItemSelected(item);
        }
        return isEventHandled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume already runs on the UI thread, so runOnUiThread executes refreshUI immediately
        // instead of queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        });
    }

    private void refreshUI() {
    }

}
