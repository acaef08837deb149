package com.talleza.app.leitner_box.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dictionary.OptionItem;

import java.util.ArrayList;

/**
 * Use this for loading cards from a csv file
 */
public class CsvDatabaseHelper extends SQLiteOpenHelper {

    public CsvDatabaseHelper(Context context) {
        // The database version is 1 and the upgrade and create hooks are empty. Tables are created
        // per file by createTable.
        super(context, "CsvDB", null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    public void insertWord(String tableName, String word, String meaning) {
        try {
            // The identifier is quoted so any file name can be a table name. Values are bound as
            // parameters.
            String insertSql = "INSERT INTO " + quoteIdentifier(tableName) + " (word, meaning) VALUES (? , ?)";
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL(insertSql, new Object[]{word, meaning});
            // The shared database is closed after every insert, so each insert reopens it.
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean createTable(String tableName) {
        String sql = "CREATE  TABLE  IF NOT EXISTS " + quoteIdentifier(tableName) +
                " (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                "word TEXT , meaning TEXT)";
        boolean result;
        // Unlike the other methods, this one leaves the database open.
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.execSQL(sql);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void dropTable(String tableName) {
        try {
            String sql = "DROP TABLE " + quoteIdentifier(tableName);
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL(sql);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any embedded quote, e.g. a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public boolean tableExists(String tableName) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    public String[] getTableNames() {
        ArrayList<String> tables = new ArrayList<>();

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

        if (cursor.moveToFirst()) {
            while (!(cursor.isAfterLast())) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                // Skips tables that Android and SQLite create themselves.
                if (!(tableName.equals("android_metadata")) & !(tableName.equals("sqlite_sequence"))) {
                    tables.add(tableName);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        String[] finalTables = new String[tables.size()];

        for(int i=0; i<tables.size(); i++) {
            finalTables[i] = tables.get(i);
        }
        return finalTables;
    }

    public ArrayList<OptionItem> loadCards(Context context, String tableName) {
        ArrayList<OptionItem> options = new ArrayList<>();
        LeitnerDatabase leitnerDatabase = new LeitnerDatabase(context);
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM " + quoteIdentifier(tableName), null);
            int i = 0;
            while (i < cursor.getCount()) {
                cursor.moveToPosition(i);
                // Columns 1 and 2 are word and meaning; column 0 is the id.
                String word = cursor.getString(1);
                String meaning = cursor.getString(2);

                // Marks cards whose front already exists in the Leitner database.
                boolean isDuplicate = !leitnerDatabase.isFrontUnique(word);
                OptionItem option = new OptionItem(word, meaning, isDuplicate);
                options.add(option);
                i++;
            }

            cursor.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return options;
    }

}
