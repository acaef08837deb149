/*
 * Describes one downloadable dictionary and formats its size and word count for display. The code
 * is used both as the zip file's base name and as the file name passed to the database when
 * looking up the stored id.
 */
package com.talleza.app.leitner_box.dictionary;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.database.DictionaryDbHelper;

public class DictionaryInfo {
    private String title;
    private String code;
    private int wordCount;
    private int fileSize;
    /**
     * Stays 0 unless the five-argument constructor is used.
     */
    private int compatibilityCode;

    public int getCompatibilityCode() { return compatibilityCode; }

    public DictionaryInfo(String fileName, String dicName, int wordCount, int fileSize) {
        this.code = fileName;
        this.title = dicName;
        this.wordCount = wordCount;
        this.fileSize = fileSize;
    }

    public String getTitle() {
        return title;
    }

    public String getZipPath() {
        return "dictionary/" + code + ".zip";
    }

    public String getCode() {
        return code;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFileSizeLabel() {
        // Divides fileSize by 1024 and keeps two decimals, so 2560 gives "2.50 MB"; String.format
        // follows the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", fileSize / 1024f) + " MB";
    }

    /**
     * The id under which this dictionary's file is stored in the installed dictionaries table;
     * opens a new database helper on every call.
     */
    public int getStoredId() {
        DictionaryDbHelper dictionaryDbHelper = new DictionaryDbHelper(G.appContext);
        return dictionaryDbHelper.getIdByFileName(code);
    }

    public int getWordCount() {
        return wordCount;
    }

	public String getWordCountLabel() {
        // Integer division drops the remainder, so 12500 shows as 12 in local digits, then a
        // space, then the thousand_words string.
        return (StringUtils.toLocalDigits((wordCount / 1000) + " ") + G.appContext.getResources().getString(R.string.thousand_words));
	}

    public DictionaryInfo(String fileName, String dicName, int wordCount, int fileSize, int compatibilityCode) {
        this.code = fileName;
        this.title = dicName;
        this.wordCount = wordCount;
        this.fileSize = fileSize;
        this.compatibilityCode = compatibilityCode;
    }
}
