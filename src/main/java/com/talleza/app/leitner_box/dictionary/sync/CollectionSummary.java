/*
 * Holds the short JSON form of one shared collection for list rows, as Gson reads it.
 */
package com.talleza.app.leitner_box.dictionary.sync;

import com.google.gson.annotations.SerializedName;

public class CollectionSummary {

    @SerializedName("uuid")
    private String uuid;
    @SerializedName("collectionName")
    private String collectionName;
    @SerializedName("creatorName")
    private String creatorName;
    /**
     * These are primitive ints, so a missing key reads as 0 rather than null, unlike in
     * CollectionDetail.
     */
    @SerializedName("cardsNumber")
    private int cardsNumber;
    @SerializedName("rating")
    private int rating;

    public int getCardsNumber() {
        return cardsNumber;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public int getRating() {
        return rating;
    }

    public String getUuid() {
        return uuid;
    }
}
