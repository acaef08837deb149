package com.talleza.app.leitner_box.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talleza.app.leitner_box.core.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One installed dictionary: the SQLite file named by its code under AppConstants.dictionariesPath,
 * with the tables info(origin_language) and words(word, definition). A code with no file (such as
 * the empty code of "no dictionary") gives a dictionary without words.
 */
public class WordDatabase {
    private static final int MAX_SUGGESTIONS = 20;
    private final SQLiteDatabase db;

    public WordDatabase(String code) {
        File file = new File(AppConstants.dictionariesPath, code);
        // The file is opened read-only. db stays null for an empty code or a missing file, and
        // every query then gives an empty result.
        db = !code.isEmpty() && file.isFile() ? SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY) : null;
    }

    /** The language the words are in, such as "eng"; "" without a dictionary. */
    public String getOriginLanguage() {
        if (db == null) return "";
        try (Cursor c = db.rawQuery("SELECT origin_language FROM info", null)) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    /** The first words that start with the prefix, in order. */
    public List<String> suggestWords(String prefix) {
        List<String> words = new ArrayList<>();
        if (db == null || prefix.trim().isEmpty()) return words;
        // The backslash is escaped first so the escapes added for % and _ are not doubled: "a_b"
        // becomes "a\_b%".
        String pattern = prefix.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        // SQLite's LIKE ignores case for ASCII letters only, so "Ab" also finds "about". Only
        // MAX_SUGGESTIONS, a constant, is joined into the SQL.
        try (Cursor c = db.rawQuery("SELECT word FROM words WHERE word LIKE ? ESCAPE '\\' ORDER BY word LIMIT " + MAX_SUGGESTIONS, new String[]{pattern})) {
            while (c.moveToNext()) words.add(c.getString(0));
        }
        return words;
    }

    /** The definition of the word (in any case), or "" when the dictionary lacks it. */
    public String lookupWord(String word) {
        if (db == null) return "";
        // The word is trimmed first, and NOCASE folds only ASCII letters.
        try (Cursor c = db.rawQuery("SELECT definition FROM words WHERE word = ? COLLATE NOCASE", new String[]{word.trim()})) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    /**
     * After close the instance can no longer be queried.
     */
    public void close() {
        if (db != null) db.close();
    }
}
