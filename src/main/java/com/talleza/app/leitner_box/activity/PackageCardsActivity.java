/*
 * Lists the cards of one package, whose id arrives in the launching intent, and lets the user
 * search, sort, open or bulk-edit them. Cards are loaded from LeitnerDatabase into the adapter by
 * reloadCards, which runs on every resume and after each bulk action. A multi-choice action mode
 * copies the ids of the checked cards into selectedCardIds and then opens a dialog. That dialog's
 * callback later runs the database operation on those ids, clears the list and reloads. The search
 * view's current query is re-applied as a filter on every reload, so the list keeps matching it.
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
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dictionary.WordCard;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dialog.ItemPickerDialog;
import com.talleza.app.leitner_box.view.adapter.CardListAdapter;

import java.util.ArrayList;

public class PackageCardsActivity extends MAppActivity
		implements SearchView.OnQueryTextListener {

	/**
	 * Opened once in onCreate and reused by every load and bulk operation.
	 */
	LeitnerDatabase cardDatabase;
	/**
	 * Read from the "PACK_ID" extra in onCreate; if the key is absent, getInt yields 0.
	 */
	int packId;
	SearchView searchView;
	ListView listView;
	/**
	 * Reassigned from the list view each time an action item is picked; only read inside that
	 * handler.
	 */
	private SparseBooleanArray checkedPositions;
	/**
	 * Ids handed from the action-mode handler to the dialog callbacks that run after the action
	 * mode is gone; each completed operation clears it.
	 */
	private ArrayList<Integer> selectedCardIds = new ArrayList<>();
	CardListAdapter cardAdapter;

	/**
	 * While the search field is expanded, back collapses it and keeps the screen open; only an
	 * iconified search view lets back leave the activity.
	 */
	@Override
	public void onBackPressed() {
		if (this.searchView.isIconified())
			super.onBackPressed();
		else {
			this.searchView.clearFocus();
			this.searchView.onActionViewCollapsed();
		}
	}

	private void showDeleteConfirmation () {
		DialogHelper.DialogBuilder b = new DialogHelper.DialogBuilder(this);
		b.setTitle(getResources().getString(R.string.alert)).
				setMessage(getResources().getString(R.string.are_you_sure_delete_cards)).
				setNegativeButton(R.string.delete, (dialog, id) ->
						onDeleteConfirmed(dialog, id)).
				setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
		b.show();
	}

	private void showInverseConfirmation () {
		DialogHelper.DialogBuilder b = new DialogHelper.DialogBuilder(this);
		b.setMessage(getResources().getString(R.string.are_you_sure_inverse_cards)).
				setPositiveButton(R.string.yes,
						(dialog, id) -> onInverseConfirmed(dialog, id)).
				setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
		b.show();
	}

	private void showMoveToDeck1Confirmation () {
		DialogHelper.DialogBuilder b = new
				DialogHelper.DialogBuilder(this);
		b.setMessage(this.getResources().getString(R.string.move_cards_to_deck1_)).
				setPositiveButton(R.string.transfer,(dialog, id) ->
						onMoveToDeck1Confirmed(dialog, id)).
				setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
		b.show();
	}

	/**
	 * The stored key is mapped to its row by position in sortArray, so the key list must stay in
	 * the same order as R.array.sort_items. A stored value not in the list makes indexOf return
	 * -1, so no row is preselected.
	 */
	private void showSortDialog () {
		int sortBy = G.prefs.getInt("SORT_LIST_BY", 10);
		// Sort keys in the order of the R.array.sort_items entries
		ArrayList<Integer> sortArray = new ArrayList<>();
		sortArray.add(10);
		sortArray.add(11);
		sortArray.add(21);
		sortArray.add(20);
		DialogHelper.DialogBuilder b = new DialogHelper.DialogBuilder(this);
		b.setTitle(this.getResources().getString(R.string.sort_cards_by)).
				setSingleChoiceItems(R.array.sort_items,
						sortArray.indexOf(sortBy), (dialog, which) -> onSortSelected(sortArray, dialog, which));
		b.show();
	}

	/**
	 * The picker hands back both name and id of the chosen package; only the id is used for the
	 * move.
	 */
	private void showMoveDialog () {
		final ItemPickerDialog pickerDialog = new ItemPickerDialog(this);
		pickerDialog.setOnConfirmListener((packageName, packageId) -> onMoveDeckSelected(packageName, packageId));
		pickerDialog.show();
	}

	/**
	 * Each selected card is copied into the chosen package with copyCard, and the toast names that
	 * target package. The source list is then reloaded.
	 */
	private void createInverseCards (ArrayList<Integer> cardIds, int packageId) {
		for ( int i = 0; i < cardIds.size(); ++i ) {
			int cardNum = cardIds.get(i);
			this.cardDatabase.copyCard(cardNum, packageId);
		}
		Toast.makeText(this, getResources ().getString(R.string.inverse_of_cards_created,
				this.cardDatabase.getPackageName(packageId)), Toast.LENGTH_SHORT).show();
		this.selectedCardIds.clear();
		reloadCards(this.cardAdapter);
	}

	/**
	 * Deletes card by card, then clears the selection and rebuilds the list so the removed rows
	 * disappear.
	 */
	private void deleteCards (ArrayList<Integer> cardIds) {
		for ( int i = 0; i < cardIds.size(); ++i ) {
			int cardNum = cardIds.get(i);
			this.cardDatabase.deleteCard(cardNum);
		}
		Toast.makeText(this, this.getResources().getString(R.string.deleting_done),
				Toast.LENGTH_SHORT).show();
		this.selectedCardIds.clear();
		reloadCards(this.cardAdapter);
	}

	/**
	 * Runs flipCard on each selected card in place, unlike createInverseCards, which copies into
	 * another package.
	 */
	private void inverseCards (ArrayList<Integer> cardIds) {
		for ( int i = 0; i < cardIds.size(); ++i ) {
			int cardNum = cardIds.get(i);
			this.cardDatabase.flipCard(cardNum);
		}
		Toast.makeText(this, this.getResources().getString(R.string.inverse_done),
				Toast.LENGTH_SHORT).show();
		this.selectedCardIds.clear();
		reloadCards(this.cardAdapter);
	}

	/**
	 * The spinner holds package names, so the chosen name is turned back into an id through the
	 * database before copying.
	 */
	private void onInverseDeckSelected (Spinner spinner, DialogInterface dialogInterface,
										int i) {
		String selectedPackageName = String.valueOf(spinner.getSelectedItem());
		int selectedPackId = this.cardDatabase.getPackageIdByName(selectedPackageName);
		createInverseCards(selectedCardIds, selectedPackId);
	}

	private void onDeleteConfirmed (DialogInterface dialog, int id) {
		deleteCards(this.selectedCardIds);
	}

	private void onInverseConfirmed (DialogInterface dialog, int id) {
		inverseCards(this.selectedCardIds);
	}

	/**
	 * Puts each selected card back through resetCard. This callback dismisses its dialog itself,
	 * after the reload.
	 */
	private void onMoveToDeck1Confirmed (DialogInterface dialog, int id) {
		for ( int i = 0; i < this.selectedCardIds.size(); ++i ) {
			this.cardDatabase.resetCard(this.selectedCardIds.get(i));
		}
		Toaster.showShortToast(this, R.string.move_deck1_done);
		this.selectedCardIds.clear();
		reloadCards(this.cardAdapter);
		dialog.dismiss();
	}

	/**
	 * which is the tapped row. For example, row 2 stores key 21, and the reload right after
	 * applies the new order at once.
	 */
	private void onSortSelected (ArrayList<Integer> sortArray, DialogInterface dialog,
								 int which) {
		SharedPreferences.Editor editor = G.prefs.edit();
		editor.putInt("SORT_LIST_BY", sortArray.get(which));
		editor.apply();
		dialog.dismiss();
		reloadCards(this.cardAdapter);
	}

	/**
	 * Moves every selected id to packageId. Moved cards drop out of this package's list on the
	 * reload.
	 */
	private void onMoveDeckSelected (String packageName, int packageId) {
		int index;
		for ( index = 0; index < this.selectedCardIds.size(); ++index ) {
			this.cardDatabase.moveCardToPackage(this.selectedCardIds.get(index), packageId);
		}
		Toast.makeText(this, this.getResources().getString(R.string.transfer_done),
				Toast.LENGTH_SHORT).show();
		this.selectedCardIds.clear();
		reloadCards(this.cardAdapter);
	}

	/**
	 * The spinner lists every name returned by getPackageNames, and the selection is read only
	 * when the positive button is pressed.
	 */
	private void showInverseCopyDialog () {
		View v = LayoutInflater.from(this).
				inflate(R.layout.frame_layout_spinner_dialog, null);
		Spinner spinner = v.findViewById(R.id.spinner_transfer);
		String[] packageNames = this.cardDatabase.getPackageNames();
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.layout_transfer_spinner_item,
				packageNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		DialogHelper.DialogBuilder b = new DialogHelper.DialogBuilder(this);
		b.setView(v).setTitle(R.string.create_inverse_copy).
				setPositiveButton(R.string.create_cards, (dialog, id) ->
						onInverseDeckSelected(spinner, dialog, id)).
				setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
		b.show();
	}

	/**
	 * Fetches the package's cards sorted by the stored key (default 10) and refills the adapter
	 * from scratch. It then filters by the search view's current text. Without that last step, a
	 * reload during a search would show the whole package until the query changed.
	 */
	public void reloadCards (CardListAdapter cardAdapter) {
		int sortBy = G.prefs.getInt("SORT_LIST_BY", 10);
		ArrayList<WordCard> cards = this.cardDatabase.
				getPackageCardsSorted(this.packId, sortBy);
		cardAdapter.clear();
		for ( int i = 0; i < cards.size(); ++i ) {
			cardAdapter.add(cards.get(i));
		}
		cardAdapter.getFilter().filter(this.searchView.getQuery());
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_cards);
		this.cardDatabase = new LeitnerDatabase(this);
		initActionBar(R.layout.actionbar_search);
		final TextView titleView = this.findViewById(R.id.txt_title);
		titleView.setTypeface(G.appTypeface);
		// The launching intent must carry extras; getExtras() returning null would throw here.
		this.packId = this.getIntent().getExtras().getInt("PACK_ID");
		titleView.setText(getResources ().getString(R.string.package_) + " " +
				this.cardDatabase.getPackageName(this.packId));
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		this.searchView = this.findViewById(R.id.srch_view_act);
		this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		this.searchView.setOnQueryTextListener(this);
		// The title is hidden while the search field is open and shown again on close. Returning
		// false from onClose lets the search view collapse normally.
		this.searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleView.setVisibility(View.INVISIBLE);
			}
		});
		this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose () {
				titleView.setVisibility(View.VISIBLE);
				return false;
			}
		});
		final ImageView img_sortby = this.findViewById(R.id.img_sortBy);
		img_sortby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				showSortDialog();
			}
		});
		// Starts empty; the first fill happens in onResume, which follows onCreate.
		this.cardAdapter = new CardListAdapter(this, new ArrayList<>());
		this.listView = this.findViewById(R.id.list_view_all_cards);
		// Modal multiple choice makes a long press start the action mode set up below, while a
		// plain tap still opens a card.
		this.listView.
				setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		this.listView.setAdapter(this.cardAdapter);
		this.listView.setTextFilterEnabled(true);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> adapterView, View view, int i, long l) {
				// The item is taken from the adapter at the tapped position, so it follows the
				// filtered list, not the full package.
				WordCard card = (WordCard) adapterView.getAdapter().getItem(i);
				int cardId = card.id;
				Intent intent = new Intent(PackageCardsActivity.this,
						CardActivity.class);
				intent.putExtra("CARD_ID", cardId);
				PackageCardsActivity.this.startActivity(intent);
			}
		});
		this.listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public boolean onActionItemClicked (ActionMode mode, MenuItem item) {
				// Each bulk case copies the checked card ids before calling mode.finish(). Ending
				// a modal multi-choice action mode clears the list's checked items, so the dialogs
				// opened here must rely on selectedCardIds.
				switch ( item.getItemId() ) {
					case R.id.cab_select_all:
						// getCount counts only the rows the current filter shows, so select-all
						// checks just the visible cards.
						for ( int j = 0; j < listView.getCount(); ++j ) {
							listView.setItemChecked(j, true);
						}
						return true;

					case R.id.cab_delete:
						PackageCardsActivity.this.selectedCardIds.clear();
						PackageCardsActivity.this.checkedPositions = PackageCardsActivity.this.
								listView.getCheckedItemPositions();
						// The sparse array can keep entries for positions that were checked and
						// later unchecked, so valueAt filters them out. keyAt gives the list
						// position of each entry.
						for ( int i = 0; i < PackageCardsActivity.this.
								checkedPositions.size(); ++i ) {
							if ( checkedPositions.valueAt(i) ) {
								WordCard wordCard = (WordCard) listView.getItemAtPosition(
										checkedPositions.keyAt(i));
								PackageCardsActivity.this.selectedCardIds.add(wordCard.id);
							}
						}
						showDeleteConfirmation();
						mode.finish();
						return true;

					case R.id.cab_move:
						PackageCardsActivity.this.selectedCardIds.clear();
						PackageCardsActivity.this.checkedPositions = PackageCardsActivity.this.
								listView.getCheckedItemPositions();
						for ( int i = 0; i < PackageCardsActivity.this.
								checkedPositions.size(); ++i ) {
							if ( checkedPositions.valueAt(i) ) {
								WordCard wordCard = (WordCard) listView.getItemAtPosition(
										checkedPositions.keyAt(i));
								PackageCardsActivity.this.selectedCardIds.add(wordCard.id);
							}
						}
						showMoveDialog();
						mode.finish();
						return true;

					case R.id.cab_create_inverse:
						PackageCardsActivity.this.selectedCardIds.clear();
						PackageCardsActivity.this.checkedPositions = PackageCardsActivity.this.
								listView.getCheckedItemPositions();
						for ( int i = 0; i < PackageCardsActivity.this.
								checkedPositions.size(); ++i ) {
							if ( checkedPositions.valueAt(i) ) {
								WordCard wordCard = (WordCard) listView.getItemAtPosition(
										checkedPositions.keyAt(i));
								PackageCardsActivity.this.selectedCardIds.add(wordCard.id);
							}
						}
						showInverseCopyDialog();
						mode.finish();
						return true;

					case R.id.cab_move_to_deck1:
						PackageCardsActivity.this.selectedCardIds.clear();
						PackageCardsActivity.this.checkedPositions = PackageCardsActivity.this.
								listView.getCheckedItemPositions();
						for ( int i = 0; i < PackageCardsActivity.this.
								checkedPositions.size(); ++i ) {
							if ( checkedPositions.valueAt(i) ) {
								WordCard wordCard = (WordCard) listView.getItemAtPosition(
										checkedPositions.keyAt(i));
								PackageCardsActivity.this.selectedCardIds.add(wordCard.id);
							}
						}
						showMoveToDeck1Confirmation();
						mode.finish();
						return true;

					case R.id.cab_inverse:
						PackageCardsActivity.this.selectedCardIds.clear();
						PackageCardsActivity.this.checkedPositions = PackageCardsActivity.this.
								listView.getCheckedItemPositions();
						for ( int i = 0; i < PackageCardsActivity.this.
								checkedPositions.size(); ++i ) {
							if ( checkedPositions.valueAt(i) ) {
								WordCard wordCard = (WordCard) listView.getItemAtPosition(
										checkedPositions.keyAt(i));
								PackageCardsActivity.this.selectedCardIds.add(wordCard.id);
							}
						}
						showInverseConfirmation();
						mode.finish();
						return true;
				}
				return false;
			}

			@Override
			public boolean onCreateActionMode (ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.cab_cards, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode (ActionMode mode, Menu m) {
				// The menu inflated in onCreateActionMode never changes, so nothing is updated
				// here.
				return false;
			}

			@Override
			public void onItemCheckedStateChanged (ActionMode mode, int pos, long id,
												   boolean checked) {
				// The title is the live count, for example "3" after checking a third row.
				final int checkedCount = PackageCardsActivity.this.listView.getCheckedItemCount();
				mode.setTitle("" + checkedCount);
			}

			@Override
			public void onDestroyActionMode (ActionMode mode) {
			}
		});
	}

	/**
	 * Reloading on each resume shows edits made in CardActivity and also performs the first load
	 * after onCreate.
	 */
	@Override
	protected void onResume () {
		super.onResume();
		reloadCards(this.cardAdapter);
	}

	/**
	 * Filters on every keystroke. Returning false leaves the search view's own handling in place.
	 */
	@Override
	public boolean onQueryTextChange (String newText) {
		this.cardAdapter.getFilter().filter(newText);
		return false;
	}

	/**
	 * Returning false lets the search view carry out its default submit handling.
	 */
	@Override
	public boolean onQueryTextSubmit (String query) {
		return false;
	}
}
