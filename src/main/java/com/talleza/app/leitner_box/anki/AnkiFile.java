/*
 * Holds one row of the imported-deck table that AnkiImportDatabase reads and writes. Each row has
 * a file name, key name, deck name, uid, note count and directory size. All of these are set once
 * in a constructor and are only read afterwards.
 */
package com.talleza.app.leitner_box.anki;

public class AnkiFile {
    private int id;
    private String fileName;
    private String keyName;
    private String deckName;
    private long uid;
    private int notesNum;
    private long dirSize;

    public AnkiFile(int id,
                    String fileName,
                    String keyName,
                    String deckName,
                    long uid,
                    int notesNum,
                    long dirSize) {
        this.id = id;
        this.fileName = fileName;
        this.keyName = keyName;
        this.deckName = deckName;
        this.uid = uid;
        this.notesNum = notesNum;
        this.dirSize = dirSize;
    }

    /**
     * Used before the row is stored. The id is 0 here, and insertFile does not send it, so the
     * table's AUTOINCREMENT column assigns the real id.
     */
    public AnkiFile(String fileName,
                    String keyName,
                    String deckName,
                    long uid,
                    int notesNum,
                    long dirSize) {
        this(0, fileName, keyName, deckName, uid, notesNum, dirSize);
    }

    public String getDeckName() {
        return deckName;
    }

    public long getDirSize() {
        return dirSize;
    }

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    public String getKeyName() {
        return keyName;
    }

    public int getNotesNum() {
        return notesNum;
    }

    public long getUid() {
        return uid;
    }
}
