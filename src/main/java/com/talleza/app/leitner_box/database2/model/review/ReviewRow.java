package com.talleza.app.leitner_box.database2.model.review;

import com.raizlabs.android.dbflow.annotation.Column;

/**
 * A pending change of a setting group (data_action, table 6) joined with the group's values, as
 * ReviewScheduler.getPendingSettings reads it.
 */
public class ReviewRow {
    /**
     * Each column name must match a column of the joined query's result, because the ORM maps
     * fields by name.
     */
    @Column(name = "row_id")
    public int settingId;
    @Column(name = "_action")
    public int action;
    @Column(name = "version")
    public int version;
    @Column(name = "name")
    public String name;
    @Column(name = "font_size")
    public int fontSize;
    @Column(name = "tts_lang")
    public String ttsLang;
    @Column(name = "auto_pron")
    public boolean autoPron;
    @Column(name = "justify")
    public boolean justify;
    @Column(name = "center_text")
    public boolean centerText;
    @Column(name = "just_pic")
    public boolean justPic;
}
