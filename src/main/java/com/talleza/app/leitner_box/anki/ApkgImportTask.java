/*
 * Imports an .apkg package off the main thread. It copies the package to a temp file, unzips it,
 * and reads the deck data and note count from the unpacked collection. It then copies the
 * collection into a folder named by the active deck key, copies the media, records the package in
 * AnkiImportDatabase, and hands the work to CardExtractor to build the cards. Listener calls come
 * from the background thread, so the listener must move UI work to the main thread itself. The
 * failure codes are: 111 if the copy fails, 130 if the unzip fails, 33 if there is no deck data,
 * and 77 for any exception.
 */
package com.talleza.app.leitner_box.anki;

import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.core.ArchiveUtils;
import com.talleza.app.leitner_box.core.io.FolderUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ApkgImportTask extends AsyncTask<String, Void, Void> {

    /**
     * When true, the user's original package file is deleted once its contents are copied out.
     */
    private final boolean deleteSource;
    /**
     * Zero means the deck id is taken from the collection's own deck data.
     */
    private long deckId;
    private final ImportListener listener;
    /**
     * Names the temp copy of the package, which importApkg writes as "anki_temp" under tempPath
     * and then unzips.
     */
    private static final String TEMP_DIR = AppConstants.tempPath + "anki_temp";

    /**
     * onProgress receives the note position being processed, and onImported receives the package's
     * file name.
     */
    protected interface ImportListener {
        void onFailure(int code);

        void onProgress(int nid);

        void onImported(String zipName);

        void onCardsCounted(int count);
    }

    protected ApkgImportTask(long deckId, boolean deleteSource, ImportListener listener) {
        this.deleteSource = deleteSource;
        this.listener = listener;
        this.deckId = deckId;
    }

    private static void copyFile(File in, File out) throws IOException {
        try (InputStream fis = new FileInputStream(in);
        OutputStream fos = new FileOutputStream(out)) {

            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1; try-with-resources closes both streams,
            // even when an error occurs.
            while ((length = fis.read(buffer)) > 0)
                fos.write(buffer, 0, length);
        }
    }

    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Canonical paths resolve ".." and symlinks, so /u/../x becomes /x and is rejected for
        // base /u. The trailing separator stops /u2/f from counting as inside /u, and it also
        // excludes the base folder itself.
        return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    // the "media" file maps archive entry names to the original media file names
    private static void extractMedia(String zipName) {
        File sourceJsonFile = new File(AnkiUtils.unzipDir, "media");
        File targetFolder = new File(AnkiUtils.getMediaDir(zipName));
        // mkdir creates only the last folder level, and its result is ignored.
        targetFolder.mkdir();
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try (JsonParser jp = mapper.getFactory().createParser(sourceJsonFile)) {
            // An IllegalStateException is not caught here; it reaches importApkg's catch and is
            // reported as failure 77.
            if (jp.nextToken() != JsonToken.START_OBJECT)
                throw new IllegalStateException("Expected content to be an object");
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String key = jp.getCurrentName();
                String val = jp.nextTextValue();
                // A key such as "0" names an unzipped entry, and its value gives the file name
                // that entry is copied to in the deck's media folder.
                File file = new File(AnkiUtils.unzipDir, key);
                File target = new File(targetFolder, val);
                // Pairs whose source or target would resolve outside their folder are skipped.
                // Sources that are missing are skipped at the next step.
                if (!isInside(new File(AnkiUtils.unzipDir), file) || !isInside(targetFolder, target))
                    continue;
                if (file.exists()) copyFile(file, target);
            }
        }
        catch (IOException e) { e.printStackTrace(); }
    }

    private void importApkg(String filePath) {
        try {
            String collDir = AppConstants.tempPath;
            if (!FileUtils.copyFile(filePath, collDir, "anki_temp"))
                listener.onFailure(111);
            else {
                if (!ArchiveUtils.unzip(TEMP_DIR, AnkiUtils.unzipDir))
                    listener.onFailure(130);
                else {
                    // Only one folder level is created for the database root.
                    if (!new File(AppConstants.ankiDbPath).exists()) {
                        File dir = new File(AppConstants.ankiDbPath);
                        dir.mkdir();
                    }
                    // Each getDecks call opens and closes this helper's database, so the deck JSON
                    // is read again for the label and id.
                    AnkiDbHelper helper = new AnkiDbHelper(G.appContext, AnkiUtils.collectionPath);
                    String data = helper.getDecks();
                    // A collection with no deck JSON cannot name a key, so the import stops here
                    // after closing the helper.
                    if (data == null || data.isEmpty()) {
                        helper.close();
                        listener.onFailure(33);
                    } else {
                        String zipName = AnkiUtils.findActiveKey(data);
                        String workId = AnkiUtils.getEntryLabel(helper.getDecks(), zipName);
                        String fileName = new File(filePath).getName();
                        int cardsCount = helper.countNotes();
                        // A deckId supplied by the caller takes precedence over the one stored in
                        // the package.
                        if (deckId == 0) deckId = AnkiUtils.getSharedInfoId(helper.getDecks(), zipName);
                        helper.close();
                        // give the default deck key a unique name, once its label and id are read
                        if (zipName.equals("1")) zipName = "1_" + System.currentTimeMillis();
                        // The collection is copied into its per-key folder as collection.anki2,
                        // after any rename of the key, so the folder uses the final name.
                        FileUtils.copyFile(AnkiUtils.collectionPath, AppConstants.ankiDbPath + zipName, "collection.anki2");
                        extractMedia(zipName);
                        // The temp files are removed before the database work, so a later failure
                        // does not leave unpacked data behind.
                        FolderUtils.deleteDir(new File(AnkiUtils.unzipDir));
                        new File(collDir, "anki_temp").delete();
                        if (deleteSource) new File(filePath).delete();
                        // The size is measured after the media copy, so it covers the collection
                        // and its media.
                        long size = FolderUtils.measureSize(new File(AppConstants.ankiDbPath + zipName));
                        AnkiImportDatabase importDatabase = new AnkiImportDatabase(G.appContext);
                        importDatabase.insertFile(new AnkiFile
                                (fileName, zipName, workId, deckId, cardsCount, size));
                        importDatabase.close();
                        // The count is sent before extraction so the UI can set the progress bar's
                        // maximum before onProgress calls arrive.
                        listener.onCardsCounted(cardsCount);
                        CardExtractor extractor = new CardExtractor(G.appContext, zipName);
                        // Model CSS is written into the copied collection before the cards are
                        // extracted.
                        extractor.saveModels();
                        extractor.extractAll(listener);
                        listener.onImported(fileName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown by the listener itself also end up here as code 77.
            listener.onFailure(77);
        }
    }

    @Override
    protected Void doInBackground(String... strings) {
        // Only the first path argument is imported.
        importApkg(strings[0]);
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
