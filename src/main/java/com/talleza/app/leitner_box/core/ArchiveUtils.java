/*
 * Moves files in and out of zip archives. extract wraps the static unzip for a caller that holds
 * an activity: it turns unzip's result, or an IOException, into one of the two callback methods,
 * posted to the UI thread. setCallback has to be called before extract, or no notice is sent.
 * createArchive walks each given path recursively through add. Both directions stream bytes
 * through copy.
 */
package com.talleza.app.leitner_box.core;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives: dictionaries, word tables and backups. An entry that would land outside the
 * target folder is refused.
 */
public class ArchiveUtils {
    public interface ExtractCallback {
        void onSuccess();

        void onError();
    }

    private final Activity activity;
    private ExtractCallback callback;

    public ArchiveUtils(Activity activity) {
        this.activity = activity;
    }

    public ArchiveUtils setCallback(ExtractCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Unzips the archive into the folder, then tells the callback on the activity's thread. */
    public void extract(String zipPath, String targetDir) {
        boolean extracted;
        try {
            extracted = unzip(zipPath, targetDir);
        } catch (IOException e) {
            e.printStackTrace();
            extracted = false;
        }
        // The archive is still unpacked without a callback, but nobody is told how it went.
        if (callback == null) return;
        activity.runOnUiThread(extracted ? callback::onSuccess : callback::onError);
    }

    /** False when an entry would land outside the folder. */
    public static boolean unzip(String zipPath, String targetDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // The folder is made canonical first, so its path can be compared with each entry's
            // canonical path below.
            File target = new File(targetDir).getCanonicalFile();
            target.mkdirs();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // getCanonicalFile resolves ".." parts and links, so the prefix test sees where
                // the entry would really be written.
                File file = new File(target, entry.getName()).getCanonicalFile();
                // The separator is added so that a sibling folder is not matched by its prefix:
                // with target /d/dict, the entry "../dictionary/a" becomes /d/dictionary/a, which
                // fails the test against "/d/dict/". The method returns at the first such entry,
                // and entries written before it stay on disk.
                if (!file.getPath().startsWith(target.getPath() + File.separator)) return false;
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An archive need not list a file's parent folders as entries of their own, so
                // they are created here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out);
                }
            }
            return true;
        }
    }

    /** Zips each file or folder (under its own name) into one archive; missing ones are skipped. */
    public static boolean createArchive(String[] paths, String zipPath) {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : paths) {
                if (path == null) continue;
                File file = new File(path);
                // Each path goes in under its bare name, so the archive's top level holds those
                // names without their folders.
                if (file.exists()) add(zip, file, file.getName());
            }
            // This is true even when some paths were null or missing.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void add(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // A folder gets its own entry ending in "/", so an empty folder still comes back when
            // the archive is unpacked.
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                // Zip entry names always use "/", whatever the platform's separator is.
                for (File child : children) add(zip, child, name + "/" + child.getName());
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, zip);
        }
        zip.closeEntry();
    }

    /**
     * Neither stream is closed here; the callers own them. In unzip, the ZipInputStream has to
     * stay open so the next entry can be read.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }
}
