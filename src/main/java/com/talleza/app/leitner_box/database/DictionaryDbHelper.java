/*
 * Keeps the installed dictionaries in their own SQLite database, one row each. Every read of whole
 * dictionaries goes through query, which maps rows to DictionaryInfo in id order, and the writes
 * find rows by code. getDictionaryNames and getDictionaryIds both follow that id order, so with no
 * change between the calls, entry i of each array is the same dictionary.
 */
package com.talleza.app.leitner_box.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talleza.app.leitner_box.dictionary.DictionaryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed dictionaries: one row each, keyed by an id (the one settings store as the default
 * dictionary) and by its code, the name of its file under AppConstants.dictionariesPath.
 */
public class DictionaryDbHelper extends SQLiteOpenHelper {
    public DictionaryDbHelper(Context context) {
        super(context, "dictionaries", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE code is what lets insertDictionary replace an existing row by code instead of
        // adding a second one.
        db.execSQL("CREATE TABLE dictionaries (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT UNIQUE, title TEXT, word_count INTEGER, file_size INTEGER, compatibility INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private List<DictionaryInfo> query(String where, String... args) {
        List<DictionaryInfo> list = new ArrayList<>();
        // The where part is appended straight after the table name, so it must be empty or start
        // with a space. Its ? placeholders are filled from args in order.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT code, title, word_count, file_size, compatibility FROM dictionaries" + where + " ORDER BY id", args)) {
            while (c.moveToNext()) list.add(new DictionaryInfo(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4)));
        }
        return list;
    }

    public int getDictionaryCount() {
        return query("").size();
    }

    public List<DictionaryInfo> getAllDictionaries() {
        return query("");
    }

    /** The dictionary with this id; for an unknown id (such as -1), an empty one with no words. */
    public DictionaryInfo getDictionary(int id) {
        List<DictionaryInfo> found = query(" WHERE id = ?", String.valueOf(id));
        return found.isEmpty() ? new DictionaryInfo("", "", 0, 0) : found.get(0);
    }

    public boolean hasDictionary(String code) {
        return !query(" WHERE code = ?", code).isEmpty();
    }

    /** The id of the dictionary with this code, or -1. */
    public int getIdByFileName(String code) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id FROM dictionaries WHERE code = ?", new String[]{code})) {
            // The UNIQUE code means at most one row matches; with none, moveToFirst is false and
            // the result is -1.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    public String[] getDictionaryNames() {
        List<DictionaryInfo> all = getAllDictionaries();
        String[] names = new String[all.size()];
        for (int i = 0; i < names.length; i++) names[i] = all.get(i).getTitle();
        return names;
    }

    public String[] getDictionaryIds() {
        List<DictionaryInfo> all = getAllDictionaries();
        String[] ids = new String[all.size()];
        // Each id comes from a second query by code, one per dictionary, and is turned into a
        // string.
        for (int i = 0; i < ids.length; i++) ids[i] = String.valueOf(getIdByFileName(all.get(i).getCode()));
        return ids;
    }

    public void insertDictionary(DictionaryInfo dictionary) {
        // The id is not given, so when the code is already present REPLACE deletes the old row and
        // inserts a new one with a fresh AUTOINCREMENT id.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO dictionaries (code, title, word_count, file_size, compatibility) VALUES (?, ?, ?, ?, ?)",
                new Object[]{dictionary.getCode(), dictionary.getTitle(), dictionary.getWordCount(), dictionary.getFileSize(), dictionary.getCompatibilityCode()});
    }

    public void deleteDictionary(String code) {
        getWritableDatabase().execSQL("DELETE FROM dictionaries WHERE code = ?", new Object[]{code});
    }
}
