/*
 * Holds one row of the anki_card_extras table as a plain DBFlow model: AnkiCardExtraAdapter reads
 * each column into these fields through the setters and binds them back through the getters, so
 * each getter and setter pair must stay in step with the adapter's column list.
 */
package com.talleza.app.leitner_box.database2;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class AnkiCardExtra extends BaseModel {

    private int id;

    private long uid;

    private int type;

    private String data;

    /**
     * Boxed so that a missing media reference can be held as null; the adapter binds it and reads
     * it back as a nullable number.
     */
    private Long mediaId;

    private int action;

    private int version;

    public int getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public Long getMediaId() {
        return mediaId;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public int getVersion() {
        return version;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaId(Long mediaId) {
        this.mediaId = mediaId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
