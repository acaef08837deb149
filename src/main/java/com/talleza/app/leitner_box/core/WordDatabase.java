/*
 * Opens a word list shipped as a zipped SQLite file in the app assets. prepare must run first:
 * when the words table is missing or empty, it copies the zip into the databases directory,
 * extracts it there, deletes the zip and reports through ImportCallback. getCardsByLesson then
 * reads one lesson, decrypting each front and back with a key built from the info table's unique
 * id, and flags fronts that already exist in the LeitnerDatabase.
 */
package com.talleza.app.leitner_box.core;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dictionary.OptionItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class WordDatabase extends SQLiteOpenHelper {
    private final Context context;
    private SQLiteDatabase database;
    /**
     * These static fields read G.appContext when the class loads, so it must be set before
     * WordDatabase is first used.
     */
    private static final String packageName = G.appContext.getPackageName();
    private static final String dataDirectory = Environment.getDataDirectory().toString();
    /**
     * Directory holding the helper's database file, with a trailing slash so file names can be
     * appended directly.
     */
    public static final String databasePath = G.appContext.getDatabasePath("aew_litf").getParent() + "/";

    public WordDatabase(Context context) {
        super(context, "aew_litf", null, 1);
        this.context = context;
    }

    /**
     * No schema is created here; the tables come only from the extracted asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * True only when the file opens read-only at its fixed path and the words table has at least
     * one row; any exception from the count, such as a missing table, leaves the result false.
     */
    private boolean checkHasWords() {
        SQLiteDatabase db = null;
        try {
            String dbPath = databasePath + "aew_litf";
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        boolean dd = false;
        try {
            SQLiteDatabase readableDb = getReadableDatabase();
            Cursor dc = readableDb.rawQuery("SELECT COUNT(id) FROM words", null);
            if (dc.moveToFirst())
                dd = (dc.getInt(0) > 0);
            else
                dd = false;
            dc.close();
            readableDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (!(db == null || !dd));
    }

    private void copyDatabaseFromAssets() throws IOException {
        OutputStream ous = new FileOutputStream(databasePath + "aew_litf.zip");
        InputStream ios = context.getAssets().open("aew_litf.zip");
        byte[] buf = new byte[1024];
        int len;
        while ((len = ios.read(buf)) > 0) {
            ous.write(buf, 0, len);
        }
        ios.close();
        ous.flush();
        ous.close();
    }

    public void prepare(final ImportCallback callback) {
        if (!(this.checkHasWords())) {
            try {
                this.copyDatabaseFromAssets();
                // The cast requires the constructor's context to be an Activity; the extraction
                // reports through this callback, which deletes the zip after either outcome.
                ArchiveUtils util = new ArchiveUtils((Activity) this.context).setCallback(new ArchiveUtils.ExtractCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                        File zip = new File(databasePath + "aew_litf.zip");
                        zip.delete();
                    }

                    @Override
                    public void onError() {
                        callback.onFailure();
                        File zip = new File(databasePath + "aew_litf.zip");
                        zip.delete();
                    }
                });
                util.extract(databasePath + "aew_litf.zip", databasePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void close() {
        if (database != null) database.close();
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Keeps this helper's connection in rollback-journal mode instead of write-ahead logging.
        db.disableWriteAheadLogging();
        super.onOpen(db);
    }

    /**
     * Returns the unique_id from the info table's first row, or an empty string when it cannot be
     * read.
     */
    public String getUniqueId() {
        String id = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor dc = db.rawQuery("SELECT unique_id FROM info", null);
            dc.moveToFirst();
            id = dc.getString(0);
            dc.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * The key joins the first and fourth dash-separated parts of the unique id; for "a-b-c-d-e" it
     * returns "ad".
     */
    private String getSyncKey() {
        String[] k = getUniqueId().split("-");
        return k[0] + k[3];
    }

    public ArrayList<OptionItem> getCardsByLesson(Context context, int lessonId) {
        ArrayList<OptionItem> itemArrayList = new ArrayList<>();
        LeitnerDatabase myLeitnerDB = new LeitnerDatabase(context);
        boolean added;
        String key = getSyncKey();
        try {
            SQLiteDatabase cardWordDatabase = this.getReadableDatabase();
            Cursor cardWordCursor = cardWordDatabase.rawQuery("SELECT front, back FROM words WHERE lesson = " + lessonId, null);
            for (int index = 0; index < cardWordCursor.getCount(); index++) {
                added = false;
                cardWordCursor.moveToPosition(index);
                String front = Strings.decrypt(cardWordCursor.getString(0), key);
                String back = Strings.decrypt(cardWordCursor.getString(1), key);
                // isFrontUnique returning false means this front is already a card, so the option
                // is flagged as added.
                if (!(myLeitnerDB.isFrontUnique(front))) {
                    added = true;
                }
                itemArrayList.add(new OptionItem(front, back, added));
            }
            cardWordCursor.close();
            cardWordDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemArrayList;
    }

    public interface ImportCallback {
        void onSuccess();

        void onFailure();
    }
}
