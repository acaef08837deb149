package com.talleza.app.leitner_box.core;

import android.content.Context;
import android.database.Cursor;

import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dictionary.OptionItem;

import java.util.ArrayList;

/**
 * The built-in word table of 46 weeks (table 5 of the lessons): the table "barrons" of the
 * asset database "read", with the columns id, week, word and meaning.
 */
public class BarronsDbHelper extends ReadDatabaseHelper {
    public BarronsDbHelper(Context context) {
        super(context);
    }

    /** The words of one week; those already in the box are marked. */
    public ArrayList<OptionItem> getCardsForWeek(Context context, int week) {
        ArrayList<OptionItem> items = new ArrayList<>();
        ensureDatabase();
        LeitnerDatabase box = new LeitnerDatabase(context);
        // Within a week, the words come in id order.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT word, meaning FROM barrons WHERE week = ? ORDER BY id",
                new String[]{String.valueOf(week)})) {
            while (cursor.moveToNext()) {
                // A word is marked when isFrontUnique is false, that is, when a card front in the
                // box already holds it. This makes one query of the box database per row.
                items.add(new OptionItem(cursor.getString(0), cursor.getString(1), !box.isFrontUnique(cursor.getString(0))));
            }
        }
        return items;
    }
}
