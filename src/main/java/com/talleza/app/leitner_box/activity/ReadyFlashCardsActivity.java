/*
 * Lists the word tables of the bundled "read" database in id order. Tapping a row opens
 * LessonsActivity for that table, passing the table id as TABLE_ID.
 */
package com.talleza.app.leitner_box.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.ReadDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in word tables (table_list of the asset database "read"); a table opens its lessons.
 */
public class ReadyFlashCardsActivity extends MAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_flashcards);
        initActionBar(R.layout.actionbar_title);
        setActionBarTitle(getResources().getString(R.string.ready_flashcards));
        ReadDatabaseHelper tables = new ReadDatabaseHelper(this);
        // Called before the first query so the database file exists when getReadableDatabase opens
        // it.
        tables.ensureDatabase();
        // ids and titles are filled in the same order, so a list position gives its table's id.
        List<Integer> ids = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // The cursor is closed when the loop ends or if reading fails.
        try (Cursor cursor = tables.getReadableDatabase().rawQuery("SELECT id, title FROM table_list ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
                titles.add(cursor.getString(1));
            }
        }
        ListView list = findViewById(R.id.listView_tables);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, LessonsActivity.class).putExtra("TABLE_ID", ids.get(position))));
    }
}
