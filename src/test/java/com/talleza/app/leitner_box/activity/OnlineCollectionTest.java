package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.database.LitfFilesDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A shared collection is opened from the server, downloaded, registered and its card added. */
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
}
