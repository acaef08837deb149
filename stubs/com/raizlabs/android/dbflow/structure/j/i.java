// Stand-in: DBFlow 4's wrapper of Android's SQLiteDatabase, under its shrunk name.
package com.raizlabs.android.dbflow.structure.j;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class i implements DatabaseWrapper {
    private final SQLiteDatabase database;

    public i(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void execSQL(String sql, Object[] args) {
        database.execSQL(sql, args);
    }

    @Override
    public Cursor rawQuery(String sql, String[] args) {
        return new j(database.rawQuery(sql, args));
    }

    @Override
    public DatabaseStatement compileStatement(String sql) {
        return new g_2(database.compileStatement(sql));
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }
}
