/*
 * Gives read access to a bundled SQLite database named "read" that is copied from the app's
 * assets. ensureDatabase should run before queries: when the file cannot be opened or its
 * table_list has no rows, it creates the databases folder through getReadableDatabase and
 * overwrites the file with the asset copy. table_list maps an id to a content table name in its
 * second column, and the lesson queries read that table. onCreate and onUpgrade do nothing, as the
 * schema comes only from the asset.
 */
package com.talleza.app.leitner_box.core;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dictionary.OptionItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ReadDatabaseHelper extends SQLiteOpenHelper {
    public static final String packageName = G.appContext.getPackageName();
    public static final String dataDirectory = Environment.getDataDirectory().toString();
    /**
     * The folder SQLiteOpenHelper uses for a database named "read".
     */
    public static final String databasePath = G.appContext.getDatabasePath("read").getParent() + "/";
    public SQLiteDatabase database;
    private final Context context;

    public ReadDatabaseHelper(Context context)
    {
        super(context, "read", null, 1);
        this.context = context;
    }

    /**
     * Reports whether table_list has at least one row; a missing table makes the query throw,
     * which yields false.
     */
    private boolean hasTables(){
        SQLiteDatabase db;
        boolean result = false;
        try {
            db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT COUNT(id) FROM table_list", null);

            if (cursor.moveToFirst()){
                if (cursor.getInt(0)>0){
                    result = true;
                }
            }
            cursor.close();
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True only when the file opens read-only and hasTables finds rows.
     */
    public boolean isDatabaseReady(){
        SQLiteDatabase checkDB = null;
        try{
            String myPath = databasePath + "read";
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);

        }catch(SQLException e){
            e.printStackTrace();
        }

        return !(checkDB == null || !hasTables());
    }

    /**
     * Overwrites the database file with the asset in 1 KB chunks; the databases folder must
     * already exist.
     */
    public void copyFromAssets() throws IOException {

        OutputStream myOutput = new FileOutputStream(databasePath + "read");
        byte[] buffer = new byte[1024];
        int length;
        InputStream myInput = context.getAssets().open("read");

        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        myInput.close();
        myOutput.flush();
        myOutput.close();

    }

    @Override
    public void close(){
        // Closes the public database field if a caller set it, then the helper's own connection.
        if (database != null) database.close();
        super.close();
    }

    /**
     * Returns the number of distinct lesson values in the table listed under table_id, or 0 when
     * anything fails, including an unknown id whose row cannot be read.
     */
    public int getLessonCount(int table_id){
        SQLiteDatabase db;
        int count = 0;
        try {
            db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM table_list WHERE id = "+table_id
                    , null);
            cursor.moveToFirst();

            Cursor tableCursor = db.rawQuery("SELECT  DISTINCT lesson  FROM "+cursor.getString(1), null);
            count = tableCursor.getCount();

            cursor.close();
            tableCursor.close();

            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Builds one item per row of the given lesson, taking the question from the third column and
     * the answer from the fourth. The flag passed is the negation of LeitnerDatabase.isFrontUnique
     * for that question. On an error, the items read so far are returned.
     */
    public ArrayList<OptionItem> getCards(Context context, int table_id, int lesson) {
        ArrayList<OptionItem> items = new ArrayList<>();
        String question, answer;
        LeitnerDatabase leitnerDatabase = new LeitnerDatabase(context);
        SQLiteDatabase db;

        try {

            db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM table_list WHERE id = "+table_id
                    , null);
            cursor.moveToFirst();
            String table_name = cursor.getString(1);

            cursor.close();

            Cursor tableCursor = db.rawQuery("SELECT * FROM "+table_name+" WHERE lesson = "+lesson, null);


            for(int i = 0; i < tableCursor.getCount(); i++) {
                tableCursor.moveToPosition(i);

                question = tableCursor.getString(2);
                answer = tableCursor.getString(3);
                boolean isUnique;

                isUnique = leitnerDatabase.isFrontUnique(question);

                items.add(new OptionItem(question, answer, !isUnique));

            }
            tableCursor.close();
            db.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return items;
    }

    public void ensureDatabase() {
        if (!isDatabaseReady()){
            // Opening the helper first creates the databases folder that copyFromAssets writes
            // into.
            getReadableDatabase();
            try {
                copyFromAssets();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onOpen(SQLiteDatabase db){
        // Turned off on each open so SQLite keeps a rollback journal instead of a separate
        // write-ahead log file.
        db.disableWriteAheadLogging();
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
