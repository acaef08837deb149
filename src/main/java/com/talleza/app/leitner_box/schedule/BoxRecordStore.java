/*
 * Reads and rewrites AppPackage rows by their ID or SETTING_ID column through DBFlow queries;
 * getBoxName and getBoxLevel both go through findBox and fall back to an empty string or 0 when no
 * row matches.
 */
package com.talleza.app.leitner_box.schedule;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.talleza.app.leitner_box.database2.AppPackage;
import com.talleza.app.leitner_box.database2.AppPackageAdapter;

public class BoxRecordStore {
    public static AppPackage findBox(int id) {
        return SQLite.select()
                .from(AppPackage.class)
                .where(AppPackageAdapter.ID.eq(id))
                .querySingle();
    }

    public static String getBoxName(int boxId) {
        AppPackage pkg = findBox(boxId);
        return pkg == null ? "" : pkg.name;
    }

    public static int getBoxLevel(int boxId) {
        AppPackage pkg = findBox(boxId);
        return pkg == null ? 0 : pkg.settingId.intValue();
    }

    public static int countBoxItems(int boxId) {
        return (int) SQLite.select(Method.count(AppPackageAdapter.ID))
                .from(AppPackage.class)
                .where(AppPackageAdapter.SETTING_ID.eq(boxId))
                .count();
    }

    public static void updateBoxLevel(int boxId, int newLevel) {
        // Re-points every package whose SETTING_ID equals the first argument to the second, e.g.
        // (4, 1) moves all packages of setting 4 onto setting 1.
        SQLite.update(AppPackage.class)
                .set(AppPackageAdapter.SETTING_ID.is(newLevel))
                .where(AppPackageAdapter.SETTING_ID.eq(boxId))
                .execute();
    }
}
