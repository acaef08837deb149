// Stand-in for DBFlow 4's Operator: a column compared with a bound value or with another column.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public final class Operator implements SQLOperator {
    private final String column;
    private final Object value;
    private final String otherColumn;

    public Operator(String column, Object value, String otherColumn) {
        this.column = column;
        this.value = value;
        this.otherColumn = otherColumn;
    }

    @Override
    public void appendTo(StringBuilder sql, List<Object> args) {
        sql.append(column);
        if (otherColumn != null) {
            sql.append('=').append(otherColumn);
        } else if (value == null) {
            sql.append(" IS NULL");
        } else {
            sql.append("=?");
            args.add(value);
        }
    }
}
