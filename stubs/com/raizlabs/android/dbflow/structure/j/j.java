// Stand-in: the shrunk name of FlowCursor; every cursor the queries return is one.
package com.raizlabs.android.dbflow.structure.j;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public class j extends FlowCursor {
    public j(Cursor cursor) {
        super(cursor);
    }
}
