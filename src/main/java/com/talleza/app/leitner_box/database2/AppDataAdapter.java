package com.talleza.app.leitner_box.database2;

import b.g.a.a.e.e.n;
import b.g.a.a.e.e.p;
import com.raizlabs.android.dbflow.config.c_2;
import com.raizlabs.android.dbflow.structure.f_2;
import com.raizlabs.android.dbflow.structure.j.g_2;
import com.raizlabs.android.dbflow.structure.j.j;

/**
 * Maps AppData to app_data, keyed on picture_drawn; it has no autoincrement id, so there is no
 * insert without the key and no key write-back.
 */
public final class AppDataAdapter extends f_2<AppData> {

    public AppDataAdapter(c_2 databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<AppData> j() {
        return AppData.class;
    }

    @Override
    public final String b() {
        return "`app_data`";
    }

    public static final b.g.a.a.e.e.v.b_2<Integer> PICTURE_DRAWN = new b.g.a.a.e.e.v.b_2<>(AppData.class, "picture_drawn");

    public static final b.g.a.a.e.e.v.b_2<Integer> PHOTO_TAKEN = new b.g.a.a.e.e.v.b_2<>(AppData.class, "photo_taken");

    public static final b.g.a.a.e.e.v.b_2<Integer> AUDIO_RECORDED = new b.g.a.a.e.e.v.b_2<>(AppData.class, "audio_recorded");

    public static final b.g.a.a.e.e.v.b_2<Integer> SYNC_VERSION = new b.g.a.a.e.e.v.b_2<>(AppData.class, "sync_version");

    public static final b.g.a.a.e.e.v.b_2<Integer> CARD_VERSION = new b.g.a.a.e.e.v.b_2<>(AppData.class, "card_version");

    @Override
    public final void a(g_2 statement, AppData model) {
        // The primary key is picture_drawn, so deletes bind that value and not an id.
        statement.l(1, model.getPictureDrawn());
    }

    // Binds every column, starting after the given index
    @Override
    public final void e(g_2 statement, AppData model, int start) {
        // Unlike the id-keyed tables, the key is a normal column here, so all five columns are
        // bound, starting at start + 1.
        statement.l(start + 1, model.getPictureDrawn());
        statement.l(start + 2, model.getPhotoTaken());
        statement.l(start + 3, model.getAudioRecorded());
        statement.l(start + 4, model.getSyncVersion());
        statement.l(start + 5, model.getCardVersion());
    }

    // Binds every column, then the primary key again for the WHERE clause
    @Override
    public final void d(com.raizlabs.android.dbflow.structure.j.g_2 statement, AppData model) {
        statement.l(1, model.getPictureDrawn());
        statement.l(2, model.getPhotoTaken());
        statement.l(3, model.getAudioRecorded());
        statement.l(4, model.getSyncVersion());
        statement.l(5, model.getCardVersion());
        // Index 6 fills WHERE picture_drawn; it holds the current field value, so an update can
        // only match a row whose key already equals it.
        statement.l(6, model.getPictureDrawn());
    }

    @Override
    public final boolean h(AppData model, com.raizlabs.android.dbflow.structure.j.i wrapper) {
        // No id guard as in the other adapters: a key of 0 is a valid value, so the row is always
        // looked up.
        return p.c().a(AppData.class)
        .y(m(model)).i(wrapper);
    }

    @Override
    public final String E() {
        // picture_drawn doubles as the primary key, so two rows with the same count cannot be
        // inserted.
        return "CREATE TABLE IF NOT EXISTS `app_data`(`picture_drawn` INTEGER, `photo_taken` INTEGER, `audio_recorded` INTEGER, `sync_version` INTEGER, `card_version` INTEGER, PRIMARY KEY(`picture_drawn`))";
    }

    @Override
    public final n m(AppData model) {
        n whereClause = n.u();
        // The row is found by its picture_drawn value, so a changed counter no longer matches the
        // stored row.
        whereClause.s(PICTURE_DRAWN.e(model.getPictureDrawn()));
        return whereClause;
    }

    @Override
    public final void p(j cursor, AppData model) {
        model.setPictureDrawn(cursor.i("picture_drawn"));
        model.setPhotoTaken(cursor.i("photo_taken"));
        model.setAudioRecorded(cursor.i("audio_recorded"));
        model.setSyncVersion(cursor.i("sync_version"));
        model.setCardVersion(cursor.i("card_version"));
    }

    @Override
    public final AppData s() {
        return new AppData();
    }

    public static final b.g.a.a.e.e.v.a_2[] ALL_COLUMN_PROPERTIES = new b.g.a.a.e.e.v.a_2[]{PICTURE_DRAWN,PHOTO_TAKEN,AUDIO_RECORDED,SYNC_VERSION,CARD_VERSION};

    @Override
    public final String D() {
        return "INSERT INTO `app_data`(`picture_drawn`,`photo_taken`,`audio_recorded`,`sync_version`,`card_version`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String P() {
        return "UPDATE `app_data` SET `picture_drawn`=?,`photo_taken`=?,`audio_recorded`=?,`sync_version`=?,`card_version`=? WHERE `picture_drawn`=?";
    }

    @Override
    public final String H() {
        return "DELETE FROM `app_data` WHERE `picture_drawn`=?";
    }
}
