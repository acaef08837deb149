/*
 * Checks the static helpers the screens use: Persian calendar conversion and formatting, digits
 * chosen by the default locale, and keys cut from a UUID with key-based text encoding. It also
 * checks the level code kept in preferences, zip archiving with its refusal of entries that leave
 * the target folder, and the card HTML page. Each test stands alone and uses the inherited folder
 * for fresh temporary directories.
 */
package com.talleza.app.leitner_box.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.database2.SettingsGroup;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/** The rules the screens rest on: dates, digits, collection keys and text, the level code, archives. */
public class HelpersTest extends AppTest {

    @Test
    public void gregorianDatesBecomePersianDates() {
        // 20 March 2016 is the first day of 1395, and 19 March 2024 is day 29 of month 12 of 1402,
        // the eve of the next Persian year.
        assertArrayEquals(new int[]{1395, 1, 1}, PersianCalendar.toPersian(2016, 3, 20));
        assertArrayEquals(new int[]{1402, 12, 29}, PersianCalendar.toPersian(2024, 3, 19));
        // day 80 of 2016 (a leap year) is 20 March
        assertArrayEquals(new int[]{1395, 1, 1}, PersianCalendar.gregorianToPersian(2016, 80));
        // The input is "year-dayOfYear"; "2016-80" comes out as day, Persian month name and year,
        // while text that does not parse is returned unchanged.
        assertEquals("1 Farvardin 1395", PersianCalendar.formatPersianYearDay("2016-80"));
        assertEquals("not a date", PersianCalendar.formatPersianYearDay("not a date"));
    }

    @Test
    public void digitsFollowTheLanguage() {
        // The default locale is JVM-wide state, so it is saved first and restored in finally for
        // the tests that follow.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("fa"));
            // Under "fa", 12 becomes Persian digits; under Locale.US even toPersianDigits leaves
            // the text as it is, so both helpers go by the default locale.
            assertEquals("۱۲ cards", StringUtils.localizeDigits("12 cards"));
            Locale.setDefault(Locale.US);
            assertEquals("12 cards", StringUtils.toPersianDigits("12 cards"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void collectionKeysComeFromItsUuid() {
        String uuid = "1b4e28ba-2fa1-11d2-883f-0016d3cca427";
        // Groups are split on hyphens: the second and fifth are "2fa1" and "0016d3cca427", and the
        // first and fourth are "1b4e28ba" and "883f"; text without five groups gives an empty
        // string.
        assertEquals("2fa10016d3cca427", FormatUtils.joinSecondAndFifth(uuid));
        assertEquals("1b4e28ba883f", FormatUtils.joinFirstAndFourth(uuid));
        assertEquals("", FormatUtils.joinSecondAndFifth("not-a-uuid"));
    }

    @Test
    public void collectionTextDecodesWhatItsKeyEncoded() {
        String key = FormatUtils.joinFirstAndFourth("1b4e28ba-2fa1-11d2-883f-0016d3cca427");
        // Text with markup and Persian letters must survive encode then decode with the same key,
        // while a different key yields an empty string rather than garbled text.
        String encoded = Strings.encode("<b>سلام</b> hello", key);
        assertEquals("<b>سلام</b> hello", Strings.decode(encoded, key));
        assertEquals("a wrong key gives no text", "", Strings.decode(encoded, "another-key"));
    }

    @Test
    public void levelCodeRoundTripsAndSetsTheLevel() {
        // The encoded form must decode back for a spread of levels, including 0 and 100.
        for (int level : new int[]{0, 2, 5, 100}) assertEquals(level, AccountManager.decodeLevel(AccountManager.encodeLevel(level)));
        // With no stored level the limit is 30; saving level 2 raises it to 230.
        assertEquals(30, G.getLevelLimit());
        AccountManager.saveHpcState(2);
        assertEquals(230, G.getLevelLimit());
        // Overwriting the stored hash under HPCHSH and refreshing makes the check fail, so the
        // limit falls back to the level-0 value of 30.
        G.prefs.edit().putString("HPCHSH", "tampered").commit();
        G.refreshLevel();
        assertEquals("a code whose hash does not match counts as level 0", 30, G.getLevelLimit());
    }

    @Test
    public void foldersZipAndUnzipAsTheyWere() throws Exception {
        File source = folder.newFolder("images");
        Files.write(new File(source, "a.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        new File(source, "sub").mkdir();
        Files.write(new File(source, "sub/b.txt").toPath(), "second".getBytes(StandardCharsets.UTF_8));
        File zip = new File(folder.getRoot(), "backup.zip");
        // A null entry in the source array is accepted, and the folder is stored under its own
        // name, so restoring gives images/sub/b.txt inside the target.
        assertTrue(ArchiveUtils.createArchive(new String[]{source.getPath(), null}, zip.getPath()));

        File target = folder.newFolder("restored");
        assertTrue(ArchiveUtils.unzip(zip.getPath(), target.getPath()));
        assertEquals("second", new String(Files.readAllBytes(new File(target, "images/sub/b.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipRefusesEntriesOutsideTheFolder() throws Exception {
        File zip = new File(folder.getRoot(), "evil.zip");
        // Builds an archive by hand whose only entry, "../outside.txt", would resolve to the
        // parent of the target folder.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("../outside.txt"));
            out.write(1);
            out.closeEntry();
        }
        // unzip must report failure and must not write the file next to the target folder.
        assertFalse(ArchiveUtils.unzip(zip.getPath(), folder.newFolder("in").getPath()));
        assertFalse(new File(folder.getRoot(), "outside.txt").exists());
    }

    @Test
    public void ankiCardPageWrapsTheCardInTheTemplate() {
        // With both flags true the body carries the night-mode classes; the card CSS is copied
        // into the page and the $BgC colour placeholder is replaced.
        String page = HtmlFormatter.buildCardHtml(G.appContext, "<b>Hund</b>", ".card { color: red; }", new SettingsGroup(), true, true);
        assertTrue(page, page.startsWith("<!DOCTYPE html>"));
        assertTrue(page, page.contains(".card { color: red; }"));
        assertTrue(page, page.contains("<body class=\"card night_mode nightMode\">"));
        assertTrue(page, page.contains("Hund"));
        assertFalse("colour tags are filled in", page.contains("$BgC"));
    }
}
