/*
 * Checks that the app name resolves through R to "Leitner Box", and that each named asset the
 * screens load opens and yields a read.
 */
package com.talleza.app.leitner_box;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;

public class ResourcesTest extends AppTest {
    @Test
    public void appResourceResolvesThroughR() {
        assertEquals("Leitner Box", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /** The pages and files that the screens load from the assets by name. */
    @Test
    public void namedAssetsShip() throws IOException {
        for (String name : new String[]{"app_help.html", "introduction.html", "flashcard.css", "rich_editor.html",
                "anki_card_template.html", "read", "aew_litf.zip", "graduation.json", "IRANYekanMobileLight.ttf", "IRANYekanMobileMedium.ttf"}) {
            // open throws IOException for a missing asset and fails the test. Reading one byte
            // also touches the stream's contents; an empty file returns -1 without failing. The
            // try-with-resources block closes each stream.
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
                in.read();
            }
        }
    }
}
