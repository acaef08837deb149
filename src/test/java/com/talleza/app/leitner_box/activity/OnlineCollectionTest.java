package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.Button;
import android.widget.TextView;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.database.LitfFilesDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A shared collection is opened from the server, downloaded, registered and its card added. The
 * update check shows the versions the server lists as newer.
 */
public class OnlineCollectionTest extends AppTest {

    @Test
    public void downloadedCollectionIsRegisteredAndItsCardsCanBeAdded() throws Exception {
        File data = folder.newFolder("server");
        File collections = new File(data, "collections");
        collections.mkdirs();
        ImportTest.collection(folder.getRoot(), "liteman_collection").renameTo(new File(collections, ImportTest.UID + ".litf"));
        Files.write(new File(collections, ImportTest.UID + ".json").toPath(),
                "{\"collectionName\":\"Fruits\",\"creatorName\":\"Sara\",\"cardsNumber\":1}".getBytes(StandardCharsets.UTF_8));
        startServer(data);

        Robolectric.buildActivity(ImportActivity.class).setup(); // collections are opened from its first tab
        SharedCollectionActivity screen = Robolectric.buildActivity(SharedCollectionActivity.class,
                new Intent(G.appContext, SharedCollectionActivity.class).putExtra("COLLECTION_UUID", ImportTest.UID)).setup().get();
        TextView name = screen.findViewById(R.id.txt_collection_name);
        await(() -> "Fruits".equals(name.getText().toString()));
        Button download = screen.findViewById(R.id.btn_download_collection);
        download.performClick();
        LitfFilesDatabase files = new LitfFilesDatabase(G.appContext);
        await(() -> files.countFiles() == 1);
        assertEquals(screen.getString(R.string.show), download.getText().toString());

        download.performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        LitfCardsActivity cards = Robolectric.buildActivity(LitfCardsActivity.class, show).setup().get();
        cards.findViewById(R.id.img_item_1).performClick();
        cards.findViewById(R.id.btn_add_flashcard).performClick();
        LeitnerDatabase box = new LeitnerDatabase(G.appContext);
        assertEquals(1, box.getCardCount());
        assertTrue(box.getCardBack(box.getLastCardId()).contains("a red fruit"));
    }

    @Test
    public void aNewerVersionOnTheServerIsShownAtTheNextStart() throws Exception {
        File data = folder.newFolder("server");
        Files.write(new File(data, "versions.json").toPath(), ("[{\"versionID\": 950, \"versionName\": \"9.5.0\", \"releaseDate\": \"1405-100\", \"changeLog\": \"-\"},"
                + " {\"versionID\": 960, \"versionName\": \"9.6.0\", \"releaseDate\": \"1405-200\", \"changeLog\": \"Faster review\"}]").getBytes(StandardCharsets.UTF_8));
        startServer(data);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the check that the start scheduled waits for a network: it comes up
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks())
            callback.onCapabilitiesChanged(network.getActiveNetwork(), online);
        await(() -> G.prefs.getString("UPW_ID", "").isEmpty());
        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.version_, "9.6.0")));
        assertFalse("only versions newer than this one", shown.contains(main.getString(R.string.version_, "9.5.0")));
    }
}
