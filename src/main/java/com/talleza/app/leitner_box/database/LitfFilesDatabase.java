/*
 * Keeps a registry of imported collection files in the app's private SQLite database LitfFiles,
 * one litf_files row per file with its collection name, uid, card count and auto-add settings.
 * Rows are added and removed by file name, while lookups and the auto-add settings are keyed by
 * uid. Each method opens its own connection, runs one statement and closes it, catching every
 * exception so callers get a default value instead.
 */
package com.talleza.app.leitner_box.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talleza.app.leitner_box.dictionary.WordEntry;

import java.util.ArrayList;
import java.util.List;

public class LitfFilesDatabase extends SQLiteOpenHelper {

    public LitfFilesDatabase(Context AppContext) {
        super(AppContext, "LitfFiles", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase litfFiles) {
        // auto_add and auto_add_number default to 0 and auto_add_pack_id has no default, so a
        // newly inserted file is not auto-added.
        litfFiles.execSQL("CREATE  TABLE  IF NOT EXISTS litf_files (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , file_name TEXT, collection_name TEXT, uid TEXT, cards INTEGER, auto_add BOOL DEFAULT 0, auto_add_number INTEGER DEFAULT 0, auto_add_pack_id INTEGER)");
    }

    /**
     * Sets only file name, collection name, uid and card count; the auto-add columns keep their
     * defaults.
     */
    public void insertFile(WordEntry file) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("INSERT INTO litf_files (file_name, collection_name, uid, cards) VALUES (? , ? , ? , ?)", new Object[]{file.getFileName(), file.getCollectionName(), file.getUid(), file.getCardCount()});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteFile(String fileName) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Removes every row with this file name, or nothing when none matches.
            db.execSQL("DELETE FROM litf_files WHERE file_name = ?", new Object[]{fileName});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry carries file name, cards per auto-add and target package id for a row with
     * auto_add equal to 1; the list is empty when none match or on failure.
     */
    public List<WordEntry> getAutoAddFiles() {
        List<WordEntry> decksDataSource = new ArrayList<WordEntry>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery("SELECT file_name, auto_add_number, auto_add_pack_id FROM litf_files WHERE auto_add = 1", null);

            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                decksDataSource.add(new WordEntry(c.getString(0), c.getInt(1), c.getInt(2)));
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decksDataSource;
    }

    /**
     * Returns 0 when no row has this uid.
     */
    public int getAutoAddNumber(String uid) {
        int autoAddNumber = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery("SELECT auto_add_number FROM litf_files WHERE uid = ?", new String[]{uid});
            if (c.moveToFirst()) autoAddNumber = c.getInt(0);

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return autoAddNumber;
    }

    /**
     * Same lookup as getAutoAddNumber: the first row with this uid, or 0 when there is none.
     */
    public int getAutoAddPackId(String uid) {
        int autoAddPackId = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery("SELECT auto_add_pack_id FROM litf_files WHERE uid = ?", new String[]{uid});
            if (c.moveToFirst()) autoAddPackId = c.getInt(0);

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return autoAddPackId;
    }

    /**
     * With no matching row, getString throws on the empty cursor and the catch leaves the empty
     * string.
     */
    public String getCollectionNameByUid(String uid) {
        String collName = "";
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery("SELECT collection_name FROM litf_files WHERE uid = ?", new String[]{uid});
            c.moveToFirst();
            collName = c.getString(0);

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collName;
    }

    /**
     * Returns the number of registered files.
     */
    public int countFiles() {
        int cardsCount = 0;

        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery("SELECT id FROM litf_files", null);
            cardsCount = c.getCount();
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cardsCount;

    }

    /**
     * Position is zero-based in table order; columns 2, 3 and 4 are collection_name, uid and
     * cards, so the entry gets no file name. A position out of range returns null.
     */
    public WordEntry getFileAt(int position) {
        WordEntry file = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM litf_files", null);
            if (c.moveToPosition(position)) file = new WordEntry(c.getString(2), c.getString(3), c.getInt(4));

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * True only when the first row for this uid has auto_add 1; with no row getInt throws and the
     * result stays false.
     */
    public boolean isAutoAdd(String uid) {
        boolean isAutoAdd = false;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery("SELECT auto_add FROM litf_files WHERE uid = ?", new String[]{uid});
            c.moveToFirst();
            if (c.getInt(0) == 1) isAutoAdd = true;

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAutoAdd;
    }

    /**
     * Any number of rows with this uid counts as present.
     */
    public boolean hasFile(String uid) {
        boolean hasFile = false;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery("SELECT id FROM litf_files WHERE uid = ?", new String[]{uid});
            if (c.getCount() > 0) hasFile = true;

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasFile;
    }

    /**
     * Updates every row with this uid; an unknown uid changes nothing. Stored as 1 or 0 to match
     * the auto_add = 1 filter in getAutoAddFiles.
     */
    public void setAutoAdd(String uid, boolean set) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE litf_files SET auto_add = " + (set ? 1 : 0) + " WHERE uid = ?", new Object[]{uid});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAutoAddNumber(String uid, int cards) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The count is spliced into the SQL as a number while the uid is bound as a parameter.
            db.execSQL("UPDATE litf_files SET auto_add_number = " + cards + " WHERE uid = ?", new Object[]{uid});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the package id that getAutoAddFiles reports for this uid.
     */
    public void setAutoAddPackId(String uid, int packId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE litf_files SET auto_add_pack_id = " + packId + " WHERE uid = ?", new Object[]{uid});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase litfFiles, int oldVersion, int newVersion) {
    }


}
