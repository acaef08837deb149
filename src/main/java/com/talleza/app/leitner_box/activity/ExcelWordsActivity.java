/*
 * Lists rows that CsvDatabaseHelper loads from the table named in the TABLE_NAME extra, and adds
 * the ticked rows as cards to the package picked in a spinner. onCreate fills the spinner from
 * LeitnerDatabase, selects the default package and colors the spinner with that package's darkened
 * color, animating later changes. It then wires the word list, the select-all icon and the add
 * button. The add button counts selected rows and asks G.canAddCards: if allowed, addSelectedWords
 * inserts them and finishes the activity; otherwise ItemPickerDialog is shown. Row clicks and
 * select-all skip rows whose inBox flag is set.
 */
package com.talleza.app.leitner_box.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import com.talleza.app.leitner_box.core.CsvDatabaseHelper;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dialog.ItemPickerDialog;
import com.talleza.app.leitner_box.dictionary.OptionItem;
import com.talleza.app.leitner_box.view.adapter.WordListAdapter;

import java.util.List;

public class ExcelWordsActivity extends MAppActivity {

    /**
     * Also backs WordListAdapter; selection lives in each OptionItem, which the add button and
     * addSelectedWords read.
     */
    List<OptionItem> words;
    LeitnerDatabase dbHelper;
    Spinner packagesSpinner;
    /**
     * The value the next select-all click writes. It starts true, so the first click selects every
     * row not in the box, and later clicks alternate.
     */
    private boolean allSelected = true;
    private ArrayAdapter<OptionItem> wordAdapter;
    /**
     * Inserts each selected row as a card into the package named in the spinner and adds one to
     * the daily count per card. With nothing selected it shows a toast and stays open; otherwise
     * it reports the count and finishes.
     */
    private void addSelectedWords(){
        boolean atLeastOne = false;
        int countAddedWords = 0;
        int packagePosition;

        String packName = String.valueOf(packagesSpinner.getSelectedItem());

        int packageId = dbHelper.getPackageIdByName(packName);
        // Despite its name, this holds the package id looked up by name, not the spinner index,
        // and that id is what insertCard receives.
        packagePosition = packageId;

        for (int i=0; i< words.size(); i++)
        {
            if(words.get(i).isSelected())
            {
                atLeastOne = true;
                // Newlines on both sides become <br>, so "a\nb" is stored as "a<br>b".
                String q = words.get(i).getLabel().replace("\n","<br>");
                String a = words.get(i).getValue().replace("\n","<br>");
                dbHelper.insertCard(q,a,packagePosition,"","","","");
                // One increment per inserted card, so three selected rows add three.
                dbHelper.incrementDailyAdds();
                countAddedWords++;

            }
        }
        if(!atLeastOne)
        {
            String alertSelectWord = getResources().getString(R.string.no_card_is_selected);
            Toast.makeText(ExcelWordsActivity.this, alertSelectWord, Toast.LENGTH_SHORT).show();
        }
        else {
            String wordsAdded = StringUtils.localizeDigits(countAddedWords+" ")+ getResources().getString(R.string.cards_added_to_box);
            Toast.makeText(this,wordsAdded,Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * The index is a position in the names adapter that is used to index getPackageIds, so both
     * lists must share one order. -1 comes from getPosition when the default name is not in the
     * list.
     */
    private void selectPackage(int index){
        if(index == -1){
            Toaster.showLongToast(this,getResources().getString(R.string.there_is_no_pack));
        }
        else {
            int packageId = dbHelper.getPackageIds()[index];
            int packageColor = dbHelper.getPackageColor(packageId);
            packageColor = FormatUtils.toDarkPackColor(packageColor);
            setSpinnerColor(packageColor);
        }
    }
    /**
     * Writes allSelected into every row not in the box. Indexing words up to
     * wordAdapter.getCount() relies on the adapter being backed by the same list.
     * notifyDataSetChanged then redraws the visible rows from the updated items.
     */
    private void toggleAllWords(){

        for(int i = 0; i<wordAdapter.getCount(); i++)
        {
            if(!words.get(i).inBox){
                words.get(i).setSelected(allSelected);
                View view = wordAdapter.getView(i,null,null);
                CheckBox addCheck = view.findViewById(R.id.chk_word_add);
                addCheck.setChecked(allSelected);
            }

        }
        wordAdapter.notifyDataSetChanged();
    }
    /**
     * From Lollipop on, reveals the new background in a circle from the spinner's center, growing
     * from 0 to half its width over 200 ms. For a 300-pixel-wide spinner, that circle is centered
     * at x 150 with final radius 150.
     */
    private void animateSpinnerColor(final int color) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Animator anim = ViewAnimationUtils.createCircularReveal(
                    packagesSpinner,
                    packagesSpinner.getWidth()/2,
                    packagesSpinner.getHeight()*2/4,
                    0,
                    packagesSpinner.getWidth()/2);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The color is set as the reveal starts, so the animation uncovers the new
                    // background.
                    setSpinnerColor(color);
                }
            });
            anim.setStartDelay(0);
            anim.setDuration(200);
            anim.start();
        }
        else{
            // Versions before Lollipop lack circular reveal, so the color is set directly.
            setSpinnerColor(color);
        }
    }
    /**
     * Recolors the shape drawable according to its actual type; any other drawable type keeps its
     * own color.
     */
    private void setSpinnerColor(int color){
        Drawable sd = getResources().getDrawable(R.drawable.shape_pack_select);
        if (sd instanceof ShapeDrawable) {
            ((ShapeDrawable)sd).getPaint().setColor(color);
        } else if (sd instanceof GradientDrawable) {
            ((GradientDrawable)sd).setColor(color);
        }


        packagesSpinner.setBackground(sd);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words);
        initActionBar(R.layout.actionbar_item_one_no_shadow);

        getSupportActionBar().setElevation(0f);
        setActionBarTitle(getResources().getString(R.string.words));
        ImageView addImg = findViewById(R.id.img_item_1);
        addImg.setImageResource(R.drawable.ic_check_box_white_24dp);

        Bundle extras = getIntent().getExtras();
        String tableName = extras.getString("TABLE_NAME");

        CsvDatabaseHelper csvDatabaseHelper = new CsvDatabaseHelper(this);

        dbHelper = new LeitnerDatabase(this);

        packagesSpinner = findViewById(R.id.spinner_package);
        final String[] packages = dbHelper.getPackageNames();
        ArrayAdapter<String> aa = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, packages);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // getPosition returns -1 when the default name is absent, which makes selectPackage show a
        // toast.
        int defaultPackagePosition = aa.getPosition(dbHelper.getDefaultPackageName());

        packagesSpinner.setAdapter(aa);
        packagesSpinner.setSelection(defaultPackagePosition);
        // Colors the initial package without animation, since the listener below skips its first
        // callback.
        selectPackage(defaultPackagePosition);
        packagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         // Lets the first callback, which the spinner fires for the selection set above, skip
         // recoloring.
         boolean first = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The displayed item view can be null before layout, hence the check; each
                // selection turns its text white and bold.
                TextView spinnerText =(TextView) parent.getChildAt(0);
                if(spinnerText!=null)
                {
                    spinnerText.setTextColor(Color.WHITE);
                    spinnerText.setTypeface(spinnerText.getTypeface(),Typeface.BOLD );
                }
                if(!first )
                {
                    int packageId = dbHelper.getPackageIdByName(packages[position]);
                    int packageColor = dbHelper.getPackageColor(packageId);
                    packageColor = FormatUtils.toDarkPackColor(packageColor);
                    animateSpinnerColor(packageColor);
                }
                first = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Loaded after the spinner setup; the list and its adapter share this list.
        words = csvDatabaseHelper.loadCards(this,tableName);
        ListView listView = findViewById(R.id.listView_words);

        wordAdapter = new WordListAdapter(this,words);
        listView.setAdapter(wordAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A click on a row not in the box acts as if its checkbox were tapped; rows
                // already in the box ignore clicks.
                if(!words.get(i).inBox)
                {
                    CheckBox wordAdd = view.findViewById(R.id.chk_word_add);
                    wordAdd.performClick();

                }
            }
        });

        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(allSelected)
                {
                    toggleAllWords();
                    allSelected = false;
                    addImg.setImageResource(R.drawable.ic_check_box_white_24dp);
                }
                else {
                    toggleAllWords();
                    allSelected = true;
                    addImg.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                }
            }
        });

        Button addFlashcardButton = findViewById(R.id.btn_add_flashcard);
        addFlashcardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts only selected rows, so G.canAddCards decides on the number of cards that
                // would actually be inserted.
                int count = 0;
                for (int i=0; i< words.size(); i++)
                {
                    if(words.get(i).isSelected())
                    {
                        count++;
                    }
                }
                if(G.canAddCards(count))
                    addSelectedWords();
                else {
                    // When adding is refused, nothing is inserted and the activity stays open.
                    ItemPickerDialog.show(ExcelWordsActivity.this);
                }

            }
        });

    }
}
