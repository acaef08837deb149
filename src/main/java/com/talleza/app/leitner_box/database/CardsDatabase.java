/*
 * Wraps one read-write connection to the app database at AppConstants.appDbPath, opened in the
 * constructor and held until closeDatabase, for counting due cards and reading package data. Each
 * query catches its own exceptions and returns a default (0, null or an empty array), so a failed
 * open, which leaves db null, turns up as those defaults rather than a crash.
 */
package com.talleza.app.leitner_box.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.dictionary.PackageInfo;

public class CardsDatabase {

    /**
     * Null when opening failed; every query then ends in its catch block.
     */
    private SQLiteDatabase db = null;

    public CardsDatabase() {
        if (db != null) db.close();
        db = openDatabase();
    }

    /**
     * Returns null instead of throwing when the file cannot be opened.
     */
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase tempDb = null;
        try {
            tempDb = SQLiteDatabase.openDatabase(AppConstants.appDbPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempDb;
    }

    public void closeDatabase() {
        if (db != null) db.close();
    }

    /**
     * Counts cards in part 1 whose deck is at most G.numberOfDecks, read at call time; with
     * numberOfDecks 5 a card in deck 3 counts and one in deck 6 does not.
     */
    public int countDueCards(int packId) {
        int dueCardsCount = 0;

        try {
            int numberOfDecks = G.numberOfDecks;
            String query;

            // 999 stands for all packages
            if (packId == 999) {
                query = "SELECT * FROM cards WHERE deck <= " + numberOfDecks + " AND part = 1";
            } else {
                query = "SELECT * FROM cards WHERE deck <= " + numberOfDecks + " AND part = 1 AND package_id = " + packId;
            }

            Cursor c = db.rawQuery(query, null);
            dueCardsCount = c.getCount();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dueCardsCount;

    }

    /**
     * Reads title (column 1) and card gap (column 2) from the packages row and counts the
     * package's cards with a second query; returns null when no row has this id, because getString
     * on an empty cursor throws.
     */
    public PackageInfo getPackage(int packId) {
        PackageInfo packInfo = null;
        try {
            Cursor c = db.rawQuery("SELECT * FROM packages WHERE id = " + packId, null);
            c.moveToFirst();
            String title = c.getString(1);
            int cardGap = c.getInt(2);
            Cursor c2 = db.rawQuery("SELECT id FROM cards WHERE package_id = " + packId, null);
            int cardsCount = c2.getCount();
            packInfo = new PackageInfo(packId, title, cardsCount, cardGap);

            c2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packInfo;
    }

    /**
     * Collects column 0 of every packages row in cursor order; an empty table or a failure gives
     * an empty array.
     */
    public int[] getPackageIds() {
        int[] packIds = new int[0];
        try {
            Cursor c = db.rawQuery("SELECT * FROM packages", null);
            c.moveToFirst();
            packIds = new int[c.getCount()];
            for (int i = 0; i < c.getCount(); i++) {
                packIds[i] = c.getInt(0);
                c.moveToNext();
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packIds;
    }// getPackageIds

}
