// Stand-in for DBFlow 4's DatabaseWrapper: the database the queries run on.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;

public interface DatabaseWrapper {
    void execSQL(String sql, Object[] args);

    Cursor rawQuery(String sql, String[] args);

    DatabaseStatement compileStatement(String sql);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
