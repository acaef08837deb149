/*
 * Static helpers over a raw SQLiteDatabase that keep sync bookkeeping for cards, packages, days
 * and quizzes, insert records received as JSON, and renumber local ids. Each record method reads
 * app_data.sync_version and stamps a new action row with that value plus one, so pending changes
 * are tagged for the next sync round. The move methods take the current maximum id from the max
 * helpers and move a row past both it and a floor the caller gives, carrying its action rows and
 * foreign keys along. Most methods catch and print exceptions instead of throwing them, so callers
 * get no failure signal from those.
 */
package com.talleza.app.leitner_box.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.anki.MediaUtils;
import com.talleza.app.leitner_box.core.HtmlFormatter;
import com.talleza.app.leitner_box.schedule.CardStore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private holder of static methods; every method takes the open database from its caller
 * and keeps no state of its own.
 */
class SyncSql {
    /**
     * Queues a card change for sync. With no card_action row for the card, a new row gets the
     * given action, version sync_version + 1 and full_data 1 when isFront is true. When a row
     * exists, only a delete (3) changes it, and any other action leaves that row as it is. So the
     * first recorded action stays until it is dropped or turned into a delete. Example: with
     * sync_version 7, recording action 2 for card 40 inserts (40, 2, 8, 0).
     */
    static void recordCardAction(SQLiteDatabase db, int cardId, int action, boolean isFront) {
        try {
            String query = "SELECT sync_version FROM app_data";
            Cursor cursor = db.rawQuery(query, null);
            // Assumes app_data has a row; if it is empty, getInt throws, the catch prints it, and
            // nothing is recorded.
            cursor.moveToFirst();
            int version = cursor.getInt(0);
            cursor.close();

            query = "SELECT _action FROM card_action WHERE card_id = " + cardId;
            cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst()){
                // action 3 is a delete: a still pending add (1) is simply dropped
                if(action == 3){
                    if(cursor.getInt(0) == 1) {
                        query = "DELETE FROM card_action WHERE card_id = " + cardId;
                        db.execSQL(query);
                    }
                    else {
                        // Any other pending action, for example an update (2), is rewritten as a
                        // delete.
                        query = "UPDATE card_action SET _action = 3 WHERE card_id = " + cardId;
                        db.execSQL(query);
                    }
                }
            }
            else {
                query = "INSERT INTO card_action (card_id, _action, version, full_data)  VALUES ("
                        + cardId + " , " + action + " , " + (version + 1) + " , " + (isFront ? 1 : 0) + ")";
                db.execSQL(query);
            }

            cursor.close();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records action 2 for each card the WHERE clause selects, for example "package_id = 4"; the
     * clause is pasted into the query as given. Cards that already have a pending action keep it,
     * because recordCardAction changes existing rows only for deletes.
     */
    static void queueCardsWhere(SQLiteDatabase db, String where) {

        try {
            String query = "SELECT id FROM cards WHERE " + where;
            Cursor cursor = db.rawQuery(query, null);

            while(cursor.moveToNext()){
                // isFront false means these rows are stored with full_data 0.
                recordCardAction(db, cursor.getInt(0), 2, false);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Inserts a card from a server JSON object. The card keeps the server's user_card_id as its
     * local id and card_uid as its uid, which is 0 when card_uid is null. A missing key while
     * bindArgs is built throws JSONException before execSQL runs, so nothing is inserted. Only
     * JSONException is caught, so a failing insert reaches the caller.
     */
    static void insertCard(SQLiteDatabase db, JSONObject card){

        try {

            String query = "INSERT INTO cards (id, deck, part, front, back, year, day, review, correct, package_id, " +
                    "starred, image_front, image_back, audio_front, audio_back, quiz_question, quiz_correct, uid, type) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // type 5 cards keep their html untouched
            Object[] bindArgs = new Object[]{card.getInt("user_card_id"), card.getInt("deck"), card.getInt("part"),
                    (card.getInt("type")==5) ? card.getString("front") : HtmlFormatter.formatHtml(G.appContext, card.getString("front")),
                    (card.getInt("type")==5) ? card.getString("back") : HtmlFormatter.formatHtml(G.appContext, card.getString("back")),
                    card.getInt("year"), card.getInt("day"),
                    card.getInt("review"), card.getInt("correct"), card.getInt("package_id"), card.getInt("starred"),
                    card.getString("image_front"), card.getString("image_back"), card.getString("audio_front"),
                    card.getString("audio_back"), card.getInt("quiz_question"), card.getInt("quiz_correct"),
                    card.isNull("card_uid") ? 0 : card.getLong("card_uid"), card.getInt("type")};

            db.execSQL(query, bindArgs);

            // For raw html cards, each media source found in front and back is linked to the card
            // uid through CardStore.addCardMedia, which skips a link that already exists.
            if(card.getInt("type") == 5) {
                List<String> fileList = MediaUtils.extractMediaSources(card.getString("front"), false);
                fileList.addAll(MediaUtils.extractMediaSources(card.getString("back"), false));
                for (String file : fileList)
                    CardStore.addCardMedia(card.getLong("card_uid"), file);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a day_action row stamped sync_version + 1 only the first time a day is recorded. Later
     * calls for the same day keep the first version.
     */
    static void recordDayAction(SQLiteDatabase db, int dayId) {
        try {
            String query = "SELECT sync_version FROM app_data";
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            int version = cursor.getInt(0);

            query = "SELECT day_id FROM day_action WHERE day_id = " + dayId;
            cursor = db.rawQuery(query, null);
            if(!cursor.moveToFirst()){
                query = "INSERT INTO day_action (day_id, version) VALUES (?, ?)";
                Object[] bindArgs = new Object[]{dayId, version + 1};
                db.execSQL(query, bindArgs);
            }

            cursor.close();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rules as recordCardAction, but for packages. The first action inserts a
     * row. A later delete drops a pending add or rewrites the action to 3. Any other later action
     * is ignored.
     */
    static void recordPackageAction(SQLiteDatabase db, int packageId, int action) {
        try {
            String query = "SELECT sync_version FROM app_data";
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            int version = cursor.getInt(0);

            query = "SELECT package_id, _action FROM package_action WHERE package_id = " + packageId;
            cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst()){
                // action 3 is a delete: a still pending add (1) is simply dropped
                if(action == 3){
                    // Column 1 is _action, because the select returns package_id first.
                    if(cursor.getInt(1) == 1) {
                        query = "DELETE FROM package_action WHERE package_id = " + packageId;
                        db.execSQL(query);
                    }
                    else {
                        query = "UPDATE package_action SET _action = 3 WHERE package_id = " + packageId;
                        db.execSQL(query);
                    }
                }
            }
            else {
                query = "INSERT INTO package_action (package_id, _action, version)  VALUES ("
                        + packageId + " , " + action + " , " + (version + 1) + ")";
                db.execSQL(query);
            }

            cursor.close();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The package keeps the server's user_package_id as its local id. Only JSONException is
     * caught, so a failing insert, such as one with an id already in use, reaches the caller.
     */
    static void insertPackage(SQLiteDatabase db, JSONObject package_) {
        try{
            String query = "INSERT INTO packages (id, name, label_color, setting_id) VALUES (?, ?, ?, ?)";
            Object[] bindArgs = new Object[]{package_.getInt("user_package_id"), package_.getString("name"),
                    package_.getInt("label_color"), package_.getInt("setting_id")};

            db.execSQL(query, bindArgs);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Quiz actions are never merged, unlike card and package actions: each call appends a row, so
     * repeated calls for one quiz give several rows.
     */
    static void recordQuizAction(SQLiteDatabase db, int quiz_type, int quiz_id) {

        try {
            String query = "SELECT sync_version FROM app_data";
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            int version = cursor.getInt(0);
            cursor.close();

            query = "INSERT INTO quiz_action (quiz_type, quiz_id, version) VALUES (?, ?, ?)";
            Object[] bindArgs = new Object[]{quiz_type, quiz_id, version + 1};
            db.execSQL(query, bindArgs);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Single quotes are doubled so the text stays a valid SQL string literal. Because LIKE is
     * used, the match ignores ASCII case and treats % and _ in the front as wildcards.
     */
    static boolean hasCardWithFront(SQLiteDatabase db, String front) {

        front = front.replace("'", "''");

        String query = "SELECT id FROM cards WHERE front LIKE '" + front + "'";
        Cursor cursor = db.rawQuery(query, null);
        boolean exists = cursor.moveToFirst();

        cursor.close();

        return exists;

    }

    /**
     * Returns 0 when the query fails. On an empty table MAX still yields one row, holding NULL.
     */
    static int maxCardId(SQLiteDatabase db) {
        int maxId = 0;
        try {
            String query = "SELECT MAX(id) FROM cards";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                maxId = cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxId;
    }

    /**
     * Works like maxCardId, but over multichoice_quiz ids.
     */
    static int maxMultichoiceQuizId(SQLiteDatabase db) {
        int maxId = 0;
        try {
            String query = "SELECT MAX(id) FROM multichoice_quiz";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                maxId = cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxId;
    }

    /**
     * Works like maxCardId, but over package ids.
     */
    static int maxPackageId(SQLiteDatabase db) {
        int maxId = 0;
        try {
            String query = "SELECT MAX(id) FROM packages";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                maxId = cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxId;
    }

    /**
     * True only while the card's pending action is an add (1); a pending update or delete gives
     * false.
     */
    static boolean hasPendingCardAction(SQLiteDatabase db, int cardId) {
        String query = "SELECT card_id, _action FROM card_action WHERE card_id = " + cardId + " AND _action = 1";
        Cursor cursor = db.rawQuery(query, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Works like hasPendingCardAction, but for packages: true only for a pending add.
     */
    static boolean hasPendingPackageAction(SQLiteDatabase db, int packageId) {
        String query = "SELECT package_id, _action FROM package_action WHERE package_id = " + packageId + " AND _action = 1";
        Cursor cursor = db.rawQuery(query, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * The name is passed as a bound argument, but LIKE still ignores ASCII case and treats % and _
     * as wildcards.
     */
    static boolean hasPackageNamed(SQLiteDatabase db, String name) {
        String query = "SELECT id FROM packages WHERE name LIKE ?";
        Cursor cursor = db.rawQuery(query, new String[]{name});
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Frees oldId by moving the card to one past the larger of the current maximum id and minId,
     * and points its card_action row at the new id. Example: with maximum 120 and minId 150 the
     * card gets 151. With maximum 200 it gets 201.
     */
    static void moveCardId(SQLiteDatabase db, int oldId, int minId) {

        int newId = Math.max(maxCardId(db), minId) + 1;

        try {
            String query = "UPDATE cards set id = " + newId + " WHERE id = " + oldId;
            db.execSQL(query);

            query = "UPDATE card_action set card_id = " + newId + " WHERE card_id = " + oldId;
            db.execSQL(query);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the local package with the same name the server's id and fields. Its pending
     * package_action row is dropped, and its cards and multichoice quizzes are moved from the old
     * id to the new one. A package with that name must exist: otherwise getInt on the empty cursor
     * throws, and since that is not a JSONException it reaches the caller.
     */
    static void updatePackage(SQLiteDatabase db, JSONObject data) {
        try {
            String query = "SELECT id FROM packages WHERE name LIKE ?";
            Cursor cursor = db.rawQuery(query, new String[]{data.getString("name")});
            cursor.moveToFirst();
            // The old id has to be read before the UPDATE, because afterwards the row carries the
            // new id and the later steps could not find the old references.
            int oldId = cursor.getInt(0);
            cursor.close();

            query = "UPDATE packages SET id = ?, name = ?, label_color = ?, setting_id = ? WHERE name LIKE ?";
            Object[] bindArgs = new Object[]{data.getInt("user_package_id"), data.getString("name"),
                    data.getInt("label_color"), data.getInt("setting_id"), data.getString("name")};

            db.execSQL(query, bindArgs);

            query = "DELETE FROM package_action WHERE package_id = " + oldId;
            db.execSQL(query);

            query = "UPDATE cards SET package_id = ? WHERE package_id = ?";
            bindArgs = new Object[]{data.getInt("user_package_id"), oldId};
            db.execSQL(query, bindArgs);

            query = "UPDATE multichoice_quiz SET package_id = ? WHERE package_id = ?";
            // Reuses the bindArgs of the cards step (new id, old id).
            db.execSQL(query, bindArgs);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves a package to one past the larger of the maximum package id and minId. Its action row,
     * cards and multichoice quizzes follow it to the new id.
     */
    static void movePackageId(SQLiteDatabase db, int oldId, int minId) {

        int newId = Math.max(maxPackageId(db), minId) + 1;

        try {
            String query = "UPDATE packages set id = " + newId + " WHERE id = " + oldId;
            db.execSQL(query);

            query = "UPDATE package_action set package_id = " + newId + " WHERE package_id = " + oldId;
            db.execSQL(query);

            query = "UPDATE cards set package_id = " + newId + " WHERE package_id = " + oldId;
            db.execSQL(query);

            query = "UPDATE multichoice_quiz set package_id = " + newId + " WHERE package_id = " + oldId;
            db.execSQL(query);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The multichoice quiz's quiz_action rows follow it to its new id.
     */
    static void moveQuizId(SQLiteDatabase db, int oldId, int minId) {

        // The new id follows the same rule as in moveCardId: one past the larger of the table
        // maximum and minId.
        int newId = Math.max(maxMultichoiceQuizId(db), minId) + 1;

        try {
            String query = "UPDATE multichoice_quiz set id = " + newId + " WHERE id = " + oldId;
            db.execSQL(query);

            // Only the multichoice quiz's own actions (type 1) follow it.
            query = "UPDATE quiz_action set quiz_id = " + newId + " WHERE quiz_id = " + oldId + " AND quiz_type = 1";
            db.execSQL(query);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
