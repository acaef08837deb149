// Stand-in for DBFlow 4's Select and Delete: the start of a query, waiting for its table.
package com.raizlabs.android.dbflow.sql.language;

public final class Select {
    private final String head;
    private final boolean count;

    Select(String head, boolean count) {
        this.head = head;
        this.count = count;
    }

    public <T> Query<T> from(Class<T> table) {
        return new Query<>(table, head, count);
    }
}
