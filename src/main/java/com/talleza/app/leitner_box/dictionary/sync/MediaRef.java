/*
 * Wraps a single JSON string value under the key "media", read through its getter.
 */
package com.talleza.app.leitner_box.dictionary.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaRef {

    @SerializedName("media")
    @Expose
    private String media;

    public String getMedia() {
        return media;
    }
}
