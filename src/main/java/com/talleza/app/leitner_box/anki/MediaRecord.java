package com.talleza.app.leitner_box.anki;

/**
 * Name/value pair with created and updated times; the shorter constructors set omitted times to 0.
 */
public class MediaRecord {
    private String value, name;
    private long created, updated;

    public MediaRecord(String name, String value) {
        this(name, value, 0);
    }

    public MediaRecord(String name, String value, long createdAt) {
        this(name, value, createdAt, 0);
    }

    public MediaRecord(String name, String value, long createdAt, long updatedAt) {
        this.name = name;
        this.value = value;
        this.created = createdAt;
        this.updated = updatedAt;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public long getCreated() {
        return created;
    }

    public long getUpdated() {
        return updated;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
