package com.drabevik.expensemanager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.expense.data.Expense;
import com.drabevik.expensemanager.home.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the app under Robolectric: starts the launcher screen after the
 * application, lets background tasks finish, and reads back what the screen shows.
 */
public class Device {

    /** MainActivity through create, start and resume, with its start-up task run to its end. */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static final AtomicInteger pendingTasks = new AtomicInteger();

    /**
     * AsyncTasks still run one after another on a background thread, as AsyncTask.execute does,
     * but counted, so that settle() knows when they are done (FreshInstall installs it).
     */
    static final Executor COUNTED_SERIAL_EXECUTOR = new Executor() {
        @Override
        public void execute(final Runnable task) {
            pendingTasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        pendingTasks.decrementAndGet();
                    }
                }
            });
        }
    };

    /** Runs the main looper and waits for AsyncTasks until both are idle. */
    public static void settle() {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pendingTasks.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (pendingTasks.get() == 0) return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The dialogs on screen now, oldest first. */
    public static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) shown.add(d);
        }
        return shown;
    }

    /** Every visible text of the screen, the dialogs on top included. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog d : dialogs()) collect(d.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Stores an expense on the given day as the editor does (date text, week numbers); returns it with its id. */
    public static Expense expense(Category category, double amount, Calendar day, String notes, boolean recurring) {
        Expense expense = new Expense(category == null ? -1 : category.getId(), amount, Expense.MODE_DEBIT,
                VMHelper.getLocaleFormattedDate(day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH), day.get(Calendar.YEAR)),
                day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH), day.get(Calendar.YEAR),
                day.get(Calendar.WEEK_OF_MONTH), day.get(Calendar.WEEK_OF_YEAR), notes, recurring);
        DbManager.instance().getExpensesAdapter().add(expense);
        return expense;
    }

    /** A finger's tap at (x, y) of the view. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws the screen with its dialogs centred on top into a PNG file. */
    public static void picture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : dialogs()) {
            View top = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
