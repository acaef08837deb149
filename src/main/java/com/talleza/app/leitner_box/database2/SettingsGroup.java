/*
 * Bean for a settings_group row whose insert, delete and logged-update paths also hand the row id
 * and a numeric action code to ReviewScheduler.recordPendingAction. The codes used are 1 after
 * insert, 2 after saveWithLog and 3 after delete. SettingsGroupAdapter loads and binds the fields
 * through the getters and setters. Updates are logged only when a caller uses saveWithLog.
 */
package com.talleza.app.leitner_box.database2;

import com.talleza.app.leitner_box.schedule.ReviewScheduler;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class SettingsGroup extends BaseModel {
    private int id;

    private String name;

    private int fontSize;

    private String ttsLang;

    private boolean autoPron;

    private boolean justify;

    private boolean centerText;

    private boolean justPic;

    public int getFontSize() {
        return fontSize;
    }

    public int getId() {
        return id;
    }

    public String getTtsLang() {
        return ttsLang;
    }

    public String getName() {
        return name;
    }

    public boolean isAutoPron() {
        return autoPron;
    }

    public boolean isCenterText() {
        return centerText;
    }

    public boolean isJustPic() {
        return justPic;
    }

    public boolean isJustify() {
        return justify;
    }

    public void setAutoPron(boolean autoPron) {
        this.autoPron = autoPron;
    }

    public void setCenterText(boolean centerText) {
        this.centerText = centerText;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJustPic(boolean justPic) {
        this.justPic = justPic;
    }

    public void setJustify(boolean justify) {
        this.justify = justify;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTtsLang(String ttsLang) {
        this.ttsLang = ttsLang;
    }

    @Override
    public long insert() {
        // super.insert returns the new row id, which is narrowed to int before it is logged with
        // action 1.
        long newId = super.insert();
        ReviewScheduler.recordPendingAction((int) newId, 1);
        return newId;
    }

    @Override
    public boolean delete() {
        // the id is read before the row goes away
        int setId = id;
        boolean deleted = super.delete();
        // The action 3 entry is recorded whatever delete returned, using the id read before the
        // delete.
        ReviewScheduler.recordPendingAction(setId, 3);
        return deleted;
    }

    public boolean saveWithLog() {
        // update runs first, then the action 2 entry is recorded; the update result is still what
        // the caller gets back.
        boolean updated = update();
        ReviewScheduler.recordPendingAction(id, 2);
        return updated;
    }
}
