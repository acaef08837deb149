/*
 * Reuses the add-card screen to edit an existing card. onCreate loads the card's text, package and
 * media names into the inherited fields, and replaces the action bar button's listener with one
 * that saves. Saving checks that both sides are non-empty, then updates the text and package, then
 * the media. The screen closes after a successful save.
 */
package com.talleza.app.leitner_box.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.dictionary.WordCard;

/**
 * The add-card screen opened on one card (extra CARD_ID): its sides, package and media are
 * loaded, and Done saves the changes to that card. Media the user attaches replace the card's;
 * the others stay.
 */
public class EditCardActivity extends AddCardActivity {
    private int cardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra the id is 0; if no card has that id, getCard returning null closes the
        // screen below.
        cardId = getIntent().getIntExtra("CARD_ID", 0);
        setActionBarTitle(getResources().getString(R.string.edit_card));
        WordCard card = cardRepository.getCard(cardId);
        if (card == null) {
            finish();
            return;
        }
        setFrontText(card.front);
        setBackText(card.back);
        // The current media names are kept, so any side without a newly attached file keeps its
        // old image or audio when saved.
        frontImageName = card.frontImage;
        backImageName = card.backImage;
        frontAudioName = card.frontAudio;
        backAudioName = card.backAudio;
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> packages = (ArrayAdapter<String>) packSpinner.getAdapter();
        // getPosition returns -1 for a package name missing from the adapter; Math.max falls back
        // to the first entry.
        packSpinner.setSelection(Math.max(0, packages.getPosition(cardRepository.getPackageName(card.packageId))));
        // setOnClickListener replaces any listener the add screen put on this button, so Done
        // saves the edit instead of adding a new card.
        findViewById(R.id.img_item_1).setOnClickListener(this::onSaveClicked);
    }

    private void onSaveClicked(View v) {
        String front = getFrontText();
        String back = getBackText();
        // Markup is stripped before the check, so a side such as "<b></b>" counts as empty and is
        // refused.
        if (TextUtils.isEmpty(FormatUtils.stripHtmlTags(front)) || TextUtils.isEmpty(FormatUtils.stripHtmlTags(back))) {
            Toast.makeText(this, R.string.card_side_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        int packageId = cardRepository.getPackageIdByName(String.valueOf(packSpinner.getSelectedItem()));
        // If the text update fails, it returns before any media is copied or recorded, which
        // leaves the card's files as they were.
        if (!cardRepository.updateCard(cardId, convertTextForSaving(front), convertTextForSaving(back), packageId)) {
            Toast.makeText(this, R.string.adding_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The media is copied before updateCardMedia stores the four name fields as they then
        // stand.
        copyAttachedMedia();
        cardRepository.updateCardMedia(cardId, frontImageName, backImageName, frontAudioName, backAudioName);
        Toast.makeText(this, R.string.card_edited, Toast.LENGTH_SHORT).show();
        finish();
    }
}
