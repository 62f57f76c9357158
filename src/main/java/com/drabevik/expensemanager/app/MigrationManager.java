/*
 * Brings stored data up to version code 15. It reads the version code saved in preferences and,
 * when that code is older, asks the database manager to migrate before recording 15 as the current
 * code.
 */
package com.drabevik.expensemanager.app;

import com.drabevik.expensemanager.db.DbManager;

public class MigrationManager {


    private static void doMigration(int fromVersion, int toVersion) {
        DbManager.instance().doMigration(fromVersion, toVersion);
    }

    public static void checkMigration() {
        int migrateFrom;

        migrateFrom = AppPreferences.instance().getAppVersionCode();

        // A stored code of 0 counts as a fresh install: no migration runs and the previous code is
        // saved as 0. Traced: a stored 12 migrates 12→15 and saves 12 as previous; a stored 15 or
        // higher only rewrites 15.
        if (migrateFrom == 0) {
            AppPreferences.instance().setPreviousAppVersionCode(migrateFrom);
            AppPreferences.instance().setAppVersionCode(15);
        } else {
            if (migrateFrom < 15) {
                doMigration(migrateFrom, 15);
                AppPreferences.instance().setPreviousAppVersionCode(migrateFrom);
            }
            AppPreferences.instance().setAppVersionCode(15);
        }
    }
}
