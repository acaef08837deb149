// Stand-in for DBFlow 4's Property: a column of a model's table.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

import com.raizlabs.android.dbflow.config.FlowManager;

public class Property<T> implements IProperty {
    private final Class<?> table;
    private final String column;
    private final boolean withTable;

    public Property(Class<?> table, String column) {
        this(table, column, false);
    }

    private Property(Class<?> table, String column, boolean withTable) {
        this.table = table;
        this.column = column;
        this.withTable = withTable;
    }

    /** Every column of the table. */
    public static Property<Object> allProperty(Class<?> table) {
        return new Property<>(table, "*", true);
    }

    public Property<T> withTable() {
        return new Property<>(table, column, true);
    }

    public Operator eq(T value) {
        return new Operator(getQuery(), value, null);
    }

    /** The same as eq; the app uses it in SET and WHERE clauses alike. */
    public Operator is(T value) {
        return eq(value);
    }

    /** Equal to another column. */
    public Operator eq(IProperty other) {
        return new Operator(getQuery(), null, other.getQuery());
    }

    @Override
    public String getQuery() {
        String name = "*".equals(column) ? column : "`" + column + "`";
        return withTable ? FlowManager.getModelAdapter(table).getTableName() + "." + name : name;
    }
}
