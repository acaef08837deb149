package com.talleza.app.leitner_box.core;

import android.content.Context;
import android.widget.Toast;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CsvImporter {

    CsvDatabaseHelper database;
    InputStream inputStream;
    /**
     * These are read when the class loads, so G.appContext must be set before first use.
     */
    static String fileLabel = G.appContext.getResources().getString(R.string.file);
    static String alreadyAddedMessage = G.appContext.getResources().getString(R.string.is_added_before);
    static String importSuccessMessage = G.appContext.getResources().getString(R.string.imported_successfully);

    public CsvImporter(InputStream inputStream) {
        this.database = new CsvDatabaseHelper(G.appContext);
        this.inputStream = inputStream;
    }

    public void importCsv(String tableName) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            String line;
            // Removes the last extension, but only when the dot is not the first character. For
            // example, "words.v2.csv" gives "words.v2".
            if (tableName.indexOf(".") > 0) {
                tableName = tableName.substring(0, tableName.lastIndexOf("."));
            }

            // An existing table means the file was imported before, so nothing is read.
            if (database.tableExists(tableName)) {
                String toastStr = fileLabel + " " + tableName + " " + alreadyAddedMessage;
                Toast.makeText(G.appContext, toastStr, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!database.createTable(tableName)) {
                Context context = G.appContext;
                String toastStr = context.getResources().getString(R.string.error_rename_file);
                Toast.makeText(context, toastStr, Toast.LENGTH_LONG).show();
                return;
            }

            while ((line = reader.readLine()) != null) {
                // Plain comma split, with no CSV quoting. A line without a comma throws on row[1];
                // that row is skipped.
                String[] row = line.split(",");
                try {
                    database.insertWord(tableName, row[0], row[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String toastStr = fileLabel + " " + tableName + " " + importSuccessMessage;
            Toast.makeText(G.appContext, toastStr, Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            // The stream is still closed in finally.
            throw new RuntimeException("Error in reading CSV file: " + e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
