/*
 * Lists the cards of one .litf collection and adds the chosen ones to the box. The cards list is
 * shared with GroupCardAdapter, and each ReviewState holds its own selected and in-box flags.
 * Adding takes only selected cards not already in the box, and adds them all or none under the
 * daily card limit. The daily-add check box reads and writes its settings in LitfFilesDatabase
 * under the raw LITF_UUID extra. showAutoAdd redraws the box from those stored settings after
 * every change.
 */
package com.talleza.app.leitner_box.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.shawnlin.numberpicker.NumberPicker;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.HtmlFormatter;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.CollectionDatabase;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.database.LitfFilesDatabase;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dialog.ItemPickerDialog;
import com.talleza.app.leitner_box.dictionary.ReviewState;
import com.talleza.app.leitner_box.view.adapter.GroupCardAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of a .litf collection (extra LITF_UUID): the user picks cards and a package, and the
 * picked cards are added with their media, within the card limit. Cards whose front is already
 * in the box are shown but cannot be picked. Its check box turns the collection's daily add on,
 * with a number of new cards a day and their package, or off.
 */
public class LitfCardsActivity extends MAppActivity {
    /**
     * Owned here but also read by the adapter, so selection changes made here appear after
     * notifyDataSetChanged.
     */
    private final List<ReviewState> cards = new ArrayList<>();
    private CollectionDatabase collection;
    private LeitnerDatabase box;
    private Spinner packSpinner;
    private LitfFilesDatabase files;
    /**
     * The raw LITF_UUID extra, used as the key in LitfFilesDatabase. The collection database is
     * opened with the value FormatUtils.joinSecondAndFifth makes of that extra instead.
     */
    private String uid;
    private CheckBox autoAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anki_cards);
        initActionBar(R.layout.actionbar_item_one_no_shadow);
        collection = new CollectionDatabase(this, FormatUtils.joinSecondAndFifth(getIntent().getStringExtra("LITF_UUID")));
        setActionBarTitle(collection.getCollectionName());
        box = new LeitnerDatabase(this);
        packSpinner = findViewById(R.id.spinner_package);
        ArrayAdapter<String> packAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, box.getPackageNames());
        packAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        packSpinner.setAdapter(packAdapter);
        // Preselects the box's default package, or the first package if the default is not in the
        // list.
        packSpinner.setSelection(Math.max(0, packAdapter.getPosition(box.getDefaultPackageName())));
        // The cards are read on the main thread before the loader is hidden, so the list is
        // complete when first shown.
        cards.addAll(collection.readCards(this));
        findViewById(R.id.progress_loader).setVisibility(View.GONE);
        GroupCardAdapter adapter = new GroupCardAdapter(this, cards);
        ListView list = findViewById(R.id.listView_cards);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Rows already in the box ignore taps. Other rows toggle through their check box's own
            // click handling.
            if (!cards.get(position).isInBox()) ((CheckBox) view.findViewById(R.id.chk_card_add)).performClick();
        });
        findViewById(R.id.img_item_1).setOnClickListener(v -> {
            // Selects all cards that can be added; cards already in the box are left out.
            for (ReviewState card : cards) if (!card.isInBox()) card.setSelected(true);
            adapter.notifyDataSetChanged();
        });
        findViewById(R.id.btn_add_flashcard).setOnClickListener(this::onAddClicked);
        uid = getIntent().getStringExtra("LITF_UUID");
        files = new LitfFilesDatabase(this);
        autoAdd = findViewById(R.id.chk_auto_add);
        autoAdd.setVisibility(View.VISIBLE);
        autoAdd.setOnClickListener(v -> onAutoAddClicked());
        showAutoAdd();
    }

    /** Turning the daily add off takes at once; turning it on asks for the cards a day, then the package. */
    private void onAutoAddClicked() {
        // A check box has already toggled when its click listener runs, so this is the state the
        // user asked for.
        boolean turnOn = autoAdd.isChecked();
        if (!turnOn) files.setAutoAdd(uid, false);
        // Resets the box to the stored state. When turning on, it stays unchecked until a package
        // is confirmed, so cancelling either dialog leaves the daily add off.
        showAutoAdd();
        if (!turnOn) return;
        View view = LayoutInflater.from(this).inflate(R.layout.layout_package_multichoice_quiz_dialog, null);
        NumberPicker picker = view.findViewById(R.id.number_picker);
        picker.setMinValue(1);
        // The picker runs from 1 up to the collection's card count, and is kept at least 1 for an
        // empty collection.
        picker.setMaxValue(Math.max(1, collection.countCards()));
        // Starts at the stored number; a stored 0 shows as 1.
        picker.setValue(Math.max(1, files.getAutoAddNumber(uid)));
        new DialogHelper.DialogBuilder(this)
                .setTitleRes(R.string.cards_a_day)
                .setView(view)
                .setPositiveButton(R.string.ok, (d, which) -> pickAutoAddPackage(picker.getValue()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Nothing is stored until a package is confirmed. Then the number, the package and the on flag
     * are written together.
     */
    private void pickAutoAddPackage(int cardsADay) {
        ItemPickerDialog packages = new ItemPickerDialog(this);
        packages.setOnConfirmListener((packageName, packageId) -> {
            files.setAutoAddNumber(uid, cardsADay);
            files.setAutoAddPackId(uid, packageId);
            files.setAutoAdd(uid, true);
            showAutoAdd();
        });
        packages.show();
    }

    /** The check box shows the stored daily add: its cards a day and package, or that it is off. */
    private void showAutoAdd() {
        boolean on = files.isAutoAdd(uid);
        autoAdd.setChecked(on);
        autoAdd.setText(on ? getString(R.string.auto_add_on, files.getAutoAddNumber(uid), box.getPackageName(files.getAutoAddPackId(uid)))
                : getString(R.string.auto_add_off));
    }

    private void onAddClicked(View view) {
        List<ReviewState> picked = new ArrayList<>();
        // A card can be selected and still be in the box, so both flags are checked again here.
        for (ReviewState card : cards) if (card.isSelected() && !card.isInBox()) picked.add(card);
        if (picked.isEmpty()) {
            Toaster.showShortToast(this, R.string.no_card_is_selected);
            return;
        }
        // The limit is checked for the whole batch: if 5 cards are picked and fewer may be added,
        // none are added.
        if (!G.canAddCards(picked.size())) {
            ItemPickerDialog.show(this);
            return;
        }
        int packageId = box.getPackageIdByName(String.valueOf(packSpinner.getSelectedItem()));
        for (ReviewState card : picked) addCard(card, packageId);
        // For 3 cards, formatNumber is given "3 " and the added-to-box text follows it.
        Toaster.showLongToast(this, StringUtils.formatNumber(picked.size() + " ") + getResources().getString(R.string.cards_added_to_box));
        finish();
    }

    /** Adds one card: its sides, then its media (stored packed, as X_ files). */
    private void addCard(ReviewState card, int packageId) {
        // The collection row id is used to read this card's media blobs below.
        int row = card.getRowId();
        // One time stamp serves all four media names of a card; the X_imgF_, X_imgB_, X_audioF_
        // and X_audioB_ prefixes keep them apart.
        long time = System.currentTimeMillis();
        String frontImage = card.hasFrontImage() ? "X_imgF_" + time : "";
        String backImage = card.hasBackImage() ? "X_imgB_" + time : "";
        String frontAudio = card.hasFrontAudio() ? "X_audioF_" + time : "";
        String backAudio = card.hasBackAudio() ? "X_audioB_" + time : "";
        box.insertCard(HtmlFormatter.formatHtml(this, card.getWord()), HtmlFormatter.formatHtml(this, card.getMeaning()),
                packageId, frontImage, backImage, frontAudio, backAudio);
        // A file is written only for media the card has. An empty name means the card has none and
        // is stored as such by insertCard.
        if (!frontImage.isEmpty()) FileUtils.writeBytes(collection.readBlobField("front_image", row), AppConstants.imagesPath + frontImage);
        if (!backImage.isEmpty()) FileUtils.writeBytes(collection.readBlobField("back_image", row), AppConstants.imagesPath + backImage);
        if (!frontAudio.isEmpty()) FileUtils.writeBytes(collection.readBlobField("front_audio", row), AppConstants.audiosPath + frontAudio);
        if (!backAudio.isEmpty()) FileUtils.writeBytes(collection.readBlobField("back_audio", row), AppConstants.audiosPath + backAudio);
        // Counted once per card added, after that card's media is written.
        box.incrementDailyAdds();
    }
}
