package com.talleza.app.leitner_box.database;

import android.content.Context;

/**
 * The app database "appDB" as the ORM registers it (G: FlowManager.init). It is the file that
 * LeitnerDatabase opens and creates, so the ORM's models (database2) and LeitnerDatabase's SQL
 * share one schema, made once by LeitnerDatabase.onCreate.
 */
public class DictionaryPlaceholder extends LeitnerDatabase {
    /**
     * Opens the same database as LeitnerDatabase, with nothing added.
     */
    public DictionaryPlaceholder(Context context) {
        super(context);
    }
}
