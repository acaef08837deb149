package com.talleza.app.leitner_box.core;

import android.content.Context;

import com.talleza.app.leitner_box.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's folders (each ending in "/") and fixed tables. The folders are set by init, which
 * G.onCreate calls before anything reads them.
 */
public class AppConstants {
    /** Backups, exports and the user's own files: the app's folder on external storage. */
    public static String externalRootPath;
    public static String imagesPath;
    public static String audiosPath;
    /** Media of Anki decks and shared collections. */
    public static String mediaPath;
    public static String dataDirPath;
    public static String tempPath;
    public static String litfDbPath;
    public static String ankiDbPath;
    public static String dictionariesPath;
    /** The app database file itself. */
    public static String appDbPath;

    /** Reads the folders from the app's context; G.onCreate calls it each time the app starts. */
    public static void init(Context context) {
        // Every folder below ends in "/", so file and folder names are joined to it without a
        // separator.
        externalRootPath = context.getExternalFilesDir(null) + "/";
        imagesPath = externalRootPath + "images/";
        audiosPath = externalRootPath + "audios/";
        mediaPath = externalRootPath + "media/";
        // Internal storage. The database copies and dictionaries live here, not on external
        // storage.
        dataDirPath = context.getFilesDir() + "/";
        tempPath = context.getCacheDir() + "/";
        litfDbPath = dataDirPath + "litf/";
        ankiDbPath = dataDirPath + "anki/";
        dictionariesPath = dataDirPath + "dictionaries/";
        // A file path, not a folder, so unlike the others it has no trailing "/".
        appDbPath = context.getDatabasePath("appDB").getPath();
    }

    /** Title of each store product (card pack) by its SKU. */
    public static final Map<String, Integer> SKU_TITLES = new HashMap<>();

    static {
        // Only the card packs are listed. The keys are the store SKU strings also listed in
        // BillingManager.SKUS.
        SKU_TITLES.put("add_cards_100", R.string.add_cards_100);
        SKU_TITLES.put("add_cards_200", R.string.add_cards_200);
        SKU_TITLES.put("add_cards_500", R.string.add_cards_500);
    }
}
