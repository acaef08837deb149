/*
 * Holds one titled list of collection summaries as Gson reads it from JSON; collections stays null
 * if the key is absent.
 */
package com.talleza.app.leitner_box.dictionary.sync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectionList {

    @SerializedName("listTitle")
    private String listTitle;
    @SerializedName("collections")
    private List<CollectionSummary> collections = null;

    public List<CollectionSummary> getCollections() {
        return collections;
    }

    public String getListTitle() {
        return listTitle;
    }
}
