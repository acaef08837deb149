package com.talleza.app.leitner_box.schedule;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.talleza.app.leitner_box.database2.AppData;
import com.talleza.app.leitner_box.database2.AppDataAdapter;

public class SettingsStore {

    /**
     * Returns 0 when no app data row exists.
     */
    public static int getServerVersion(){

        AppData data = SQLite.select(AppDataAdapter.CARD_VERSION).from(AppData.class).querySingle();
        return data != null ? data.getCardVersion(): 0;
    }

    public static int getSyncVersion(){

        AppData data = SQLite.select(AppDataAdapter.SYNC_VERSION).from(AppData.class).querySingle();
        return data != null ? data.getSyncVersion() : 0;

    }

    /**
     * The value is written to the card version field, the one getServerVersion reads. This does
     * nothing when no app data row exists.
     */
    public static void setServerVersion(int serverVersion){

        AppData data = SQLite.select().from(AppData.class).querySingle();
        if(data == null) return;

        data.setCardVersion(serverVersion);
        data.save();

    }

}
