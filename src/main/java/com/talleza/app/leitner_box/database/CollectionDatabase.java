/*
 * Reads and imports a flashcard collection kept as its own SQLite file with tables info and
 * flashcards, copying cards and their image and audio blobs into the Leitner database and the
 * media folders. The two static methods open any collection file by absolute path; the instance
 * methods go through SQLiteOpenHelper on a file under AppConstants.litfDbPath. Card text is
 * decoded with a key built from info.unique_id, while info names use a fixed key. Nearly every
 * instance method closes the helper's connection when done, so importMediaCards reopens it and
 * builds the key before opening it.
 */
package com.talleza.app.leitner_box.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.HtmlFormatter;
import com.talleza.app.leitner_box.core.PersianCalendar;
import com.talleza.app.leitner_box.core.Strings;
import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.dictionary.ReviewState;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class CollectionDatabase extends SQLiteOpenHelper {

    /**
     * Version 1 with empty onCreate and onUpgrade: the helper opens the existing file as it is and
     * never builds or migrates tables.
     */
    public CollectionDatabase(Context AppContext, String collPath) {
        super(AppContext, AppConstants.litfDbPath + collPath, null, 1);
    }

    /**
     * Returns an id only when info.db_type is liteman_collection and unique_id is a lowercase UUID
     * of version 1 to 5 with variant 8, 9, a or b; that id is then passed to
     * FormatUtils.joinSecondAndFifth. Any other file, or a read error, gives an empty string.
     */
    public static String readCollectionId(String dbAbsoluteFileName) {
        String collId = "";

        try {
            SQLiteDatabase collDb = SQLiteDatabase.openDatabase(dbAbsoluteFileName, null, SQLiteDatabase.OPEN_READONLY);
            Cursor dbCursor = collDb.rawQuery("SELECT db_type, unique_id FROM info", null);
            dbCursor.moveToFirst();
            String id = dbCursor.getString(1);
            if (dbCursor.getString(0).equals("liteman_collection") && id.matches("^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$")) {
                collId = FormatUtils.joinSecondAndFifth(id);
            }

            dbCursor.close();
            collDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return collId;

    }

    /**
     * Returns null on any failure, else name, creator, formatted modify date and a summary of
     * cards, images and audios.
     */
    public static String[] readCollectionInfo(String dbAbsoluteFileName) {
        String[] collInfo = null;

        try {
            SQLiteDatabase collDb = SQLiteDatabase.openDatabase(dbAbsoluteFileName, null, SQLiteDatabase.OPEN_READONLY);
            Cursor collDbCursor = collDb.rawQuery("SELECT collection_name, creator_name, modify_date FROM info", null);
            collDbCursor.moveToFirst();
            String collName = Strings.decode(collDbCursor.getString(0), "jdbc:sqlite:");
            String creatorName = Strings.decode(collDbCursor.getString(1), "jdbc:sqlite:");
            String modDate = PersianCalendar.formatPersianYearDay(collDbCursor.getString(2));
            collDbCursor.close();

            collDbCursor = collDb.rawQuery("SELECT COUNT(id) FROM flashcards", null);
            collDbCursor.moveToFirst();
            int cardsCount = collDbCursor.getInt(0);
            collDbCursor.close();

            collDbCursor = collDb.rawQuery("SELECT COUNT(id) FROM flashcards WHERE LENGTH(front_image) > 0", null);
            collDbCursor.moveToFirst();
            int frontImagesCount = collDbCursor.getInt(0);
            collDbCursor.close();

            collDbCursor = collDb.rawQuery("SELECT COUNT(id) FROM flashcards WHERE LENGTH(back_image) > 0", null);
            collDbCursor.moveToFirst();
            int backImagesCount = collDbCursor.getInt(0);
            collDbCursor.close();

            collDbCursor = collDb.rawQuery("SELECT COUNT(id) FROM flashcards WHERE LENGTH(front_audio) > 0", null);
            collDbCursor.moveToFirst();
            int frontAudiosCount = collDbCursor.getInt(0);
            collDbCursor.close();

            collDbCursor = collDb.rawQuery("SELECT COUNT(id) FROM flashcards WHERE LENGTH(back_audio) > 0", null);
            collDbCursor.moveToFirst();
            int backAudiosCount = collDbCursor.getInt(0);

            collDbCursor.close();
            collDb.close();

            collInfo = new String[4];
            collInfo[0] = collName;
            collInfo[1] = creatorName;
            collInfo[2] = modDate;
            // Front and back counts are summed: 120 cards, 30 front and 10 back images, 5 front
            // and no back audios give 120-40-5.
            collInfo[3] = cardsCount + "-" + (frontImagesCount + backImagesCount) + "-" + (frontAudiosCount + backAudiosCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return collInfo;

    }

    /**
     * Rewrites every card's front and back through HtmlFormatter.formatHtml, decoding and
     * re-encoding with the card key, then sets db_version to 2. The key is built outside the try,
     * so a unique_id with fewer than four dash groups throws out of this method.
     */
    public void migrateMediaPaths(Context containerActivity) {
        String uniqueId = buildKeyFromUid();

        try {
            SQLiteDatabase collDb = getWritableDatabase();
            Cursor collDbCursor = collDb.rawQuery("SELECT id, front, back FROM flashcards", null);
            for (int i = 0; i < collDbCursor.getCount(); i++) {
                collDbCursor.moveToPosition(i);
                String front = Strings.decode(collDbCursor.getString(1), uniqueId);
                String back = Strings.decode(collDbCursor.getString(2), uniqueId);
                // The row id comes from the cursor, so each update targets the row just read.
                collDb.execSQL("UPDATE flashcards SET front = ?, back = ? WHERE id = " + collDbCursor.getString(0), new Object[]{Strings.encode(HtmlFormatter.formatHtml(containerActivity, front), uniqueId), Strings.encode(HtmlFormatter.formatHtml(containerActivity, back), uniqueId)});
            }
            // Runs after the loop even with zero cards, so an empty collection is still marked
            // version 2.
            collDb.execSQL("UPDATE info SET db_version = 2");

            collDbCursor.close();
            collDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds up to cardsCount cards whose formatted front is not yet in the Leitner database to
     * package packageId, writes their media to files, and returns how many were added. Fewer are
     * added when ids run out before enough new fronts are found; a failure midway returns the
     * count reached so far.
     */
    public int importMediaCards(Context containerActivity, int cardsCount, int packageId) {
        String frontImageName, backImageName, frontAudioName, backAudioName;
        int i, j, added = 0;

        try {
            // read the key before opening the database, since reading it closes the shared connection
            String uniqueId = buildKeyFromUid();
            SQLiteDatabase collDb = getReadableDatabase();
            Cursor collDbCursor = null;
            LeitnerDatabase litfDb = new LeitnerDatabase(containerActivity);

            // i keeps its place across rounds; each round adds at most one card
            for (i = 1, j = 0; j < cardsCount; j++) {
                // readBlobField closes the helper's connection after each blob, so a round
                // following one that copied media starts with a closed handle.
                if (!collDb.isOpen()) {
                    collDb = getReadableDatabase();
                }
                // Re-read each round because the handle may have been reopened; ids 1, 2 and 5
                // give a bound of 5.
                collDbCursor = collDb.rawQuery("SELECT MAX(id) FROM flashcards", null);
                collDbCursor.moveToFirst();
                int collectionCards = collDbCursor.getInt(0);
                collDbCursor.close();

                // Rows are fetched by id from 1 to the highest id; an id with no row, such as a
                // deleted card's, is passed over.
                for (; i <= collectionCards; i++) {
                    collDbCursor = collDb.rawQuery("SELECT front FROM flashcards WHERE id = " + i, null);
                    if (!collDbCursor.moveToFirst()) {
                        collDbCursor.close();
                        continue;
                    }
                    String front = HtmlFormatter.formatHtml(containerActivity, Strings.decode(collDbCursor.getString(0), uniqueId));

                    // A front already in the Leitner database is skipped and the scan moves on to
                    // the next id within this round.
                    if (litfDb.isFrontUnique(front)) {
                        collDbCursor = collDb.rawQuery("SELECT back, LENGTH(front_image) > 0, LENGTH(back_image) > 0," + "LENGTH(front_audio) > 0, LENGTH(back_audio) > 0 " + " FROM flashcards WHERE id = " + i, null);
                        collDbCursor.moveToFirst();
                        String back = HtmlFormatter.formatHtml(containerActivity, Strings.decode(collDbCursor.getString(0), uniqueId));
                        frontImageName = backImageName = frontAudioName = backAudioName = "";
                        // One timestamp names all four media files of this card; the prefixes keep
                        // them apart.
                        long milliSec = System.currentTimeMillis();

                        // Columns 1 to 4 hold 1 or 0 for whether each blob has content, so only
                        // media that exist get a name.
                        if (collDbCursor.getInt(1) != 0) {
                            frontImageName = "X_imgF_" + milliSec;
                        }
                        if (collDbCursor.getInt(2) != 0) {
                            backImageName = "X_imgB_" + milliSec;
                        }
                        if (collDbCursor.getInt(3) != 0) {
                            frontAudioName = "X_audioF_" + milliSec;
                        }
                        if (collDbCursor.getInt(4) != 0) {
                            backAudioName = "X_audioB_" + milliSec;
                        }

                        // The card row is stored with the media names before the files are
                        // written, and an empty name marks media the card lacks.
                        litfDb.insertCard(front, back, packageId, frontImageName, backImageName, frontAudioName, backAudioName);
                        if (frontImageName.length() > 0) {
                            FileUtils.writeBytes(readBlobField("front_image", i), AppConstants.imagesPath + frontImageName);
                        }
                        if (backImageName.length() > 0) {
                            FileUtils.writeBytes(readBlobField("back_image", i), AppConstants.imagesPath + backImageName);
                        }
                        if (frontAudioName.length() > 0) {
                            FileUtils.writeBytes(readBlobField("front_audio", i), AppConstants.audiosPath + frontAudioName);
                        }
                        if (backAudioName.length() > 0) {
                            FileUtils.writeBytes(readBlobField("back_audio", i), AppConstants.audiosPath + backAudioName);
                        }
                        added++;

                        // Moves past the copied id so the next round resumes at the following one.
                        i++;
                        break;
                    }
                }
            }

            if (collDbCursor != null) collDbCursor.close();
            collDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return added;
    }

    /**
     * Returns the whole blob at this column and id, or null on failure, then closes the helper's
     * connection. The column name is spliced into the SQL, so it has to name a flashcards column.
     */
    public byte[] readBlobField(String column, int row) {
        byte[] fieldBuffer = null;

        try {
            SQLiteDatabase collDb = getReadableDatabase();

            Cursor collDbCursor = collDb.rawQuery("SELECT length(" + column + ") FROM flashcards WHERE id = " + row, null);
            collDbCursor.moveToFirst();
            int imageSize = collDbCursor.getInt(0);
            int offset = 1000000;
            ByteArrayOutputStream fieldOut = new ByteArrayOutputStream();

            // read the blob in chunks of offset bytes
            for (int part = 0; part <= imageSize / offset; part++) {
                // SQLite substr is 1-based, so chunk k starts at k*offset+1; a 2500000-byte blob
                // is read as parts 0, 1 and 2 starting at 1, 1000001 and 2000001, the last
                // yielding 500000 bytes.
                collDbCursor = collDb.rawQuery("SELECT substr(" + column + ", " + (part * offset + 1) + ", " + offset + ") FROM flashcards WHERE id = " + row, null);
                collDbCursor.moveToFirst();
                fieldOut.write(collDbCursor.getBlob(0));
            }

            fieldBuffer = fieldOut.toByteArray();
            fieldOut.close();
            collDbCursor.close();
            collDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fieldBuffer;
    }

    /**
     * Builds one ReviewState per card, marked as in the box when its front already exists in the
     * Leitner database; two cursors over the same table are read by position in step.
     */
    public ArrayList<ReviewState> readCards(Context containerActivity) {
        ArrayList<ReviewState> collCards = new ArrayList<ReviewState>();
        LeitnerDatabase litfDb = new LeitnerDatabase(containerActivity);
        String uniqueId = buildKeyFromUid();

        try {
            SQLiteDatabase collDb = getReadableDatabase();
            Cursor collDbCursor = collDb.rawQuery("SELECT id, front, back FROM flashcards", null);
            Cursor mediaCursor = collDb.rawQuery("SELECT LENGTH(front_image) > 0, LENGTH(back_image) > 0, LENGTH(front_audio) > 0, LENGTH(back_audio) > 0 FROM flashcards", null);

            ReviewState collCard;
            for (int i = 0; i < collDbCursor.getCount(); i++) {
                collDbCursor.moveToPosition(i);
                // Neither query has ORDER BY, so the pairing relies on both scans of flashcards
                // returning rows in one order.
                mediaCursor.moveToPosition(i);
                String front = Strings.decode(collDbCursor.getString(1), uniqueId);
                String back = Strings.decode(collDbCursor.getString(2), uniqueId);
                // The third argument is true when the decoded front is already in the Leitner
                // database.
                collCard = new ReviewState(front, back, !litfDb.isFrontUnique(front));
                collCard.setRowId(collDbCursor.getInt(0));
                collCard.setImages(mediaCursor.getInt(0) != 0, mediaCursor.getInt(1) != 0);
                collCard.setAudios(mediaCursor.getInt(2) != 0, mediaCursor.getInt(3) != 0);
                collCards.add(collCard);
            }

            mediaCursor.close();
            collDbCursor.close();
            collDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return collCards;

    }

    /**
     * Counts rows, which can be lower than the highest id that importMediaCards scans up to.
     */
    public int countCards() {
        int cardsCount = 0;

        try {
            SQLiteDatabase collDb = getReadableDatabase();
            Cursor collDbCursor = collDb.rawQuery("SELECT id FROM flashcards", null);
            cardsCount = collDbCursor.getCount();
            collDbCursor.close();
            collDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cardsCount;

    }

    /**
     * Uses the same fixed key as readCollectionInfo rather than the card key; returns an empty
     * string on failure.
     */
    public String getCollectionName() {
        String collName = "";

        try {
            SQLiteDatabase collDb = getReadableDatabase();
            Cursor dbCursor = collDb.rawQuery("SELECT collection_name FROM info", null);
            dbCursor.moveToFirst();
            collName = Strings.decode(dbCursor.getString(0), "jdbc:sqlite:");
            dbCursor.close();
            collDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return collName;
    }

    /**
     * Returns 0 on failure; migrateMediaPaths sets this value to 2.
     */
    public int getDbVersion() {
        int dbVer = 0;

        try {
            SQLiteDatabase collDb = getReadableDatabase();
            Cursor dbCursor = collDb.rawQuery("SELECT db_version FROM info", null);
            dbCursor.moveToFirst();
            dbVer = dbCursor.getInt(0);
            dbCursor.close();
            collDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dbVer;
    }

    /**
     * Returns the raw unique_id, or an empty string on failure, and like the other getters closes
     * the shared connection.
     */
    public String getUniqueId() {
        String uniqueId = "";

        try {
            SQLiteDatabase collDb = getReadableDatabase();
            Cursor dbCursor = collDb.rawQuery("SELECT unique_id FROM info", null);
            dbCursor.moveToFirst();
            uniqueId = dbCursor.getString(0);
            dbCursor.close();
            collDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uniqueId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Joins the first and fourth dash-separated groups of unique_id:
     * aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee gives aaaaaaaadddd. Fewer than four groups, as from an
     * empty id, makes parts[3] throw ArrayIndexOutOfBoundsException.
     */
    private String buildKeyFromUid() {
        String[] parts = getUniqueId().split("-");
        return parts[0] + parts[3];
    }
}
