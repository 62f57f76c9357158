/*
 * Lists the stored recurring expense rules and lets the user open or add one. Each resume reloads
 * the models through VMHelper and binds them to a new RecurringVM adapter, showing an empty view
 * when there are none. Tapping a row opens that rule through ActivityFactory. The floating button
 * opens an empty editor for a result, and a RESULT_OK reply starts asynchronous generation of
 * pending recurring expenses.
 */
package com.drabevik.expensemanager.recurring.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.RecurringExpenses;
import com.drabevik.expensemanager.app.view.ActivityFactory;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.recurring.model.RecurringModel;
import com.drabevik.expensemanager.recurring.viewmodel.RecurringVM;

import java.util.List;

public class RecurringExpensesActivity extends OneAppBaseActionBarActivity {

    private static final String TAG = "RecurringExpensesAct";
    private ListView mLvRecurring;
    private View mEmptyView;
    private FloatingActionButton mFabAddRecurring;
    /**
     * Request code for the add editor started by the floating button; onActivityResult matches it.
     */
    private final int RECURRING_EXPENSE_CHANGED = 1;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.fragment_recurring_expenses );

        mLvRecurring = ( ListView ) findViewById( R.id.lvRecurringExpenses );
        mEmptyView = findViewById( R.id.empty );

        mFabAddRecurring = ( FloatingActionButton ) findViewById( R.id.fabAddRecurring );

        mLvRecurring.setOnScrollListener( new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( AbsListView view, int scrollState ) {

            }

            @Override
            public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
                // The button shows only while the first row is at the top; it hides as soon as
                // that row scrolls off.
                if ( mLvRecurring.getFirstVisiblePosition() > 0 ) {
                    mFabAddRecurring.hide();
                } else {
                    mFabAddRecurring.show();
                }
            }
        } );

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recurring_expenses, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if ( id == R.id.action_settings ) {
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume, so changes made in the editor show on return.
        refreshUI();
    }

    private void refreshUI() {
        this.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                initRecurringExpensesListView();
            }
        } );
    }

    private void initRecurringExpensesListView() {

        try {

            // Loaded first, so that a failure leaves the old rows in place.
            List<RecurringModel> models = VMHelper.getRecurringModels();

            // The old adapter is detached before the new one is attached.
            if ( mLvRecurring.getCount() > 0 ) {
                mLvRecurring.setAdapter( null );
            }

            RecurringVM adapter = new RecurringVM( this );
            mLvRecurring.setAdapter( adapter );

            // The models are given to the adapter after it is attached to the list.
            adapter.updateModel( models );

            mLvRecurring.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                    // The adapter is read from the parent at click time, so it is always the one
                    // bound by the latest refresh.
                    RecurringVM adapter = ( RecurringVM ) parent.getAdapter();
                    if ( null != adapter ) {
                        RecurringModel model = adapter.getItem( position );
                        Log.i( TAG, String.format( "displaying recurring expense %s", model.getCategoryName() ));

                        ActivityFactory.RecurringExpenseActivity( RecurringExpensesActivity.this, model );
                    }
                }
            } );

            // The list shows mEmptyView whenever the adapter has no rows.
            mLvRecurring.setEmptyView( mEmptyView );

        } catch ( Exception e ) {
            // Errors are only logged; the user sees no message.
            Log.e( TAG, "exception while populating recurring expenses fragment" );
            Log.e( TAG, String.valueOf( e.getMessage() ) );
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent result ) {
        super.onActivityResult( requestCode, resultCode, result );

        if ( RECURRING_EXPENSE_CHANGED == requestCode ) {
            // asynchronously generate pending recurring expenses
            if ( resultCode == RESULT_OK ) {
                // Runs only on RESULT_OK; leaving the editor without saving skips the generation.
                RecurringExpenses.instance().asyncRunRecurring();
            }
        }

    }

    private void showRecurringExpenseActivity() {
        Intent intent = new Intent( this, RecurringExpenseActivity.class );
        startActivityForResult( intent, RECURRING_EXPENSE_CHANGED );
    }

    /**
     * Only the floating add button's id is handled; other ids are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();

        if ( id == R.id.fabAddRecurring ) {
            showRecurringExpenseActivity();
        }

    }

}
