package com.talleza.app.leitner_box.schedule;

import b.g.a.a.e.e.p;

import com.talleza.app.leitner_box.database2.AppData;
import com.talleza.app.leitner_box.database2.AppDataAdapter;

public class SettingsStore {

    /**
     * Returns 0 when no app data row exists.
     */
    public static int getServerVersion(){

        AppData data = p.b(AppDataAdapter.CARD_VERSION).a(AppData.class).v();
        return data != null ? data.getCardVersion(): 0;
    }

    public static int getSyncVersion(){

        AppData data = p.b(AppDataAdapter.SYNC_VERSION).a(AppData.class).v();
        return data != null ? data.getSyncVersion() : 0;

    }

    /**
     * The value is written to the card version field, the one getServerVersion reads, not to the
     * sync version field. This does nothing when no app data row exists.
     */
    public static void setSyncVersion(int syncVersion){

        AppData data = p.b().a(AppData.class).v();
        if(data == null) return;

        data.setCardVersion(syncVersion);
        data.a();

    }

}
