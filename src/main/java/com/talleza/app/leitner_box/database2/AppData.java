/*
 * Holds a row of the app_data table as a DBFlow model. AppDataAdapter reads each column into these
 * int fields through the setters and writes them back through the getters, with pictureDrawn also
 * serving as the table's primary key.
 */
package com.talleza.app.leitner_box.database2;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class AppData extends BaseModel {
    /**
     * Also the primary key in AppDataAdapter, so its value decides which row an update or delete
     * touches.
     */
    private int pictureDrawn;

    private int photoTaken;

    private int audioRecorded;

    private int syncVersion;

    private int cardVersion;

    public void setAudioRecorded(int audioRecorded) {
        this.audioRecorded = audioRecorded;
    }

    public void setCardVersion(int cardVersion) {
        this.cardVersion = cardVersion;
    }

    public void setPhotoTaken(int photoTaken) {
        this.photoTaken = photoTaken;
    }

    public void setPictureDrawn(int picureDrawn) {
        this.pictureDrawn = picureDrawn;
    }

    public void setSyncVersion(int syncVersion) {
        this.syncVersion = syncVersion;
    }

    public int getAudioRecorded() {
        return audioRecorded;
    }

    public int getCardVersion() {
        return cardVersion;
    }

    public int getPhotoTaken() {
        return photoTaken;
    }

    public int getPictureDrawn() {
        return pictureDrawn;
    }

    public int getSyncVersion() {
        return syncVersion;
    }
}
