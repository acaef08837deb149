/*
 * Lists numbered lessons for the word table given by the TABLE_ID extra and opens WordsActivity
 * for the tapped one. The lesson count is fixed for table 0 (42) and table 5 (46); for any other
 * table it comes from ReadDatabaseHelper. Table 5's rows read "Week n" and the others read "Lesson
 * n".
 */
package com.talleza.app.leitner_box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.ReadDatabaseHelper;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.core.WordDatabase;

public class LessonsActivity extends MAppActivity {

    ReadDatabaseHelper lessonTables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lessons);
        initActionBar(R.layout.actionbar_title);
        setActionBarTitle(getResources().getString(R.string.lessons));
        Bundle b = getIntent().getExtras();
        final int tableId = b.getInt("TABLE_ID");
        lessonTables = new ReadDatabaseHelper(LessonsActivity.this);
        // ensureDatabase runs before getLessonCount reads from the database.
        lessonTables.ensureDatabase();
        final ListView listView = findViewById(R.id.listView_lessons);
        int aNumOfLessons = 0;
        if (tableId == 0) {
            aNumOfLessons = 42;
            // For table 0 the list stays hidden until WordDatabase.prepare reports success; on
            // failure only a toast is shown and the list remains invisible.
            listView.setVisibility(View.INVISIBLE);
            WordDatabase dbLessons = new WordDatabase(LessonsActivity.this);
            dbLessons.prepare(new WordDatabase.ImportCallback() {
                @Override
                public void onSuccess() {
                    listView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure() {
                    Toaster.showLongToast(LessonsActivity.this, R.string.extracting_error);
                }
            });
        } else if (tableId == 5)
            aNumOfLessons = 46;
        else
            aNumOfLessons = lessonTables.getLessonCount(tableId);


        String[] lessons = new String[aNumOfLessons];
        for (int i = 0; i < aNumOfLessons; i++) {
            if (tableId == 5) {
                lessons[i] = "Week " + (i + 1);
            } else
                lessons[i] = "Lesson " + (i + 1);
        }
        ArrayAdapter<String> lessonsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lessons);
        listView.setAdapter(lessonsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int lessonId, long id) {
                Intent in = new Intent(LessonsActivity.this, WordsActivity.class);
                in.putExtra("TABLE_ID", tableId);

                // Row positions start at 0 while lesson ids start at 1; for example, tapping the
                // first row sends LESSON_ID 1.
                lessonId = lessonId + 1;
                in.putExtra("LESSON_ID", lessonId);
                startActivity(in);
            }
        });


    }
}
