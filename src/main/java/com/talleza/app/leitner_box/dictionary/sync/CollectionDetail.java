/*
 * Holds the JSON detail of one shared collection, together with an errorCode, as Gson reads it.
 * Values are only read back through getters and are never set in code.
 */
package com.talleza.app.leitner_box.dictionary.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CollectionDetail {

    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("collectionName")
    @Expose
    private String collectionName;
    @SerializedName("creatorName")
    @Expose
    private String creatorName;
    /**
     * Kept as the raw text from the JSON, as version is; no parsing happens here.
     */
    @SerializedName("modifyTime")
    @Expose
    private String modifyTime;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * The numbers are boxed Integers, so a key missing from the JSON leaves null, and unboxing
     * such a getter's result into an int throws NullPointerException.
     */
    @SerializedName("rating")
    @Expose
    private Integer rating;
    @SerializedName("fileSize")
    @Expose
    private Integer fileSize;
    @SerializedName("cardsNumber")
    @Expose
    private Integer cardsNumber;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;

    public Integer getCardsNumber() {
        return cardsNumber;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getDescription() {
        return description;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Integer getRating() {
        return rating;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVersion() {
        return version;
    }
}
