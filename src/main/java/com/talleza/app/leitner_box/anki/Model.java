/*
 * Plain holder that Gson fills from a note type's JSON object, mapping each @SerializedName key
 * onto its field. Callers read its id, type, CSS, field list and template list.
 */
package com.talleza.app.leitner_box.anki;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Model {

    @SerializedName("vers")
    private List<Object> versions = null;
    @SerializedName("name")
    private String name;
    @SerializedName("tags")
    private List<Object> tags = null;
    @SerializedName("did")
    private Long deckId;
    @SerializedName("usn")
    private Integer usn;
    @SerializedName("flds")
    private List<ModelField> fields = null;
    @SerializedName("sortf")
    private Integer sortField;
    @SerializedName("type")
    private Integer type;
    @SerializedName("mod")
    private Integer modified;
    @SerializedName("id")
    private Long id;
    @SerializedName("css")
    private String css;
    @SerializedName("tmpls")
    private List<CardTemplate> templates = null;

    public String getCss() {
        return css;
    }

    /**
     * Returns the deserialized list itself, which is null when the JSON has no "flds" key.
     */
    public List<ModelField> getFields() {
        return fields;
    }

    public Long getId() {
        return id;
    }

    /**
     * Likewise null when the JSON has no "tmpls" key.
     */
    public List<CardTemplate> getTemplates() {
        return templates;
    }

    public Integer getType() {
        return type;
    }
}
