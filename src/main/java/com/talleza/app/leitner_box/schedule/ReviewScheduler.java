/*
 * Keeps a set of pending changes for rows of DataAction table 6, keyed by row id, each with an
 * action code and a version stamp. recordPendingAction adds or merges entries, and
 * getPendingSettings joins them with the current SettingsGroup rows to build SettingGroup objects.
 * The clear and version methods rewrite these entries either all at once or for one row.
 */
package com.talleza.app.leitner_box.schedule;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import com.talleza.app.leitner_box.database2.DataAction;
import com.talleza.app.leitner_box.database2.DataActionAdapter;
import com.talleza.app.leitner_box.database2.SettingsGroup;
import com.talleza.app.leitner_box.database2.SettingsGroupAdapter;
import com.talleza.app.leitner_box.database2.model.review.ReviewRow;
import com.talleza.app.leitner_box.dictionary.sync.SyncData.SettingGroup;

import java.util.ArrayList;
import java.util.List;

public class ReviewScheduler {
    public static void recordPendingAction(int settingId, int action) {
        // The lookup and the write run asynchronously, so the entry is not yet stored when this
        // method returns.
        SQLite.select()
                .from(DataAction.class)
                .where(DataActionAdapter.TABLE_ID.eq(6))
                .and(DataActionAdapter.ROW_ID.eq(settingId))
                .async()
                .querySingleResultCallback((transaction, pending) -> {
                    // No pending action exists yet for this setting, so one is recorded with the
                    // requested action, stamped with the next sync version.
                    if (pending == null) {
                        DataAction newAction = new DataAction();
                        newAction.setTableId(6);
                        newAction.setRowId(settingId);
                        newAction.setAction(action);
                        newAction.setVersion(nextVersion());
                        newAction.async().save();
                    } else if (action == 3) {
                        // A pending action 1 followed by 3 cancels out: the entry is removed, so
                        // nothing for this row remains queued.
                        if (pending.getAction() == 1) {
                            pending.async().delete();
                        } else {
                            pending.setAction(3);
                            pending.setVersion(nextVersion());
                            pending.async().update();
                        }
                    }
                })
                .execute();
    }

    public static void clearPendingActions() {
        // Removes every table-6 entry whatever its row id; clearPendingAction below narrows this
        // to one row.
        SQLite.delete()
                .from(DataAction.class)
                .where(DataActionAdapter.TABLE_ID.eq(6))
                .execute();
    }

    public static void clearPendingAction(int settingId) {
        SQLite.delete()
                .from(DataAction.class)
                .where(DataActionAdapter.TABLE_ID.eq(6))
                .and(DataActionAdapter.ROW_ID.eq(settingId))
                .execute();
    }

    public static List<SettingGroup> getPendingSettings() {
        // The left outer join keeps entries whose setting row is gone, such as deleted ones; their
        // SettingsGroup columns come back empty.
        List<ReviewRow> rows = SQLite.select(
                DataActionAdapter.ROW_ID,
                DataActionAdapter.ACTION,
                DataActionAdapter.VERSION,
                Property.allProperty(SettingsGroup.class))
                .from(DataAction.class)
                .leftOuterJoin(SettingsGroup.class)
                .on(DataActionAdapter.ROW_ID.withTable()
                        .eq(SettingsGroupAdapter.ID.withTable()))
                .where(DataActionAdapter.TABLE_ID.is(6))
                .queryCustomList(ReviewRow.class);

        List<SettingGroup> list = new ArrayList<>();

        for (ReviewRow row : rows) {
            SettingGroup sg = new SettingGroup();
            sg.setVersion(row.version);
            sg.setAction(row.action);
            sg.setSettingId(row.settingId);
            // An empty name marks a missing settings row, so only version, action and id are
            // filled in.
            if (!TextUtils.isEmpty(row.name)) {
                sg.setName(row.name);
                sg.setFontSize(row.fontSize);
                sg.setTtsLang(row.ttsLang);
                sg.setAutoPron(row.autoPron);
                sg.setJustify(row.justify);
                sg.setCenterText(row.centerText);
                sg.setJustPic(row.justPic);
            }

            list.add(sg);
        }
        return list;
    }

    public static boolean isPendingInsert(int settingId) {
        // Only the ACTION column is read; a missing entry yields null and so false.
        DataAction action = SQLite.select(DataActionAdapter.ACTION)
                .from(DataAction.class)
                .where(DataActionAdapter.TABLE_ID.eq(6))
                .and(DataActionAdapter.ROW_ID.eq(settingId))
                .querySingle();

        return action != null && action.getAction() == 1;
    }

    /**
     * Every stamp is one past Timestamps.currentVersion().
     */
    private static int nextVersion() {
        return Timestamps.currentVersion() + 1;
    }

    /**
     * Stamps every pending setting action with the version.
     */
    public static void setPendingVersion(int version) {
        SQLite.update(DataAction.class)
                .set(DataActionAdapter.VERSION.is(version))
                .where(DataActionAdapter.TABLE_ID.eq(6))
                .execute();
    }
}
