/*
 * Drives the search screen end to end under Robolectric in a US English locale. The first test
 * seeds expenses and opens search from the main screen's drawer. It then types a query, picks a
 * category from the filter popup, clears the query and taps a row. The summary helper polls the
 * list until it holds the expected number of rows and only then reads the summary text. The second
 * test checks that pause and resume cycles leave a single text watcher on the query field, and
 * that the filter sees an expense added while the screen was paused.
 */
package com.drabevik.expensemanager.search.view;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.expense.view.ExpenseEditorActivity;
import com.drabevik.expensemanager.home.view.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class SearchActivityTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    private SearchActivity search;

    /** The filter runs on its own thread: waits until the list shows the rows, then reads the summary line. */
    private String summary(int rows) throws InterruptedException {
        ListView list = (ListView) search.findViewById(R.id.lvAllExpenses);
        // Polls at most 100 times at 20 ms each, so the wait is bounded. The assert after the loop
        // fails with the real count if filtering never reaches the expected rows.
        for (int i = 0; i < 100 && list.getCount() != rows; i++) {
            Thread.sleep(20);
            Device.settle();
        }
        assertEquals(rows, list.getCount());
        TextView summary = (TextView) search.findViewById(R.id.tvSearchSummary);
        // A hidden summary comes back as an empty string, so callers can compare against ""
        // without depending on whatever text the view still holds.
        return summary.getVisibility() == View.VISIBLE ? summary.getText().toString() : "";
    }

    @Test
    public void searchFiltersAllExpensesAndOpensAResult() throws Exception {
        MainApp.instance().bootstrap();
        List<Category> categories = VMHelper.getCategoryList();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Two expenses in the first category have notes containing "rent": 300 a year ago and 100
        // now. With the 50 "books" expense in the second category, the query "rent" should give 2
        // rows and 300 + 100 = $400.00.
        Device.expense(categories.get(0), 300, lastYear, "old rent", false);
        Device.expense(categories.get(0), 100, Calendar.getInstance(), "rent", false);
        Device.expense(categories.get(1), 50, Calendar.getInstance(), "books", false).getId();

        MainActivity main = Device.start();
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        drawer.performIdentifierAction(R.id.action_search, 0);
        // The drawer action only records the next intent on the main activity's shadow, so the
        // search activity is built from that intent, as the app would start it.
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        ListView list = (ListView) search.findViewById(R.id.lvAllExpenses);
        assertEquals(3, list.getCount());
        assertEquals("old rent", ((ExpenseModel) list.getItemAtPosition(2)).getNotes()); // newest first

        EditText query = (EditText) search.findViewById(R.id.etSearchQuery);
        query.setText("rent");
        assertEquals("2 results... total $400.00", summary(2));

        shadowOf(search).clickMenuItem(R.id.action_filter);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's items are looked up by category id, so this picks the second category.
        // Choosing it must write that category's name into the query and leave only the 50
        // expense.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem((int) categories.get(1).getId()));
        assertEquals(categories.get(1).getName(), query.getText().toString());
        assertEquals("1 results... total $50.00", summary(1));

        search.findViewById(R.id.btClearQuery).performClick();
        assertEquals("", query.getText().toString());
        // Once the query is cleared, all three rows return and the summary is hidden, which
        // summary() reports as "".
        assertEquals("", summary(3));

        shadowOf(list).performItemClick(0);
        Intent edit = shadowOf(search).getNextStartedActivity();
        assertEquals(ExpenseEditorActivity.class.getName(), edit.getComponent().getClassName());
        // A tap on the first row must start the editor with that row's expense id under
        // "expense_id". The -1 default makes a missing extra fail the check.
        assertEquals(((ExpenseModel) list.getItemAtPosition(0)).getExpenseId(), edit.getLongExtra("expense_id", -1));
    }

    @Test
    public void aResumedScreenFiltersOnlyItsNewList() throws Exception {
        MainApp.instance().bootstrap();
        Category category = VMHelper.getCategoryList().get(0);
        Device.expense(category, 100, Calendar.getInstance(), "rent", false);
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        search = screen.get();
        // The extra pause and resume cycle, checked by the watcher count below, shows that
        // resuming does not add another text watcher each time.
        screen.pause().resume().pause();
        // This expense is added while the screen is paused, so the filter must work on the list
        // reloaded on resume: 100 + 50 = $150.00 across 2 rows.
        Device.expense(category, 50, Calendar.getInstance(), "more rent", false);
        screen.resume();
        EditText query = (EditText) search.findViewById(R.id.etSearchQuery);
        assertEquals(1, shadowOf(query).getWatchers().size());
        query.setText("rent");
        assertEquals("2 results... total $150.00", summary(2));
    }
}
