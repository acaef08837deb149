package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.DatabaseBackupManager;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.database.LeitnerDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Backing up the cards and restoring a backup that the file picker hands back. */
public class BackupTest extends AppTest {
    private final LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());

    private static void restore(MainActivity main, String path) {
        main.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("result_file_path", path));
    }

    @Test
    public void backupRestoresTheCardsDeletedSinceAndAFullBackupHoldsTheDatabase() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        db.insertCard("apple", "a fruit", pack, "", "", "", "");
        DatabaseBackupManager backup = new DatabaseBackupManager(main);
        assertTrue(backup.backupDatabase(1));
        assertTrue(backup.backupFileName.startsWith("liteman_backup_"));

        db.deleteCard(db.getLastCardId());
        assertEquals(0, db.getCardCount());
        restore(main, AppConstants.externalRootPath + backup.backupFileName);
        assertEquals(main.getString(R.string.restore_done), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new LeitnerDatabase(main).getCardCount());

        restore(main, AppConstants.externalRootPath + "cards.db");
        assertEquals(main.getString(R.string.backup_file_starts_with), ShadowToast.getTextOfLatestToast());

        assertTrue(backup.backupAll());
        File archive = new File(AppConstants.externalRootPath + backup.fullBackupName);
        assertTrue(archive.length() > 0);
        assertEquals(1, DatabaseBackupManager.restoreBackup(archive.getPath()));
    }
}
