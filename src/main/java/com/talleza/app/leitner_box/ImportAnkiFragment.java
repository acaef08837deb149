/*
 * Manages the list of imported deck packages: picking a new .apkg file, importing it, opening a
 * deck's cards and deleting a deck. A pick starts in pickApkgFile, which checks the storage
 * permission and then launches a FilePicker with request code 1. onActivityResult checks the
 * chosen file, remembers its folder, turns away a file name already imported and calls importDeck.
 * When the import finishes, reloadFiles runs. AnkiImportDatabase is the source of truth:
 * reloadFiles rebuilds ankiFiles from it after every import or delete and whenever the page
 * becomes visible.
 */
package com.talleza.app.leitner_box;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import lib.file.picker.FilePicker;

import com.talleza.app.leitner_box.activity.AnkiCardsActivity;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.anki.AnkiFile;
import com.talleza.app.leitner_box.anki.AnkiImportDatabase;
import com.talleza.app.leitner_box.anki.ExtractionProgressHelper;
import com.talleza.app.leitner_box.core.io.FolderUtils;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.view.adapter.AnkiFileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ImportAnkiFragment extends Fragment {

    private AnkiFileListAdapter adapter;
    /**
     * Shared with the adapter and never reassigned, which is why it is final; clearing or adding
     * through the adapter changes this list as well.
     */
    private final ArrayList<AnkiFile> ankiFiles = new ArrayList<>();
    private AnkiImportDatabase deckStore;

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import_anki, container, false);

        deckStore = new AnkiImportDatabase(G.appContext);
        Button btnPickApkg = view.findViewById(R.id.btn_select_anki);
        btnPickApkg.setOnClickListener(this::pickApkgFile);

        AnkiFileListAdapter.OnFileDeleteListener deleteListener = position -> confirmDelete(position);
        adapter = new AnkiFileListAdapter(getSafeContext(), ankiFiles, deleteListener);
        ListView ankiList = view.findViewById(R.id.listView_anki_files);
        ankiList.setAdapter(adapter);
        // The adapter holds the same list as ankiFiles, so positions from list clicks and deletes
        // index ankiFiles directly.
        reloadFiles();

        ankiList.setOnItemClickListener((parent, view1, position, id) -> openCardsActivity(parent, view1, position, id));
        return view;
    }

    private void pickApkgFile(View v) {
        // The picker opens only once the write permission is held; otherwise the permission is
        // requested, and the user has to tap again after granting it.
        if (PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Starts in the folder of the last picked package, falling back to the public
            // Downloads folder the first time.
            String defaultDir = G.prefs.getString("LAST_APKG_DIR",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
            );

            new FilePicker()
                .withFragment(this)
                .withTitle(getResources().getString(R.string.select_apkg_file))
                .withPath(defaultDir)
                .withFilter(Pattern.compile(".*\\.apkg$"))
                .withRequestCode(1)
                .start();
        } else {
            PermissionUtils.requestPermission(getSafeContext(), "android.permission.WRITE_EXTERNAL_STORAGE", 171,
                    getResources().getString(R.string.permission_ask_read_ext));
        }
    }

    /**
     * Sends the row's database id and key name to the cards screen; position is valid because the
     * list rows and ankiFiles share the same list.
     */
    private void openCardsActivity(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getSafeContext(), AnkiCardsActivity.class);
        intent.putExtra("ANKI_ID", ankiFiles.get(position).getId());
        intent.putExtra("KEY_NAME", ankiFiles.get(position).getKeyName());
        startActivity(intent);
    }

    /**
     * The entry is read before reloadFiles clears the list. The database row is removed first,
     * then the deck's folder under ankiDbPath named by its key name, and the list is rebuilt from
     * the database last.
     */
    private void deleteDeck(int position, DialogInterface dialog, int which) {
        AnkiFile ankiFile = ankiFiles.get(position);
        deckStore.deleteFile(ankiFile.getId());
        File deckFolder = new File(AppConstants.ankiDbPath + ankiFile.getKeyName());
        FolderUtils.deleteDir(deckFolder);
        reloadFiles();
    }

    private void confirmDelete(int position) {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(getSafeContext());
        builder.setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string._delete_file_no_card_delete))
                .addButton(R.string.yes, (dialog, which) -> deleteDeck(position, dialog, which))
                .addButton(R.string.no, (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * Dialogs and toasts get the activity while the fragment is attached, and the application
     * context once it has been detached.
     */
    private Context getSafeContext() {
        return isAdded() && getActivity() != null ? getActivity() : G.appContext;
    }

    /**
     * Rebuilds the rows from scratch: clear, then fetch rows 0 to countFiles() - 1 one by one, so
     * a count of zero leaves the list empty.
     */
    public void reloadFiles() {
        adapter.clear();
        int size = deckStore.countFiles();
        for (int i = 0; i < size; i++)
            adapter.add(deckStore.getFileAt(i));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final String filePath = data.getStringExtra("result_file_path");
            final String fileName = new File(filePath).getName();
            // The text after the last dot, checked case-insensitively. For example,
            // "/sdcard/Download/Words.APKG" gives "APKG", which passes, and "/sdcard/Download" is
            // then saved as the next start folder. A path with no dot yields the whole path, which
            // fails.
            String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
            if (extension.equalsIgnoreCase("apkg")) {
                G.prefs.edit().putString("LAST_APKG_DIR", new File(filePath).getParent()).apply();
                // Duplicates are matched by file name alone, so a same-named package from another
                // folder is also turned away; this early return also skips the super call below.
                if (isAlreadyImported(fileName)) {
                    Toaster.showLongToast(getSafeContext(),
                            getResources().getString(R.string.anki_file_is_added, fileName));
                    return;
                }
                importDeck(filePath);
            } else {
                Toaster.showShortToast(getSafeContext(), R.string.not_apkg_file);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter is still null before onCreateView has run, so a visibility change that early
        // must not reload.
        if (isVisibleToUser && adapter != null)
            reloadFiles();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean isAlreadyImported(String fileName) {
        return deckStore.existsByFileName(fileName);
    }

    /**
     * The progress helper needs an activity, so a detached fragment does nothing. Only a
     * successful import refreshes the list.
     */
    public void importDeck(String filePath) {
        if (getActivity() == null) return;
        ExtractionProgressHelper helper = new ExtractionProgressHelper(getActivity());
        helper.setCallback(new ExtractionProgressHelper.ImportCallback() {
            @Override public void onFailed() { }
            @Override public void onDone() { reloadFiles(); }
        });
        helper.startImport(filePath);
    }
}
