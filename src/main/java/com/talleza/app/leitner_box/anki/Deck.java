/*
 * Plain holder that Gson fills from a deck's JSON object, mapping each key named in
 * @SerializedName onto its field. Only the name and description are exposed to other code.
 */
package com.talleza.app.leitner_box.anki;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Deck {

    @SerializedName("usn")
    private Integer usn;
    @SerializedName("name")
    private String name;
    @SerializedName("collapsed")
    private Boolean collapsed;
    @SerializedName("browserCollapsed")
    private Boolean browserCollapsed;
    @SerializedName("desc")
    private String description;
    @SerializedName("dyn")
    private Integer dyn;
    @SerializedName("mod")
    private Integer modified;
    @SerializedName("id")
    private Long id;
    @SerializedName("conf")
    private Integer conf;
    @SerializedName("extendNew")
    private Integer extendNew;
    @SerializedName("extendRev")
    private Integer extendRev;
    /**
     * The four per-day lists start as null and stay null when their key is absent from the JSON.
     */
    @SerializedName("lrnToday")
    private List<Integer> lrnToday = null;
    @SerializedName("revToday")
    private List<Integer> revToday = null;
    @SerializedName("newToday")
    private List<Integer> newToday = null;
    @SerializedName("timeToday")
    private List<Integer> timeToday = null;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }
}
