// Stand-in: the shrunk name of ModelAdapter, whose adapters bind through the shrunk statement,
// cursor and wrapper types; the statements, cursors and wrappers made here are always of those.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.j.g_2;
import com.raizlabs.android.dbflow.structure.j.i;
import com.raizlabs.android.dbflow.structure.j.j;

public abstract class f_2<T> extends ModelAdapter<T> {
    public f_2(DatabaseDefinition database) {
        super(database);
    }

    public abstract void a(g_2 statement, T model);

    public abstract void e(g_2 statement, T model, int start);

    public void u(g_2 statement, T model) {
        e(statement, model, 0);
    }

    public abstract void d(g_2 statement, T model);

    public abstract boolean h(T model, i wrapper);

    public abstract void p(j cursor, T model);

    @Override
    public final void a(DatabaseStatement statement, T model) {
        a((g_2) statement, model);
    }

    @Override
    public final void e(DatabaseStatement statement, T model, int start) {
        e((g_2) statement, model, start);
    }

    @Override
    public final void u(DatabaseStatement statement, T model) {
        u((g_2) statement, model);
    }

    @Override
    public final void d(DatabaseStatement statement, T model) {
        d((g_2) statement, model);
    }

    @Override
    public final boolean h(T model, DatabaseWrapper wrapper) {
        return h(model, (i) wrapper);
    }

    @Override
    public final void p(FlowCursor cursor, T model) {
        p((j) cursor, model);
    }
}
