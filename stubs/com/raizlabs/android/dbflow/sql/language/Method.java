// Stand-in for DBFlow 4's Method: an SQL function of a column, to select.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Method implements IProperty {
    private final String query;

    private Method(String function, IProperty property) {
        query = function + "(" + property.getQuery() + ")";
    }

    public static Method count(IProperty property) {
        return new Method("COUNT", property);
    }

    public static Method max(IProperty property) {
        return new Method("MAX", property);
    }

    @Override
    public String getQuery() {
        return query;
    }
}
