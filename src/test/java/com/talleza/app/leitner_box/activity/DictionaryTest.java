/*
 * serverData() lays out the folder that AppTest's server serves: a dictionary list at
 * dictionaries/list.json and, under files/dictionary, a zip holding a small SQLite dictionary of
 * two words. The test then drives DictionaryActivity through download, install, lookup and adding
 * a word as a card. It polls with await() wherever the work finishes after the tap returns.
 */
package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.DictionaryDbHelper;
import com.talleza.app.leitner_box.database.LeitnerDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A dictionary is downloaded from the server, installed, looked up, and a word goes to the box. */
public class DictionaryTest extends AppTest {

    private File serverData() throws Exception {
        File data = folder.newFolder("server");
        new File(data, "dictionaries").mkdirs();
        // One entry whose fileName, en_de, is both the zip's name and the name of its single
        // entry.
        Files.write(new File(data, "dictionaries/list.json").toPath(), ("[{\"fileName\":\"en_de\",\"dicName\":\"English-German\","
                + "\"wordsCount\":\"2\",\"fileSize\":\"1\",\"compatibleCode\":\"900\"}]").getBytes(StandardCharsets.UTF_8));
        // The dictionary is built outside the served folder, and only its bytes go into the zip.
        File words = new File(folder.getRoot(), "en_de");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(words, null);
        // The info table gives the dictionary's origin language; words holds the entries that
        // lookups search.
        db.execSQL("CREATE TABLE info (origin_language TEXT)");
        db.execSQL("INSERT INTO info VALUES ('eng')");
        db.execSQL("CREATE TABLE words (id INTEGER PRIMARY KEY, word TEXT, definition TEXT)");
        db.execSQL("INSERT INTO words (word, definition) VALUES ('apple', 'der Apfel'), ('apricot', 'die Aprikose')");
        db.close();
        new File(data, "files/dictionary").mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "files/dictionary/en_de.zip")))) {
            zip.putNextEntry(new ZipEntry("en_de"));
            zip.write(Files.readAllBytes(words.toPath()));
        }
        return data;
    }

    @Test
    public void downloadedDictionaryLooksUpWordsThatGoToTheBox() throws Exception {
        startServer(serverData());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DictionaryActivity screen = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        assertEquals(screen.getString(R.string.no_dictionary_), ((TextView) screen.findViewById(R.id.txt_dic_state)).getText().toString());

        // This button fetches the server's list and shows it as an AlertDialog; picking its only
        // item downloads and installs en_de, which the test sees once the installed count reaches
        // 1.
        screen.findViewById(R.id.img_item_2).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        DictionaryDbHelper installed = new DictionaryDbHelper(screen);
        await(() -> installed.getDictionaryCount() == 1);

        AutoCompleteTextView search = screen.findViewById(R.id.autoCompleteTextView);
        // Both words start with ap, so the suggestions hold 2.
        search.setText("ap");
        assertEquals(2, search.getAdapter().getCount());
        // The capitalised query still finds apple, whose definition is then shown.
        search.setText("Apple");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("der Apfel", ((TextView) screen.findViewById(R.id.txt_word_definition)).getText().toString());

        // Adding to the box shows a package dialog with the default package preselected;
        // confirming makes one card whose back holds the definition.
        screen.findViewById(R.id.img_add_tobox).performClick();
        ShadowLooper.idleMainLooper();
        Spinner packages = ShadowDialog.getLatestDialog().findViewById(R.id.spinner_select_pack);
        assertEquals(new LeitnerDatabase(screen).getDefaultPackageName(), ((TextView) packages.getSelectedView()).getText().toString());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        LeitnerDatabase box = new LeitnerDatabase(screen);
        assertEquals(1, box.getCardCount());
        assertTrue(box.getCardBack(box.getLastCardId()).contains("der Apfel"));

        // A word missing from the dictionary shows the no-word text and hides the definition card.
        search.setText("banana");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no_word).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cv_word_definition).getVisibility());
    }
}
