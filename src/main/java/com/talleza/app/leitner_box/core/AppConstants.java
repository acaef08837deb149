package com.talleza.app.leitner_box.core;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's folders (each ending in "/") and fixed tables. The folders are read from G.appContext,
 * so this class must not be touched before G.onCreate has set it.
 */
public class AppConstants {
    /** Backups, exports and the user's own files: the app's folder on external storage. */
    public static final String externalRootPath = G.appContext.getExternalFilesDir(null) + "/";
    public static final String imagesPath = externalRootPath + "images/";
    public static final String audiosPath = externalRootPath + "audios/";
    /** Media of Anki decks and shared collections. */
    public static final String mediaPath = externalRootPath + "media/";
    public static final String dataDirPath = G.appContext.getFilesDir() + "/";
    public static final String tempPath = G.appContext.getCacheDir() + "/";
    public static final String litfDbPath = dataDirPath + "litf/";
    public static final String ankiDbPath = dataDirPath + "anki/";
    public static final String dictionariesPath = dataDirPath + "dictionaries/";
    /** The app database file itself. */
    public static final String appDbPath = G.appContext.getDatabasePath("appDB").getPath();

    /** Title of each store product (card pack) by its SKU. */
    public static final Map<String, Integer> SKU_TITLES = new HashMap<>();

    static {
        SKU_TITLES.put("add_cards_100", R.string.add_cards_100);
        SKU_TITLES.put("add_cards_200", R.string.add_cards_200);
        SKU_TITLES.put("add_cards_500", R.string.add_cards_500);
    }
}
