package com.drabevik.expensemanager;

import com.drabevik.expensemanager.db.DbManager;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app keeps its preferences, database and recurring runner in static singletons that outlive
 * one test's application; after each test they are dropped, so the next test starts as a fresh install.
 */
public class FreshInstall extends ExternalResource {

    @Override
    protected void before() {
        ShadowPausedAsyncTask.overrideExecutor(Device.COUNTED_SERIAL_EXECUTOR);
    }

    @Override
    protected void after() {
        try {
            // Threads the app started (backup, restore, recurring run) would otherwise reach
            // DbManager.instance() after the reset and leave the next test a manager without context.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread != Thread.currentThread() && runsAppCode(thread)) thread.join(10000);
            }
            Object manager = reset("com.drabevik.expensemanager.db.DbManager");
            if (manager != null) {
                Method close = DbManager.class.getDeclaredMethod("uninitTables");
                close.setAccessible(true);
                close.invoke(manager);
            }
            reset("com.drabevik.expensemanager.app.AppPreferences");
            reset("com.drabevik.expensemanager.app.RecurringExpenses");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean runsAppCode(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith("com.drabevik.")) return true;
        }
        return false;
    }

    private static Object reset(String className) throws Exception {
        Field f = Class.forName(className).getDeclaredField("_singleton");
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }
}
