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
    public static void updateReview(int settingId, int statusAction) {
        SQLite.select()
                .from(DataAction.class)
                .where(DataActionAdapter.TABLE_ID.eq(6))
                .and(DataActionAdapter.ROW_ID.eq(settingId))
                .async()
                .querySingleResultCallback((t2, t) -> {
                    // No pending action exists yet for this setting, so one is recorded with the
                    // requested status, stamped with the day after today.
                    if (t == null) {
                        DataAction action = new DataAction();
                        action.setTableId(6);
                        action.setRowId(settingId);
                        action.setAction(statusAction);
                        action.setVersion(todayBoxDay());
                        action.async().save();
                    } else if (statusAction == 3) {
                        // A pending action 1 is dropped outright rather than turned into a delete.
                        if (t.getAction() == 1) {
                            t.async().delete();
                        } else {
                            t.setAction(3);
                            t.setVersion(todayBoxDay());
                            t.async().update();
                        }
                    }
                })
                .execute();
    }

    public static void clearReviews() {
        SQLite.delete()
                .from(DataAction.class)
                .where(DataActionAdapter.TABLE_ID.eq(6))
                .execute();
    }

    public static void clearReviewsForSetting(int settingId) {
        SQLite.delete()
                .from(DataAction.class)
                .where(DataActionAdapter.TABLE_ID.eq(6))
                .and(DataActionAdapter.ROW_ID.eq(settingId))
                .execute();
    }

    /**
     * Pending actions are left-joined to their settings. Rows whose setting name is empty keep
     * only id, action and version.
     */
    public static List<SettingGroup> getReviewItems() {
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

    /**
     * True only when a pending action for this setting exists and its action is 1.
     */
    public static boolean isCompleted(int settingId) {
        DataAction action = SQLite.select(DataActionAdapter.ACTION)
                .from(DataAction.class)
                .where(DataActionAdapter.TABLE_ID.eq(6))
                .and(DataActionAdapter.ROW_ID.eq(settingId))
                .querySingle();

        return action != null && action.getAction() == 1;
    }

    /**
     * Every stamp is one day past Timestamps.currentDay().
     */
    private static int todayBoxDay() {
        return Timestamps.currentDay() + 1;
    }

    /**
     * Matches rows by VERSION, not ROW_ID, so the argument is compared against the stamped day
     * value.
     */
    public static void removeBySettingId(int settingId) {
        SQLite.update(DataAction.class)
                .set(DataActionAdapter.VERSION.is(settingId))
                .where(DataActionAdapter.TABLE_ID.eq(6))
                .execute();
    }
}
