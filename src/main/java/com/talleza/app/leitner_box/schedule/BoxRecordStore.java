package com.talleza.app.leitner_box.schedule;

import b.g.a.a.e.e.k;
import b.g.a.a.e.e.p;

import com.talleza.app.leitner_box.database2.AppPackage;
import com.talleza.app.leitner_box.database2.AppPackageAdapter;

public class BoxRecordStore {
    public static AppPackage findBox(int id) {
        return p.b()
                .a(AppPackage.class)
                .y(AppPackageAdapter.ID.h(id))
                .v();
    }

    /**
     * Returns an empty string when no box has this id.
     */
    public static String getBoxName(int boxId) {
        AppPackage pkg = findBox(boxId);
        return pkg == null ? "" : pkg.name;
    }

    /**
     * Returns 0 when the box is missing, otherwise the box's setting id.
     */
    public static int getBoxLevel(int boxId) {
        AppPackage pkg = findBox(boxId);
        return pkg == null ? 0 : pkg.settingId.intValue();
    }

    /**
     * Counts boxes whose SETTING_ID equals the argument, not boxes with that id.
     */
    public static int countBoxItems(int boxId) {
        return (int) p.b(k.o(AppPackageAdapter.ID))
                .a(AppPackage.class)
                .y(AppPackageAdapter.SETTING_ID.h(boxId))
                .e();
    }

    /**
     * Every box whose SETTING_ID equals the first argument is re-pointed to newLevel.
     */
    public static void updateBoxLevel(int boxId, int newLevel) {
        p.d(AppPackage.class)
                .a(AppPackageAdapter.SETTING_ID.e(newLevel))
                .y(AppPackageAdapter.SETTING_ID.h(boxId))
                .g();
    }
}
