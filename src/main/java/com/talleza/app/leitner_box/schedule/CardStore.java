/*
 * Keeps card media bookkeeping in the AnkiCardExtra table through DBFlow: named media entries,
 * card-to-media links, file entries keyed by model, card-to-file links, and the pending flags and
 * versions the sync reads. Local card-to-file links and file entries are inserted with action 1
 * and version sync_version + 1. Entries received through saveRemoteAction are stored as synced,
 * with action 0 and version 0. Removing a card drops its links and also deletes a shared entry
 * once no other link uses it, plus the file on disk for named media. Before a file is copied or
 * deleted, isInsideFolder checks its path.
 */
package com.talleza.app.leitner_box.schedule;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.talleza.app.leitner_box.anki.MediaRecord;
import com.talleza.app.leitner_box.anki.MediaUtils;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.database2.AnkiCardExtra;
import com.talleza.app.leitner_box.database2.AnkiCardExtraAdapter;
import com.talleza.app.leitner_box.dictionary.sync.SyncData.ExtraEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// Extra entry types: 1 = media file, 2 = media name, 11 = card-to-file link, 22 = card-to-media link.
// Action 1 marks an entry still waiting to be synced, 0 marks a synced one.
public class CardStore {

    /**
     * Stores an entry from the server unless one with the same uid and type is already there. A
     * card-to-file link (11) is kept only if a local card has that uid; getCardIdByUid returns 0
     * when none does. A missing key throws, is printed, and nothing is stored.
     */
    public static void saveRemoteAction(JSONObject data) {

        try{

            boolean exists = SQLite.select().from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.UID.eq(data.getLong("uid"))).and(AnkiCardExtraAdapter.TYPE.eq(data.getInt("type"))).hasData();

            if(exists) return;

            if(data.getInt("type") == 11) {
                int cardId = PackageStore.getCardIdByUid(data.getLong("uid"));
                if(cardId <= 0) return;
            }

            AnkiCardExtra newAction = new AnkiCardExtra();
            newAction.setUid(data.getLong("uid"));
            newAction.setType(data.getInt("type"));
            newAction.setMediaId(data.getLong("media_id"));
            if(data.getString("data") != null)
                newAction.setData(data.getString("data"));
            newAction.setAction(0);
            newAction.setVersion(0);
            newAction.insert();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Links a card uid to a named media entry (type 2) and creates that entry on first use. The
     * link is inserted only if the same uid and media pair is not present yet, so a file used in
     * both front and back gives one link.
     */
    public static void addCardMedia(long remoteCardId, String filename) {
        long mediaId = findOrInsertMedia(filename);

        AnkiCardExtra extra = new AnkiCardExtra();
        extra.setUid(remoteCardId);
        extra.setType(22);
        extra.setMediaId(mediaId);

        AnkiCardExtra foundExtra = SQLite.select().from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.TYPE.eq(22)).and(AnkiCardExtraAdapter.UID.eq(remoteCardId)).and(AnkiCardExtraAdapter.MEDIA_ID.eq(mediaId)).querySingle();

        if(foundExtra == null) {
            extra.insert();
        }
    }

    /**
     * Registers the model's file entry, only once per model, and then always appends a pending
     * card-to-file link. Its media id is the model id, not a row id.
     */
    public static void addCardFile(MediaRecord card, String filename, String sourceDir) {
        addMediaFile(card.getModelId(), filename, sourceDir);

        AnkiCardExtra extra = new AnkiCardExtra();
        extra.setUid(card.getUid());
        extra.setType(11);
        extra.setMediaId(card.getModelId());
        extra.setAction(1);
        extra.setVersion(SettingsStore.getSyncVersion() + 1);
        extra.insert();
    }

    /**
     * Returns the value of insert, which callers use as the media id.
     */
    private static long insertMediaAction(String filename) {

        AnkiCardExtra extra = new AnkiCardExtra();
        extra.setType(2);
        extra.setData(filename);

        return extra.insert();
    }

    /**
     * -1 from findMediaId means no entry has this file name yet.
     */
    private static long findOrInsertMedia(String filename) {
        long id = findMediaId(filename);
        if(id == -1) id = insertMediaAction(filename);
        return id;
    }

    /**
     * Allows one file entry per uid. If one exists, no entry is added and no files are copied.
     */
    private static void addMediaFile(long remoteCardId, String fileName, String mediaDir) {

        if(hasCardFile(remoteCardId)) return;

        AnkiCardExtra extra = new AnkiCardExtra();
        extra.setUid(remoteCardId);
        extra.setType(1);
        extra.setData(fileName);
        extra.setAction(1);
        extra.setVersion(SettingsStore.getSyncVersion() + 1);
        extra.insert();

        copyMediaFiles(fileName, mediaDir);
    }

    /**
     * Copies each resource name that MediaUtils.extractCssResources finds in the html from
     * mediaDir into the app media path. A file is copied only when it is missing from the media
     * path and exists in mediaDir. Names that resolve outside either folder, such as ones with ..
     * segments, are skipped.
     */
    public static void copyMediaFiles(String html, String mediaDir) {
        List<String> mediaFiles = MediaUtils.extractCssResources(html);

        for(String fileName : mediaFiles){
            if(!isInsideFolder(AppConstants.mediaPath, fileName) || !isInsideFolder(mediaDir, fileName))
                continue;
            File sourceFile = new File(AppConstants.mediaPath + fileName);
            if(!sourceFile.exists()){
                File dataFile = new File(mediaDir + fileName);
                if(dataFile.exists()){
                    FileUtils.copyFile(mediaDir + fileName, AppConstants.mediaPath, fileName);
                }
            }
        }

    }

    /**
     * Re-stamps pending card-to-file links whose card is in cardIds with version sync_version + 1
     * and marks every other pending entry synced (action 0). Example: with sync version 4 and
     * cardIds [3, 9], a pending link for card 9 gets version 5. A pending link for card 12 and
     * each pending type 1 entry get action 0.
     */
    public static void refreshPendingActions(ArrayList<Integer> cardIds){

        List<AnkiCardExtra> actionList = SQLite.select().from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.ACTION.eq(1)).queryList();

        for(AnkiCardExtra action: actionList) {
            if(action.getType() == 11) {
                int cardId = PackageStore.getCardIdByUid(action.getUid());
                if (cardIds.contains(cardId))
                    action.setVersion(SettingsStore.getSyncVersion() + 1);
                else
                    action.setAction(0);
            }
            else
                action.setAction(0);

            action.save();
        }

    }

    /**
     * True while any card-to-file link still points at this model id.
     */
    private static boolean hasCardAction(long mediaId) {
        return SQLite.select().from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.TYPE.eq(11)).and(AnkiCardExtraAdapter.MEDIA_ID.eq(mediaId)).hasData();
    }

    /**
     * Each media link is deleted before hasMediaAction runs, so a media entry that no other link
     * uses is removed together with its file.
     */
    public static void removeCardActions(long cardId) {

        List<AnkiCardExtra> mediaList = SQLite.select().from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.TYPE.eq(22)).and(AnkiCardExtraAdapter.UID.eq(cardId)).queryList();

        for(AnkiCardExtra extra: mediaList){
            long mediaId = extra.getMediaId();
            extra.delete();
            if(!hasMediaAction(mediaId))
                deleteMediaFile(mediaId);
        }

        // Next comes the card-to-file link. If no other card uses that model, deleteAction removes
        // every entry whose uid is the model id, including its type 1 file entry.
        AnkiCardExtra extra = SQLite.select().from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.TYPE.eq(11)).and(AnkiCardExtraAdapter.UID.eq(cardId)).querySingle();
        if(extra != null) {
            long mediaId = extra.getMediaId();
            extra.delete();
            if(!hasCardAction(mediaId)) deleteAction(mediaId);
        }
    }

    private static void deleteAction(long remoteCardId) {
        SQLite.delete().from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.UID.eq(remoteCardId)).execute();
    }

    /**
     * Looks up the named media entry by row id. The file is deleted only when its name resolves
     * inside the media path, but the entry is deleted either way.
     */
    private static void deleteMediaFile(long mediaId) {

        AnkiCardExtra extra = SQLite.select().from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.ID.eq((int) mediaId)).querySingle();

        if(extra != null) {
            String filename = extra.getData();
            if (isInsideFolder(AppConstants.mediaPath, filename)) {
                File mediaFile = new File(AppConstants.mediaPath + filename);
                if (mediaFile.exists()) mediaFile.delete();
            }
            extra.delete();
        }
    }

    /**
     * Resolves baseDir + fileName to a canonical path, which also resolves .. segments and
     * symbolic links. It accepts the path only when it starts with the canonical base plus a
     * separator, so the base itself does not count as inside. Example: base /m/ with ../x resolves
     * to /x and fails. The name is joined by plain concatenation, so baseDir needs a trailing
     * separator. A null name or an IOException gives false.
     */
    private static boolean isInsideFolder(String baseDir, String fileName) {
        if(fileName == null) return false;
        try {
            File base = new File(baseDir == null || baseDir.isEmpty() ? "." : baseDir).getCanonicalFile();
            File target = new File(baseDir + fileName).getCanonicalFile();
            String basePath = base.getPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies each pending (action 1) entry into an ExtraEntry for the sync request, turning a null
     * media id into 0 and null data into "".
     */
    public static List<ExtraEntry> getPendingActions() {

        List<ExtraEntry> actions = new ArrayList<>();

        List<AnkiCardExtra> actionList = SQLite.select().from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.ACTION.eq(1)).queryList();

        for(AnkiCardExtra extra: actionList){
            ExtraEntry action = new ExtraEntry();
            action.setExtraId(extra.getId());
            action.setUserId(extra.getUid());
            action.setType(extra.getType());
            action.setMediaId(extra.getMediaId() != null ? extra.getMediaId() : 0);
            action.setData(extra.getData() != null ? extra.getData() : "");
            action.setAction(extra.getAction());
            action.setVersion(extra.getVersion());
            actions.add(action);
        }

        return actions;
    }

    /**
     * Takes two steps: the card's card-to-file link gives the model id, and the file entry for
     * that id gives the file name. Returns "" when either is missing.
     */
    public static String getCardFilename(long cardId) {
        AnkiCardExtra extra = SQLite.select(AnkiCardExtraAdapter.MEDIA_ID).from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.TYPE.eq(11)).and(AnkiCardExtraAdapter.UID.eq(cardId)).querySingle();

        if(extra == null)
            return "";

        AnkiCardExtra mediaFile = SQLite.select(AnkiCardExtraAdapter.DATA).from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.UID.eq(extra.getMediaId())).and(AnkiCardExtraAdapter.TYPE.eq(1)).querySingle();

        return mediaFile != null ? mediaFile.getData() : "";
    }

    /**
     * Matches the file name exactly against named media entries; returns -1 when none matches.
     */
    private static long findMediaId(String filename) {
        AnkiCardExtra extra = SQLite.select(AnkiCardExtraAdapter.ID).from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.TYPE.eq(2)).and(AnkiCardExtraAdapter.DATA.eq(filename)).querySingle();
        return extra == null ? -1 : extra.getId();
    }

    private static boolean hasMediaAction(long mediaId) {
        return SQLite.select().from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.TYPE.eq(22)).and(AnkiCardExtraAdapter.MEDIA_ID.eq(mediaId)).hasData();
    }

    private static boolean hasCardFile(long remoteCardId) {
        return SQLite.select().from(AnkiCardExtra.class).where(AnkiCardExtraAdapter.TYPE.eq(1)).and(AnkiCardExtraAdapter.UID.eq(remoteCardId)).querySingle() != null;
    }

    /**
     * Writes the given value into the version of every pending (action 1) entry.
     */
    public static void clearByDeck(int deck) {

        SQLite.update(AnkiCardExtra.class).set(AnkiCardExtraAdapter.VERSION.is(deck)).where(AnkiCardExtraAdapter.ACTION.eq(1)).execute();

    }
}
