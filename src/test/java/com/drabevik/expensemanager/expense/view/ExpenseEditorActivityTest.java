/*
 * Drives the expense editor through Robolectric as a user would. The helpers open it from the main
 * screen's add button or from a row in the Current month tab, type keys into the calculator
 * activity it starts, pick dates and press dialog buttons. Robolectric does not launch started
 * activities by itself, so each intent is taken with getNextStartedActivity and built by hand, and
 * the calculator's result is handed back with receiveResult. The tests cover adding, refused
 * input, editing and deleting, the read-only view of a recurring expense, and both calculator
 * variants under a comma locale.
 */
package com.drabevik.expensemanager.expense.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.view.AmountEditorActivity;
import com.drabevik.expensemanager.app.view.AmountEditorActivityGB;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.home.view.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class ExpenseEditorActivityTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    /** Opens the editor from the main screen's add button; it asks for the amount at once. */
    private static ExpenseEditorActivity openEditor(MainActivity main) {
        main.findViewById(R.id.fabAddExpense).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() runs create, start and resume, so the calculator request the editor makes on
        // opening is already queued for typeAmount.
        return Robolectric.buildActivity(ExpenseEditorActivity.class, intent).setup().get();
    }

    /** Taps the first expense in the Current month tab; it opens in the editor. */
    private static ExpenseEditorActivity openFromCurrentMonth(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Device.settle() is called after selecting the tab and before the first row of
        // childLayout is looked up.
        Device.settle();
        ((ViewGroup) main.findViewById(R.id.childLayout)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ExpenseEditorActivity.class, intent).setup().get();
    }

    /** Types the keys into the calculator the editor opened, presses OK and hands the result back. */
    private static void typeAmount(ExpenseEditorActivity editor, String... keys) {
        Intent request = shadowOf(editor).getNextStartedActivity();
        // Failing here shows at once if the editor did not start the calculator before the keys
        // are typed.
        assertEquals(AmountEditorActivity.class.getName(), request.getComponent().getClassName());
        AmountEditorActivity calculator = Robolectric.buildActivity(AmountEditorActivity.class, request).setup().get();
        for (String key : keys) { // the key is the last view showing its text
            ArrayList<View> found = new ArrayList<>();
            // Views are matched when their text contains the key, so a key can also match the
            // formula display; the click goes to the last match.
            calculator.getWindow().getDecorView().findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
            found.get(found.size() - 1).performClick();
        }
        calculator.findViewById(R.id.btnOK).performClick();
        // The calculator's result code and intent are handed back to the editor as its activity
        // result, which is how the amount reaches tvAmount.
        shadowOf(editor).receiveResult(request, shadowOf(calculator).getResultCode(), shadowOf(calculator).getResultIntent());
    }

    /** Picks the day in the editor's date picker. */
    private static void pickDate(ExpenseEditorActivity editor, Calendar day) {
        editor.findViewById(R.id.tvDateInfo).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is passed in Calendar's fields, whose zero-based month is also what
        // DatePickerDialog expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /** Presses the button of the dialog on top. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Device.settle();
    }

    private static String text(ExpenseEditorActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void addAnExpenseFromTheMainScreen() {
        MainActivity main = Device.start();
        ExpenseEditorActivity editor = openEditor(main);
        // The formula 8 + 4.5 evaluates to 12.5, which the en-US currency format shows as $12.50.
        typeAmount(editor, "8", "+", "4", ".", "5", "=");
        assertEquals("$12.50", text(editor, R.id.tvAmount));

        // Index 1 of getCategoryList() is expected to be the same category as spinner position 1.
        Category category = VMHelper.getCategoryList().get(1);
        ((Spinner) editor.findViewById(R.id.spCategories)).setSelection(1);
        Device.settle();
        assertEquals(category.getName(), text(editor, R.id.tvCategoryTag));
        assertEquals(category.getColorTag(), ((TextView) editor.findViewById(R.id.tvCategoryTag)).getCurrentTextColor());

        // Choosing credit is stored as mode 1, which is checked after saving.
        editor.findViewById(R.id.rbCredit).performClick();
        // Near the start of a month yesterday falls in the previous month, so the saved expense is
        // later loaded with yesterday's own month and year.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(editor, yesterday);
        ((EditText) editor.findViewById(R.id.editTextNotes)).setText("taxi");

        editor.findViewById(R.id.buttonSave).performClick();
        // Saving a new expense asks a question; the negative button finishes the editor, while the
        // positive one in the next test keeps it open with a cleared form.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());

        ExpenseModel saved = VMHelper.getExpenseModels(yesterday.get(Calendar.MONTH), yesterday.get(Calendar.YEAR), true).get(0);
        assertEquals(12.5, saved.getFinalAmount(), 0.001);
        assertEquals(category.getName(), saved.getCategoryName());
        assertEquals(1, saved.getMode());
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), saved.getDayOfMonth());
        assertEquals("taxi", saved.getNotes());
    }

    @Test
    public void zeroAmountAndFutureDateAreRefusedAndYesClearsTheForm() {
        ExpenseEditorActivity editor = openEditor(Device.start());
        // No keys are typed, so the editor still has no valid amount when Save is pressed.
        typeAmount(editor);
        editor.findViewById(R.id.buttonSave).performClick();
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        typeAmount(editor, "1", "2", ".", "5"); // the calculator opened again

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(editor, tomorrow);
        editor.findViewById(R.id.buttonSave).performClick();
        // A date after today is refused with this toast, and nothing has been stored yet.
        assertEquals("The selected date is not valid", ShadowToast.getTextOfLatestToast());
        assertTrue(VMHelper.getAllExpenseModels().isEmpty());

        pickDate(editor, Calendar.getInstance());
        ((EditText) editor.findViewById(R.id.editTextNotes)).setText("lunch");
        editor.findViewById(R.id.buttonSave).performClick();
        // The positive answer saves 12.5 and resets the amount to $0.00 and the notes to empty,
        // without finishing the editor.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(12.5, VMHelper.getAllExpenseModels().get(0).getFinalAmount(), 0.001);
        assertEquals("$0.00", text(editor, R.id.tvAmount));
        assertEquals("", text(editor, R.id.editTextNotes));
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void editAndDeleteAnExpenseOfTheCurrentMonth() {
        // Bootstrap runs first so the category list exists before an expense dated today is
        // stored; the controller is kept so the main screen can be paused and resumed later.
        MainApp.instance().bootstrap();
        List<Category> categories = VMHelper.getCategoryList();
        Device.expense(categories.get(0), 12.5, Calendar.getInstance(), "lunch", false);
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        ExpenseEditorActivity editor = openFromCurrentMonth(main);
        // The title shows that the tapped row opened the editor in edit mode.
        assertEquals("Edit expense", editor.getTitle().toString());
        assertEquals("$12.50", text(editor, R.id.tvAmount));
        // Tapping the amount starts the calculator again, and the keys 2 and 0 replace 12.5 with
        // 20.
        editor.findViewById(R.id.tvAmount).performClick();
        typeAmount(editor, "2", "0");
        ((Spinner) editor.findViewById(R.id.spCategories)).setSelection(1);
        Device.settle();
        ((EditText) editor.findViewById(R.id.editTextNotes)).setText("dinner");
        editor.findViewById(R.id.buttonSave).performClick();
        // In edit mode Save finishes the editor directly, with no dialog to answer.
        assertTrue(editor.isFinishing());

        // The main screen is paused and resumed before its texts are read, and the edited values
        // are expected to show after that.
        start.pause().resume();
        Device.settle();
        List<String> texts = Device.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(categories.get(1).getName(), "$20.00", "dinner")));

        editor = openFromCurrentMonth(main);
        editor.findViewById(R.id.buttonDelete).performClick();
        // The negative answer keeps the expense, so one row remains; the positive answer deletes
        // it and closes the editor.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, VMHelper.getAllExpenseModels().size());
        editor.findViewById(R.id.buttonDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertTrue(VMHelper.getAllExpenseModels().isEmpty());
    }

    @Test
    public void anExpenseOfARecurringRuleOpensReadOnly() {
        MainApp.instance().bootstrap();
        // Passing true, unlike the other tests, stores an expense that opens in the read-only
        // layout checked below.
        Device.expense(VMHelper.getCategoryList().get(0), 500, Calendar.getInstance(), "rent", true);
        ExpenseEditorActivity editor = openFromCurrentMonth(Device.start());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutRecurringInfo).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.buttonSave).getVisibility());
        for (int id : new int[]{R.id.rbDebit, R.id.rbCredit, R.id.spCategories, R.id.tvDateInfo, R.id.editTextNotes})
            assertTrue(!editor.findViewById(id).isEnabled());
        assertTrue(!editor.findViewById(R.id.tvAmount).isClickable());
    }

    @Test
    public void bothAmountEditorsGiveBackACommaLocaleAmountAndStayOpenOnAnEmptyFormula() {
        // German formatting writes 12.5 as 12,5; both calculators must still hand back the double
        // 12.5. The locale is changed before the loop, so it applies to both variants.
        Locale.setDefault(Locale.GERMANY);
        for (Class<? extends Activity> type : Arrays.asList(AmountEditorActivity.class, AmountEditorActivityGB.class)) {
            Activity calculator = Robolectric.buildActivity(type, new Intent().putExtra("amount", 12.5)).setup().get();
            calculator.findViewById(R.id.btnOK).performClick();
            assertEquals(12.5, shadowOf(calculator).getResultIntent().getDoubleExtra("amount", 0), 0.001);
            // Without an amount extra the formula is empty, and OK must leave the calculator open;
            // the class name in the message shows which variant failed.
            calculator = Robolectric.buildActivity(type).setup().get();
            calculator.findViewById(R.id.btnOK).performClick();
            assertTrue(type.getName(), !calculator.isFinishing());
        }
    }
}
