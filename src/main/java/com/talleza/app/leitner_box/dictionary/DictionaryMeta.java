/*
 * Holds one dictionary entry as Gson reads it from JSON, with every number kept as a string. The
 * int getters parse on each call and return the same kinds of values that DictionaryInfo's
 * five-argument constructor takes.
 */
package com.talleza.app.leitner_box.dictionary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DictionaryMeta {

    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("dicName")
    @Expose
    private String dicName;
    @SerializedName("wordsCount")
    @Expose
    private String wordsCount;
    @SerializedName("fileSize")
    @Expose
    private String fileSize;
    @SerializedName("compatibleCode")
    @Expose
    private String compatibleCode;

    public int getCompatibleCode() {
        // Integer.parseInt throws NumberFormatException if the field is missing or is not a plain
        // integer, and the other int getters do the same.
        return Integer.parseInt(compatibleCode);
    }

    public String getDicName() {
        return dicName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return Integer.parseInt(fileSize);
    }

    public int getWordsCount() {
        return Integer.parseInt(wordsCount);
    }

}
