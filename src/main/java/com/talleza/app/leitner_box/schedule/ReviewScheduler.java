package com.talleza.app.leitner_box.schedule;

import android.text.TextUtils;

import b.g.a.a.e.e.p;
import b.g.a.a.e.e.v.b_2;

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
        p.b()
                .a(DataAction.class)
                .y(DataActionAdapter.TABLE_ID.h(6))
                .w(DataActionAdapter.ROW_ID.h(settingId))
                .p()
                .j((t2, t) -> {
                    // No pending action exists yet for this setting, so one is recorded with the
                    // requested status, stamped with the day after today.
                    if (t == null) {
                        DataAction action = new DataAction();
                        action.setTableId(6);
                        action.setRowId(settingId);
                        action.setAction(statusAction);
                        action.setVersion(todayBoxDay());
                        action.b().l();
                    } else if (statusAction == 3) {
                        // A pending action 1 is dropped outright rather than turned into a delete.
                        if (t.getAction() == 1) {
                            t.b().j();
                        } else {
                            t.setAction(3);
                            t.setVersion(todayBoxDay());
                            t.b().m();
                        }
                    }
                })
                .i();
    }

    public static void clearReviews() {
        p.a()
                .a(DataAction.class)
                .y(DataActionAdapter.TABLE_ID.h(6))
                .g();
    }

    public static void clearReviewsForSetting(int settingId) {
        p.a()
                .a(DataAction.class)
                .y(DataActionAdapter.TABLE_ID.h(6))
                .w(DataActionAdapter.ROW_ID.h(settingId))
                .g();
    }

    /**
     * Pending actions are left-joined to their settings. Rows whose setting name is empty keep
     * only id, action and version.
     */
    public static List<SettingGroup> getReviewItems() {
        List<ReviewRow> rows = p.b(
                DataActionAdapter.ROW_ID,
                DataActionAdapter.ACTION,
                DataActionAdapter.VERSION,
                b_2.a(SettingsGroup.class))
                .a(DataAction.class)
                .B(SettingsGroup.class)
                .b(DataActionAdapter.ROW_ID.i()
                        .b(SettingsGroupAdapter.ID.i()))
                .y(DataActionAdapter.TABLE_ID.e(6))
                .t(ReviewRow.class);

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
        DataAction action = p.b(DataActionAdapter.ACTION)
                .a(DataAction.class)
                .y(DataActionAdapter.TABLE_ID.h(6))
                .w(DataActionAdapter.ROW_ID.h(settingId))
                .v();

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
        p.d(DataAction.class)
                .a(DataActionAdapter.VERSION.e(settingId))
                .y(DataActionAdapter.TABLE_ID.h(6))
                .g();
    }
}
