/*
 * Wraps an Anki collection database file, opened at a path the caller gives, and adds two working
 * tables to it. It also reads the stock Anki tables: notes, cards and col. The static helpers take
 * a database that is already open, so a caller can run many note reads and card inserts over one
 * connection. The instance methods get their own database through getReadableDatabase. Notes and
 * cards are found by their row position in an unordered SELECT, not by their id column, so callers
 * walk positions 0 up to the count minus one. Failures are printed and returned as an empty
 * string, zero, null or an empty list rather than thrown.
 */
package com.talleza.app.leitner_box.anki;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talleza.app.leitner_box.schedule.PackageStore;
import com.talleza.app.leitner_box.dictionary.ReviewState;

import java.util.ArrayList;

public class AnkiDbHelper extends SQLiteOpenHelper {

    private SQLiteDatabase myDataBase = null;

    public AnkiDbHelper(Context context, String path) {
        // Schema version is fixed at 1 and no cursor factory is passed; the path names the
        // database file itself.
        super(context, path, null, 1);
    }

    /**
     * Values are bound through placeholders, so question and answer HTML with quotes is stored as
     * it is. The AUTOINCREMENT id means each call adds a new row, and duplicate cards are not
     * detected. A failed insert is only printed, so that card is dropped.
     */
    public static void insertCard(SQLiteDatabase db, MediaRecord card) {
        try {
            db.execSQL("INSERT INTO extracted_cards (question, answer, mid, uid) " +
                            "VALUES (?, ?, ?, ?)",
                    new Object[]{card.getQuestion(), card.getAnswer(), card.getModelId(), card.getUid()});
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static String getNoteFields(SQLiteDatabase db, int nid) {
        try {
            Cursor cursor = db.rawQuery("SELECT flds FROM notes", null);
            // nid is a position in the result, not notes.id; position 0 is the first row returned.
            // A position past the end makes getString throw, and the catch turns that into "".
            cursor.moveToPosition(nid);
            String data = cursor.getString(0);
            cursor.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getNoteModelId(SQLiteDatabase db, int nid) {
        try {
            Cursor cursor = db.rawQuery("SELECT mid FROM notes", null);
            cursor.moveToPosition(nid);
            // mid is read as text so it can be looked up against the string keys of the models
            // JSON. An empty result matches no model, so the note yields no cards.
            String data = cursor.getString(0);
            cursor.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int countNotesIn(SQLiteDatabase db) {
        try {
            // COUNT always returns exactly one row, so moveToFirst succeeds on an empty table and
            // the result is 0.
            Cursor cursor = db.rawQuery("SELECT COUNT(id) FROM notes", null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void insertCss (long mid, String css) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // css_styles has no uniqueness on mid, so calling this twice for the same model adds a
            // second row.
            db.execSQL("INSERT INTO css_styles (mid, css) VALUES (?, ?)",
                    new Object[]{mid, css});
            db.close();
        } catch (Exception e) { e.printStackTrace(); }
    }

    public ArrayList<ReviewState> getExtractedCards() {
        ArrayList<ReviewState> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery
                    ("SELECT id, question, answer, uid FROM extracted_cards", null);
            // Each row is read by position. Question and answer are cleaned for display, while
            // hasImage and hasSound look at the raw HTML, so the media flags are taken before the
            // tags are stripped. If an exception occurs, the cards gathered so far are still
            // returned.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String question = cursor.getString(1);
                String answer = cursor.getString(2);
                ReviewState card = new ReviewState
                        (AnkiUtils.cleanText(question, false), AnkiUtils.cleanText(answer, false),
                                PackageStore.cardExists(cursor.getLong(3)));
                card.setCardId(cursor.getInt(0));
                card.setImages(AnkiUtils.hasImage(question), AnkiUtils.hasImage(answer));
                card.setAudios(AnkiUtils.hasSound(question), AnkiUtils.hasSound(answer));
                list.add(card);
            }
            cursor.close();
            db.close();
        } catch (Exception e) { e.printStackTrace(); }
        return list;
    }

    public long getCardId(int nid) {
        long id = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT id FROM cards", null);
            // As with the notes, nid is a row position in cards. A position past the end leaves id
            // at 0.
            if (cursor.moveToPosition(nid))
                id = cursor.getLong(0);
            cursor.close();
        } catch (Exception e) { e.printStackTrace(); }
        return id;
    }

    public String getCss (long mid) {
        String css = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery
                    ("SELECT css FROM css_styles WHERE mid = " + mid, null);
            // With no row for mid, getString throws and css stays "". If several rows share the
            // mid, the first one returned wins.
            cursor.moveToFirst();
            css = cursor.getString(0);
            cursor.close();
            db.close();
        } catch (Exception e) { e.printStackTrace(); }
        return css;
    }

    public String getDecks() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The col table holds the collection's settings in one row; decks is a JSON text whose
            // emptiness the import task checks.
            Cursor cursor = db.rawQuery("SELECT decks FROM col", null);
            cursor.moveToFirst();
            String result = cursor.getString(0);
            cursor.close();
            db.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public MediaRecord getExtractedCard(int id) {
        MediaRecord record = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT question, answer, mid, uid FROM " +
                    "extracted_cards WHERE id = " + id, null);
            cursor.moveToFirst();
            // record stays null when no row has this id.
            record = new MediaRecord(cursor.getString(0), cursor.getString(1),
                    cursor.getLong(2), cursor.getLong(3));
            cursor.close();
            db.close();
        } catch (Exception e) { e.printStackTrace(); }
        return record;
    }

    public String getModels() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT models FROM col", null);
            cursor.moveToFirst();
            String result = cursor.getString(0);
            cursor.close();
            db.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public int countNotes() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Same count as countNotesIn, but it opens and closes its own connection.
            Cursor cursor = db.rawQuery("SELECT COUNT(id) FROM notes", null);
            cursor.moveToFirst();
            int result = cursor.getInt(0);
            cursor.close();
            db.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets an existing collection that already has these tables open without
        // error.
        db.execSQL("CREATE  TABLE  IF NOT EXISTS extracted_cards (id INTEGER " +
                "PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                "question TEXT, answer TEXT, mid INTEGER, uid INTEGER)");
        db.execSQL("CREATE  TABLE  IF NOT EXISTS css_styles (id INTEGER " +
                "PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                "mid INTEGER, css TEXT)");
    }

    /**
     * No migration is done for any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
