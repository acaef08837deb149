/*
 * The tests lay out a folder tree that startServer serves, then drive the import tabs, the shared
 * collection and deck screens, the cards screen and the main screen through Robolectric. Work that
 * loads from the server finishes on its own time, so each check waits with await until a view or
 * database shows the result. Robolectric records each activity a screen starts without launching
 * it, so the test builds the next screen from the recorded intent. Each test builds its own server
 * folder under the temporary folder. The server must be started before the first screen that
 * fetches from it is built.
 */
package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.OnlineCollectionsFragment;
import com.talleza.app.leitner_box.SharedDecksFragment;
import com.talleza.app.leitner_box.core.AccountManager;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.Strings;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.LitemanApi;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.database.LitfFilesDatabase;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * A shared collection is listed, searched and opened from the server with its samples, liked and unliked, downloaded,
 * registered and its card added; so is
 * a shared Anki deck found by search. The
 * update check shows the versions the server lists as newer.
 */
public class OnlineCollectionTest extends AppTest {

    @Test
    public void downloadedCollectionIsRegisteredAndItsCardsCanBeAdded() throws Exception {
        File data = folder.newFolder("server");
        File collections = new File(data, "collections");
        collections.mkdirs();
        // ImportTest.collection builds a collection file in the temporary root, and the rename
        // moves it to the name the download is served under, the collection's UID with the .litf
        // suffix.
        ImportTest.collection(folder.getRoot(), "liteman_collection").renameTo(new File(collections, ImportTest.UID + ".litf"));
        // One list, titled Popular, holds this single collection, so the tab later shows two rows:
        // the list's heading and the collection.
        Files.write(new File(collections, "lists.json").toPath(), ("[{\"listTitle\": \"Popular\", \"collections\": [\"" + ImportTest.UID + "\"]}]")
                .getBytes(StandardCharsets.UTF_8));
        // The name given here is the text the collection screen is awaited on further down.
        Files.write(new File(collections, ImportTest.UID + ".json").toPath(),
                "{\"collectionName\":\"Fruits\",\"creatorName\":\"Sara\",\"cardsNumber\":1}".getBytes(StandardCharsets.UTF_8));
        // two sample cards, the first with a picture on its front and an audio file
        File samples = new File(collections, ImportTest.UID + "/media");
        samples.mkdirs();
        // The first sample card declares an image and an audio size and the second declares
        // neither. The fronts are stored as Strings.encode produces them, so the words appear only
        // if the screen turns them back into text.
        Files.write(new File(samples.getParentFile(), "samples.json").toPath(), ("{\"imagesNumber\": 1, \"audiosNumber\": 1, \"randomCards\": ["
                + "{\"id\": 1, \"front\": \"" + Strings.encode("apple", "123e4567a456") + "\", \"back\": \"\", \"frontImageSize\": 70, \"frontAudioSize\": 3},"
                + " {\"id\": 2, \"front\": \"" + Strings.encode("pear", "123e4567a456") + "\", \"back\": \"\"}]}").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A real 4×4 PNG is used so that the image view turns visible only when the picture can be
        // decoded.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        // Both media files are stored gzipped in the media folder, where the first sample card's
        // image and audio are fetched from.
        pack(new File(samples, "1_1"), picture.toByteArray());
        pack(new File(samples, "1_3"), new byte[]{1, 2, 3});
        startServer(data);
        LitemanApi api = ApiClient.getService(LitemanApi.class);
        // The account is registered and logged in through the same API service the app uses, and
        // the token is read from the "token" field of the login body.
        api.registerUser("sara_k", "sara@example.org", "secret1").execute();
        String token = new JSONObject(api.login("sara_k", "secret1", "app", "").execute().body().string()).getString("token");
        // The session is saved before any screen opens, so the screens see a logged-in user when
        // the like is tapped.
        AccountManager.saveLoginSession("sara_k", "sara@example.org", token, 1);

        ImportActivity tabs = Robolectric.buildActivity(ImportActivity.class).setup().get();
        // Page 0 of the import screen's pager holds the online collections tab.
        View tab = tab(tabs, 0, OnlineCollectionsFragment.class);
        ListView found = tab.findViewById(R.id.listView_shared_litf);
        // await polls until the adapter holds the heading row plus the one collection row.
        await(() -> found.getAdapter().getCount() == 2); // the list's title and its collection
        assertEquals("no loading indicator once the list is there", View.GONE, tab.findViewById(R.id.loading_indicator).getVisibility());
        ((SearchView) tab.findViewById(R.id.search_view)).setQuery("fru", true);
        // Submitting "fru" keeps only the Fruits collection, so one row is left and the heading
        // row is gone.
        await(() -> found.getAdapter().getCount() == 1);
        // The click passes a null view at position 0. The activity it starts is only recorded by
        // the shadow, and the next line builds it from that intent.
        found.performItemClick(null, 0, 0);
        SharedCollectionActivity screen = Robolectric.buildActivity(SharedCollectionActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        TextView name = screen.findViewById(R.id.txt_collection_name);
        await(() -> "Fruits".equals(name.getText().toString()));
        // The expected size is formatted with the same FormatUtils call as the screen, from the
        // length of the file the server sends, so the check does not depend on the format's
        // wording.
        long size = new File(collections, ImportTest.UID + ".litf").length();
        assertEquals("the size in bytes, as the app reads it", FormatUtils.formatFileSize(size), ((TextView) screen.findViewById(R.id.txt_file_size)).getText().toString());
        View sample = screen.findViewById(R.id.sample_card_1);
        // The first sample's front picture turns visible once 1_1 is fetched and unpacked. The
        // second card carries no media but is still shown, because samples.json lists two cards.
        await(() -> sample.findViewById(R.id.img_sample_image_front).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sample_card_2).getVisibility());
        // The audio is fetched only when its download icon is tapped, and its player view appears
        // after that.
        sample.findViewById(R.id.img_download_audio_front).performClick();
        await(() -> sample.findViewById(R.id.img_sample_audio_front).getVisibility() == View.VISIBLE);

        TextView rating = screen.findViewById(R.id.txt_collection_rating);
        // The rating text before any like is kept so that the unlike can be checked to bring back
        // exactly that text.
        String unliked = rating.getText().toString();
        screen.findViewById(R.id.img_collection_like).performClick();
        // The first tap likes and changes the rating. The second tap unlikes, and the text must
        // return to the saved value.
        await(() -> !unliked.equals(rating.getText().toString()));
        screen.findViewById(R.id.img_collection_like).performClick();
        await(() -> unliked.equals(rating.getText().toString()));

        Button download = screen.findViewById(R.id.btn_download_collection);
        download.performClick();
        LitfFilesDatabase files = new LitfFilesDatabase(G.appContext);
        // The finished download is recorded as one row in the downloaded files database, and the
        // same button then reads "show".
        await(() -> files.countFiles() == 1);
        assertEquals(screen.getString(R.string.show), download.getText().toString());

        // The button now opens the collection's cards instead of downloading, and the recorded
        // intent is used to build that screen.
        download.performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        LitfCardsActivity cards = Robolectric.buildActivity(LitfCardsActivity.class, show).setup().get();
        cards.findViewById(R.id.img_item_1).performClick();
        cards.findViewById(R.id.btn_add_flashcard).performClick();
        LeitnerDatabase box = new LeitnerDatabase(G.appContext);
        // After the two taps on the cards screen, the box holds exactly one card, and its back
        // contains the text of the collection's card.
        assertEquals(1, box.getCardCount());
        assertTrue(box.getCardBack(box.getLastCardId()).contains("a red fruit"));
    }

    /** The view of the import screen's tab, once the pager shows it. */
    private static View tab(ImportActivity screen, int page, Class<? extends Fragment> type) {
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Running the pending main-thread work lets the pager attach the page's fragment and
        // create its view before the fragments are searched.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment.getView();
        // The method returns null when no fragment of that type is attached, and the caller's next
        // findViewById then throws.
        return null;
    }

    private static void pack(File file, byte[] media) throws Exception {
        // The GZIP trailer is written only when the stream closes, so the try-with-resources is
        // what makes the file a complete archive.
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            out.write(media);
        }
    }

    @Test
    public void aNewerVersionOnTheServerIsShownAtTheNextStart() throws Exception {
        File data = folder.newFolder("server");
        // Two versions are listed. The assertions expect 9.5.0 to count as not newer than the
        // running app and 9.6.0 to count as newer.
        Files.write(new File(data, "versions.json").toPath(), ("[{\"versionID\": 950, \"versionName\": \"9.5.0\", \"releaseDate\": \"1405-100\", \"changeLog\": \"-\"},"
                + " {\"versionID\": 960, \"versionName\": \"9.6.0\", \"releaseDate\": \"1405-200\", \"changeLog\": \"Faster review\"}]").getBytes(StandardCharsets.UTF_8));
        startServer(data);
        // setup() runs the main screen's start, which schedules the version check.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the check that the start scheduled waits for a network: it comes up
        networkUp(main);
        // The wait ends when UPW_ID reads empty. Empty is also the default returned when the key
        // is missing.
        await(() -> G.prefs.getString("UPW_ID", "").isEmpty());
        // The texts of the latest dialog's whole view tree are gathered, and the version headings
        // are searched for among them.
        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.version_, "9.6.0")));
        assertFalse("only versions newer than this one", shown.contains(main.getString(R.string.version_, "9.5.0")));
        assertEquals("versions stand one under another", LinearLayout.VERTICAL,
                ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.layout_root)).getOrientation());
    }

    @Test
    public void sharedAnkiDeckFoundBySearchIsDownloadedAndImported() throws Exception {
        File anki = folder.newFolder("server", "anki");
        // Two deck descriptions are written, 17 named Animals and 18 named Planets, each with a
        // key made from "k" and its number.
        for (String[] deck : new String[][]{{"17", "Animals"}, {"18", "Planets"}})
            Files.write(new File(anki, deck[0] + ".json").toPath(), ("{\"name\": \"" + deck[1] + "\", \"likes\": 3, \"dislikes\": 0,"
                    + " \"modified\": 1760000000, \"cards\": 1, \"audios\": 0, \"images\": 1, \"key\": \"k" + deck[0] + "\"}").getBytes(StandardCharsets.UTF_8));
        // Deck 17 gets a real package built by ImportTest, while deck 18 gets plain text that
        // cannot be unpacked, for the failure case below.
        ImportTest.apkg(folder.getRoot()).renameTo(new File(anki, "17.apkg"));
        Files.write(new File(anki, "18.apkg").toPath(), "no archive".getBytes(StandardCharsets.UTF_8));
        // The server is started on the server folder, so the decks live under its anki/ path.
        startServer(anki.getParentFile());
        // DECKS_URL points the deck requests at that path. commit() writes it synchronously before
        // the screen is built.
        G.prefs.edit().putString("DECKS_URL", server.getBaseUrl() + "anki/").commit();

        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class).setup().get();
        // Page 3 of the pager holds the shared decks tab.
        View tab = tab(screen, 3, SharedDecksFragment.class);
        ((SearchView) tab.findViewById(R.id.search_view)).setQuery("anim", true);
        ListView decks = tab.findViewById(R.id.listView_shared_litf);
        // The search "anim" matches only Animals.
        await(() -> decks.getAdapter().getCount() == 1);

        decks.performItemClick(null, 0, 0);
        AnkiSharedCollectionActivity deck = Robolectric.buildActivity(AnkiSharedCollectionActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        Button download = deck.findViewById(R.id.btn_download_collection);
        // The download button shows only once the deck's details have loaded.
        await(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        // After the download and import, the button's label switches to show_cards.
        await(() -> deck.getString(R.string.show_cards).equals(download.getText().toString()));
        download.performClick();
        // ImportTest.addAnkiCard takes over on the cards screen that the second tap started.
        ImportTest.addAnkiCard(shadowOf(deck).getNextStartedActivity(), false);

        // a deck that cannot be extracted gives its download button back
        AnkiSharedCollectionActivity broken = Robolectric.buildActivity(AnkiSharedCollectionActivity.class,
                new Intent(G.appContext, AnkiSharedCollectionActivity.class).putExtra("COLLECTION_ID", 18L)).setup().get();
        Button again = broken.findViewById(R.id.btn_download_collection);
        await(() -> again.getVisibility() == View.VISIBLE);
        String label = again.getText().toString();
        again.performClick();
        // The button hides while the download runs and comes back after the unpacking fails. The
        // two waits check both states in that order.
        await(() -> again.getVisibility() == View.GONE);
        await(() -> again.getVisibility() == View.VISIBLE);
        assertEquals(label, again.getText().toString());
        // The restored button keeps its earlier label and the download progress layout stays
        // hidden.
        assertEquals(View.GONE, broken.findViewById(R.id.layout_download_stat).getVisibility());
    }

    @Test
    public void aCollectionWithOneSampleShowsOneSampleCard() throws Exception {
        File collections = folder.newFolder("server", "collections");
        ImportTest.collection(folder.getRoot(), "liteman_collection").renameTo(new File(collections, ImportTest.UID + ".litf"));
        Files.write(new File(collections, ImportTest.UID + ".json").toPath(),
                "{\"collectionName\":\"Fruits\",\"creatorName\":\"Sara\",\"cardsNumber\":1}".getBytes(StandardCharsets.UTF_8));
        // The collection's folder is made so that samples.json can be written inside it. No media
        // folder is needed, because the counts are zero and the card declares no media sizes.
        new File(collections, ImportTest.UID).mkdirs();
        Files.write(new File(collections, ImportTest.UID + "/samples.json").toPath(), ("{\"imagesNumber\": 0, \"audiosNumber\": 0, \"randomCards\": ["
                + "{\"id\": 1, \"front\": \"" + Strings.encode("apple", "123e4567a456") + "\", \"back\": \"\"}]}").getBytes(StandardCharsets.UTF_8));
        startServer(collections.getParentFile());
        // The screen is opened straight from an intent carrying COLLECTION_UUID, without going
        // through the list.
        SharedCollectionActivity screen = Robolectric.buildActivity(SharedCollectionActivity.class,
                new Intent(G.appContext, SharedCollectionActivity.class).putExtra("COLLECTION_UUID", ImportTest.UID)).setup().get();
        await(() -> screen.findViewById(R.id.sample_card_1).getVisibility() == View.VISIBLE);
        // Only one sample card is listed, so the second slot stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.sample_card_2).getVisibility());
    }
}
