/*
 * Checks that MainApp.bootstrap seeds the category and currency tables and stores the defaults of
 * USD and a budget of 1000. A second call must add no rows.
 */
package com.drabevik.expensemanager.app;

import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.currency.data.CurrencyInfo;
import com.drabevik.expensemanager.db.DbManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class StartupTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    /**
     * Counts rows through a separate handle opened by the database's name, apart from DbManager's
     * adapters. The table name is joined into the SQL, so only fixed names are passed.
     */
    private static int rows(String table) {
        android.database.Cursor c = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase(DbManager.getDatabaseName(), 0, null)
                .rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void bootstrapFillsCategoriesAndCurrenciesAndStoresTheDefaultsOnce() {
        // Under Robolectric the application object is the app's own class, so instance() must
        // return it.
        assertSame(RuntimeEnvironment.getApplication(), MainApp.instance());

        MainApp.instance().bootstrap();

        int categories = rows("categories");
        int currencies = rows("currencies");
        assertTrue(categories >= 10);
        assertTrue(currencies >= 3);
        assertNotNull(DbManager.instance().getCurrencyAdapter().getByCode("EUR"));
        assertNotNull(DbManager.instance().getCurrencyAdapter().getByCode("GBP"));
        CurrencyInfo saved = AppPreferences.instance().getSavedCurrencyInfo();
        assertEquals("USD", saved.getCode());
        assertEquals(1000, AppPreferences.instance().getMonthlyBudget(), 0.001);

        // Run again, bootstrap must find the seeded tables and leave both row counts as they were.
        MainApp.instance().bootstrap();

        assertEquals(categories, rows("categories"));
        assertEquals(currencies, rows("currencies"));
    }
}
