/*
 * Walks the user through creating a shared-expense event in three ViewFlipper pages: event name,
 * people, then expenses. Back and Next move between pages; on each move updateFlips stores the
 * shown page index as mCurrViewType, sets which buttons are enabled and shows the Add menu item on
 * any page except the first. Moving forward first calls updateData to save the page being left
 * into mShortReckoning. On the people page Add opens a name dialog that adds a Person and a table
 * row. On the expenses page it starts SharedExpenseEditorActivity with the reckoning parcelled.
 */
package com.drabevik.expensemanager.shortreckoning.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.db.ShortReckoningDbAdapter;
import com.drabevik.expensemanager.shortreckoning.data.ShortReckoning;

public class ShortReckoningActivity extends OneAppBaseActionBarActivity {
    private static final String TAG = "ShortReckoningActivity";

    // view types
    private final int VIEW_TYPE_EVENT_NAME = 0;
    /**
     * These values must equal the ViewFlipper child indices, because updateFlips assigns the
     * displayed child index straight to mCurrViewType.
     */
    private final int VIEW_TYPE_PERSONS = 1;
    private final int VIEW_TYPE_EXPENSES = 2;
    private int mCurrViewType = VIEW_TYPE_EVENT_NAME;
    /**
     * Read once in onCreate; the last page index is this count minus one.
     */
    private int mFlipChildCount = 0;
    /**
     * Parent of the people table, passed to the row inflater only for layout parameters.
     */
    private ViewGroup mParent;

    private Menu mMenu;

    private ViewFlipper mViewFlipper;
    private Button mBtNext;
    private Button mBtBack;
    private EditText mEtEventName;
    private TableLayout mPeronsLayout;
    private ShortReckoning mShortReckoning;
    private ShortReckoningDbAdapter mShortReckoningDbAdapter;
    private LayoutInflater mInflater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_reckonings);
        mBtBack = (Button) findViewById(R.id.buttonBack);
        mBtNext = (Button) findViewById(R.id.buttonNext);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mFlipChildCount = mViewFlipper.getChildCount();
        mPeronsLayout = (TableLayout) findViewById(R.id.tlPersons);
        mParent = (ViewGroup) mPeronsLayout.getParent();
        mEtEventName = (EditText) findViewById(R.id.etEventName);

        // Every new activity instance starts from an empty reckoning that collects the entered
        // data.
        mShortReckoning = new ShortReckoning();

        findViewById(R.id.tvEditPersonsInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        findViewById(R.id.tvSharedExpensesInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_short_reckonings, menu);
        mMenu = menu;
        // The first page has nothing to add, since onAddAction handles only the people and
        // expenses pages.
        if (mCurrViewType == VIEW_TYPE_EVENT_NAME) {
            showAddMenu(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_add) {
            onAddAction();
        } else if (id == android.R.id.home) {
            // The home button closes this activity instead of going through the superclass.
            closeThisActivity();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshUI();
            }
        });
    }

    private void refreshUI() {
        // The adapter is fetched again on every resume.
        mShortReckoningDbAdapter = DbManager.instance().getShortReckoningDbAdapter();
    }

    /**
     * Handles clicks for the Back and Next buttons by view id; other ids are ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buttonBack) {
            onBack();
        } else if (id == R.id.buttonNext) {
            onNext();
        }
    }

    private void onBack() {
        int curChild = mViewFlipper.getDisplayedChild();
        // On the first page nothing moves, but the button and menu state is applied again for page
        // 0.
        if (curChild == 0) {
            updateFlips(curChild);
        } else {
            mViewFlipper.setInAnimation(this, R.anim.slide_in_left);
            mViewFlipper.setOutAnimation(this, R.anim.slide_out_right);
            mViewFlipper.showPrevious();
            updateFlips(mViewFlipper.getDisplayedChild());
        }

    }

    private void onNext() {
        int curChild = mViewFlipper.getDisplayedChild();
        // With three pages, Next on page 1 shows page 2, saves page 1's data, and updateFlips(2)
        // disables Next.
        if (curChild == mFlipChildCount - 1) {
            updateFlips(curChild);
        } else {
            mViewFlipper.setInAnimation(this, R.anim.slide_in_right);
            mViewFlipper.setOutAnimation(this, R.anim.slide_out_left);
            mViewFlipper.showNext();
            // Stores the page being left, while mCurrViewType still names it.
            updateData();
            updateFlips(mViewFlipper.getDisplayedChild());
        }

    }

    /**
     * At either end only the blocked button is disabled; both are enabled only on a middle page.
     */
    private void updateFlips(int pos) {
        mCurrViewType = pos;
        if (pos == 0) {
            mBtBack.setEnabled(false);
        } else if (pos == mFlipChildCount - 1) {
            mBtNext.setEnabled(false);
        } else {
            mBtBack.setEnabled(true);
            mBtNext.setEnabled(true);
        }

        if (mCurrViewType == VIEW_TYPE_EVENT_NAME) {
            showAddMenu(false);
        } else {
            showAddMenu(true);
        }
    }

    private void updateData() {
        if (mCurrViewType == VIEW_TYPE_EVENT_NAME) {
            // Saves the text as typed, including an empty string.
            String eventName = mEtEventName.getEditableText().toString();
            mShortReckoning.setEventName(eventName);

        }
    }

    private void showAddMenu(boolean show) {
        // findItem returns null if the menu has no such item, so the check avoids a crash.
        MenuItem item = mMenu.findItem(R.id.action_add);
        if (null != item) {
            item.setVisible(show);
        }
    }

    /**
     * The row is inflated without attaching, then appended as the last row of the table, so rows
     * keep the order in which people were added.
     */
    protected void inflatePersonRow(int rowResourceId, ViewGroup parent, ShortReckoning.Person person, TableLayout tableLayout) {
        Log.d(TAG, "inflatePersonRow");
        // The inflater is created on first use and reused for later rows.
        if (mInflater == null) {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View row = mInflater.inflate(rowResourceId, parent, false);
        TextView tv = (TextView) row.findViewById(R.id.text1);
        ImageButton button = (ImageButton) row.findViewById(R.id.button1);

        // A person without a name gets no row; the dialog already rejects empty names before
        // calling here.
        if (!TextUtils.isEmpty(person.name)) {
            tv.setText(person.name);
            // The remove button carries the person as its tag.
            button.setTag(person);
            int index = tableLayout.getChildCount();
            tableLayout.addView(row, index);
        }
    }

    /**
     * Removes only the row that holds the clicked view; the person stays in mShortReckoning.
     */
    public void onEditPerson(View v) {
        ViewParent tr = v.getParent();
        mPeronsLayout.removeView((View) tr);

    }

    /**
     * Removes the row and then the Person stored as the button's tag; removal matches by identity,
     * because Person does not override equals.
     */
    public void onRemovePerson(View v) {
        ViewParent tr = v.getParent();
        mPeronsLayout.removeView((View) tr);
        mShortReckoning.getPersons().remove(v.getTag());

    }

    private void onAddAction() {
        // On the event-name page Add does nothing.
        if (mCurrViewType == VIEW_TYPE_PERSONS) {
            onAddPersons();
        } else if (mCurrViewType == VIEW_TYPE_EXPENSES) {
            onAddSharedExpenses();
        }
    }

    private void onAddPersons() {
        showAddPersonsInputDialog();
    }

    private void onAddSharedExpenses() {
        showAddExpensesInputDialog();
    }

    private void showAddPersonsInputDialog() {
        String title = getString(R.string.str_add);
        String message = getString(R.string.add_new_person_message);
        // The positive button needs a listener here so that it is created; the real handler is
        // attached in onShow, which stops the dialog from closing on its own when validation
        // fails.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setIcon(R.drawable.ic_launcher).setPositiveButton(R.string.str_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setNegativeButton(R.string.str_cancel, null).create();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 10, 10, 10);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        final EditText etPersonName = new EditText(this);
        etPersonName.setHint(R.string.add_new_person_hint);
        etPersonName.setLayoutParams(lp);

        layout.addView(etPersonName);

        alertDialog.setView(layout);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                // getButton returns the button only once the dialog is shown, which is why this is
                // done here.
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            // Clears any earlier error so that a corrected entry does not keep the
                            // old message.
                            etPersonName.setError(null);
                            String personName = etPersonName.getText().toString();
                            if (TextUtils.isEmpty(personName)) {
                                etPersonName.setError(getString(R.string.str_error_mandatory_field));
                            } else {
                                // Person is an inner class, so it is created through the reckoning
                                // instance.
                                ShortReckoning.Person p = mShortReckoning.new Person();
                                p.id = p.hashCode();
                                p.mobile = "";
                                p.email = "";
                                p.name = personName;
                                mShortReckoning.addPerson(p);

                                Log.e(TAG, mShortReckoning.getPersonsJSON());
                                inflatePersonRow(R.layout.persons_item, mParent, p, mPeronsLayout);


                                // The keyboard is hidden before the dialog is dismissed, so it
                                // does not stay open over the activity.
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(etPersonName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                dialog.dismiss();
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "error adding person details");
                            Log.e(TAG, String.valueOf(ex.getMessage()));

                        }

                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Despite the name no dialog is shown; the reckoning is parcelled under ShortReckoning.NAME
     * and the editor activity is started with it.
     */
    private void showAddExpensesInputDialog() {
        Bundle data = new Bundle();
        data.putParcelable(ShortReckoning.NAME, mShortReckoning);

        Intent i = new Intent(this, SharedExpenseEditorActivity.class);
        i.putExtras(data);
        startActivity(i);
    }
}
