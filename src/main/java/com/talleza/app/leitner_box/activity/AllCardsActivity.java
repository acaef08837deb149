/*
 * Lists the cards returned by LeitnerDatabase.getSortedCards in a user-chosen sort order, filters
 * them live through a SearchView, and opens CardActivity for a tapped card. A multi-choice action
 * mode lets the user check cards and then flip, copy into a chosen deck, reset, move or delete
 * them. Each action first copies the checked card ids into selectedCardIds, and the confirming
 * dialog's callback later works through that list. After every bulk change, and on each resume,
 * refreshList reloads the adapter from the database and reapplies the current query. A data-set
 * observer shows the empty-state text whenever the adapter holds no rows.
 */
package com.talleza.app.leitner_box.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dialog.ItemPickerDialog;
import com.talleza.app.leitner_box.dictionary.WordCard;
import com.talleza.app.leitner_box.view.adapter.CardListAdapter;

import java.util.ArrayList;

public class AllCardsActivity extends MAppActivity implements SearchView.OnQueryTextListener {

    private TextView notFoundView;

    ListView listView;
    CardListAdapter adapter;
    SearchView searchView;
    /**
     * Scratch copy of the list's checked positions, refilled by each action-mode command before it
     * reads the selection.
     */
    private SparseBooleanArray checkedPositions;
    /**
     * Card ids captured when an action-mode command is chosen; the dialog callbacks read this list
     * after the action mode has already closed and the list's checks are gone.
     */
    private ArrayList<Integer> selectedCardIds = new ArrayList<>();


    LeitnerDatabase cardRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_cards);
        cardRepository = new LeitnerDatabase(this);
        initActionBar(R.layout.actionbar_search);
        setActionBarTitle(getResources().getString(R.string.all_cards_of_box));

        // Search
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = findViewById(R.id.srch_view_act);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(this::onSearchOpened);
        searchView.setOnCloseListener(this::onSearchClosed);

        notFoundView = findViewById(R.id.txt_not_found);
        // With an empty database the empty-state view explains that no card exists; otherwise it
        // keeps the layout's text, which is shown when a search matches nothing.
        if (cardRepository.getCardCount() == 0)
            notFoundView.setText(R.string.no_card_added);

        // Starts empty; onResume fills it through refreshList.
        adapter = new CardListAdapter(this, new ArrayList<>());

        // listview
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notFoundView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
                super.onChanged();
            }
        });
        listView = findViewById(R.id.list_view_all_cards);
        // Long-pressing a row starts the contextual action mode handled by the listener below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        // Handles a search intent that started this activity; the query it sets is reapplied when
        // onResume reloads the list.
        handleSearchIntent(getIntent());


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item is read through the adapter at the tapped position, so it is the right
                // card even while a filter hides other rows.
                WordCard card = (WordCard) parent.getAdapter().getItem(position);
                int cardId = card.id;

                Intent cardActivityIntent = new Intent(AllCardsActivity.this, CardActivity.class);
                // CardActivity receives only the card id under the "CARD_ID" key.
                cardActivityIntent.putExtra("CARD_ID", cardId);
                startActivity(cardActivityIntent);
            }
        });

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Here you can do something when items are selected/de-selected,
                // such as update the title in the CAB
                mode.setTitle(listView.getCheckedItemCount() + "");
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Respond to clicks on the actions in the CAB
                switch (item.getItemId()) {
                    case R.id.cab_inverse:

                        // Each command rebuilds the id list from the current checks, so ids left
                        // over from an earlier command are discarded.
                        selectedCardIds.clear();
                        checkedPositions = listView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            // The sparse array can also hold entries for positions that were
                            // unchecked again, so only true values are taken.
                            if (checkedPositions.valueAt(i)) {
                                WordCard c = (WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i));
                                selectedCardIds.add(c.id);
                            }
                        }

                        showInverseDialog();

                        // Finishing the mode clears the list's checks, which is why the ids were
                        // copied into selectedCardIds above.
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.cab_create_inverse:

                        selectedCardIds.clear();
                        checkedPositions = listView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.valueAt(i)) {
                                WordCard c = (WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i));
                                selectedCardIds.add(c.id);
                            }
                        }

                        showCreateInverseDialog();

                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.cab_move_to_deck1:

                        selectedCardIds.clear();
                        checkedPositions = listView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.valueAt(i)) {
                                WordCard c = (WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i));
                                selectedCardIds.add(c.id);
                            }
                        }

                        showMoveToDeck1Dialog();

                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.cab_move:

                        selectedCardIds.clear();
                        checkedPositions = listView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.valueAt(i)) {
                                WordCard c = (WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i));
                                selectedCardIds.add(c.id);
                            }
                        }

                        showTransferDialog();

                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.cab_delete:

                        selectedCardIds.clear();
                        checkedPositions = listView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.valueAt(i)) {
                                WordCard c = (WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i));
                                selectedCardIds.add(c.id);
                            }
                        }

                        // Check Permissions
                        if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showDeleteDialog();
                        } else {
                            PermissionUtils.requestPermission(AllCardsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    171, getResources().getString(R.string.permission_ask_read_ext));
                        }

                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.cab_select_all:
                        // Checks each row currently in the list, a filtered list included; the
                        // mode stays open so the user can then pick a command.
                        for (int i = 0; i < listView.getCount(); i++) {
                            listView.setItemChecked(i, true);
                        }
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                // The command items above come from this menu resource.
                inflater.inflate(R.menu.cab_cards, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an invalidate() request
                return false;
            }
        });


        ImageView sortBtn = findViewById(R.id.img_sortBy);
        sortBtn.setOnClickListener(this::onSortClicked);
    }

    /**
     * Opens the search view with the query of a search intent.
     *
     * @param intent
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchView.setIconified(false);
            searchView.setQuery(query, false);
        }
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up cards changed in CardActivity or elsewhere.
        super.onResume();
        refreshList(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug("-- onNewIntent ");
        // Stores the new intent so later getIntent calls return it rather than the one that
        // started the activity.
        setIntent(intent);
        handleSearchIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Hide application title when search view is in action.
     *
     * @param view
     */
    private void onSearchOpened(View view) {
        findViewById(R.id.txt_title).setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the application title again when the search view closes.
     */
    private boolean onSearchClosed() {
        findViewById(R.id.txt_title).setVisibility(View.VISIBLE);
        // Returning false lets the SearchView carry out its own collapse.
        return false;
    }

    private void onSortClicked(View view) {
        showSortDialog();
    }

    /**
     * Reloads the cards in the saved sort order and reapplies the search filter.
     */
    public void refreshList(CardListAdapter adapter) {

        // The stored code defaults to 10 when no sort order was ever saved; it is passed straight
        // to getSortedCards.
        int preferredSortBy = G.prefs.getInt("SORT_LIST_BY", 10);
        ArrayList<WordCard> sortedCards = cardRepository.getSortedCards(preferredSortBy);

        // The adapter is emptied and refilled instead of replaced, so the list and the registered
        // observer keep the same adapter.
        adapter.clear();
        for (int i = 0; i < sortedCards.size(); i++) {
            adapter.add(sortedCards.get(i));
        }
        // Reapplies the current query so a search in progress survives a reload, e.g. after a
        // delete.
        adapter.getFilter().filter(searchView.getQuery());
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called when the search text is changed by the user.
        adapter.getFilter().filter(newText);
        // Returning false lets the SearchView keep its default handling of the text change.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Called when the user submits the query.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionUtils, which was used for the delete permission
        // request.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // While the search field is expanded, Back collapses it and restores the title instead of
        // leaving the screen.
        if (!searchView.isIconified()) {
            searchView.clearFocus();
            searchView.onActionViewCollapsed();
            findViewById(R.id.txt_title).setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Calls flipCard for each id, then reloads the list so the changed cards show at once.
     */
    private void inverseCards(ArrayList<Integer> cardIDs) {
        for (int i = 0; i < cardIDs.size(); i++) {
            cardRepository.flipCard(cardIDs.get(i));
        }
        Toast.makeText(this, this.getResources().getString(R.string.inverse_done), Toast.LENGTH_SHORT).show();
        refreshList(adapter);
    }

    private void showDeleteDialog() {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.are_you_sure_delete_cards))
                .setNegativeButton(R.string.delete, (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        dialogBuilder.show();
    }

    private void showInverseDialog() {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
        dialogBuilder.setMessage(getResources().getString(R.string.are_you_sure_inverse_cards))
                .setPositiveButton(R.string.yes, (dialog, which) -> onInverseConfirmed(dialog, which))
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
        dialogBuilder.show();
    }

    private void showCreateInverseDialog() {
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.frame_layout_spinner_dialog, null);
        final Spinner deckListSpinner = dialogView.findViewById(R.id.spinner_transfer);
        // The spinner offers every deck name from the database; the chosen name is turned back
        // into an id in onInverseCopyDeckChosen.
        String[] deckNameList = cardRepository.getPackageNames();
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(AllCardsActivity.this,
                R.layout.layout_transfer_spinner_item, deckNameList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deckListSpinner.setAdapter(spinnerArrayAdapter);

        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
        dialogBuilder.setView(dialogView)
                .setTitle(R.string.create_inverse_copy)
                .setPositiveButton(R.string.create_cards, (dialog, which) -> onInverseCopyDeckChosen(deckListSpinner, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        dialogBuilder.show();
    }

    private void showSortDialog() {
        int preferredSortBy = G.prefs.getInt("SORT_LIST_BY", 10);
        // Maps a dialog row index to the stored sort code: row 0 is 10, row 1 is 11, row 2 is 21,
        // row 3 is 20, in the order of the sort_items array.
        final ArrayList<Integer> options = new ArrayList<>();
        options.add(10);
        options.add(11);
        options.add(21);
        options.add(20);

        // Preselects the saved order, e.g. a stored 21 checks row 2; a stored code not in the list
        // gives -1.
        int lastSelectedOption = options.indexOf(preferredSortBy);
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);

        dialogBuilder
                .setTitle(getResources().getString(R.string.sort_cards_by))
                .setSingleChoiceItems(R.array.sort_items, lastSelectedOption, (dialog, which) ->
                        saveSortOrder(options, dialog, which));
        dialogBuilder.show();
    }

    private void saveSortOrder(ArrayList<Integer> options, DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = G.prefs.edit();
        // Stores the code, not the row index, e.g. row 3 saves 20, so refreshList and
        // getSortedCards read it directly.
        editor.putInt("SORT_LIST_BY", options.get(which));
        editor.apply();
        dialog.dismiss();
        refreshList(adapter);
    }

    private void showMoveToDeck1Dialog() {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
        dialogBuilder.setMessage(getResources().getString(R.string.move_cards_to_deck1_))
                .setPositiveButton(R.string.transfer, (dialog, which) -> onMoveToDeck1Confirmed(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        dialogBuilder.show();
    }

    private void showTransferDialog() {
        ItemPickerDialog itemPickerDialog = new ItemPickerDialog(this);
        itemPickerDialog.setOnConfirmListener(this::transferSelected);
        itemPickerDialog.show();
    }

    /**
     * The deck name from the picker is not used; cards are moved by deck id alone.
     */
    private void transferSelected(String packageName, int packageId) {
        for (int i = 0; i < selectedCardIds.size(); i++) {
            cardRepository.moveCardToPackage(selectedCardIds.get(i), packageId);
        }
        Toast.makeText(AllCardsActivity.this, getResources().getString(R.string.transfer_done), Toast.LENGTH_SHORT).show();
        // The ids are cleared once the transfer is done so a later command starts from a fresh
        // selection.
        selectedCardIds.clear();
        refreshList(adapter);
    }

    private void createInverseCopies(ArrayList<Integer> cardIDs, int deckID) {
        for (int i = 0; i < cardIDs.size(); i++) {
            cardRepository.copyCard(cardIDs.get(i), deckID);
        }
        // The toast names the target deck, looked up from its id after the copies are made.
        Toast.makeText(AllCardsActivity.this, this.getResources().getString(R.string.inverse_of_cards_created,
                cardRepository.getPackageName(deckID)), Toast.LENGTH_SHORT).show();
        selectedCardIds.clear();
        refreshList(adapter);
    }

    /**
     * Deletes each id one by one, then clears the selection and reloads the list, which also
     * refreshes the empty-state view.
     */
    private void deleteCards(ArrayList<Integer> selectedIDs) {
        for (int i = 0; i < selectedIDs.size(); i++) {
            cardRepository.deleteCard(selectedIDs.get(i));
        }
        Toast.makeText(this, this.getResources().getString(R.string.deleting_done),
                Toast.LENGTH_SHORT).show();
        selectedCardIds.clear();
        refreshList(adapter);
    }

    private void onInverseCopyDeckChosen(Spinner deckListSpinner, DialogInterface dialog, int whichButton) {
        // The spinner holds deck names only, so the target id comes from getPackageIdByName on the
        // selected name.
        createInverseCopies(selectedCardIds, cardRepository.getPackageIdByName(String.valueOf(deckListSpinner.getSelectedItem())));
    }

    private void onDeleteConfirmed(DialogInterface dialog, int whichButton) {
        deleteCards(selectedCardIds);
    }

    private void onInverseConfirmed(DialogInterface dialog, int whichButton) {
        inverseCards(selectedCardIds);
    }

    private void onMoveToDeck1Confirmed(DialogInterface dialog, int whichButton) {
        // Calls resetCard for each captured id, then reloads the list and dismisses the dialog.
        for (int i = 0; i < selectedCardIds.size(); i++) {
            cardRepository.resetCard(selectedCardIds.get(i));
        }
        Toaster.showShortToast(AllCardsActivity.this, R.string.move_deck1_done);
        selectedCardIds.clear();
        refreshList(adapter);
        dialog.dismiss();
    }
}
