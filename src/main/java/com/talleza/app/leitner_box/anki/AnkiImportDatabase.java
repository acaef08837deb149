/*
 * Keeps a one-table SQLite record of imported decks in the file "anki_imported" under
 * AppConstants.ankiDbPath. insertFile writes an AnkiFile's fields as a new row, and the getFile
 * methods rebuild AnkiFile objects from rows by column position. The exists and count methods
 * answer from the same table. Every method opens the database, runs one statement and closes it
 * again. Each catches any exception and prints it, so a failure comes back as a no-op, false, 0 or
 * null instead of being thrown.
 */
package com.talleza.app.leitner_box.anki;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talleza.app.leitner_box.core.AppConstants;

public class AnkiImportDatabase extends SQLiteOpenHelper {
    public AnkiImportDatabase(Context context) {
        super(context, AppConstants.ankiDbPath + "anki_imported", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This column order fixes the indexes 0 to 6 that the getFile methods read. import_date
        // sits at index 7; its default fills it at insert time, and it is never read back.
        String sqlScript = "CREATE  TABLE  IF NOT EXISTS anki_files (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , file_name TEXT, key_name TEXT, deck_name TEXT, uid INTEGER, notes_num INTEGER, dir_size INTEGER, import_date TEXT DEFAULT CURRENT_TIMESTAMP)";
        sqLiteDatabase.execSQL(sqlScript);
    }

    public void insertFile(AnkiFile ankiFile) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            // id and import_date are left out so the table generates them.
            String sqlScript = "INSERT INTO anki_files (file_name, key_name, deck_name, uid, notes_num, dir_size)" +
                    " VALUES (?, ?, ?, ?, ?, ?)";

            sqLiteDatabase.execSQL(sqlScript, new Object[]{
                    ankiFile.getFileName()
                    , ankiFile.getKeyName()
                    , ankiFile.getDeckName()
                    , ankiFile.getUid()
                    , ankiFile.getNotesNum()
                    , ankiFile.getDirSize()
            });
            // The handle is closed after each call; the next get...Database call on the helper
            // opens it again.
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of stored rows, or 0 if opening or querying fails.
     */
    public int countFiles() {
        try {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT COUNT(id) FROM anki_files", null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            sqLiteDatabase.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void deleteFile(int id) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.execSQL("DELETE FROM anki_files WHERE id = " + id);
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean existsByFileName(String fileName) {
        boolean exists = false;
        try {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            // The name must match exactly.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT id FROM anki_files WHERE file_name = ?", new String[]{fileName});
            // getCount is used instead of moving the cursor, so any number of matches, duplicates
            // included, counts as present.
            if (cursor.getCount() > 0) exists = true;
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * pos is a 0-based position in the result of SELECT *, which has no ORDER BY, so rows come in
     * the order SQLite returns them. A negative or too-large pos makes moveToPosition return
     * false, and the method returns null.
     */
    public AnkiFile getFileAt(int pos) {
        AnkiFile ankiFile = null;
        try {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM anki_files", null);
            if (cursor.moveToPosition(pos)) {
                ankiFile = new AnkiFile(
                        cursor.getInt(0), // id

                        cursor.getString(1), // file_name
                        cursor.getString(2), // key_name
                        cursor.getString(3), // deck_name
                        cursor.getLong(4),  // uid
                        cursor.getInt(5), // notes_num
                        cursor.getLong(6) // dir_size
                );
            }

            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ankiFile;
    }

    /**
     * When no row has this id, moveToFirst leaves the cursor before the first row and reading
     * column 0 throws. The exception is caught and null is returned.
     */
    public AnkiFile getFileById(int id) {
        AnkiFile ankiFile = null;
        try {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM anki_files WHERE id = " + id, null);
            cursor.moveToFirst();
            ankiFile = new AnkiFile(
                    cursor.getInt(0), // id

                    cursor.getString(1), // file_name
                    cursor.getString(2), // key_name
                    cursor.getString(3), // deck_name
                    cursor.getLong(4),  // uid
                    cursor.getInt(5), // notes_num
                    cursor.getLong(6) // dir_size
            );

            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ankiFile;
    }

    /**
     * Reads the row the same way as getFileById. If several rows share the uid, only the first one
     * returned is used, and no match gives null.
     */
    public AnkiFile getFileByUid(long uid) {
        AnkiFile ankiFile = null;
        try {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM anki_files WHERE uid = " + uid, null);
            cursor.moveToFirst();
            ankiFile = new AnkiFile(
                    cursor.getInt(0), // id

                    cursor.getString(1), // file_name
                    cursor.getString(2), // key_name
                    cursor.getString(3), // deck_name
                    cursor.getLong(4),  // uid
                    cursor.getInt(5), // notes_num
                    cursor.getLong(6) // dir_size
            );

            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ankiFile;
    }

    /**
     * True for one or more rows with this uid, and false when none match or on any error.
     */
    public boolean existsByUid(long uid) {
        boolean exists = false;
        try {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT id FROM anki_files WHERE uid = " + uid, null);
            if (cursor.getCount() > 0) exists = true;
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
