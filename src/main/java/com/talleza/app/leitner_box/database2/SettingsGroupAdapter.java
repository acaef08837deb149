/*
 * Maps SettingsGroup objects to and from the `settings_group` SQLite table for DBFlow. The bind
 * methods fill the `?` slots of the SQL strings from the query getters in the same column order.
 * The four booleans are stored as INTEGER 0 or 1 and read back with a false default. Row identity
 * rests on id for exists, update and delete, and updateAutoIncrement copies the id SQLite assigns
 * back into the object after an insert.
 */
package com.talleza.app.leitner_box.database2;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class SettingsGroupAdapter extends ModelAdapter<SettingsGroup> {
    public static final Property<Integer> ID = new Property<Integer>(SettingsGroup.class, "id");

    public static final Property<String> NAME = new Property<String>(SettingsGroup.class, "name");

    public static final Property<Integer> FONT_SIZE = new Property<Integer>(SettingsGroup.class, "font_size");

    public static final Property<String> TTS_LANG = new Property<String>(SettingsGroup.class, "tts_lang");

    public static final Property<Boolean> AUTO_PRON = new Property<Boolean>(SettingsGroup.class, "auto_pron");

    public static final Property<Boolean> JUSTIFY = new Property<Boolean>(SettingsGroup.class, "justify");

    public static final Property<Boolean> CENTER_TEXT = new Property<Boolean>(SettingsGroup.class, "center_text");

    public static final Property<Boolean> JUST_PIC = new Property<Boolean>(SettingsGroup.class, "just_pic");

    /**
     * Lists all eight column properties in table column order.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {ID, NAME, FONT_SIZE, TTS_LANG, AUTO_PRON, JUSTIFY, CENTER_TEXT, JUST_PIC};

    @Override
    public final Number getAutoIncrementingId(SettingsGroup settingsGroup) {
        return settingsGroup.getId();
    }

    @Override
    public final String getTableName() {
        return "`settings_group`";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, SettingsGroup settingsGroup) {
        settingsGroup.setId(cursor.getIntOrDefault("id"));
        settingsGroup.setName(cursor.getStringOrDefault("name"));
        settingsGroup.setFontSize(cursor.getIntOrDefault("font_size"));
        settingsGroup.setTtsLang(cursor.getStringOrDefault("tts_lang"));
        int n = cursor.getColumnIndex("auto_pron");
        if (n != -1 && !cursor.isNull(n)) {
            // getBoolean reads the stored integer, which the bind methods always write as 1 or 0.
            settingsGroup.setAutoPron(cursor.getBoolean(n));
        } else {
            settingsGroup.setAutoPron(false);
        }
        n = cursor.getColumnIndex("justify");
        if (n != -1 && !cursor.isNull(n)) {
            settingsGroup.setJustify(cursor.getBoolean(n));
        } else {
            settingsGroup.setJustify(false);
        }
        n = cursor.getColumnIndex("center_text");
        if (n != -1 && !cursor.isNull(n)) {
            settingsGroup.setCenterText(cursor.getBoolean(n));
        } else {
            settingsGroup.setCenterText(false);
        }
        n = cursor.getColumnIndex("just_pic");
        if (n != -1 && !cursor.isNull(n)) {
            settingsGroup.setJustPic(cursor.getBoolean(n));
        } else {
            settingsGroup.setJustPic(false);
        }
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, SettingsGroup settingsGroup) {
        statement.bindLong(1, settingsGroup.getId());
    }

    @Override
    public final void bindToInsertValues(DatabaseStatement statement, SettingsGroup settingsGroup, int n) {
        statement.bindStringOrNull(n + 1, settingsGroup.getName());
        statement.bindLong(n + 2, settingsGroup.getFontSize());
        statement.bindStringOrNull(n + 3, settingsGroup.getTtsLang());
        // Each boolean becomes 1 or 0. For example, autoPron true and justify false bind 1 at n+4
        // and 0 at n+5.
        long l = settingsGroup.isAutoPron() ? 1 : 0;
        statement.bindLong(n + 4, l);
        l = settingsGroup.isJustify() ? 1 : 0;
        statement.bindLong(n + 5, l);
        l = settingsGroup.isCenterText() ? 1 : 0;
        statement.bindLong(n + 6, l);
        l = settingsGroup.isJustPic() ? 1 : 0;
        statement.bindLong(n + 7, l);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, SettingsGroup settingsGroup) {
        statement.bindLong(1, settingsGroup.getId());
        this.bindToInsertValues(statement, settingsGroup, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, SettingsGroup settingsGroup) {
        statement.bindLong(1, settingsGroup.getId());
        statement.bindStringOrNull(2, settingsGroup.getName());
        statement.bindLong(3, settingsGroup.getFontSize());
        statement.bindStringOrNull(4, settingsGroup.getTtsLang());
        long l = settingsGroup.isAutoPron() ? 1 : 0;
        statement.bindLong(5, l);
        l = settingsGroup.isJustify() ? 1 : 0;
        statement.bindLong(6, l);
        l = settingsGroup.isCenterText() ? 1 : 0;
        statement.bindLong(7, l);
        l = settingsGroup.isJustPic() ? 1 : 0;
        statement.bindLong(8, l);
        // Slot 9 is the WHERE id, the same value as slot 1, so the row keeps its key.
        statement.bindLong(9, settingsGroup.getId());
    }

    @Override
    public final boolean exists(SettingsGroup settingsGroup, DatabaseWrapper wrapper) {
        // An id of 0 or below is treated as unsaved and skips the count query; any other id is
        // looked up in the table.
        return settingsGroup.getId() > 0 && SQLite.selectCountOf().from(SettingsGroup.class).where(this.getPrimaryConditionClause(settingsGroup)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(SettingsGroup settingsGroup) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ID.is(settingsGroup.getId()));
        return clause;
    }

    @Override
    public final void updateAutoIncrement(SettingsGroup settingsGroup, Number numberObject) {
        // Stores the generated row id narrowed to int; SettingsGroup.insert returns that id after
        // the save.
        settingsGroup.setId(numberObject.intValue());
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `settings_group`(`id`,`name`,`font_size`,`tts_lang`,`auto_pron`,`justify`,`center_text`,`just_pic`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // Unlike the packages table, name has no UNIQUE constraint here, so groups may share a
        // name. The boolean columns are INTEGER.
        return "CREATE TABLE IF NOT EXISTS `settings_group`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `name` TEXT, `font_size` INTEGER, `tts_lang` TEXT, `auto_pron` INTEGER, `justify` INTEGER, `center_text` INTEGER, `just_pic` INTEGER)";
    }

    @Override
    public final Class<SettingsGroup> getModelClass() {
        return SettingsGroup.class;
    }

    @Override
    public final String getInsertStatementQuery() {
        // Leaves id out so SQLite assigns it; its seven slots match bindToInsertValues with n = 0.
        return "INSERT INTO `settings_group`(`name`,`font_size`,`tts_lang`,`auto_pron`,`justify`,`center_text`,`just_pic`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final SettingsGroup newInstance() {
        return new SettingsGroup();
    }

    @Override
    public final ModelSaver<SettingsGroup> createSingleModelSaver() {
        // Saves through the id-less insert query and then sets the new id via updateAutoIncrement.
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `settings_group` SET `id`=?,`name`=?,`font_size`=?,`tts_lang`=?,`auto_pron`=?,`justify`=?,`center_text`=?,`just_pic`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `settings_group` WHERE `id`=?";
    }

    public SettingsGroupAdapter(DatabaseDefinition definition) {
        super(definition);
    }

}
