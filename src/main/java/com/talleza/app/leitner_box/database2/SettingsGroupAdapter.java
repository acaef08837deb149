package com.talleza.app.leitner_box.database2;

import b.g.a.a.e.e.n;
import b.g.a.a.e.e.p;

/**
 * Maps SettingsGroup to `settings_group`; columns go id, name, font_size, tts_lang, auto_pron,
 * justify, center_text, just_pic in every bind and SQL string.
 */
public final class SettingsGroupAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter<SettingsGroup> {
    public static final b.g.a.a.e.e.v.b_2<Integer> ID = new b.g.a.a.e.e.v.b_2<Integer>(SettingsGroup.class, "id");

    public static final b.g.a.a.e.e.v.b_2<String> NAME = new b.g.a.a.e.e.v.b_2<String>(SettingsGroup.class, "name");

    public static final b.g.a.a.e.e.v.b_2<Integer> FONT_SIZE = new b.g.a.a.e.e.v.b_2<Integer>(SettingsGroup.class, "font_size");

    public static final b.g.a.a.e.e.v.b_2<String> TTS_LANG = new b.g.a.a.e.e.v.b_2<String>(SettingsGroup.class, "tts_lang");

    public static final b.g.a.a.e.e.v.b_2<Boolean> AUTO_PRON = new b.g.a.a.e.e.v.b_2<Boolean>(SettingsGroup.class, "auto_pron");

    public static final b.g.a.a.e.e.v.b_2<Boolean> JUSTIFY = new b.g.a.a.e.e.v.b_2<Boolean>(SettingsGroup.class, "justify");

    public static final b.g.a.a.e.e.v.b_2<Boolean> CENTER_TEXT = new b.g.a.a.e.e.v.b_2<Boolean>(SettingsGroup.class, "center_text");

    public static final b.g.a.a.e.e.v.b_2<Boolean> JUST_PIC = new b.g.a.a.e.e.v.b_2<Boolean>(SettingsGroup.class, "just_pic");

    public static final b.g.a.a.e.e.v.a_2[] ALL_COLUMN_PROPERTIES = {ID, NAME, FONT_SIZE, TTS_LANG, AUTO_PRON, JUSTIFY, CENTER_TEXT, JUST_PIC};

    @Override
    public final Number B(SettingsGroup settingsGroup) {
        return settingsGroup.getId();
    }

    @Override
    public final String b() {
        return "`settings_group`";
    }

    @Override
    public final void p(com.raizlabs.android.dbflow.structure.database.FlowCursor cursor, SettingsGroup settingsGroup) {
        settingsGroup.setId(cursor.i("id"));
        settingsGroup.setName(cursor.l0("name"));
        settingsGroup.setFontSize(cursor.i("font_size"));
        settingsGroup.setTtsLang(cursor.l0("tts_lang"));
        // Each boolean column is read by index; a missing column (index -1) or a NULL value yields
        // false rather than an error.
        int n = cursor.getColumnIndex("auto_pron");
        if (n != -1 && !cursor.isNull(n)) {
            settingsGroup.setAutoPron(cursor.b(n));
        } else {
            settingsGroup.setAutoPron(false);
        }
        n = cursor.getColumnIndex("justify");
        if (n != -1 && !cursor.isNull(n)) {
            settingsGroup.setJustify(cursor.b(n));
        } else {
            settingsGroup.setJustify(false);
        }
        n = cursor.getColumnIndex("center_text");
        if (n != -1 && !cursor.isNull(n)) {
            settingsGroup.setCenterText(cursor.b(n));
        } else {
            settingsGroup.setCenterText(false);
        }
        n = cursor.getColumnIndex("just_pic");
        if (n != -1 && !cursor.isNull(n)) {
            settingsGroup.setJustPic(cursor.b(n));
        } else {
            settingsGroup.setJustPic(false);
        }
    }

    @Override
    public final void a(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, SettingsGroup settingsGroup) {
        statement.l(1, settingsGroup.getId());
    }

    @Override
    public final void e(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, SettingsGroup settingsGroup, int n) {
        statement.c(n + 1, settingsGroup.getName());
        statement.l(n + 2, settingsGroup.getFontSize());
        statement.c(n + 3, settingsGroup.getTtsLang());
        // Booleans are stored as 1 or 0 because the columns are INTEGER.
        long l = settingsGroup.isAutoPron() ? 1 : 0;
        statement.l(n + 4, l);
        l = settingsGroup.isJustify() ? 1 : 0;
        statement.l(n + 5, l);
        l = settingsGroup.isCenterText() ? 1 : 0;
        statement.l(n + 6, l);
        l = settingsGroup.isJustPic() ? 1 : 0;
        statement.l(n + 7, l);
    }

    @Override
    public final void u(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, SettingsGroup settingsGroup) {
        statement.l(1, settingsGroup.getId());
        this.e(statement, settingsGroup, 1);
    }

    @Override
    public final void d(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, SettingsGroup settingsGroup) {
        statement.l(1, settingsGroup.getId());
        statement.c(2, settingsGroup.getName());
        statement.l(3, settingsGroup.getFontSize());
        statement.c(4, settingsGroup.getTtsLang());
        long l = settingsGroup.isAutoPron() ? 1 : 0;
        statement.l(5, l);
        l = settingsGroup.isJustify() ? 1 : 0;
        statement.l(6, l);
        l = settingsGroup.isCenterText() ? 1 : 0;
        statement.l(7, l);
        l = settingsGroup.isJustPic() ? 1 : 0;
        statement.l(8, l);
        statement.l(9, settingsGroup.getId());
    }

    @Override
    public final boolean h(SettingsGroup settingsGroup, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // Ids of 0 or less skip the query and report the row as absent.
        return settingsGroup.getId() > 0 && p.c().a(SettingsGroup.class).y(this.m(settingsGroup)).i(wrapper);
    }

    @Override
    public final n m(SettingsGroup settingsGroup) {
        n clause = n.u();
        clause.s(ID.e(settingsGroup.getId()));
        return clause;
    }

    @Override
    public final void Z(SettingsGroup settingsGroup, Number numberObject) {
        settingsGroup.setId(numberObject.intValue());
    }

    @Override
    public final String D() {
        return "INSERT INTO `settings_group`(`id`,`name`,`font_size`,`tts_lang`,`auto_pron`,`justify`,`center_text`,`just_pic`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String E() {
        return "CREATE TABLE IF NOT EXISTS `settings_group`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `name` TEXT, `font_size` INTEGER, `tts_lang` TEXT, `auto_pron` INTEGER, `justify` INTEGER, `center_text` INTEGER, `just_pic` INTEGER)";
    }

    @Override
    public final Class<SettingsGroup> j() {
        return SettingsGroup.class;
    }

    @Override
    public final String K() {
        // Leaves id out so the database assigns it; that key is what SettingsGroup's insert
        // override passes on.
        return "INSERT INTO `settings_group`(`name`,`font_size`,`tts_lang`,`auto_pron`,`justify`,`center_text`,`just_pic`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final SettingsGroup s() {
        return new SettingsGroup();
    }

    @Override
    public final b.g.a.a.e.h.c_2<SettingsGroup> w() {
        return new b.g.a.a.e.h.a_2<>();
    }

    @Override
    public final String P() {
        return "UPDATE `settings_group` SET `id`=?,`name`=?,`font_size`=?,`tts_lang`=?,`auto_pron`=?,`justify`=?,`center_text`=?,`just_pic`=? WHERE `id`=?";
    }

    @Override
    public final String H() {
        return "DELETE FROM `settings_group` WHERE `id`=?";
    }

    public SettingsGroupAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition definition) {
        super(definition);
    }

}
