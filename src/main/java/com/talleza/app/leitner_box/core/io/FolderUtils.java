package com.talleza.app.leitner_box.core.io;

import java.io.File;

/**
 * Whole folders: deleting one and measuring what it holds.
 */
public class FolderUtils {
    /** Deletes the folder (or file) with all it holds. */
    public static boolean deleteDir(File dir) {
        // listFiles gives null for a plain file, so a file goes straight to delete.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) deleteDir(child);
        }
        // False when the folder could not be deleted; a child that failed to go shows up only
        // here.
        return dir.delete();
    }

    /** Bytes of all the files in the folder and below it. */
    public static long measureSize(File dir) {
        File[] children = dir.listFiles();
        // A plain file counts its own length.
        if (children == null) return dir.length();
        long size = 0;
        for (File child : children) size += measureSize(child);
        return size;
    }
}
