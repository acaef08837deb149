/*
 * Makes and restores copies of the app's SQLite database in the external backup folder.
 * backupDatabase copies the live database to a fixed or dated file name and keeps that name in
 * backupFileName; backupAll relies on this, zipping the fixed copy with the audio, image and
 * optional media folders and then deleting the copy. restoreBackup unzips an archive, checks the
 * card count against G.getLevelLimit() and copies the database over the app's own. restoreAsync
 * runs that restore off the main thread. It reports through static state: the last activity,
 * callback, dialog and result are shared by every instance.
 */
package com.talleza.app.leitner_box;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.PersianCalendar;
import com.talleza.app.leitner_box.core.ArchiveUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;

// A utility class to manage file exporting and importing
public class DatabaseBackupManager {
    //region Variables
    private static final String appDbFolder = AppConstants.appDbPath;
    /**
     * Used both as a folder and as a prefix, so every path in this class is built by appending a
     * bare file name to it.
     */
    private static final String backupFolder = AppConstants.externalRootPath;
    public final static String lineSeparator = System.getProperty("line.separator");
    public String backupFileName;
    public String fullBackupName;
    /**
     * These four fields are static, so constructing any new manager replaces the activity used by
     * every pending restore. setCallback must be called before restoreAsync, because onPostExecute
     * calls the callback without a null check.
     */
    private static WeakReference<Activity> activityRef;
    private static BackupCallback callback;
    private static ProgressDialog progressDialog;
    private static int result;
    //endregion

    public static int countCards(String dbFile) {
        // Throws SQLiteException if the file is not a database or has no cards table;
        // restoreBackup catches that. COUNT(id) skips rows whose id is null.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = db.rawQuery("SELECT COUNT(id) FROM cards", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Overwrites the app database file with the given file byte for byte, creating its parent
     * folders first. It returns false on any exception instead of throwing.
     */
    public static boolean copyToAppDb(String extDb) {
        // File path of app database
        try {
            File extDbFile = new File(extDb);
            File appDbFile = new File(appDbFolder);
            appDbFile.getParentFile().mkdirs();
            FileInputStream fis = new FileInputStream(extDbFile);
            FileOutputStream fos = new FileOutputStream(appDbFile);
            FileChannel src = fis.getChannel();
            FileChannel dst = fos.getChannel();
            // Copies from position 0 for the full source size, so the destination ends up the same
            // length as the source.
            dst.transferFrom(src, 0, src.size());
            fis.close();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /***
     *
     * @param backupArchiveName path of the backup archive
     * @return -1 if was unable to extract the file and copy the database.
     *         1 if successful. Otherwise the number of cards, when it exceeds the allowed limit
     */
    public static int restoreBackup(String backupArchiveName) {
        try {
            String dbFileName = "appDB_backup";
            // The archive is expected to hold a database entry named appDB_backup, which is the
            // fixed name backupAll zips.
            String completePath = backupFolder + dbFileName;
            String extractTo = backupFolder;
            boolean fileExtracted = ArchiveUtils.unzip(backupArchiveName, extractTo);
            // Extract
            if (fileExtracted) {
                int cardCount = countCards(completePath);
                // A full box is not restored. For example, with a limit of 500 and 620 cards in
                // the backup, the method returns 620 and the app database is left untouched.
                if (cardCount > G.getLevelLimit())
                    return cardCount;
                else if (copyToAppDb(completePath)) {
                    // The extracted copy is deleted only after a successful copy. When the limit
                    // is hit or the copy fails, it stays in the backup folder.
                    new File(completePath).delete();
                    return 1;
                }
            }
        } catch (IOException | SQLiteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Type 0 always writes appDB_backup and overwrites any earlier copy. Any other type picks a
     * dated name that no existing file already uses. Either way, backupFileName is set before the
     * copy, so backupAll can find the file afterwards.
     */
    public boolean backupDatabase(int type) {
        try {
            File backupDirectory = new File(backupFolder);
            backupDirectory.mkdirs();
            File appDb = new File(appDbFolder);
            File backupDb;
            if (type == 0) {
                backupFileName = "appDB_backup";
                backupDb = new File(backupFolder + backupFileName);
            } else {
                int[] todayParts = PersianCalendar.getTodayPersianParts();
                Resources res = G.appContext.getResources();
                String[] engMonNames = res.getStringArray(R.array.eng_months);
                int count = 0;
                do {
                    // The first try has no tag, and later tries add _(1), _(2) and so on. For date
                    // parts whose second element is 3 and third is 15, the loop tries
                    // liteman_backup_15 followed by the third eng_months entry, then the same name
                    // with _(1), until no such file exists.
                    String tag = count <= 0 ? "" : "_" + "(" + count + ")";
                    backupFileName = "liteman_backup_" + todayParts[2] +
                            engMonNames[todayParts[1] - 1] + tag;
                    backupDb = new File(backupFolder + backupFileName);
                    count++;
                } while (backupDb.exists());
            }
            FileInputStream fis = new FileInputStream(appDb);
            FileOutputStream fos = new FileOutputStream(backupDb);
            FileChannel src = fis.getChannel();
            FileChannel dst = fos.getChannel();
            dst.transferFrom(src, 0, src.size());
            fis.close();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean backupAll() {
        if (backupDatabase(0)) {
            File mediaFolder = new File(AppConstants.mediaPath);
            boolean mediaFolderExists = mediaFolder.exists();
            String[] backupTargets;
            // The last slot always holds the database copy. With a media folder the targets are
            // audios, images, media and appDB_backup; without one they are audios, images and
            // appDB_backup.
            backupTargets = new String[mediaFolderExists ? 4 : 3];
            backupTargets[0] = backupFolder + "audios";
            backupTargets[1] = backupFolder + "images";
            if (mediaFolderExists)
                backupTargets[2] = backupFolder + "media";
            backupTargets[backupTargets.length - 1] = backupFolder + backupFileName;
            int[] today = PersianCalendar.getTodayPersianParts();
            String[] engMonNames = G.appContext.getResources()
                    .getStringArray(R.array.eng_months);
            String monName = engMonNames[today[1] - 1];
            // The archive name has no counter, so a second full backup on the same day reuses this
            // name.
            fullBackupName = "liteman_full_backup_" + today[2] + monName;
            boolean archiveCreated = ArchiveUtils.createArchive(backupTargets,
                    backupFolder + fullBackupName);
            // The temporary database copy is removed whether or not the archive was created.
            new File(backupFolder + backupFileName).delete();
            return archiveCreated;
        }
        return false;
    }

    // !!! Async callback is only for restoration !!!
    public static interface BackupCallback {
        public void onSuccess();
        public void onError(int status);
    }

    // Uses an AsyncTask to extract the backup archive asynchronously
    private static class ExtractDatabaseTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = activityRef.get();
            // Dereferences the weak activity reference without a null check, so the activity must
            // still be alive when the task starts.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources()
                    .getString(R.string.extracting_file));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String...params) {
            String archiveName = params[0];
            // Written on the worker thread and read in onPostExecute, which AsyncTask runs after
            // doInBackground returns.
            result = restoreBackup(archiveName);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            progressDialog.dismiss();
            // Any value other than 1 goes to onError: -1 for a failed restore, or the card count
            // when it is over the limit.
            if (result == 1)
                callback.onSuccess();
            else callback.onError(result);
        }
    }

    public DatabaseBackupManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public DatabaseBackupManager setCallback(BackupCallback c) {
        callback = c;
        return this;
    }

    public void restoreAsync(String path) {
        new ExtractDatabaseTask().execute(path);
    }


}
