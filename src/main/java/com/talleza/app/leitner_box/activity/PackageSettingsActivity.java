/*
 * Edits the card view settings of one SettingsGroup: the general group 1, or the group a package
 * uses. onCreate loads the group's values into the widgets, and save writes them back and closes
 * the screen. A package still on the shared group 1 is first given its own copy of it, so editing
 * that package leaves the general settings unchanged.
 */
package com.talleza.app.leitner_box.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.database2.SettingsGroup;
import com.talleza.app.leitner_box.schedule.BoxRecordStore;
import com.talleza.app.leitner_box.schedule.SettingsManager;

import java.util.Arrays;
import java.util.List;

/**
 * The card view settings of a package (extra PACK_ID) or, without one, the general ones: font
 * size, text-to-speech language, auto-pronounce, justify, centre and picture only. A package that
 * still uses the general settings gets its own copy when they are saved.
 */
public class PackageSettingsActivity extends MAppActivity {
    /**
     * Progress 0 on the seek bar means this size, so a stored size of 18 is shown at progress 8.
     */
    private static final int MIN_FONT_SIZE = 10;

    private int packId;
    private SettingsGroup group;
    private SeekBar fontSizeBar;
    private TextView fontSizeText;
    private Spinner ttsSpinner;
    private List<String> ttsLanguages;
    private SwitchCompat autoPron, justify, center, justPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_settings);
        initActionBar(R.layout.actionbar_title);
        packId = getIntent().getIntExtra("PACK_ID", -1);
        // Without PACK_ID (-1) the general group 1 is edited. Otherwise the group id is taken from
        // BoxRecordStore.getBoxLevel for the package.
        group = SettingsManager.getById(packId == -1 ? 1 : BoxRecordStore.getBoxLevel(packId));
        setActionBarTitle(getResources().getString(R.string.card_view_settings)
                + (packId == -1 ? "" : " - " + new LeitnerDatabase(this).getPackageName(packId)));

        fontSizeBar = findViewById(R.id.seekbar_font_size);
        fontSizeText = findViewById(R.id.txt_font_size);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the size, not the progress; progress 5 shows 15, in localized digits.
                fontSizeText.setText(StringUtils.localizeDigits(String.valueOf(progress + MIN_FONT_SIZE)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A stored size below 10 would give a negative progress, so it is clamped to 0 and shown
        // as 10.
        fontSizeBar.setProgress(Math.max(0, group.getFontSize() - MIN_FONT_SIZE));
        // setProgress does not call the listener when the progress does not change (for example it
        // stays 0), so the label is set here as well.
        fontSizeText.setText(StringUtils.localizeDigits(String.valueOf(fontSizeBar.getProgress() + MIN_FONT_SIZE)));

        ttsLanguages = Arrays.asList(getResources().getStringArray(R.array.tts_languages));
        ttsSpinner = findViewById(R.id.spinner_tts_lang);
        ttsSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ttsLanguages));
        // A language not in the list selects the first one.
        ttsSpinner.setSelection(Math.max(0, ttsLanguages.indexOf(group.getTtsLang())));

        autoPron = findViewById(R.id.switch_auto_pron);
        justify = findViewById(R.id.switch_justify);
        center = findViewById(R.id.switch_center);
        justPic = findViewById(R.id.switch_just_pic);
        autoPron.setChecked(group.isAutoPron());
        justify.setChecked(group.isJustify());
        center.setChecked(group.isCenterText());
        justPic.setChecked(group.isJustPic());
        findViewById(R.id.btn_save_settings).setOnClickListener(v -> save());
    }

    private void save() {
        // Only a package still using the general group is split off; group 1 itself, when opened
        // without a package, is edited in place.
        if (packId != -1 && group.getId() == 1) {
            LeitnerDatabase database = new LeitnerDatabase(this);
            // The copy of group 1 is named after the package, and the package is pointed at the
            // copy's id before the new values go into it.
            group = SettingsManager.copySetting(database.getPackageName(packId), 1);
            database.setPackageSetting(packId, group.getId());
        }
        // Undoes the offset used for display: progress 8 saves size 18.
        group.setFontSize(fontSizeBar.getProgress() + MIN_FONT_SIZE);
        group.setTtsLang(ttsLanguages.get(ttsSpinner.getSelectedItemPosition()));
        group.setAutoPron(autoPron.isChecked());
        group.setJustify(justify.isChecked());
        group.setCenterText(center.isChecked());
        group.setJustPic(justPic.isChecked());
        // All changes are held in the group object until this call stores them.
        group.saveWithLog();
        finish();
    }
}
