package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.ViewGroup;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.Strings;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.database.LitfFilesDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Opening a .litf collection file: it is registered once, and its cards are added day by day. */
public class ImportTest extends AppTest {
    static final String UID = "123e4567-e89b-42d3-a456-426614174000";

    /** A .litf collection of one card, apple, under UID. */
    static File collection(File dir, String type) throws Exception {
        File file = new File(dir, type + ".litf");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE info (db_type TEXT, unique_id TEXT, collection_name TEXT, creator_name TEXT, modify_date TEXT, db_version INTEGER)");
        db.execSQL("INSERT INTO info VALUES (?, ?, ?, ?, '2026-340', 2)", new Object[]{type, UID,
                Strings.encode("Fruits", "jdbc:sqlite:"), Strings.encode("Sara", "jdbc:sqlite:")});
        db.execSQL("CREATE TABLE flashcards (id INTEGER PRIMARY KEY, front TEXT, back TEXT, front_image BLOB, back_image BLOB, front_audio BLOB, back_audio BLOB)");
        db.execSQL("INSERT INTO flashcards (front, back) VALUES (?, ?)", new Object[]{
                Strings.encode("apple", "123e4567a456"), Strings.encode("a red fruit", "123e4567a456")});
        db.close();
        return file;
    }

    private static void open(File file) {
        Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
    }

    private static void confirm() {
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons);
        buttons.getChildAt(0).performClick();
    }

    @Test
    public void collectionIsAddedOnceAndItsCardsComeWithTheNextDay() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(collection(folder.getRoot(), "other_collection"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.selected_file_is_not_valid), ShadowToast.getTextOfLatestToast());

        File file = collection(folder.getRoot(), "liteman_collection");
        open(file);
        confirm();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Fruits"));
        LitfFilesDatabase files = new LitfFilesDatabase(G.appContext);
        assertEquals(1, files.countFiles());
        open(file);
        confirm();
        assertEquals(1, files.countFiles());

        LeitnerDatabase box = new LeitnerDatabase(G.appContext);
        files.setAutoAdd(UID, true);
        files.setAutoAddNumber(UID, 5);
        files.setAutoAddPackId(UID, box.getPackageIdByName(box.getDefaultPackageName()));
        G.prefs.edit().putInt("LAST_DAY", 0).commit();
        G.checkNewDay();
        assertEquals(1, box.getCardCount());
        assertTrue(box.getCardFront(box.getLastCardId()).contains("apple"));
    }
}
