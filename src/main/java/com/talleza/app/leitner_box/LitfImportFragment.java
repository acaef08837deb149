/*
 * Manages imported .litf collection files. The user picks a file through FilePicker, and
 * onActivityResult reads the collection id stored in it, copies the file into
 * AppConstants.litfDbPath under that id, and records it in LitfFilesDatabase. reloadFileList
 * rebuilds the list from that database. Tapping a row opens LitfCardsActivity, and the delete
 * button removes both the record and the copied file. litfDatabase and fileAdapter are created in
 * onCreateView, so the list methods depend on it having run.
 */
package com.talleza.app.leitner_box;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import lib.file.picker.FilePicker;

import com.talleza.app.leitner_box.activity.LitfCardsActivity;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.CollectionDatabase;
import com.talleza.app.leitner_box.database.LitfFilesDatabase;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dictionary.WordEntry;
import com.talleza.app.leitner_box.view.adapter.LitfFileAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LitfImportFragment extends Fragment
{
    private LitfFilesDatabase litfDatabase;
    /**
     * The list handed to the adapter. Row taps read the uid of the entry at the tapped position
     * from it.
     */
    private List<WordEntry> litfEntries;
    private LitfFileAdapter fileAdapter;

    /**
     * Called by the adapter's per-row delete button, and only opens a confirmation dialog.
     */
    private void onDeleteRequested(int position)
    {
        showDeleteDialog(position);
    }

    private void onLitfItemClicked(AdapterView<?> parent, View view,
                                     int position, long id)
    {
        Intent intent = new Intent(getSafeContext(), LitfCardsActivity.class);
        // Only the collection's unique id is passed. The activity looks up the rest itself.
        intent.putExtra("LITF_UUID", (litfEntries.get(position)).getUid());

        startActivity(intent);
    }

    private void deleteFileAt(int position, DialogInterface dialogInterface, int i)
    {
        // The database record at the same position is used, because reloadFileList adds rows in
        // database index order.
        String normalized = litfDatabase.getFileAt(position).getFileName();

        // The record is removed first. The copied file is deleted only if its name resolves inside
        // the litf folder and the file exists, and then the list is rebuilt.
        litfDatabase.deleteFile(normalized);
        File normalizedFile = new File(AppConstants.litfDbPath, normalized);

        if(isInsideFolder(AppConstants.litfDbPath, normalized) && normalizedFile.exists())
            normalizedFile.delete();

        reloadFileList();
    }

    private void showDeleteDialog(final int position)
    {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(getSafeContext());
        dialogBuilder.setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.are_you_sure_delete_file))
                .addButton(R.string.yes, (dialog, which) ->
                        deleteFileAt(position, dialog, which))
                .addButton(R.string.no, (dialog, which) -> dialog.cancel());
        dialogBuilder.show();
    }

    /**
     * Both paths are made canonical, which resolves ".." and links, and the target must lie
     * strictly below the base. E.g. base /x/litf: "abc" gives /x/litf/abc, which is accepted;
     * "../abc" gives /x/abc, which is rejected. An IOException also counts as outside.
     */
    private static boolean isInsideFolder(String folder, String name)
    {
        try
        {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    /**
     * Falls back to the application context when the fragment is detached, so dialogs and toasts
     * still get a non-null context.
     */
    private Context getSafeContext()
    {
        return (!isAdded() || getActivity() == null)
                ? G.appContext
                : getActivity();
    }

    private void pickLitfFile(View view)
    {
        // Picking requires storage permission. Otherwise a request is made with code 171 and an
        // explanatory message.
        if(PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            // Starts in the folder of the last valid import, or the external root on first use.
            String lastDir = G.prefs.getString("LAST_LITF_DIR", AppConstants.externalRootPath);
            new FilePicker()
                    .withFragment(this)
                    .withTitle(getResources().getString(R.string.select_litf_file))
                    .withPath(lastDir)
                    .withFilter(Pattern.compile(".*\\.litf$"))
                    .withRequestCode(1)
                    .start();
        }
        else
        {
            PermissionUtils.requestPermission(getSafeContext(), "android.permission.WRITE_EXTERNAL_STORAGE",
                    171, getResources().getString(R.string.permission_ask_read_ext));
        }
    }

    public void reloadFileList()
    {
        fileAdapter.clear();
        // The database count is read on every iteration.
        for(int i = 0; i < litfDatabase.countFiles(); i++)
            fileAdapter.add(litfDatabase.getFileAt(i));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles only results from the picker request above that the user confirmed.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            try
            {
                String filePath = data.getStringExtra("result_file_path");
                Log.i("litlog", "filePath: " + filePath);

                // The text after the last dot, compared case-insensitively. A path with no dot
                // yields the whole path and fails the check.
                String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
                if(extension.equalsIgnoreCase("litf"))
                {
                    // The id stored in the file becomes the copy's file name, so it must be
                    // non-empty and resolve inside the litf folder.
                    String uuid = CollectionDatabase.readCollectionId(filePath);
                    if(!uuid.isEmpty() && isInsideFolder(AppConstants.litfDbPath, uuid))
                    {
                        // A collection whose id already has a copy is not copied or recorded
                        // again. The user is only told its name.
                        if(!(new File(AppConstants.litfDbPath, uuid)).exists())
                        {
                            FileUtils.copyFile(filePath, AppConstants.litfDbPath, uuid);
                            CollectionDatabase db = new CollectionDatabase(G.appContext, uuid);

                            WordEntry entry = new WordEntry(
                                    db.getCollectionName(),
                                    db.getUniqueId(),
                                    db.countCards());
                            LitfFilesDatabase filesDatabase = new LitfFilesDatabase(G.appContext);
                            filesDatabase.insertFile(entry);

                            Toaster.showLongToast(getSafeContext(),
                                    getResources().getString(R.string.litf_file_added_successfully, db.getCollectionName()));
                            db.close();
                        }
                        else
                        {
                            CollectionDatabase db = new CollectionDatabase(G.appContext, uuid);
                            Toaster.showLongToast(getSafeContext(),
                                    getResources().getString(R.string.litf_file_is_added, db.getCollectionName()));
                        }

                        // The directory is remembered only after a file passes validation.
                        G.prefs.edit().putString("LAST_LITF_DIR",
                                (new File(filePath)).getParent()).apply();
                    }
                    else
                    {
                        Toaster.showShortToast(getSafeContext(), R.string.selected_file_is_not_valid);
                    }
                }
                else
                {
                    Toaster.showLongToast(getSafeContext(), R.string.select_litf_format);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            reloadFileList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_import_litf, container, false);
        litfDatabase = new LitfFilesDatabase(G.appContext);

        Button button = view.findViewById(R.id.btn_select_litf);
        (new File(AppConstants.litfDbPath)).mkdir();
        button.setOnClickListener((view1) -> pickLitfFile(view1));

        ListView listView = view.findViewById(R.id.listView_litf_files);
        litfEntries = new ArrayList<>();

        // Delete requests from the adapter's rows go to onDeleteRequested.
        LitfFileAdapter.LitfDeleteListener listener = (position) -> onDeleteRequested(position);

        fileAdapter = new LitfFileAdapter(getSafeContext(), litfEntries, listener);
        listView.setAdapter(fileAdapter);
        reloadFileList();

        listView.setOnItemClickListener((adapterView, view1, i, l) ->
                onLitfItemClicked(adapterView, view1, i, l));
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The list is refreshed whenever this page becomes visible. The null check covers calls
        // that arrive before onCreateView has built the adapter.
        if (isVisibleToUser)
        {
            // fragment is visible and have been created
            if (fileAdapter != null) {
                reloadFileList();
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the shared permission helper sees results for requests made from this
        // fragment.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
