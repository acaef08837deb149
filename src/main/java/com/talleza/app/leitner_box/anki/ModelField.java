/*
 * Gson-filled description of one field of a note type, keyed by the JSON names shown. Other code
 * reads only the field's name and its ord position.
 */
package com.talleza.app.leitner_box.anki;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelField {

    @SerializedName("name")
    private String name;
    @SerializedName("media")
    private List<Object> media = null;
    @SerializedName("sticky")
    private Boolean sticky;
    @SerializedName("rtl")
    private Boolean rtl;
    @SerializedName("ord")
    private Integer ord;
    @SerializedName("font")
    private String font;
    @SerializedName("size")
    private Integer size;

    public String getName() {
        return name;
    }

    public Integer getOrd() {
        return ord;
    }
}
