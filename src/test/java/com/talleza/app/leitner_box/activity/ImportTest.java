/*
 * The tests build their own input files in the temporary folder and open them the way the app
 * receives them. collection() writes a .litf SQLite file with an info row and encoded flashcards,
 * and apkg() writes a minimal Anki collection and zips it with a media map into an .apkg. The csv
 * and xls word lists are written inside their test. open() starts ImportActivity with an
 * ACTION_VIEW intent for a file, confirm() taps the first button of the latest dialog, and
 * nextDay() replays the app's daily check so daily adds can be stepped on demand. Results are read
 * back through LeitnerDatabase, LitfFilesDatabase and AnkiImportDatabase on G.appContext.
 */
package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.shawnlin.numberpicker.NumberPicker;
import com.talleza.app.leitner_box.ImportWordsFragment;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.CsvDatabaseHelper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.anki.AnkiImportDatabase;
import com.talleza.app.leitner_box.core.Strings;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.database.LitfFilesDatabase;
import com.talleza.app.leitner_box.dictionary.WordCard;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Opening a .litf collection file: it is registered once, and its screen turns on the daily add of
 * its cards, which stops at the card limit and when no new card is left. Anki
 * decks, word lists and the built-in lessons become cards in a package, within the card limit.
 */
public class ImportTest extends AppTest {
    /**
     * The collection's id: written into the info row and later passed to LitfCardsActivity and
     * isAutoAdd().
     */
    static final String UID = "123e4567-e89b-42d3-a456-426614174000";

    /** A .litf collection of one card, apple, under UID. */
    static File collection(File dir, String type) throws Exception {
        // type is both part of the file name and the db_type stored in info; the test shows
        // liteman_collection is accepted and other_collection refused.
        File file = new File(dir, type + ".litf");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE info (db_type TEXT, unique_id TEXT, collection_name TEXT, creator_name TEXT, modify_date TEXT, db_version INTEGER)");
        // The collection and creator names and both sides of the card are stored through
        // Strings.encode, names and cards each with their own key; the toast check below shows the
        // import reads the name back as Fruits.
        db.execSQL("INSERT INTO info VALUES (?, ?, ?, ?, '2026-340', 2)", new Object[]{type, UID,
                Strings.encode("Fruits", "jdbc:sqlite:"), Strings.encode("Sara", "jdbc:sqlite:")});
        // The image and audio columns are left empty here; one test fills front_image for the
        // cards it adds.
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

    /** The app's day check, as the first start of the next day runs it. */
    private static void nextDay() {
        // With LAST_DAY at 0 the check treats the call as a new day; commit() writes the value
        // before checkNewDay() runs.
        G.prefs.edit().putInt("LAST_DAY", 0).commit();
        G.checkNewDay();
    }

    @Test
    public void collectionIsAddedOnceAndItsCardsComeDailyWithinTheLimit() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(collection(folder.getRoot(), "other_collection"));
        // A collection whose db_type is not liteman_collection is refused with the invalid-file
        // toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.selected_file_is_not_valid), ShadowToast.getTextOfLatestToast());

        File file = collection(folder.getRoot(), "liteman_collection");
        // Three cards with picture bytes get ids 3, 4 and 5, so the collection holds ids 1, 3, 4
        // and 5.
        SQLiteDatabase more = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // ids 3 to 5: the card with id 2 was deleted from the collection
        String[] fruits = {"pear", "plum", "fig"};
        for (int i = 0; i < fruits.length; i++)
            more.execSQL("INSERT INTO flashcards (id, front, back, front_image) VALUES (?, ?, ?, ?)", new Object[]{3 + i,
                    Strings.encode(fruits[i], "123e4567a456"), Strings.encode("a fruit", "123e4567a456"), new byte[]{1, 2, 3}});
        more.close();
        open(file);
        confirm();
        // The confirmation toast names the collection, and one file is registered.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Fruits"));
        LitfFilesDatabase files = new LitfFilesDatabase(G.appContext);
        assertEquals(1, files.countFiles());
        // Opening and confirming the same file again keeps the count at 1.
        open(file);
        confirm();
        assertEquals(1, files.countFiles());

        // the collection's screen turns the daily add on: 2 cards a day into the package "Daily"
        LeitnerDatabase box = new LeitnerDatabase(G.appContext);
        box.insertPackage("Daily", 0xFF26A69A);
        LitfCardsActivity screen = Robolectric.buildActivity(LitfCardsActivity.class,
                new Intent(G.appContext, LitfCardsActivity.class).putExtra("LITF_UUID", UID)).setup().get();
        CheckBox daily = screen.findViewById(R.id.chk_auto_add);
        // Ticking the box first asks for a number of cards a day, then for the target package,
        // picked by its index in getPackageNames().
        daily.performClick();
        ShadowLooper.idleMainLooper();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.number_picker)).setValue(2);
        confirm();
        ShadowLooper.idleMainLooper();
        int position = Arrays.asList(box.getPackageNames()).indexOf("Daily");
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_items)).performItemClick(null, position, position);
        assertTrue(daily.isChecked());
        assertEquals(screen.getString(R.string.auto_add_on, 2, "Daily"), daily.getText().toString());

        nextDay();
        int pack = box.getPackageIdByName("Daily");
        // The first day adds apple and pear: two cards in id order with the missing id 2 skipped,
        // so pear is the last card.
        assertEquals(2, box.getPackageCardCount(pack));
        WordCard pear = box.getCard(box.getLastCardId());
        assertTrue(pear.front.contains("pear"));
        // The card's picture was saved under AppConstants.imagesPath with the file name the card
        // holds.
        assertTrue("its picture", new File(AppConstants.imagesPath, pear.frontImage).exists());

        // one card short of the limit of 30, only one of the two comes
        for (int i = 0; i < 27; i++) box.insertCard("word " + i, "meaning", pack, "", "", "", "");
        // 2 cards plus 27 make 29, so this day adds only plum and the box reaches 30.
        nextDay();
        assertEquals(30, box.getCardCount());
        assertTrue(box.getCardFront(box.getLastCardId()).contains("plum"));

        // with room again the last new card comes; with none left, the daily add turns itself off
        box.deleteCard(box.getCardIdsInPackage(pack).get(5));
        box.deleteCard(box.getCardIdsInPackage(pack).get(5));
        nextDay();
        nextDay();
        assertEquals(29, box.getCardCount());
        assertFalse(files.isAutoAdd(UID));
    }

    /** An Anki deck "Animals" of one note, cat / its picture, in an .apkg made here. */
    static File apkg(File dir) throws Exception {
        // Two decks, the default one with id 1 and Animals with id 17; the file is named
        // animals.apkg.
        return apkg(dir, "{\"1\": {\"name\": \"Default\", \"desc\": \"\"}, \"17\": {\"name\": \"Animals\", \"desc\": \"\"}}", "animals");
    }

    /** The same note in a file of this name, under these decks. */
    static File apkg(File dir, String decks, String name) throws Exception {
        File collection = new File(dir, "collection.anki2");
        // The collection file is removed before it is rebuilt, so a second call in the same folder
        // does not fail on existing tables.
        collection.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(collection, null);
        db.execSQL("CREATE TABLE col (decks TEXT, models TEXT)");
        // One note type, id 5, with Front and Back fields and a single template whose answer shows
        // Back.
        db.execSQL("INSERT INTO col VALUES (?, ?)", new Object[]{
                decks,
                "{\"5\": {\"id\": 5, \"type\": 0, \"css\": \".card {}\", \"flds\": [{\"name\": \"Front\", \"ord\": 0},"
                        + " {\"name\": \"Back\", \"ord\": 1}], \"tmpls\": [{\"qfmt\": \"{{Front}}\","
                        + " \"afmt\": \"{{#Back}}{{Back}}{{/Back}}\"}]}}"});
        db.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY, mid INTEGER, flds TEXT)");
        // The two fields are joined by the unit separator character; the back refers to cat.png in
        // an img tag.
        db.execSQL("INSERT INTO notes VALUES (1, 5, ?)", new Object[]{"cat\u001fa pet <img src=\"cat.png\">"});
        db.execSQL("CREATE TABLE cards (id INTEGER PRIMARY KEY, nid INTEGER)");
        db.execSQL("INSERT INTO cards VALUES (1700000000000, 1)");
        db.close();
        File file = new File(dir, name + ".apkg");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("collection.anki2"));
            zip.write(Files.readAllBytes(collection.toPath()));
            // The media entry maps the zip entry named 0 to cat.png, and entry 0 holds the
            // picture's bytes.
            zip.putNextEntry(new ZipEntry("media"));
            zip.write("{\"0\": \"cat.png\"}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("0"));
            zip.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Adds the one card of the deck that AnkiCardsActivity opens with; it is the deck's cat. The
     * screen may be recreated first, as turning the device does.
     */
    static LeitnerDatabase addAnkiCard(Intent deck, boolean recreate) throws InterruptedException {
        ActivityController<AnkiCardsActivity> screen = Robolectric.buildActivity(AnkiCardsActivity.class, deck).setup();
        if (recreate) {
            // The deck's card loads after setup returns; the test waits for it before recreating,
            // so the recreated screen starts after a loaded list.
            await(() -> ((ListView) screen.get().findViewById(R.id.listView_cards)).getAdapter().getCount() == 1);
            screen.recreate();
        }
        AnkiCardsActivity cards = screen.get();
        ListView list = cards.findViewById(R.id.listView_cards);
        // Waits again, as the current screen may be a recreated one.
        await(() -> list.getAdapter().getCount() == 1);
        cards.findViewById(R.id.img_item_1).performClick();
        cards.findViewById(R.id.btn_add_flashcard).performClick();
        LeitnerDatabase box = new LeitnerDatabase(G.appContext);
        assertEquals("cat", box.getCardFront(box.getLastCardId()));
        return box;
    }

    @Test
    public void ankiDeckCardsGoToAPackageWithTheirMedia() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the screens are recreated, as turning the device does, before the import is confirmed
        // and before the card is added
        ActivityController<ImportActivity> controller = Robolectric.buildActivity(ImportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(apkg(folder.getRoot())))).setup();
        // The import dialog shown at setup is dismissed and the screen recreated; confirm() then
        // taps the dialog the recreated screen shows.
        ShadowDialog.getLatestDialog().dismiss();
        controller.recreate();
        ImportActivity screen = controller.get();
        confirm();
        // While the import runs the dialog title reads extracting_cards; the toast naming the file
        // marks its end.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.extracting_cards),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_title)).getText().toString());
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("animals.apkg"));
        ListView decks = screen.findViewById(R.id.listView_anki_files);
        assertEquals("the list on screen shows the deck", 1, decks.getAdapter().getCount());

        decks.performItemClick(null, 0, 0);
        // Opening the deck starts AnkiCardsActivity, which is recreated before its card is added.
        LeitnerDatabase box = addAnkiCard(shadowOf(screen).getNextStartedActivity(), true);
        // The back's text begins with "a pet", and the picture is copied to AppConstants.mediaPath
        // as cat.png.
        assertTrue(box.getCardBack(box.getLastCardId()).startsWith("a pet"));
        assertTrue(new File(AppConstants.mediaPath, "cat.png").exists());
        CardActivity card = Robolectric.buildActivity(CardActivity.class, new Intent(G.appContext, CardActivity.class)
                .putExtra("CARD_ID", box.getLastCardId())).setup().get();
        // CardActivity loads the back into a WebView, and the HTML it loads marks the answer with
        // the answer class.
        assertTrue("the back is the card's answer", shadowOf((WebView) card.findViewById(R.id.web_view_back))
                .getLastLoadDataWithBaseURL().data.contains("class=\"answer\""));

        // Anki's default deck keeps its name and its shared page's id; a deck with no name imports
        String page = "<a href='https://decks.example.org/shared/info/4242'>shared</a>";
        // The default deck's description holds a link to a shared page; the imported file is then
        // found by the number at the end of that link and keeps the name Default.
        open(apkg(folder.newFolder(), "{\"1\": {\"name\": \"Default\", \"desc\": \"" + page + "\"}}", "default"));
        confirm();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("default.apkg"));
        assertEquals("Default", new AnkiImportDatabase(G.appContext).getFileByUid(4242).getDeckName());
        // Deck 9 has no name, yet the import still ends with its toast.
        open(apkg(folder.newFolder(), "{\"1\": {\"name\": \"Default\"}, \"9\": {\"desc\": \"no name\"}}", "nameless"));
        confirm();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("nameless.apkg"));
    }

    @Test
    public void wordListsBecomeTablesWhoseWordsGoToAPackage() throws Exception {
        File csv = folder.newFile("verbs.csv");
        Files.write(csv.toPath(), "go,gehen\nrun,laufen\n".getBytes(StandardCharsets.UTF_8));
        File xls = new File(folder.getRoot(), "nouns.xls");
        // One row in Sheet1: dog in column 0 and der Hund in column 1.
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
            HSSFRow row = book.createSheet("Sheet1").createRow(0);
            row.createCell(0).setCellValue("dog");
            row.createCell(1).setCellValue("der Hund");
            book.write(out);
        }
        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class).setup().get();
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(4);
        // Page 4 of the pager holds the word-list tab; idling the looper lets its fragment be
        // created before it is looked up.
        ShadowLooper.idleMainLooper();
        Fragment tab = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof ImportWordsFragment) tab = fragment;
        // what the file picker hands back
        tab.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result_file_path", csv.getPath()));
        // The second result adds the xls file; each file becomes one table, so the list holds 2.
        tab.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result_file_path", xls.getPath()));
        ListView files = tab.getView().findViewById(R.id.listView_csv_files);
        assertEquals(2, files.getAdapter().getCount());

        // The list's rows follow getTableNames(), so verbs is found there and 1 - verbs is the
        // other of the two tables.
        int verbs = Arrays.asList(new CsvDatabaseHelper(G.appContext).getTableNames()).indexOf("verbs");
        files.performItemClick(null, verbs, verbs);
        ExcelWordsActivity words = Robolectric.buildActivity(ExcelWordsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        words.findViewById(R.id.img_item_1).performClick();
        words.findViewById(R.id.btn_add_flashcard).performClick();
        LeitnerDatabase box = new LeitnerDatabase(G.appContext);
        // Both verbs become cards; laufen is the back of run, the last one added.
        assertEquals(2, box.getCardCount());
        assertEquals("laufen", box.getCardBack(box.getLastCardId()));

        // a word past the card limit of 30 shows the limit dialog instead
        for (int i = 0; i < 28; i++) box.insertCard("word " + i, "meaning", box.getPackageIds()[0], "", "", "", "");
        files.performItemClick(null, 1 - verbs, 1 - verbs);
        words = Robolectric.buildActivity(ExcelWordsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        words.findViewById(R.id.img_item_1).performClick();
        words.findViewById(R.id.btn_add_flashcard).performClick();
        assertEquals(30, box.getCardCount());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_message);
        assertEquals(G.appContext.getString(R.string.max_allowed_cards_error_message), message.getText().toString());
    }

    @Test
    public void lessonWordsGoToAPackage() {
        ReadyFlashCardsActivity tables = Robolectric.buildActivity(ReadyFlashCardsActivity.class).setup().get();
        ((ListView) tables.findViewById(R.id.listView_tables)).performItemClick(null, 1, 1); // common words
        // The first lesson of that table opens WordsActivity, whose words are all added.
        LessonsActivity lessons = Robolectric.buildActivity(LessonsActivity.class, shadowOf(tables).getNextStartedActivity()).setup().get();
        ((ListView) lessons.findViewById(R.id.listView_lessons)).performItemClick(null, 0, 0);
        WordsActivity words = Robolectric.buildActivity(WordsActivity.class, shadowOf(lessons).getNextStartedActivity()).setup().get();
        words.findViewById(R.id.img_item_1).performClick();
        words.findViewById(R.id.btn_add_flashcard).performClick();
        LeitnerDatabase box = new LeitnerDatabase(G.appContext);
        assertEquals("lesson 1 holds three words", 3, box.getCardCount());
        assertTrue(box.getCardFront(box.getLastCardId()).contains("friend"));
    }
}
