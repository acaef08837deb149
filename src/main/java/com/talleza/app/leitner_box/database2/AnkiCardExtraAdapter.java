package com.talleza.app.leitner_box.database2;

import b.g.a.a.e.e.n;
import b.g.a.a.e.e.p;
import com.raizlabs.android.dbflow.config.c_2;
import com.raizlabs.android.dbflow.structure.f_2;
import com.raizlabs.android.dbflow.structure.j.g_2;

/**
 * Maps AnkiCardExtra to anki_card_extras; every bind index must follow the column order of the
 * INSERT and UPDATE strings below.
 */
public final class AnkiCardExtraAdapter extends f_2<AnkiCardExtra> {

    public AnkiCardExtraAdapter(c_2 databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<AnkiCardExtra> j() {
        return AnkiCardExtra.class;
    }

    @Override
    public final String b() {
        return "`anki_card_extras`";
    }

    public static final b.g.a.a.e.e.v.b_2<Integer> ID = new b.g.a.a.e.e.v.b_2<>(AnkiCardExtra.class, "id");

    public static final b.g.a.a.e.e.v.b_2<Long> UID = new b.g.a.a.e.e.v.b_2<>(AnkiCardExtra.class, "uid");

    public static final b.g.a.a.e.e.v.b_2<Integer> TYPE = new b.g.a.a.e.e.v.b_2<>(AnkiCardExtra.class, "type");

    public static final b.g.a.a.e.e.v.b_2<String> DATA = new b.g.a.a.e.e.v.b_2<>(AnkiCardExtra.class, "data");

    public static final b.g.a.a.e.e.v.b_2<Long> MEDIA_ID = new b.g.a.a.e.e.v.b_2<>(AnkiCardExtra.class, "media_id");

    /**
     * The column is _action, not action, so queries must use this property rather than a
     * hand-written name.
     */
    public static final b.g.a.a.e.e.v.b_2<Integer> ACTION = new b.g.a.a.e.e.v.b_2<>(AnkiCardExtra.class, "_action");

    public static final b.g.a.a.e.e.v.b_2<Integer> VERSION = new b.g.a.a.e.e.v.b_2<>(AnkiCardExtra.class, "version");

    @Override
    public final void a(g_2 statement, AnkiCardExtra model) {
        // Only the id is bound, at index 1, matching the single placeholder of the DELETE
        // statement.
        statement.l(1, model.getId());
    }

    // Binds the columns after the id, starting after the given index
    @Override
    public final void e(g_2 statement, AnkiCardExtra model, int start) {
        // With start 0 these fill the six placeholders of the insert without id; with start 1 they
        // follow the id at index 1.
        statement.l(start + 1, model.getUid());
        statement.l(start + 2, model.getType());
        statement.c(start + 3, model.getData());
        // media_id is a Long and may be null, so it goes through the nullable binder rather than
        // the primitive one.
        statement.d(start + 4, model.getMediaId());
        statement.l(start + 5, model.getAction());
        statement.l(start + 6, model.getVersion());
    }

    @Override
    public final void u(g_2 statement, AnkiCardExtra model) {
        // The full insert lists id first, so the id takes index 1 and the remaining six columns
        // shift to indexes 2 to 7.
        statement.l(1, model.getId());
        e(statement, model, 1);
    }

    // Binds every column, then the id again for the WHERE clause
    @Override
    public final void d(com.raizlabs.android.dbflow.structure.j.g_2 statement, AnkiCardExtra model) {
        statement.l(1, model.getId());
        statement.l(2, model.getUid());
        statement.l(3, model.getType());
        statement.c(4, model.getData());
        statement.d(5, model.getMediaId());
        statement.l(6, model.getAction());
        statement.l(7, model.getVersion());
        // Index 8 is the WHERE id placeholder; it must equal the id set at index 1, or the update
        // would move the row to a new key.
        statement.l(8, model.getId());
    }

    @Override
    public final boolean h(AnkiCardExtra model, com.raizlabs.android.dbflow.structure.j.i wrapper) {
        // An id of 0 or below has never been stored, since the autoincrement key starts at 1, so
        // existence is answered without a query.
        return model.getId() > 0 && p.c().a(AnkiCardExtra.class)
        .y(m(model)).i(wrapper);
    }

    @Override
    public final Number B(AnkiCardExtra model) {
        return model.getId();
    }

    @Override
    public final String E() {
        // The id is autoincrement and a duplicate fails the insert instead of replacing the row;
        // the other columns take no defaults and may be null.
        return "CREATE TABLE IF NOT EXISTS `anki_card_extras`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `uid` INTEGER, `type` INTEGER, `data` TEXT, `media_id` INTEGER, `_action` INTEGER, `version` INTEGER)";
    }

    @Override
    public final n m(AnkiCardExtra model) {
        n whereClause = n.u();
        whereClause.s(ID.e(model.getId()));
        return whereClause;
    }

    @Override
    public final void p(com.raizlabs.android.dbflow.structure.j.j cursor, AnkiCardExtra model) {
        model.setId(cursor.i("id"));
        model.setUid(cursor.H("uid"));
        model.setType(cursor.i("type"));
        model.setData(cursor.l0("data"));
        // A null media_id stays null instead of becoming 0, matching the boxed field.
        model.setMediaId(cursor.V("media_id", null));
        model.setAction(cursor.i("_action"));
        model.setVersion(cursor.i("version"));
    }

    @Override
    public final AnkiCardExtra s() {
        return new AnkiCardExtra();
    }

    @Override
    public final void Z(AnkiCardExtra o, Number id) {
        // Stores the row id produced by an insert back on the model; a key above the int range
        // would be cut by intValue.
        o.setId(id.intValue());
    }

    @Override
    public final b.g.a.a.e.h.c_2<AnkiCardExtra> w() {
        return new b.g.a.a.e.h.a_2<>();
    }

    /**
     * Order matches the columns of the full INSERT and the CREATE statement.
     */
    public static final b.g.a.a.e.e.v.a_2[] ALL_COLUMN_PROPERTIES = new b.g.a.a.e.e.v.a_2[]{ID,UID,TYPE,DATA,MEDIA_ID,ACTION,VERSION};

    @Override
    public final String D() {
        return "INSERT INTO `anki_card_extras`(`id`,`uid`,`type`,`data`,`media_id`,`_action`,`version`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String K() {
        return "INSERT INTO `anki_card_extras`(`uid`,`type`,`data`,`media_id`,`_action`,`version`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String P() {
        return "UPDATE `anki_card_extras` SET `id`=?,`uid`=?,`type`=?,`data`=?,`media_id`=?,`_action`=?,`version`=? WHERE `id`=?";
    }

    @Override
    public final String H() {
        return "DELETE FROM `anki_card_extras` WHERE `id`=?";
    }
}
