/*
 * Walks the recurring-expense screens from the main drawer. RecurringExpensesActivity lists the
 * rules and RecurringExpenseActivity adds, edits or deletes one. Results are handed back by hand
 * through receiveResult, and the list reloads by pausing and resuming it. The helpers open the
 * list, press calculator keys, pick repeat options from dialogs and open a row's editor. Checks
 * then read the stored expenses of the current month to see what
 * RecurringExpenses.syncRunRecurring() wrote: one copy per rule per day, and the copy kept after
 * its rule is deleted.
 */
package com.drabevik.expensemanager.recurring.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.RecurringExpenses;
import com.drabevik.expensemanager.app.view.AmountEditorActivity;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.home.view.MainActivity;
import com.drabevik.expensemanager.recurring.data.Recurring;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class RecurringExpensesTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    /** The recurring list, opened from the drawer of the started app. */
    private static ActivityController<RecurringExpensesActivity> openList() {
        // Starts the app and presses the drawer's recurring item, then builds the list from the
        // intent the main activity started, so the list gets the same extras as in real use.
        MainActivity main = Device.start();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.action_recurring, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<RecurringExpensesActivity> list = Robolectric.buildActivity(RecurringExpensesActivity.class, intent).setup();
        Device.settle();
        return list;
    }

    /**
     * Walks the view tree depth first and clicks every Button whose text equals key. Keys are
     * matched by label, so if two buttons share a label both are clicked.
     */
    private static void press(View root, String key) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(key)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) press(((ViewGroup) root).getChildAt(i), key);
        }
    }

    /** Taps "Repeats" and picks the given items from the dialogs that follow: the repeat text then. */
    private static String repeat(RecurringExpenseActivity editor, int... items) {
        // Each item index is clicked on the latest dialog. When a choice opens a further dialog,
        // such as the day of the month after "monthly", the next index answers it.
        editor.findViewById(R.id.layoutRecurringInfo).performClick();
        for (int item : items) shadowOf((AlertDialog) Device.dialogs().get(Device.dialogs().size() - 1)).clickOnItem(item);
        return ((TextView) editor.findViewById(R.id.tvRecurringInfo)).getText().toString();
    }

    /** Taps a row of the list: the editor the app opens for it. */
    private static RecurringExpenseActivity openRow(RecurringExpensesActivity list, int row) {
        // The click goes through performItemClick with the row's child view and item id, like a
        // real tap; the row must already be laid out, or getChildAt returns null.
        ListView rows = (ListView) list.findViewById(R.id.lvRecurringExpenses);
        rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
        Intent intent = shadowOf(list).getNextStartedActivity();
        RecurringExpenseActivity editor = Robolectric.buildActivity(RecurringExpenseActivity.class, intent).setup().get();
        Device.settle();
        return editor;
    }

    private static List<ExpenseModel> todaysExpenses() {
        Calendar today = Calendar.getInstance();
        // Returns what VMHelper gives for the current month and year; in these tests every such
        // expense is written today.
        return VMHelper.getExpenseModels(today.get(Calendar.MONTH), today.get(Calendar.YEAR), true);
    }

    @Test
    public void addedRuleIsListedAndAddsTodaysExpenseOnce() throws Exception {
        ActivityController<RecurringExpensesActivity> controller = openList();
        RecurringExpensesActivity list = controller.get();
        // An empty list shows the hint text.
        assertTrue(Device.texts(list).contains("No recurring expenses yet. Tap + to add one."));

        // The editor is started for a result; the same IntentForResult is later used to hand the
        // editor's result back to the list.
        list.findViewById(R.id.fabAddRecurring).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        RecurringExpenseActivity editor = Robolectric.buildActivity(RecurringExpenseActivity.class, add.intent).setup().get();
        Device.settle();
        assertEquals("Add recurring expense", editor.getTitle().toString());

        // Save with no amount: the error, and the calculator opens.
        editor.findViewById(R.id.buttonSave).performClick();
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        // Saving without an amount also starts AmountEditorActivity for a result, while the editor
        // stays open.
        ShadowActivity.IntentForResult calc = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AmountEditorActivity.class.getName(), calc.intent.getComponent().getClassName());
        assertTrue(!editor.isFinishing());

        AmountEditorActivity calculator = Robolectric.buildActivity(AmountEditorActivity.class, calc.intent).setup().get();
        // Keys 1, 2, ., 5 and OK enter 12.5. The calculator's result code and intent are then
        // delivered to the editor by hand, which then shows $12.50.
        for (String key : new String[]{"1", "2", ".", "5", "OK"}) press(calculator.getWindow().getDecorView(), key);
        shadowOf(editor).receiveResult(calc.intent, shadowOf(calculator).getResultCode(), shadowOf(calculator).getResultIntent());
        assertEquals("$12.50", ((TextView) editor.findViewById(R.id.tvAmount)).getText().toString());

        Category category = VMHelper.getCategoryList().get(2);
        ((Spinner) editor.findViewById(R.id.spCategories)).setSelection(2);
        Device.settle();
        // Credit is stored as mode 1, as checked on the written expense below.
        editor.findViewById(R.id.rbCredit).performClick();
        ((EditText) editor.findViewById(R.id.editTextNotes)).setText("gym");

        // Item 2 is monthly and item 14 is the 15th day, since indices count from 0; item 0 is
        // daily. Each call replaces the earlier choice.
        assertEquals("Repeats monthly on day 15", repeat(editor, 2, 14));
        assertEquals("Repeats every day", repeat(editor, 0));
        // Weekly, on today's weekday: due today.
        String day = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        // Item 1 is weekly. DAY_OF_WEEK - 1 turns Calendar's Sunday = 1 into index 0, and
        // Wednesday (4) into 3, so the rule is due today.
        assertEquals("Repeats weekly on " + day, repeat(editor, 1, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1));

        editor.findViewById(R.id.buttonSave).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result is delivered to the list, then pause and resume let the list show
        // the new rule.
        shadowOf(list).receiveResult(add.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.pause().resume();
        Device.settle();

        List<String> texts = Device.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(category.getName(), "$12.50", "Repeats weekly on " + day, "gym")));
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());

        // Polls up to 100 times at 20 ms, about 2 s, because the expense may be written off the
        // test thread.
        for (int i = 0; i < 100 && todaysExpenses().isEmpty(); i++) Thread.sleep(20);
        List<ExpenseModel> added = todaysExpenses();
        assertEquals(1, added.size());
        assertEquals(12.5, added.get(0).getFinalAmount(), 0.001);
        assertEquals(category.getId(), added.get(0).getCategoryId());
        assertEquals(1, added.get(0).getMode());
        assertEquals("gym", added.get(0).getNotes());
        assertTrue(added.get(0).isRecurring());
        // A weekly rule due today yields one expense: 12.5, category 2, mode 1, note "gym", marked
        // recurring and dated today.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), added.get(0).getDayOfMonth());

        // Run again the same day: no second copy.
        RecurringExpenses.instance().syncRunRecurring();
        assertEquals(1, todaysExpenses().size());
    }

    @Test
    public void ruleIsEditedFromTheListAndDeletedAfterTheQuestionLeavingItsExpenses() {
        ActivityController<RecurringExpensesActivity> controller = openList();
        RecurringExpensesActivity list = controller.get();
        Category category = VMHelper.getCategoryList().get(0);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Rent repeats monthly on today's day, for 40, in category 0. Coffee repeats daily, for 2,
        // with category id -1, which the list shows as "undetermined". Running syncRunRecurring
        // writes today's copy of each.
        DbManager.instance().getRecurringAdapter().add(new Recurring(category.getId(), Recurring.MONTHLY, today, 40, 0, "rent"));
        DbManager.instance().getRecurringAdapter().add(new Recurring(-1, Recurring.DAILY, 0, 2, 0, "coffee"));
        RecurringExpenses.instance().syncRunRecurring();
        controller.pause().resume();
        Device.settle();
        List<String> texts = Device.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(category.getName(), "$40.00",
                "Repeats monthly on day " + today, "rent", "undetermined", "$2.00", "Repeats every day", "coffee")));

        // Row 0 is the rent rule; its editor opens in edit mode with its amount and note filled
        // in.
        RecurringExpenseActivity editor = openRow(list, 0);
        assertEquals("Edit recurring expense", editor.getTitle().toString());
        assertEquals("$40.00", ((TextView) editor.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("rent", ((EditText) editor.findViewById(R.id.editTextNotes)).getText().toString());
        ((EditText) editor.findViewById(R.id.editTextNotes)).setText("flat rent");
        editor.findViewById(R.id.buttonSave).performClick();
        assertTrue(editor.isFinishing());
        controller.pause().resume();
        Device.settle();
        assertTrue(Device.texts(list).contains("flat rent"));

        editor = openRow(list, 0);
        // Delete asks first; the positive button removes the rule and finishes the editor, leaving
        // one row, coffee.
        editor.findViewById(R.id.buttonDelete).performClick();
        android.support.v7.app.AlertDialog question = (android.support.v7.app.AlertDialog) Device.dialogs().get(Device.dialogs().size() - 1);
        assertTrue(Device.texts(editor).contains("Delete this recurring expense?"));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(editor.isFinishing());
        controller.pause().resume();
        Device.settle();
        assertEquals(1, ((ListView) list.findViewById(R.id.lvRecurringExpenses)).getCount());
        assertTrue(!Device.texts(list).contains("flat rent"));

        // Both expenses written today remain. The rent copy is no longer marked recurring and its
        // recurring id is -1, while the coffee copy stays linked to its rule by an id above 0.
        List<ExpenseModel> expenses = todaysExpenses();
        assertEquals(2, expenses.size());
        for (ExpenseModel expense : expenses) {
            boolean rent = expense.getNotes().equals("rent");
            assertEquals(!rent, expense.isRecurring());
            assertTrue(rent ? expense.getRecurringId() == -1 : expense.getRecurringId() > 0);
        }
    }
}
