/*
 * Lists the words of one lesson or week and copies the ticked ones as cards into a chosen pack of
 * the Leitner database. onCreate reads TABLE_ID and LESSON_ID from the intent extras, fills the
 * pack spinner from LeitnerDatabase and loads the words from one of three sources picked by
 * TABLE_ID. The shared words list backs the WordListAdapter, and row taps, the action-bar
 * select-all icon and the add button all read or set each item's selected flag. Adding first asks
 * G.canAddCards about the selected count and otherwise opens ItemPickerDialog. The spinner
 * background takes a darkened version of the chosen pack's color.
 */
package com.talleza.app.leitner_box.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dialog.ItemPickerDialog;
import com.talleza.app.leitner_box.dictionary.OptionItem;
import com.talleza.app.leitner_box.core.BarronsDbHelper;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.ReadDatabaseHelper;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.core.WordDatabase;
import com.talleza.app.leitner_box.view.adapter.WordListAdapter;

import java.util.ArrayList;
import java.util.List;

public class WordsActivity extends MAppActivity {

    /**
     * The same list the adapter shows; selection lives on the items themselves, so every handler
     * sees the same state.
     */
    List<OptionItem> words;
    LeitnerDatabase database;
    Spinner packSpinner;
    int lessonId;
    /**
     * The value the next select-all tap applies; it is flipped after each tap.
     */
    private boolean selectAll = true;
    private ArrayAdapter<OptionItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words);
        initActionBar(R.layout.actionbar_item_one_no_shadow);

        getSupportActionBar().setElevation(0);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Bundle.getInt returns 0 for a missing key, which would pick the WordDatabase source
        // below.
        final int tableId = bundle.getInt("TABLE_ID");
        lessonId = bundle.getInt("LESSON_ID");

        // 5 gives a "Week" label and any other id gives "Lesson", matching the weekly source
        // chosen for 5 below.
        String lessonLabel = tableId == 5 ? "Week " + lessonId : "Lesson " + lessonId;
        setActionBarTitle(getResources().getString(R.string.words) + " - " + lessonLabel);

        ImageView actionbarOneImage = findViewById(R.id.img_item_1);
        actionbarOneImage.setImageResource(R.drawable.ic_check_box_white_24dp);

        database = new LeitnerDatabase(this);
        packSpinner = findViewById(R.id.spinner_package);

        final String[] packNames = database.getPackageNames();

        ArrayAdapter<String> packAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, packNames);
        packAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // getPosition returns -1 when the default name is not among the names, and onPackSelected
        // then only shows a no-pack toast.
        int defaultPackIndex = packAdapter.getPosition(database.getDefaultPackageName());

        packSpinner.setAdapter(packAdapter);
        packSpinner.setSelection(defaultPackIndex);

        // Colors the spinner at once without animation; animation is reserved for later changes
        // made by the user.
        onPackSelected(defaultPackIndex);
        packSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The first callback follows the initial selection, which onPackSelected has already
            // colored, so that call only styles the text.
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the view shown in the closed spinner; it is restyled white and bold
                // on each selection.
                TextView spinnerText = (TextView) parent.getChildAt(0);

                if (spinnerText != null) {
                    spinnerText.setTextColor(Color.WHITE);
                    spinnerText.setTypeface(spinnerText.getTypeface(), Typeface.BOLD);
                }

                if (!firstSelection) {
                    // Looks up the pack id by name, so the color matches the pack whose name was
                    // picked.
                    int packId = database.getPackageIdByName(packNames[position]);
                    animatePackColor(FormatUtils.toDarkPackColor(database.getPackageColor(packId)));
                }
                firstSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        words = new ArrayList<>();

        if (tableId == 0) {
            WordDatabase wordDatabase = new WordDatabase(this);
            words = wordDatabase.getCardsByLesson(this, lessonId);
        } else if (tableId == 5) {
            BarronsDbHelper barronsDb = new BarronsDbHelper(this);
            words = barronsDb.getCardsForWeek(this, lessonId);
        } else {
            ReadDatabaseHelper readDb = new ReadDatabaseHelper(this);
            words = readDb.getCards(this, tableId, lessonId);
        }

        ListView wordsListView = findViewById(R.id.listView_words);
        wordsListView.setAdapter(adapter = new WordListAdapter(this, words));
        wordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows already in the box ignore taps. Other rows click their checkbox, so the
                // same path runs as when the checkbox is tapped directly.
                if (!words.get(position).inBox) {
                    view.findViewById(R.id.chk_word_add).performClick();
                }
            }
        });

        actionbarOneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectAll starts true, so the first tap ticks every word not yet in the box and
                // sets it false; the second tap clears them and shows the outline icon.
                if (selectAll) {
                    toggleAllWords();
                    selectAll = false;
                    actionbarOneImage.setImageResource(R.drawable.ic_check_box_white_24dp);
                } else {
                    toggleAllWords();
                    selectAll = true;
                    actionbarOneImage.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                }
            }
        });

        Button addFlashcards = findViewById(R.id.btn_add_flashcard);
        addFlashcards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts the selected words so G.canAddCards can judge whether that many new cards
                // are allowed. If they are not, the picker dialog opens and nothing is inserted.
                int selectedCount = 0;
                for (int i = 0; i < words.size(); i++) {
                    if (words.get(i).isSelected()) {
                        selectedCount++;
                    }
                }

                if (G.canAddCards(selectedCount)) {
                    addSelectedWords();
                } else {
                    ItemPickerDialog.show(WordsActivity.this);
                }
            }
        });
    }

    private void addSelectedWords() {
        // The target pack is the spinner's current name, resolved to an id at the moment of
        // adding.
        int packageId = database.getPackageIdByName(String.valueOf(packSpinner.getSelectedItem()));
        int wordCount = 0;

        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).isSelected()) {
                wordCount++;
                OptionItem item = words.get(i);
                // Stores the word's label and value with empty strings for the four remaining
                // fields. The daily count below rises once per card, so three selected words add
                // 3.
                database.insertCard(
                        item.getLabel(),
                        item.getValue(),
                        packageId,
                        "",
                        "",
                        "",
                        ""
                );
                database.incrementDailyAdds();
            }
        }

        // With no selection the screen stays open. Otherwise a toast shows the localized count,
        // for example "3 " followed by the message, and the screen closes.
        if (wordCount == 0) {
            Toast.makeText(WordsActivity.this, getResources().getString(R.string.no_card_is_selected), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(
                    WordsActivity.this,
                    StringUtils.localizeDigits(wordCount + " ") + getResources().getString(R.string.cards_added_to_box),
                    Toast.LENGTH_SHORT
            ).show();
            WordsActivity.this.finish();
        }
    }

    /**
     * Requires getPackageIds to list packs in the same order as getPackageNames, because position
     * comes from the names adapter.
     */
    private void onPackSelected(int position) {
        if (position == -1) {
            Toaster.showLongToast(this, getResources().getString(R.string.there_is_no_pack));
        } else {
            int packageId = database.getPackageIds()[position];
            int color = database.getPackageColor(packageId);
            setPackColor(FormatUtils.toDarkPackColor(color));
        }
    }

    private void toggleAllWords() {
        // Words already in the box keep their flag unchanged.
        for (int index = 0; index < adapter.getCount(); ++index) {
            if (!words.get(index).inBox) {
                words.get(index).setSelected(selectAll);
                View view = adapter.getView(index, null, null);
                CheckBox checkBox = view.findViewById(R.id.chk_word_add);
                checkBox.setChecked(selectAll);
            }
        }
        // Makes the list rebind its visible rows from the updated selection flags.
        adapter.notifyDataSetChanged();
    }

    /**
     * On API 21 and later, the spinner is revealed in a circle from its center out to half its
     * width over 200 ms. The color is set when the animation starts, so the reveal shows the new
     * color; older versions set it directly.
     */
    private void animatePackColor(final int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get the center for the clipping circle
            int cx = packSpinner.getWidth() / 2;
            int cy = packSpinner.getHeight() * 2 / 4;

            // get the final radius for the clipping circle
            int finalRadius = packSpinner.getWidth() / 2;

            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(packSpinner, cx, cy, 0, finalRadius);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setPackColor(color);
                }
            });
            anim.setStartDelay(0);
            anim.setDuration(200);
            anim.start();

        } else {
            setPackColor(color);
        }
    }

    /**
     * Loads the background shape and colors it according to its drawable type; any other type is
     * applied with its own color.
     */
    private void setPackColor(int color) {
        Drawable background = getResources().getDrawable(R.drawable.shape_pack_select);

        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(color);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        }
        packSpinner.setBackground(background);
    }
}
