// Stand-in for DBFlow 4's SQLite: where each query starts.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public final class SQLite {
    private SQLite() {
    }

    /** Every column when none is named. */
    public static Select select(IProperty... properties) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            if (columns.length() > 0) columns.append(',');
            columns.append(property.getQuery());
        }
        return new Select("SELECT " + (properties.length == 0 ? "*" : columns) + " FROM ", false);
    }

    public static Select selectCountOf() {
        return new Select("SELECT COUNT(*) FROM ", true);
    }

    public static Select delete() {
        return new Select("DELETE FROM ", false);
    }

    public static <T> Query<T> update(Class<T> table) {
        return new Query<>(table, "UPDATE ", false);
    }
}
