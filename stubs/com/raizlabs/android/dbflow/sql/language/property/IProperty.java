// Stand-in for DBFlow 4's IProperty: something a query selects.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    String getQuery();
}
