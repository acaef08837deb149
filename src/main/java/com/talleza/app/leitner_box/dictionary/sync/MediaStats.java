package com.talleza.app.leitner_box.dictionary.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds a JSON reply with counts of images and audios, an error code and a sample list of
 * RemoteCard entries, as Gson reads it.
 */
public class MediaStats {

    @SerializedName("imagesNumber")
    @Expose
    private Integer imagesNumber;
    @SerializedName("audiosNumber")
    @Expose
    private Integer audiosNumber;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    public Integer getAudiosNumber() {
        return audiosNumber;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public Integer getImagesNumber() {
        return imagesNumber;
    }

    public List<RemoteCard> getRandomCards() {
        return randomCards;
    }

    /**
     * Stays null when the JSON has no "randomCards" key.
     */
    @SerializedName("randomCards")
    @Expose
    private List<RemoteCard> randomCards = null;

}
