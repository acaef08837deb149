/*
 * The tests drive MainActivity and the login screen under Robolectric, seeding and checking cards
 * through one LeitnerDatabase on the test application. restore() repeats what a user does: it
 * closes that shared handle, opens the restore dialog, confirms it and answers the file picker the
 * dialog starts with a "result_file_path" extra. signInPaid() uses AppTest's server to register an
 * account, logs in and waits for G's level limit to rise. The restore test calls it only after
 * checking that the free version refuses restores.
 */
package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.DatabaseBackupManager;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.LitemanApi;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backing up the cards, restoring a backup behind the level check, and the Excel export from the
 * drawer. The backup test runs first, so DatabaseBackupManager takes this run's folders.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackupTest extends AppTest {
    /**
     * Opened on the application context, so it sees the database the screens use; restore() closes
     * it before each restore, and counts after a restore are read through a new LeitnerDatabase.
     */
    private final LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());

    /**
     * Taps the first child of the latest dialog's button row, which these tests use as the
     * confirming button.
     */
    private static void clickFirstButton() {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
    }

    /** The restore menu item, then the picker handing back the path. */
    private void restore(MainActivity main, String path) {
        db.close();
        main.showRestoreDialog();
        clickFirstButton();
        // Confirming starts the picker for a result; its intent is taken from the shadow so the
        // result goes back to that same request.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_file_path", path));
    }

    /** Signs in on the login screen against a server that answers the full version. */
    private void signInPaid() throws Exception {
        startServer(folder.newFolder("server"));
        server.setPaidLevel(100);
        ApiClient.getService(LitemanApi.class).registerUser("sara_k", "sara@example.org", "secret1").execute();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.editText_username)).setText("sara_k");
        ((EditText) auth.findViewById(R.id.editText_password)).setText("secret1");
        auth.findViewById(R.id.btn_login).performClick();
        // Login finishes after the click returns; the wait ends once the level limit read from G
        // exceeds 30, the sign that the paid level arrived.
        await(() -> G.getLevelLimit() > 30);
    }

    @Test
    public void backupRestoresTheDeletedCardOnlyForThePaidVersion() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        db.insertCard("apple", "a fruit", db.getPackageIdByName(db.getDefaultPackageName()), "", "", "", "");
        DatabaseBackupManager backup = new DatabaseBackupManager(main);
        // Writes the text backup, whose name is read back from backupFileName; backupAll() below
        // does the same for the full backup through fullBackupName.
        assertTrue(backup.backupDatabase(1));
        String textBackup = AppConstants.externalRootPath + backup.backupFileName;
        assertTrue(backup.backupAll());
        String fullBackup = AppConstants.externalRootPath + backup.fullBackupName;
        // Removing the only card leaves 0, so a count of 1 after a restore shows the card came
        // back from the backup.
        db.deleteCard(db.getLastCardId());

        // Before sign-in, confirming the restore dialog is refused with the free-version toast.
        main.showRestoreDialog();
        clickFirstButton();
        assertEquals(main.getString(R.string.disable_in_free), ShadowToast.getTextOfLatestToast());

        signInPaid();
        restore(main, textBackup);
        assertEquals(main.getString(R.string.restore_done), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new LeitnerDatabase(main).getCardCount());

        // A file named cards.db is rejected by its name, as the backup_file_starts_with toast
        // shows.
        restore(main, AppConstants.externalRootPath + "cards.db");
        assertEquals(main.getString(R.string.backup_file_starts_with), ShadowToast.getTextOfLatestToast());

        // a full restore also makes the app's database file where there is none
        db.close();
        // The database and its -wal, -shm and -journal side files are deleted, so the full restore
        // has to create the database file anew.
        for (String end : new String[]{"", "-wal", "-shm", "-journal"}) new File(AppConstants.appDbPath + end).delete();
        restore(main, fullBackup);
        // The full restore finishes after restore() returns, so the test polls for its toast.
        await(() -> main.getString(R.string.full_restore_done).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new LeitnerDatabase(main).getCardCount());

        // a full backup whose database is no database is refused
        File broken = new File(AppConstants.externalRootPath, "liteman_full_backup_broken.zip");
        // A zip whose single entry, appDB_backup, holds text rather than a database.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(broken))) {
            zip.putNextEntry(new ZipEntry("appDB_backup"));
            zip.write("no database".getBytes(StandardCharsets.UTF_8));
        }
        restore(main, broken.getPath());
        await(() -> main.getString(R.string.restore_error).equals(ShadowToast.getTextOfLatestToast()));
        // The failed restore leaves the earlier card in place.
        assertEquals(1, new LeitnerDatabase(main).getCardCount());
    }

    @Test
    public void excelExportHoldsThePackagesCards() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String pack = db.getDefaultPackageName();
        db.insertCard("apple", "a fruit", db.getPackageIdByName(pack), "", "", "", "");
        // Drawer item 7 opens the export dialog, whose spinner shows the default package before
        // the first button confirms.
        tapDrawerItem(main, 7);
        Spinner packages = ShadowDialog.getLatestDialog().findViewById(R.id.spinner_transfer);
        assertEquals(pack, ((TextView) packages.getSelectedView()).getText().toString());
        clickFirstButton();
        // The export writes the package's name plus .xls to the external root, one card per row:
        // front in column 0, back in column 1.
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(new File(AppConstants.externalRootPath, pack + ".xls")))) {
            HSSFSheet sheet = book.getSheetAt(0);
            assertEquals("apple", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("a fruit", sheet.getRow(0).getCell(1).getStringCellValue());
        }
    }
}
