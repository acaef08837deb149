// Stand-in for DBFlow 4's SQLOperator: a piece of a WHERE, SET or ON clause with its bound values.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    /** Appends this clause to the SQL and its values, in order, to args. */
    void appendTo(StringBuilder sql, List<Object> args);
}
