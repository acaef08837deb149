/*
 * Shows the learned cards of one pack in a searchable, sortable list, and lets the user open a
 * card or act on several at once. onCreate wires up the search view, the sort button, the list and
 * a multi-choice action mode. onResume and each bulk action refill the adapter through loadCards,
 * which reads the saved sort key, queries LeitnerDatabase and reapplies the current search text. A
 * bulk action first copies the ids of the checked rows into selectedCardIds, then shows a
 * confirmation or pack-picker dialog. That dialog's callback runs the database change on those
 * ids, clears them and reloads the list.
 */
package com.talleza.app.leitner_box.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dialog.ItemPickerDialog;
import com.talleza.app.leitner_box.dictionary.WordCard;
import com.talleza.app.leitner_box.view.adapter.LearnedCardsAdapter;

import java.util.ArrayList;

public class LearnedCardsActivity extends MAppActivity implements SearchView.OnQueryTextListener {
    LeitnerDatabase cardDb;
    LearnedCardsAdapter cardAdapter;
    ListView listView;
    SearchView searchView;
    /**
     * Card ids captured from the checked rows when an action-mode item is pressed; they are held
     * until the dialog callback uses them, and then cleared by the confirm methods or by
     * transferCards.
     */
    private ArrayList<Integer> selectedCardIds = new ArrayList<>();
    /**
     * Reassigned from getCheckedItemPositions on each capture in the action-mode handler; it is
     * only read right after being set.
     */
    private SparseBooleanArray checkedPositions;
    /**
     * Pack whose cards are listed; it stays -1 when the starting intent has no extras, and that -1
     * is passed as-is to getCardsByPackageAndSort.
     */
    private int packId = -1;

    /**
     * The lambda's packId is the destination chosen in the picker; it shadows the field packId,
     * which names the pack being shown.
     */
    private void showMoveDialog() {
        ItemPickerDialog packPickerDialog = new ItemPickerDialog(this);
        packPickerDialog.setOnConfirmListener((packName, packId) -> transferCards(packName, packId));
        packPickerDialog.show();
    }

    /**
     * Makes one database call per id, then shows a toast and has loadCards rebuild the list from
     * the database so the changed cards show their new state.
     */
    private void moveCardsToFirstDeck(ArrayList<Integer> cardIds) {
        for (int i = 0; i < cardIds.size(); i++) {
            cardDb.sendCardToFirstDeck(cardIds.get(i));
        }
        Toast.makeText(LearnedCardsActivity.this, getResources().getString(R.string.return_cards_toFirst_deck_done), Toast.LENGTH_SHORT).show();
        loadCards(cardAdapter);
    }


    /**
     * Same pattern as moveCardsToFirstDeck; an empty id list makes no database calls but still
     * shows the toast and reloads.
     */
    private void deleteCards(ArrayList<Integer> cardIds) {
        for (int i = 0; i < cardIds.size(); i++) {
            cardDb.deleteCard(cardIds.get(i));
        }
        Toast.makeText(LearnedCardsActivity.this, getResources().getString(R.string.deleting_done), Toast.LENGTH_SHORT).show();
        loadCards(cardAdapter);
    }

    /**
     * Flips each selected card through flipCard, then refreshes the list the same way as the other
     * bulk actions.
     */
    private void inverseCards(ArrayList<Integer> cardIds) {
        for (int i = 0; i < cardIds.size(); i++) {
            cardDb.flipCard(cardIds.get(i));
        }
        Toast.makeText(LearnedCardsActivity.this, getResources().getString(R.string.inverse_done), Toast.LENGTH_SHORT).show();
        loadCards(cardAdapter);
    }


    /**
     * Button callback for the delete dialog; its arguments are ignored. Clearing after the work
     * means the next action starts from an empty list, and each capture also clears first.
     */
    private void confirmDelete(DialogInterface dialogInterface, int noOfBtn) {
        deleteCards(selectedCardIds);
        selectedCardIds.clear();
    }

    private void confirmInverse(DialogInterface dialogInterface, int noOfBtn) {
        inverseCards(selectedCardIds);
        selectedCardIds.clear();
    }

    private void confirmMoveToFirstDeck(DialogInterface dialogInterface, int noOfBtn) {
        moveCardsToFirstDeck(selectedCardIds);
        selectedCardIds.clear();
    }

    /**
     * noOfBtn is the chosen row index and maps to the stored key through sortOrder; for example,
     * picking the third row stores 21 under SORT_LIST_BY. The dialog is dismissed before the list
     * is reloaded in the new order.
     */
    private void saveSortOrder(ArrayList sortOrder, DialogInterface dialogInterface, int noOfBtn) {
        SharedPreferences.Editor editor = G.prefs.edit();
        editor.putInt("SORT_LIST_BY", (Integer) sortOrder.get(noOfBtn));
        editor.apply();
        dialogInterface.dismiss();
        loadCards(cardAdapter);
    }


    /**
     * packId here is the destination from the picker, not the field. This method clears
     * selectedCardIds itself because the picker calls it directly, with no confirm method in
     * between.
     */
    private void transferCards(String packName, int packId) {
        for (int i = 0; i < selectedCardIds.size(); i++) {
            cardDb.moveCardToPackage(selectedCardIds.get(i), packId);
        }
        Toast.makeText(LearnedCardsActivity.this, getResources().getString(R.string.transfer_done), Toast.LENGTH_SHORT).show();
        selectedCardIds.clear();
        loadCards(cardAdapter);
    }


    private void showDeleteDialog() {
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(LearnedCardsActivity.this);
        // Both buttons are set with setNegativeButton; DialogHelper shows each button it is given.
        dialog.setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.are_you_sure_delete_cards))
                .setNegativeButton(R.string.yes, (dialogInterface, i) -> confirmDelete(dialogInterface, i))
                .setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.cancel());
        dialog.show();
    }

    private void showInverseDialog() {
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(LearnedCardsActivity.this);
        dialog
                .setMessage(getResources().getString(R.string.are_you_sure_inverse_cards))
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> confirmInverse(dialogInterface, i))
                .setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.cancel());
        dialog.show();
    }


    private void showMoveToFirstDeckDialog() {
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(LearnedCardsActivity.this);
        dialog
                .setTitle(getResources().getString(R.string.review_cards_again))
                .setMessage(getResources().getString(R.string.return_cards_toFirst_deck))
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> confirmMoveToFirstDeck(dialogInterface, i))
                .setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.cancel());
        dialog.show();
    }

    private void showSortDialog() {
        // Uses the same default of 10 as loadCards, so when nothing has been saved yet the first
        // row is shown as checked.
        int sortOption = G.prefs.getInt("SORT_LIST_BY", 10);
        ArrayList sortOrder = new ArrayList();
        // this order must match the order of R.array.sort_items
        sortOrder.add(10);
        sortOrder.add(11);
        sortOrder.add(21);
        sortOrder.add(20);
        // indexOf gives the checked row; a stored value that is not among the four yields -1.
        // Choosing a row saves and closes at once, with no separate confirm button.
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(LearnedCardsActivity.this);
        dialog
                .setTitle(getResources().getString(R.string.sort_cards_by))
                .setSingleChoiceItems(R.array.sort_items, sortOrder.indexOf(sortOption), (dialogInterface, i) -> saveSortOrder(sortOrder, dialogInterface, i));
        dialog.show();
    }

    /**
     * Every caller here passes cardAdapter. The database result replaces the adapter's contents,
     * and the current search text is filtered again at the end, so a reload during a search keeps
     * showing only the matches.
     */
    public void loadCards(LearnedCardsAdapter aAdapter) {
        // load from settings the sort order
        int sortBy = G.prefs.getInt("SORT_LIST_BY", 10);

        ArrayList<WordCard> cards = cardDb.getCardsByPackageAndSort(this.packId,sortBy);
        aAdapter.clear();
        for (int i = 0; i < cards.size(); i++) {
            aAdapter.add(cards.get(i));
        }
        aAdapter.getFilter().filter(searchView.getQuery());
    }


    @Override
    public void onBackPressed() {
        // Back first collapses an open search; only a press while the search is collapsed goes on
        // to the default back handling.
        if (!searchView.isIconified()) {
            searchView.clearFocus();
            searchView.setIconified(true);
        } else super.onBackPressed();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_cards);
        Bundle b = getIntent().getExtras();
        // Without extras, packId keeps its initial -1.
        if(b != null)
            this.packId = b.getInt("PACK_ID");
        cardDb = new LeitnerDatabase(LearnedCardsActivity.this);

        initActionBar(R.layout.actionbar_search);
        setActionBarTitle(getResources().getString(R.string.learned_cards));
        final TextView titleText = findViewById(R.id.txt_title);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = findViewById(R.id.srch_view_act);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(LearnedCardsActivity.this);
        // The title is hidden while the search field is open and shown again when it closes.
        // onClose returns false so the SearchView still carries out its own collapse.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleText.setVisibility(View.INVISIBLE);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                titleText.setVisibility(View.VISIBLE);
                return false;
            }
        });

        ImageView sortByImgView = findViewById(R.id.img_sortBy);

        sortByImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });


        // Starts empty; onResume fills it through loadCards.
        cardAdapter = new LearnedCardsAdapter(LearnedCardsActivity.this, new ArrayList<WordCard>());

        listView = findViewById(R.id.list_view_all_cards);
        // Enable Multi Selection Cab_menu
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        listView.setAdapter(cardAdapter);
        // Because the adapter is filtered, the list positions used below refer to the filtered
        // rows, not to the full database result.
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView <?> parent, View view, int position, long id) {
                // The card is read from the adapter at the tapped position, so it matches the
                // visible filtered row, and its id is handed to CardActivity.
                WordCard clickedCard = (WordCard) parent.getAdapter().getItem(position);
                int chosenCardNumber = clickedCard.id;
                Intent in = new Intent(LearnedCardsActivity.this, CardActivity.class);
                in.putExtra("CARD_ID", chosenCardNumber);
                startActivity(in);
            }
        });

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked (ActionMode actionMode, MenuItem menuItem) {
                // Each bulk action collects the ids before calling actionMode.finish(), because
                // ending the mode clears the list's checked state while the dialog it just opened
                // is still waiting for the user.
                switch (menuItem.getItemId()) {
                    case R.id.cab_delete:
                        selectedCardIds.clear();
                        checkedPositions = listView.getCheckedItemPositions();
                        // The SparseBooleanArray can hold false entries for rows that were
                        // unchecked, so only true values are taken; for example, keys {1,4} with
                        // values {true,false} yield only row 1's card id.
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.valueAt(i)) {
                                WordCard currentCard = ((WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i)));
                                selectedCardIds.add(currentCard.id);
                            }
                        }

                        showDeleteDialog();

                        actionMode.finish();
                        return true;

                    case R.id.cab_move:
                        selectedCardIds.clear();
                        checkedPositions = listView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.valueAt(i)) {
                                WordCard currentCard = ((WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i)));
                                selectedCardIds.add(currentCard.id);
                            }
                        }
                        // The picker's callback, transferCards, reads selectedCardIds later, after
                        // the action mode has already ended.
                        showMoveDialog();
                        actionMode.finish();
                        return true;
                    case R.id.cab_inverse:
                        selectedCardIds.clear();
                        checkedPositions = listView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.valueAt(i)) {
                                WordCard currentCard = ((WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i)));
                                selectedCardIds.add(currentCard.id);
                            }
                        }
                        showInverseDialog();
                        actionMode.finish();
                        return true;

                    case R.id.cab_return:
                        selectedCardIds.clear();
                        checkedPositions = listView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.valueAt(i)) {
                                WordCard currentCard = ((WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i)));
                                selectedCardIds.add(currentCard.id);
                            }
                        }

                        showMoveToFirstDeckDialog();
                        actionMode.finish();
                        return true;
                    case R.id.cab_select_all:
                        // Checks every row the list currently holds, which means only the filtered
                        // rows while a search is active; the action mode stays open.
                        for (int i = 0; i < listView.getCount(); i++) {
                            listView.setItemChecked(i, true);
                        }
                        return true;
                }
                // Any other menu id is reported as not handled.
                return false;
            }

            @Override
            public boolean onCreateActionMode (ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.cab_learned_cards, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode (android.view.ActionMode mode) {

            }

            @Override
            public void onItemCheckedStateChanged (ActionMode actionMode, int position, long id, boolean checked) {

                // The action-mode title shows how many rows are checked, updated on every check
                // change.
                actionMode.setTitle("" + listView.getCheckedItemCount());
            }

            @Override
            public boolean onPrepareActionMode (ActionMode actionMode, Menu menu) {
                // Returning false reports that the menu was not changed.
                return false;
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String name) {
        // Filters the adapter's current contents without querying the database again.
        cardAdapter.getFilter().filter(name);
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here shows changes made elsewhere, such as in CardActivity, when the user
        // comes back.
        loadCards(cardAdapter);
    }

    /**
     * Public way to refresh with the activity's own adapter, for callers that do not hold it.
     */
    public void reloadCards() {
        loadCards(cardAdapter);
    }

    @Override
    public boolean onQueryTextSubmit (String s) {
        return false;
    }
}
