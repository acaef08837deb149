package com.talleza.app.leitner_box.database2;

import b.g.a.a.e.e.n;
import b.g.a.a.e.e.p;

/**
 * Maps AppPackage to the `packages` table, with columns in the order id, name, label_color,
 * setting_id in every bind and SQL string.
 */
public final class AppPackageAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter<AppPackage> {
    public static final b.g.a.a.e.e.v.b_2<Integer> ID = new b.g.a.a.e.e.v.b_2<Integer>(AppPackage.class, "id");

    public static final b.g.a.a.e.e.v.b_2<String> NAME = new b.g.a.a.e.e.v.b_2<String>(AppPackage.class, "name");

    public static final b.g.a.a.e.e.v.b_2<Integer> LABEL_COLOR = new b.g.a.a.e.e.v.b_2<Integer>(AppPackage.class, "label_color");

    public static final b.g.a.a.e.e.v.b_2<Integer> SETTING_ID = new b.g.a.a.e.e.v.b_2<Integer>(AppPackage.class, "setting_id");

    public static final b.g.a.a.e.e.v.a_2[] ALL_COLUMN_PROPERTIES = {ID, NAME, LABEL_COLOR, SETTING_ID};

    @Override
    public final Number B(AppPackage appPackage) {
        return appPackage.id;
    }

    @Override
    public final String b() {
        return "`packages`";
    }

    @Override
    public final void p(com.raizlabs.android.dbflow.structure.database.FlowCursor cursor, AppPackage appPackage) {
        appPackage.id = cursor.i("id");
        appPackage.name = cursor.l0("name");
        appPackage.labelColor = cursor.i("label_color");
        // A missing or NULL setting_id is read back as 1, the same default used when binding a
        // null settingId.
        appPackage.settingId = cursor.o("setting_id", 1);
    }

    @Override
    public final void a(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppPackage appPackage) {
        statement.l(1, appPackage.id);
    }

    @Override
    public final void e(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppPackage appPackage, int n) {
        statement.c(n + 1, appPackage.name);
        statement.l(n + 2, appPackage.labelColor);
        if (appPackage.settingId != null) {
            statement.e(n + 3, appPackage.settingId);
        } else {
            statement.l(n + 3, 1L);
        }
    }

    @Override
    public final void u(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppPackage appPackage) {
        statement.l(1, appPackage.id);
        this.e(statement, appPackage, 1);
    }

    @Override
    public final void d(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppPackage appPackage) {
        statement.l(1, appPackage.id);
        statement.c(2, appPackage.name);
        statement.l(3, appPackage.labelColor);
        if (appPackage.settingId != null) {
            statement.e(4, appPackage.settingId);
        } else {
            statement.l(4, 1L);
        }
        statement.l(5, appPackage.id);
    }

    @Override
    public final boolean h(AppPackage appPackage, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // Ids of 0 or less skip the query and report the row as absent.
        return appPackage.id > 0 && p.c().a(AppPackage.class).y(this.m(appPackage)).i(wrapper);
    }

    @Override
    public final n m(AppPackage appPackage) {
        n clause = n.u();
        clause.s(ID.e(appPackage.id));
        return clause;
    }

    @Override
    public final void Z(AppPackage appPackage, Number numberObject) {
        appPackage.id = numberObject.intValue();
    }

    @Override
    public final String D() {
        return "INSERT INTO `packages`(`id`,`name`,`label_color`,`setting_id`) VALUES (?,?,?,?)";
    }

    @Override
    public final String E() {
        // name is unique, so inserting or updating to an existing package name fails instead of
        // replacing the other row.
        return "CREATE TABLE IF NOT EXISTS `packages`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `name` TEXT UNIQUE ON CONFLICT FAIL, `label_color` INTEGER, `setting_id` INTEGER)";
    }

    @Override
    public final Class<AppPackage> j() {
        return AppPackage.class;
    }

    @Override
    public final String K() {
        return "INSERT INTO `packages`(`name`,`label_color`,`setting_id`) VALUES (?,?,?)";
    }

    @Override
    public final AppPackage s() {
        return new AppPackage();
    }

    @Override
    public final b.g.a.a.e.h.c_2<AppPackage> w() {
        return new b.g.a.a.e.h.a_2<>();
    }

    @Override
    public final String P() {
        return "UPDATE `packages` SET `id`=?,`name`=?,`label_color`=?,`setting_id`=? WHERE `id`=?";
    }

    @Override
    public final String H() {
        return "DELETE FROM `packages` WHERE `id`=?";
    }

    public AppPackageAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition definition) {
        super(definition);
    }

}
