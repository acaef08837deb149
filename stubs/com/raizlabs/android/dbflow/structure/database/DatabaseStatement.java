// Stand-in for DBFlow 4's DatabaseStatement.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseStatement {
    void bindLong(int index, long value);

    void bindString(int index, String value);

    void bindStringOrNull(int index, String value);

    void bindNumber(int index, Number value);

    void bindNumberOrNull(int index, Number value);

    long executeInsert();

    long executeUpdateDelete();

    void close();
}
