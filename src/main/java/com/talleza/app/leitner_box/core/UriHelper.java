/*
 * Turns a Uri the user picked into a path the app can read. A file Uri gives its own path; any
 * other Uri is copied byte for byte into the cache folder, and the copy's path is returned. Every
 * failure gives an empty string.
 */
package com.talleza.app.leitner_box.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file the user picked (a file or content Uri) as a path the app can read: content is copied to
 * the cache folder under its own name.
 */
public class UriHelper {
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return "";
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        // Used only when the provider gives no display name, or the name query throws.
        String name = "picked_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Only the last path part of the display name is kept, so a name such as "a/b.txt"
            // still lands directly in the cache folder as "b.txt". An earlier copy with the same
            // name is overwritten.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = new File(cursor.getString(0)).getName();
        } catch (RuntimeException e) {
            Logger.debug("No name for " + uri + ": " + e);
        }
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return "";
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return copy.getPath();
    }
}
