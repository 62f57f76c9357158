/*
 * Tests ExportDataActivity, the reports screen opened from the main drawer. It covers the default
 * period, category, sort and format choices, the file written under the reports folder of external
 * storage, and the screen's refusals. Expenses go straight into the database through spend(). The
 * helpers then open the screen with the storage permission granted, set dates through the date
 * picker and toggle categories in their dialog before Save is pressed. Months count from 0 in
 * spend, pickDate and date alike, while the report file names count them from 1.
 */
package com.drabevik.expensemanager.reports.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.OneAppDate;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.expense.data.Expense;
import com.drabevik.expensemanager.home.view.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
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
public class ExportDataActivityTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    /**
     * m and y are the month and year at construction; the default period checked below is the
     * whole current month.
     */
    private final Calendar today = Calendar.getInstance();
    private final int m = today.get(Calendar.MONTH), y = today.get(Calendar.YEAR);
    /**
     * Reports are read from this folder, each under a name holding the period's start and end
     * dates.
     */
    private final File reports = new File(Environment.getExternalStorageDirectory(), "ExpenseManager/reports");

    private static Category category(int index) {
        return VMHelper.getCategoryList().get(index);
    }

    /**
     * Writes one expense for the category at the given index of VMHelper's list; mode 0 comes out
     * in the report as Debit and 1 as Credit.
     */
    private static void spend(int category, double amount, int mode, int day, int month, int year, String notes) {
        DbManager.instance().getExpensesAdapter().add(new Expense(category(category).getId(), amount, mode, "",
                day, month, year, 1, 1, notes, false));
    }

    /** The reports screen, opened from the drawer with the storage permission granted. */
    private static ExportDataActivity open(MainActivity main) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.action_reports, 0);
        ExportDataActivity screen = Robolectric.buildActivity(ExportDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        return screen;
    }

    private static void pickDate(ExportDataActivity screen, int row, int day, int month, int year) {
        // Clicks the date row, sets the picker to the given date with a 0-based month, then
        // confirms with its positive button.
        screen.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /** Taps the given rows of the category dialog, then OK. */
    private static void tapCategories(ExportDataActivity screen, int... rows) {
        // Each listed row is toggled; every category starts selected, so tapping a row deselects
        // it.
        screen.findViewById(R.id.trCategory).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Device.settle();
        for (int row : rows) {
            // Scrolls the list to the row before the row is clicked.
            dialog.getListView().setSelection(row);
            Device.settle();
            shadowOf(dialog).clickOnItem(row);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    private static String text(ExportDataActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String date(int day, int month, int year) {
        // Formats a date as the screen shows it in en-US: month counted from 1, day, two-digit
        // year; date(31, 2, 2023) gives "3/31/23".
        return String.format(Locale.US, "%d/%d/%02d", month + 1, day, year % 100);
    }

    @Test
    public void saveWritesTheChosenDatesCategoriesOrderAndFormatThenOffersEmail() throws Exception {
        MainActivity main = Device.start();
        int year = y - 1;
        // All five fall in last year: Feb 28, Mar 31, Apr 2 (category 1), Apr 1 (category 2,
        // credit) and May 1. With the period Mar 1 to Apr 30 and category 1 deselected, only Mar
        // 31 and Apr 1 may appear.
        spend(0, 1, 0, 28, 1, year, "before");
        spend(0, 10, 0, 31, 2, year, "rent, \"<March>\"");
        spend(1, 40, 0, 2, 3, year, "unchecked category");
        spend(2, 20, 1, 1, 3, year, "refund");
        spend(0, 99, 0, 1, 4, year, "after");
        ExportDataActivity screen = open(main);
        // Defaults are the first to the last day of the current month, every category, newest
        // first, and CSV.
        assertEquals(date(1, m, y), text(screen, R.id.tvStartDate));
        assertEquals(date(today.getActualMaximum(Calendar.DAY_OF_MONTH), m, y), text(screen, R.id.tvEndDate));
        assertEquals("All categories", text(screen, R.id.tvCategories));
        assertEquals("Date (newest first)", text(screen, R.id.tvSortOption));
        assertEquals("CSV", text(screen, R.id.tvExportAs));

        pickDate(screen, R.id.trStartDate, 1, 2, year);
        pickDate(screen, R.id.trEndDate, 30, 3, year);
        assertEquals(date(1, 2, year), text(screen, R.id.tvStartDate));
        tapCategories(screen, 1);
        // Deselecting category 1 leaves the summary starting with category 0, then category 2.
        assertTrue(text(screen, R.id.tvCategories).startsWith(category(0).getName() + ", " + category(2).getName() + ", "));
        screen.findViewById(R.id.trSortOptions).performClick();
        // Item 1 of each dialog picks oldest first and HTML.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Date (oldest first)", text(screen, R.id.tvSortOption));
        screen.findViewById(R.id.trExportAs).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("HTML", text(screen, R.id.tvExportAs));

        screen.findViewById(R.id.btSave).performClick();
        Device.settle();
        // The file name holds the chosen period, Mar 1 to Apr 30 of that year, with months counted
        // from 1.
        File report = new File(reports, String.format(Locale.US, "Report_%d-03-01_%d-04-30.html", year, year));
        List<String> texts = Device.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Report saved to \"" + report.getPath() + "\"", "Email", "Cancel")));
        List<String> rows = new ArrayList<>();
        // Only lines starting with <tr> are compared. They are the header row, then the two rows
        // in oldest-first order, with the note's quotes and angle brackets escaped for HTML and
        // its comma kept.
        for (String line : Files.readAllLines(report.toPath()))
            if (line.startsWith("<tr>")) rows.add(line);
        assertEquals(Arrays.asList("<tr><th>Date</th><th>Category</th><th>Amount</th><th>Mode</th><th>Notes</th></tr>",
                "<tr><td>" + date(31, 2, year) + "</td><td>" + category(0).getName() + "</td><td>$10.00</td><td>Debit</td><td>rent, &quot;&lt;March&gt;&quot;</td></tr>",
                "<tr><td>" + date(1, 3, year) + "</td><td>" + category(2).getName() + "</td><td>$20.00</td><td>Credit</td><td>refund</td></tr>"), rows);

        android.support.v7.app.AlertDialog saved = (android.support.v7.app.AlertDialog) Device.dialogs().get(Device.dialogs().size() - 1);
        // The saved dialog's positive button sends the file as EXTRA_STREAM of an ACTION_SEND
        // intent.
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(report), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theEndDayIsInTheReportAlsoAsTheFirstOfAMonthOrAsTheStart() throws Exception {
        MainActivity main = Device.start();
        int year = y - 1;
        // Expenses fall on Nov 3, Nov 15 and Dec 1 of last year. A period ending Dec 1 must
        // include Dec 1 itself, and a period of Nov 15 alone must include only that day.
        spend(0, 1, 0, 3, 10, year, "third");
        spend(0, 2, 0, 15, 10, year, "fifteenth");
        spend(0, 3, 0, 1, 11, year, "first of December");
        ExportDataActivity screen = open(main);
        pickDate(screen, R.id.trStartDate, 3, 10, year);
        pickDate(screen, R.id.trEndDate, 1, 11, year);
        screen.findViewById(R.id.btSave).performClick();
        Device.settle();
        String report = new String(Files.readAllBytes(new File(reports, "Report_" + year + "-11-03_" + year + "-12-01.csv").toPath()));
        assertTrue(report, report.contains("third") && report.contains("fifteenth") && report.contains("first of December"));

        pickDate(screen, R.id.trEndDate, 15, 10, year);
        pickDate(screen, R.id.trStartDate, 15, 10, year);
        screen.findViewById(R.id.btSave).performClick();
        Device.settle();
        report = new String(Files.readAllBytes(new File(reports, "Report_" + year + "-11-15_" + year + "-11-15.csv").toPath()));
        assertTrue(report, report.contains("fifteenth") && !report.contains("third") && !report.contains("December"));
    }

    @Test
    public void endBeforeStartOrNoCategoryShowsItsErrorAndWritesNothing() {
        MainActivity main = Device.start();
        spend(0, 10, 0, 1, m, y, "this month");
        ExportDataActivity screen = open(main);

        // An end a year before the start is refused with a toast, and nothing is written to the
        // folder.
        pickDate(screen, R.id.trEndDate, 1, m, y - 1);
        screen.findViewById(R.id.btSave).performClick();
        Device.settle();
        assertEquals("Please select a valid period", ShadowToast.getTextOfLatestToast());
        assertEquals(0, reports.list().length);

        // Moving the end past the start makes the period valid, so the next refusal can come only
        // from the categories.
        pickDate(screen, R.id.trEndDate, 1, m, y + 1);
        // Tapping every row index deselects all categories.
        int[] all = new int[VMHelper.getCategoryList().size()];
        for (int i = 0; i < all.length; i++) all[i] = i;
        tapCategories(screen, all);
        assertEquals("No categories selected", text(screen, R.id.tvCategories));
        screen.findViewById(R.id.btSave).performClick();
        Device.settle();
        assertEquals("Please select at least one category", ShadowToast.getTextOfLatestToast());
        assertEquals(0, reports.list().length);
    }

    @Test
    public void aDayComparesEqualToItselfAlsoWhenTheClockTicksBetweenTheTwoCalendars() {
        // Both dates are built once, one after the other; the same pair is compared 200000 times
        // and must give Equal each time.
        OneAppDate start = new OneAppDate(), end = new OneAppDate();
        for (int i = 0; i < 200000; i++) // a same-day period is refused when the end compares Lesser
            assertEquals(OneAppDate.ComparisonResult.Equal, end.compare(start));
    }
}
