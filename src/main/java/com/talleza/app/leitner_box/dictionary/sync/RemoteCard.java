/*
 * Holds one card as the server sends it in JSON: the text of both sides plus the size of each
 * side's image and audio, read by Gson and exposed through getters only.
 */
package com.talleza.app.leitner_box.dictionary.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteCard {

    /**
     * The JSON key "id" lands in cardId; as a boxed Integer it is null when the key is absent.
     */
    @SerializedName("id")
    @Expose
    private Integer cardId;
    @SerializedName("front")
    @Expose
    private String front;
    @SerializedName("back")
    @Expose
    private String back;
    /**
     * The sizes are primitive ints, so a missing key reads as 0.
     */
    @SerializedName("frontImageSize")
    @Expose
    private int frontImageSize;
    @SerializedName("backImageSize")
    @Expose
    private int backImageSize;
    @SerializedName("frontAudioSize")
    @Expose
    private int frontAudioSize;
    @SerializedName("backAudioSize")
    @Expose
    private int backAudioSize;

    public String getBack() {
        return back;
    }

    public int getBackAudioSize() {
        return backAudioSize;
    }

    public int getBackImageSize() {
        return backImageSize;
    }

    public String getFront() {
        return front;
    }

    public int getFrontAudioSize() {
        return frontAudioSize;
    }

    public int getFrontImageSize() {
        return frontImageSize;
    }

    public Integer getCardId() {
        return cardId;
    }

}
