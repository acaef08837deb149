/*
 * Manages SettingsGroup rows and reconciles them with setting objects received as JSON, keeping
 * the row with id 1 as a main setting that getById recreates and falls back to. applyServerSetting
 * decides per server action whether to insert, update, merge by name, delete, or move a clashing
 * local row to a fresh id. The helpers it calls also rewrite the matching DataAction entries and
 * the SETTING_ID of AppPackage rows so these follow any id change. Local deletes go through
 * deleteAsync, which queues action 3 via ReviewScheduler.
 */
package com.talleza.app.leitner_box.schedule;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.database.DictionaryPlaceholder;
import com.talleza.app.leitner_box.database2.AppPackage;
import com.talleza.app.leitner_box.database2.AppPackageAdapter;
import com.talleza.app.leitner_box.database2.DataAction;
import com.talleza.app.leitner_box.database2.DataActionAdapter;
import com.talleza.app.leitner_box.database2.SettingsGroup;
import com.talleza.app.leitner_box.database2.SettingsGroupAdapter;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {
    /**
     * Creates setting 1 from the current AppSettings values only when no row with that id exists,
     * so repeated calls leave an existing main setting untouched.
     */
    public static void ensureMainSetting() {
        SettingsGroup group = SQLite.select()
                .from(SettingsGroup.class)
                .where(SettingsGroupAdapter.ID.eq(1))
                .querySingle();

        if (group == null) {
            group = new SettingsGroup();
            group.setId(1);
            // "General settings"
            group.setName("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0639\u0645\u0648\u0645\u06cc");
            group.setFontSize(AppSettings.getFontSize());
            group.setTtsLang(AppSettings.getTtsLang());
            group.setJustify(AppSettings.isJustifyText());
            group.setCenterText(AppSettings.isCenterGravity());
            group.setJustPic(AppSettings.isJustShowPic());
            group.setAutoPron(AppSettings.isAutoPronounce());
            group.insert();
        }
    }

    private static void insertFromJson(JSONObject json) {
        SettingsGroup group = fromJson(json);
        if (group != null) {
            group.save();
        }
    }

    public static SettingsGroup copySetting(String name, int boxId) {
        // getById falls back to the main setting when boxId has no row, so the copy then takes
        // setting 1's values.
        SettingsGroup parent = getById(boxId);
        SettingsGroup clone = new SettingsGroup();
        clone.setName(name);
        clone.setFontSize(parent.getFontSize());
        clone.setTtsLang(parent.getTtsLang());
        clone.setJustify(parent.isJustify());
        clone.setCenterText(parent.isCenterText());
        clone.setJustPic(parent.isJustPic());
        clone.setAutoPron(parent.isAutoPron());
        clone.insert();
        return clone;
    }

    public static void applyServerSetting(JSONObject json, int maxExisting) {
        try {
            int id = json.getInt("user_setting_id");
            int action = json.getInt("act");
            String name = json.getString("name");
            if (exists(id)) {
                // Action codes other than 1, 2 and 3 fall through the switch with no change.
                switch (action) {
                    case 1:
                        // Action 1 on a taken id: a local setting with the same name takes over
                        // the server id; without one, the current holder is moved aside and the
                        // server row is inserted under the freed id.
                        if (existsByName(name)) {
                            // Another local setting holding the server id moves aside first.
                            if (findByName(name).getId() != id) moveToNewId(id, maxExisting);
                            mergeByName(json);
                        } else {
                            moveToNewId(id, maxExisting);
                            insertFromJson(json);
                        }
                        break;
                    case 3:
                        // When the local row still has a pending action 1, it is kept by moving it
                        // to a fresh id instead of being deleted; otherwise the row and its queued
                        // action are removed.
                        if (ReviewScheduler.isPendingInsert(id)) {
                            moveToNewId(id, maxExisting);
                        } else {
                            deleteSetting(id);
                            ReviewScheduler.clearPendingAction(id);
                        }
                        break;
                    case 2:
                        // Action 2 with a pending local action 1 is handled like action 1; without
                        // one the server values overwrite the local row in place.
                        if (ReviewScheduler.isPendingInsert(id)) {
                            if (existsByName(name)) {
                                if (findByName(name).getId() != id) moveToNewId(id, maxExisting);
                                mergeByName(json);
                            } else {
                                moveToNewId(id, maxExisting);
                                insertFromJson(json);
                            }
                        } else {
                            updateFromJson(json);
                        }
                        break;
                }
            } else if (action != 3) {
                // An unknown id with a known name adopts the server id through mergeByName; action
                // 3 for an unknown id is ignored.
                if (existsByName(name)) {
                    mergeByName(json);
                } else {
                    insertFromJson(json);
                }
            }
        } catch (Exception ex) {
            // Any failure, including a missing JSON key, is only printed, so that setting is
            // skipped and the caller continues.
            ex.printStackTrace();
        }
    }

    public static void clearPendingActions() {
        ReviewScheduler.clearPendingActions();
    }

    public static void deleteSetting(int id) {
        SettingsGroup group = getById(id);
        // Setting 1 is never deleted here, and since getById returns the main setting for unknown
        // ids, an unknown id deletes nothing.
        if (group.getId() != 1) {
            group.delete();
        }
    }

    public static List<SettingsGroup> getAll() {
        return SQLite.select()
                .from(SettingsGroup.class)
                .queryList();
    }

    public static SettingsGroup getById(int id) {
        SettingsGroup group = SQLite.select()
                .from(SettingsGroup.class)
                .where(SettingsGroupAdapter.ID.eq(id))
                .querySingle();

        // For a missing id, packages pointing at it are re-pointed to setting 1 and the main
        // setting is returned; for id 1 the row is recreated first so the recursive lookup finds
        // it.
        if (group == null) {
            if (id == 1) {
                ensureMainSetting();
            }
            BoxRecordStore.updateBoxLevel(id, 1);
            return getMainSetting();
        }

        return group;
    }

    public static SettingsGroup findByName(String name) {
        return SQLite.select()
                .from(SettingsGroup.class)
                .where(SettingsGroupAdapter.NAME.eq(name))
                .querySingle();
    }

    public static SettingsGroup getMainSetting() {
        return getById(1);
    }

    private static SettingsGroup fromJson(JSONObject json) {
        try {
            SettingsGroup group = new SettingsGroup();
            // Every key must be present; one missing or mistyped key returns null, and flags are
            // true for any value above 0.
            group.setId(json.getInt("user_setting_id"));
            group.setName(json.getString("name"));
            group.setFontSize(json.getInt("font_size"));
            group.setTtsLang(json.getString("tts_lang"));
            group.setAutoPron(json.getInt("auto_pron") > 0);
            group.setJustify(json.getInt("justify") > 0);
            group.setCenterText(json.getInt("center_text") > 0);
            group.setJustPic(json.getInt("just_pic") > 0);
            return group;
        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        }
    }

    private static int getMaxId() {
        int id = 0;
        // MAX on an empty table gives NULL, which getIntOrDefault turns into 0, e.g. no settings
        // yields 0 and ids 1 and 5 yield 5.
        FlowCursor r = SQLite.select(Method.max(SettingsGroupAdapter.ID))
                .from(SettingsGroup.class)
                .query();
        if (r != null) {
            r.moveToFirst();
            id = r.getIntOrDefault(0, 0);
            r.close();
        }
        return id;
    }

    public static boolean exists(int id) {
        return SQLite.select(SettingsGroupAdapter.ID)
                .from(SettingsGroup.class)
                .where(SettingsGroupAdapter.ID.eq(id))
                .querySingle() != null;
    }

    public static boolean existsByName(String name) {
        return SQLite.select(SettingsGroupAdapter.ID)
                .from(SettingsGroup.class)
                .where(SettingsGroupAdapter.NAME.eq(name))
                .querySingle() != null;
    }

    public static void rename(int id, String name) {
        SettingsGroup group = getById(id);
        if (group.getId() != 1) {
            group.setName(name);
            group.saveWithLog();
        }
    }

    /**
     * Deletes asynchronously and records action 3 (delete) only after the transaction succeeds.
     */
    public static void deleteAsync(SettingsGroup group) {
        FastStoreModelTransaction<SettingsGroup> d = FastStoreModelTransaction.deleteBuilder(FlowManager.getModelAdapter(SettingsGroup.class))
                .add(group)
                .build();

        FlowManager.getDatabase(DictionaryPlaceholder.class)
                .beginTransactionAsync(d)
                .success((t) -> ReviewScheduler.recordPendingAction(group.getId(), 3))
                .build()
                .execute();
    }

    public static void setPendingVersion(int version) {
        ReviewScheduler.setPendingVersion(version);
    }

    private static void updateFromJson(JSONObject json) {
        SettingsGroup group = fromJson(json);
        if (group != null) {
            group.update();
        }
    }

    private static void mergeByName(JSONObject json) {
        try {
            SettingsGroup group = findByName(json.getString("name"));
            int oldId = group.getId();
            int newId = json.getInt("user_setting_id");
            // The local row is first given the server id so that the following update() of the
            // JSON values matches it by primary key.
            SQLite.update(SettingsGroup.class)
                    .set(SettingsGroupAdapter.ID.is(newId))
                    .where(SettingsGroupAdapter.ID.eq(oldId))
                    .execute();

            group = fromJson(json);
            if (group != null) {
                group.update();
            }

            // Pending actions and packages still refer to the old id, so they are cleared and
            // re-pointed to the new one.
            ReviewScheduler.clearPendingAction(oldId);

            BoxRecordStore.updateBoxLevel(oldId, newId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Moves the setting to a free id and re-points its pending actions and packages.
    private static void moveToNewId(int oldId, int maxExisting) {
        // The fresh id exceeds both the local maximum and the caller's maxExisting, e.g. local max
        // 7 and maxExisting 12 give 13.
        int newId = Math.max(getMaxId(), maxExisting) + 1;
        SQLite.update(SettingsGroup.class)
                .set(SettingsGroupAdapter.ID.is(newId))
                .where(SettingsGroupAdapter.ID.eq(oldId))
                .execute();

        // Pending table-6 entries and packages follow the row to its new id, leaving the old id
        // unused so the server's setting can take it.
        SQLite.update(DataAction.class)
                .set(DataActionAdapter.ROW_ID.is(newId))
                .where(DataActionAdapter.TABLE_ID.eq(6))
                .and(DataActionAdapter.ROW_ID.eq(oldId))
                .execute();

        SQLite.update(AppPackage.class)
                .set(AppPackageAdapter.SETTING_ID.is(newId))
                .where(AppPackageAdapter.SETTING_ID.eq(oldId))
                .execute();
    }
}
