/*
 * Lists the word tables held by CsvDatabaseHelper and lets the user import, open or delete them.
 * Select opens a FilePicker with request code 1. onActivityResult sends the picked file to
 * importCsv or importXls by extension and then reloads the list. The list, onFileClick and
 * deleteFileAt all index into getTableNames(), so they rely on it returning the same order each
 * time. wordDatabase is static and is recreated in every onCreateView.
 */
package com.talleza.app.leitner_box;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import lib.file.picker.FilePicker;

import com.talleza.app.leitner_box.activity.ExcelWordsActivity;
import com.talleza.app.leitner_box.core.CsvDatabaseHelper;
import com.talleza.app.leitner_box.core.CsvImporter;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.view.adapter.CsvFileListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ImportWordsFragment extends Fragment {
    //region Variables
    private CsvFileListAdapter adapter; // List adapter for displaying csv files
    private static CsvDatabaseHelper wordDatabase;
    //endregion

    //region List refresher
    private void refreshFileList() {
        // Rebuilds the list from scratch, so list positions match table-name indices exactly.
        adapter.clear();
        for (int i = 0; i < wordDatabase.getTableNames().length; i++)
            adapter.add(wordDatabase.getTableNames()[i]);
    }
    //endregion

    //region Import word files into the database
    private void importCsv(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(G.appContext, G.appContext.getResources().getString(R.string.file_path_read_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // CsvImporter takes over the stream and does the table work, keyed by the file's full name
        // including its extension.
        CsvImporter importer = new CsvImporter(fis);
        importer.importCsv(file.getName());
    }

    private void importXls(File file) {
        try {
            String filename = file.getName();
            String tableName = "";
            // The table name is the file name without its last extension: words.list.xls becomes
            // words.list. A name starting with a dot, such as .xls, has its dot at index 0, so the
            // table name stays empty.
            if(filename.indexOf(".") > 0) {
                tableName = filename.substring(0, filename.lastIndexOf("."));
            }
            // A file whose table already exists is only reported, never merged, so reimporting a
            // file needs its table deleted first.
            if (wordDatabase.tableExists(tableName)) {
                String fileString = getResources().getString(R.string.file);
                String addedversionString = getResources().getString(R.string.is_added_before);
                Toast.makeText(G.appContext,
                        fileString + " " + tableName + " " + addedversionString,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (wordDatabase.createTable(tableName)) {
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        POIFSFileSystem poifsFileSystem = new POIFSFileSystem(fis);
                        HSSFWorkbook wb = new HSSFWorkbook(poifsFileSystem);
                        // Only the first sheet and its first two columns are read. Column 0 is the
                        // word and column 1 the translation; any further columns are ignored.
                        Sheet sheet = wb.getSheetAt(0);
                        Iterator<Row> rowIterator = sheet.rowIterator();
                        while (rowIterator.hasNext()) {
                            HSSFRow row = (HSSFRow) rowIterator.next();
                            HSSFCell keyCell = row.getCell(0);
                            HSSFCell valueCell = row.getCell(1);
                            // Rows missing either cell, or with either cell's text empty, are
                            // skipped silently, so blank or one-sided rows do not abort the
                            // import.
                            if (keyCell != null & valueCell != null)
                                if(!keyCell.toString().isEmpty() & !valueCell.toString().isEmpty()) {
                                    // Insert each row as format : word = translation
                                    wordDatabase.insertWord(
                                            tableName, keyCell.toString(), valueCell.toString());
                                }
                        }
                        String importSuccessString = getResources().getString(R.string.imported_successfully);
                        String fileString = getResources().getString(R.string.file);
                        Toast.makeText(G.appContext,
                                fileString + " " + tableName + " " + importSuccessString,
                                Toast.LENGTH_SHORT).show();
                        wb.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A half-filled table is dropped, so the file can be imported again.
                        wordDatabase.dropTable(tableName);
                        Toast.makeText(G.appContext, G.appContext.getResources().getString(R.string.file_path_read_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(G.appContext,
                            G.appContext.getResources().getString(R.string.error_rename_file), Toast.LENGTH_LONG)
                            .show();
                    // createTable returning false is treated as a bad table name, so the user is
                    // shown how to rename the file.
                    showRenameHelp();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //endregion

    //region View methods
    private void onFileClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i maps to the same index in getTableNames() because refreshFileList adds the
        // names in that order.
        Intent intent = new Intent(getMyContext(), ExcelWordsActivity.class);
        intent.putExtra("TABLE_NAME",
                wordDatabase.getTableNames()[i]);
        startActivity(intent);
    }

    // Method that gets called with the result of the file selection
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one given to the FilePicker in onSelectFileClick.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String filePath = data.getStringExtra("result_file_path");
                    File file = new File(filePath);
                    // Takes everything after the last dot. A path with no dot yields the whole
                    // path, which matches no format and shows the unsupported-format toast.
                    String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
                    // The check ignores case, so CSV and Txt are accepted as well; csv and txt
                    // files take the same path.
                    if (extension.equalsIgnoreCase("csv") | extension.equalsIgnoreCase("txt"))
                        importCsv(file);
                    else if (extension.equalsIgnoreCase("xls")) {
                        importXls(file);
                    }else {
                        Toaster.showLongToast(getMyContext(), R.string.select_supported_format);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list is reloaded even after a failed import, because importXls may have
                // created and then dropped a table.
                refreshFileList();
            }
        }
    }

    private void onSelectFileClick(View v) {
        // Without the storage permission, the picker is not opened. Instead a request with code
        // 171 and an explanation is made, and its result goes through onRequestPermissionsResult
        // to PermissionUtils.
        if(PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new FilePicker().withFragment(this)
                    .withTitle(getResources().getString(R.string.select_file))
                    .withRequestCode(1)
                    .start();
        }
        else PermissionUtils.requestPermission(getMyContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                171, getResources().getString(R.string.permission_ask_read_ext));
    }

    private void onDeleteRequested(int index) {
        showDeleteConfirm(index);
    }
    //endregion

    //region Dialogs
    private void deleteFileAt(int index, DialogInterface dialog, int which) {
        String[] tableNames = wordDatabase.getTableNames();
        // Index comes from the list position, which matches getTableNames() as long as no table
        // changed since the last refresh.
        wordDatabase.dropTable(tableNames[index]);
        refreshFileList();
    }

    private void showDeleteConfirm(final int index) {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(getMyContext());
        builder
                .setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.are_you_sure_delete_file))
                .addButton(R.string.yes, (dialog, which) -> deleteFileAt(index, dialog, which))
                .addButton(R.string.no, (dialog, which) -> dialog.cancel())
                .show();
    }

    private void showRenameHelp() {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(getMyContext());
        View rlDialogView = LayoutInflater.from(getMyContext())
                .inflate(R.layout.layout_rename_help_dialog, null);
        builder
                .setTitle(getResources().getString(R.string.help))
                .setView(rlDialogView)
                .addButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
    //endregion Dialogs

    //region Utilities
    private Context getMyContext() {
        Context context;
        // Falls back to the application context when the fragment is detached, so callbacks that
        // arrive late still get a non-null context for toasts and intents.
        if (isAdded() && getActivity() != null) {
            context = getActivity();
        } else context = G.appContext;
        return context;
    }
    //endregion

    //region Overridden methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_import_csv, container, false);
        // Must be created before refreshFileList below, because the list is filled from it.
        wordDatabase = new CsvDatabaseHelper(getMyContext());

        Button btn_select_csv = rootView.findViewById(R.id.btn_select_csv);
        btn_select_csv.setOnClickListener(v -> onSelectFileClick(v));

        final ListView listView = rootView.findViewById(R.id.listView_csv_files);

        ArrayList<String> wordFiles = new ArrayList<>();
        CsvFileListAdapter.OnItemDeleteListener listener = (index) -> onDeleteRequested(index);
        adapter = new CsvFileListAdapter(getMyContext(), wordFiles, listener);
        listView.setAdapter(adapter);
        refreshFileList();

        listView.setOnItemClickListener((adapterView, view, i, l) ->
                onFileClick(adapterView, view, i, l));
        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //endregion
}
