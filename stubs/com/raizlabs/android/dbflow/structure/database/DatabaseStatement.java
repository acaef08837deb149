// Stand-in for DBFlow 4's DatabaseStatement, with the shrunk bind names the adapters call.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseStatement {
    /** bindLong */
    void l(int index, long value);

    /** bindString */
    void h(int index, String value);

    /** bindStringOrNull */
    void c(int index, String value);

    /** bindNumber */
    void e(int index, Number value);

    /** bindNumberOrNull */
    void d(int index, Number value);

    long executeInsert();

    long executeUpdateDelete();

    void close();
}
