/*
 * Builds the home screen: a review heatmap at the top, a card showing how many cards are due, a
 * two-column grid of packages, and a floating action menu. onCreateView builds the views and both
 * adapters and fills the grid once. Each onResume then reloads the heatmap through
 * setPastWeeksReviews and the due counts through loadReadyCounts, which ends by rebuilding the
 * grid. Long-pressing a package opens edit, transfer and delete actions; each writes through a
 * LeitnerDatabase and then calls refreshPackages. The static fabMenu is shared by the scroll
 * handler and the package dialogs. Because those methods use views and adapters created in
 * onCreateView, onCreateView must run before them.
 */
package com.talleza.app.leitner_box;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.talleza.app.leitner_box.activity.AddCardActivity;
import com.talleza.app.leitner_box.activity.ImportActivity;
import com.talleza.app.leitner_box.activity.PackageActivity;
import com.talleza.app.leitner_box.activity.ReadyFlashCardsActivity;
import com.talleza.app.leitner_box.activity.ReviewActivity;
import com.talleza.app.leitner_box.activity.SimpleReviewActivity;
import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.CardsDatabase;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dialog.ItemPickerDialog;
import com.talleza.app.leitner_box.dictionary.PackageInfo;
import com.talleza.app.leitner_box.dictionary.PackageItem;
import com.talleza.app.leitner_box.view.ReviewMap;
import com.talleza.app.leitner_box.view.adapter.PackageGridAdapter;
import com.talleza.app.leitner_box.view.adapter.ReviewAdapter;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements OnScrollChangedListener
{
    /**
     * Backing list of the package grid. Index 0 is always the synthetic all-packages entry with id
     * 999, so a grid position indexes this list directly in the click handlers.
     */
    private ArrayList<PackageInfo> packages;
    private PackageGridAdapter packageAdapter;
    /**
     * Rows of the due-card review sheet, refilled on every loadReadyCounts call.
     */
    private ReviewAdapter readyAdapter;

    private TextView readyCardsText;
    private FrameLayout transparentBackground;
    /**
     * Static, so it holds whichever menu the most recent onCreateView found. onScrollChanged,
     * createPackage, updatePackage, onPause and onResume all read it.
     */
    public static FloatingActionsMenu fabMenu;

    private ReviewMap reviewMap;
    /**
     * Kept so heatmap data set before the view exists can be handed to the ReviewMap when
     * onCreateView creates it.
     */
    private int[][] pastWeeksReviews;
    /**
     * Total due cards from the last loadReadyCounts. onReadyCardsClicked uses it to choose between
     * a toast and the review sheet.
     */
    private int readyCount = 0;

    /**
     * Load ready to review card
     */
    public void loadReadyCounts()
    {
        int packageId;
        // A fresh connection for this call, closed at the end after all the counts are read.
        CardsDatabase cardsDatabase = new CardsDatabase();

        // 999 is the same id that the all-packages entry carries, so this is the due count across
        // every package.
        readyCount = cardsDatabase.countDueCards(999);
        // The digits are localized before the unit word is appended, e.g. 12 becomes the localized
        // "12 " followed by the card string.
        String txt = StringUtils.localizeDigits(readyCount + " ");
        txt += getActivity().getResources().getString(R.string.card);
        readyCardsText.setText(txt);

        // Without clearing, every resume would append a second copy of the rows.
        readyAdapter.clear();

        int[] packages = cardsDatabase.getPackageIds();

        //show "all packages" if there is more than 1 package
        if (packages.length > 1)
        {
            // Tapping this row passes 999 as PACK_ID to the review activity, the id used here for
            // all packages.
            PackageItem itm = new PackageItem(getActivity().getResources().getString(R.string.all_packages), 999, readyCount);
            readyAdapter.add(itm);
        }


        for (int item : packages)
        {
            PackageInfo entry = cardsDatabase.getPackage(item);
            if (entry.count != 0)
            {
                String name = entry.name;
                int color = entry.color;
                packageId = item;
                int readyCards = cardsDatabase.countDueCards(packageId);
                if (readyCards != 0)
                {
                    PackageItem itm = new PackageItem(name, item, readyCards, color);
                    readyAdapter.add(itm);
                }
            }
        }
        // Grid counts are rebuilt here as well, so every resume refreshes both lists.
        refreshPackages();
        cardsDatabase.closeDatabase();
    }

    /**
     * Update the review map with the past weeks' review counts
     * @param array
     */
    public void setPastWeeksReviews(int[][] array)
    {
        // Stored even without a view, so onCreateView can pass it on later.
        pastWeeksReviews = array;
        // reviewMap stays null until onCreateView runs. invalidate forces a redraw with the new
        // counts.
        if(reviewMap != null)
        {
            reviewMap.setPastWeeksReviews(array);
            reviewMap.invalidate();
        }
    }

    /**
     * start simple or advanced review on the selected package
     * @param array
     * @param view
     * @param position
     * @param id
     */
    private void onReviewItemClicked(AdapterView array, View view, int position, long id)
    {
        // The package id of the tapped row, or 999 for the all-packages row.
        int packageId = readyAdapter.getItem(position).id;
        // Review starts only when storage permission is held. Otherwise the permission is
        // requested with code 171, and the result arrives in onRequestPermissionsResult.
        if(PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            Intent intent;
            // The user setting picks which review activity handles the package.
            if (AppSettings.isSimpleReview())
            {
                intent = new Intent(G.appContext, SimpleReviewActivity.class);
            } else
            {
                intent = new Intent(G.appContext, ReviewActivity.class);
            }
            intent.putExtra("PACK_ID", packageId);
            intent.putExtra("RANDOM_CARDS", AppSettings.isRandomQuestOn());
            // Reviews started from this screen always run in the forward direction.
            intent.putExtra("REVERSE_REVIEW", false);
            startActivity(intent);
        }
        else
        {
            requestPermissions(new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 171);
            Toast.makeText(G.appContext,
                    getActivity().getResources().getString(R.string.permission_ask_read_ext),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Re-create pasckage list results
     */
    private void refreshPackages()
    {
        LeitnerDatabase database = new LeitnerDatabase(G.appContext);
        // The list is rebuilt from the database with the all-packages entry at index 0. It carries
        // the total card count and colorPrimaryDark, the same as the first build in onCreateView.
        packages.clear();
        packages = database.getPackageSummaries();
        packages.add(0, new PackageInfo( 999,
                getActivity().getResources().getString(R.string.all_packages), database.getCardCount(),
                ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark)));
        // packages now refers to a new list, so the adapter has to be pointed at it here or the
        // grid would keep showing the old entries.
        packageAdapter.setPackages(packages);
    }

    /**
     * Transfer the contents of a package to another (or all one)
     * @param database
     * @param sourcePkgId
     * @param selectedName
     * @param targetId
     */
    private void transferCards(LeitnerDatabase database, int sourcePkgId, String selectedName, int targetId)
    {
        // Moves every card of the source package to the target, then reloads the grid so both card
        // counts change.
        database.reassignPackageCards(sourcePkgId, targetId);
        refreshPackages();
        Toast.makeText(G.appContext,
                getActivity().getResources().getString(R.string.transfer_done),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Ask for confirmation before deleting a package
     * @param database
     * @param packageId
     */
    private void confirmDeletePackage(final LeitnerDatabase database, final int packageId)
    {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(getActivity());
        // Only the delete button reaches deletePackageConfirmed. Cancel closes the dialog without
        // touching the database.
        dialogBuilder
                .setTitle(getActivity().getResources().getString(R.string.delete_package))
                .setMessage(getActivity().getResources().getString(R.string.package_delete_alert))
                .addButton(R.string.delete, (dialog, which) ->
                        deletePackageConfirmed(database, packageId, dialog, which))
                .addButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        dialogBuilder.show();
    }

    /**
     * Show dialogue for new packages
     */
    private void showNewPackageDialog()
    {

        // Captured by the confirm listener and used only when the user confirms a name.
        final LeitnerDatabase database = new LeitnerDatabase(G.appContext);
        ItemPickerDialog dialog = new ItemPickerDialog(getActivity());
        dialog.setTitle(getActivity().getResources().getString(R.string.new_package));
        dialog.setOnConfirmListener((value, color) ->
                createPackage(database, value, color));
        // The picker starts with an empty name and the cardHeader color.
        dialog.setValueAndColor("", ContextCompat.getColor(G.appContext, R.color.cardHeader));
    }

    /**
     * Show error message when you are left with one package
     */
    private void showOnlyPackageExists()
    {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(getActivity());
        dialogBuilder
                .setMessage(getActivity().getResources().getString(R.string.only_package_exists))
                .addButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        dialogBuilder.show();
    }

    private void showEditPackageDialog(final LeitnerDatabase database, final int packageId)
    {
        ItemPickerDialog dialog = new ItemPickerDialog(getActivity());
        dialog.setTitle(getActivity().getResources().getString(R.string.change_name_or_color));
        dialog.setOnConfirmListener((value, color) ->
                updatePackage(database, packageId, value, color));
        // The picker is pre-filled with the package's current name and color, so confirming
        // unchanged values rewrites the same data.
        int color = database.getPackageColor(packageId);
        dialog.setValueAndColor(database.getPackageName(packageId), color);
    }

    /**
     * Select package to transfer cards
     * @param database
     * @param packageId
     */
    private void showTransferDialog(final LeitnerDatabase database, final int packageId)
    {
        ItemPickerDialog dialog = new ItemPickerDialog(getActivity());
        // In this use of the picker, the listener's second value is treated as the target package
        // id, not a color.
        dialog.setOnConfirmListener((value, targetPackageId) ->
                transferCards(database, packageId, value, targetPackageId));
        dialog.show();
    }

    /**
     * Review package pile
     */
    private void showReadyReviewDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the view becomes the content of a bottom-sheet dialog.
        View view = inflater.inflate(R.layout.layout_ready_review_list, null);
        ListView listview = view.findViewById(R.id.listView_ready_review);
        // Shares readyAdapter, so the sheet shows the rows from the last loadReadyCounts.
        listview.setAdapter(readyAdapter);
        // A row tap starts the review for that package through onReviewItemClicked.
        listview.setOnItemClickListener((adapterView, view1, i, l) ->
                onReviewItemClicked(adapterView, view1, i, l));
        
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(getActivity());
        builder
                .setTitleRes(R.string.review_cards)
                .setView(view)
                .setStyle(DialogHelper.SheetStyle.BOTTOM_SHEET);
        builder.show();
    }

    /**
     * Show the list of packages with ready cards, or a notice when there is none
     * @param view
     */
    private void onReadyCardsClicked(View view)
    {
        // With nothing due, a toast is shown instead of an empty sheet.
        if(readyCount == 0)
            Toaster.showShortToast(getActivity(), R.string.no_question);
        else
            showReadyReviewDialog();
    }

    private void deletePackageConfirmed(LeitnerDatabase database, int pkgId,
                                        DialogInterface dialog, int which)
    {
        // The dialog is closed before the delete and the grid reload.
        dialog.dismiss();
        database.deletePackage(pkgId);
        refreshPackages();
        Toast.makeText(G.appContext,
                getActivity().getResources().getString(R.string.package_deleted),
                Toast.LENGTH_LONG).show();
    }

    private void createPackage(LeitnerDatabase database, String title, int color)
    {
        // insertPackage returning false is reported as an invalid name, and the grid is not
        // refreshed.
        if(database.insertPackage(title, color))
        {
            Toast.makeText(G.appContext,
                    getActivity().getResources().getString(R.string.package_) + " " +
                            title + " " +
                            getActivity().getResources().getString(R.string.created),
                    Toast.LENGTH_LONG).show();
            refreshPackages();
        }
        else
        {
            Toast.makeText(G.appContext,
                    getActivity().getResources().getString(R.string.package_name_invalid),
                    Toast.LENGTH_LONG).show();
        }

        // The menu is made visible again whether creation succeeded or failed.
        fabMenu.setVisibility(View.VISIBLE);
    }

    private void updatePackage(LeitnerDatabase database, int packageId, String title, int color)
    {
        // As in createPackage, a false result leaves the grid unchanged and reports an invalid
        // name.
        if(database.updatePackage(packageId, title, color))
        {
            refreshPackages();
            Toast.makeText(G.appContext,
                    getActivity().getResources().getString(R.string.changes_applied),
                    Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(G.appContext,
                    getActivity().getResources().getString(R.string.package_name_invalid),
                    Toast.LENGTH_LONG).show();
        }

        fabMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Activate and deactivate floating buttons when scrolling the ScrollView
     * @param scrollView
     * @param x
     * @param y
     * @param oldX
     * @param oldY
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY)
    {
        // The last child is the scrolled content. bottomDetector is its bottom minus the
        // viewport's lower edge, and it is 0 exactly at the end. E.g. content bottom 2000, height
        // 800: scrollY 1200 gives 0, so the menu is hidden; scrollY 1100 gives 100, so it is
        // visible.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int topDetector = scrollView.getScrollY();
        int bottomDetector = view.getBottom() - (scrollView.getHeight() + topDetector);
        if (bottomDetector == 0)
            fabMenu.setVisibility(View.INVISIBLE);
        else
            fabMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        LinearLayout linearLayout = view.findViewById(R.id.linearLayout_root);

        // The heatmap is built in code and inserted at index 0 of the root layout, so it sits
        // above the layout's own children, with equal margins on all sides.
        reviewMap = new ReviewMap(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) getActivity().getResources().getDimension(R.dimen.map_view_margin);
        layoutParams.setMargins(margin, margin, margin, margin);
        reviewMap.setLayoutParams(layoutParams);
        // May be null if no heatmap has been loaded yet; onResume supplies it later.
        reviewMap.setPastWeeksReviews(pastWeeksReviews);
        reviewMap.invalidate();
        reviewMap.setOnSettingsClickLister(DefaultReviewListener.INSTANCE);
        linearLayout.addView(reviewMap, 0);

        ScrollViewExt scrollview = view.findViewById(R.id.scrollView1);
        // Scroll events from this view reach onScrollChanged, which shows or hides the menu.
        scrollview.setScrollViewListener(this);

        // Runs before the due counts are loaded in loadReadyCounts.
        G.checkNewDay();

        ArrayList<PackageItem> readyItems = new ArrayList<>();
        // Created empty here and filled by loadReadyCounts on resume.
        readyAdapter = new ReviewAdapter(getActivity(), readyItems);

        // widget to show number of ready cards
        CardView cardReviewCards = view.findViewById(R.id.cv_ready_cards);
        // The whole card is the tap target, not just its text.
        cardReviewCards.setOnClickListener((view1) ->
                onReadyCardsClicked(view1));
        readyCardsText = view.findViewById(R.id.txt_ready_cards);
        readyCardsText.setTypeface(G.appTypeface);

        // floating menu
        fabMenu = view.findViewById(R.id.fab_plus);
        FloatingActionButton fabMakeNewCard = view.findViewById(R.id.fab_action_addcard);
        FloatingActionButton fabMakeFlashCard = view.findViewById(R.id.fab_action_flashCard);
        FloatingActionButton fabImport = view.findViewById(R.id.fab_action_import);
        FloatingActionButton fabAddPackage = view.findViewById(R.id.fab_action_addpackage);

        // The transparent overlay is shown while the menu is open. Tapping it collapses the menu,
        // and collapsing hides it again.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener()
        {
            @Override
            public void onMenuCollapsed()
            {
                transparentBackground.setVisibility(View.GONE);
            }

            @Override
            public void onMenuExpanded()
            {
                transparentBackground.setVisibility(View.VISIBLE);
            }
        });

        fabMakeNewCard.setIcon(R.drawable.new_card_icon);
        fabMakeNewCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(G.appContext, AddCardActivity.class);
                startActivity(intent);
            }
        });

        fabMakeFlashCard.setIcon(R.drawable.new_flashcard_icon);
        fabMakeFlashCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(G.appContext, ReadyFlashCardsActivity.class);
                startActivity(intent);
            }
        });

        fabImport.setIcon(R.drawable.ic_import_24dp);
        fabImport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(G.appContext, ImportActivity.class);
                startActivity(intent);
            }
        });

        fabAddPackage.setIcon(R.drawable.ic_create_new_folder_white_24dp);
        fabAddPackage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showNewPackageDialog();
                // The menu is collapsed once the new-package picker is opened.
                fabMenu.collapse();
            }
        });

        // close fab menu by clicking in another place

        transparentBackground = view.findViewById(R.id.frameLayout_transparent_background);
        transparentBackground.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fabMenu.collapse();
            }
        });

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "IRANYekanMobileMedium.ttf");
        ((TextView) view.findViewById(R.id.txt_packages)).setTypeface(typeface);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_package);
        // Two columns of package tiles.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(G.appContext, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        LeitnerDatabase database = new LeitnerDatabase(G.appContext);
        packages = database.getPackageSummaries();
        // The same all-packages entry at index 0 as in refreshPackages, which keeps grid positions
        // aligned with this list.
        packages.add(0, new PackageInfo(999,
                getActivity().getResources().getString(R.string.all_packages), database.getCardCount(),
                ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark)));
        packageAdapter = new PackageGridAdapter(G.appContext, packages);
        recyclerView.setAdapter(packageAdapter);
        packageAdapter.setOnItemListener(new PackageGridAdapter.PackageClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                Intent intent = new Intent(G.appContext, PackageActivity.class);
                intent.putExtra("PACK_ID", packages.get(position).id);
                // Needed because the activity is started from the application context rather than
                // an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                G.appContext.startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                // show menu for selected package
                if(position != 0)
                {
                    // The id is read now, so the dialog actions use this package even if the list
                    // is rebuilt before a choice is made.
                    final int pkgId = packages.get(position).id;

                    DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(getActivity());
                    dialogBuilder
                            .setTitle(packages.get(position).name)
                            .setItems(new String[]{
                                    G.appContext.getResources().getString(R.string.change_name_or_color),
                                    G.appContext.getResources().getString(R.string.transfer_cards),
                                    G.appContext.getResources().getString(R.string.delete_package)},
                                    (dialog, which) ->
                                    {
                                        // which is the index into the three item strings above.
                                        switch (which)
                                        {
                                            case 0:
                                                // change name
                                                showEditPackageDialog(database, pkgId);
                                                break;
                                            case 1:
                                                // transfer cards
                                                showTransferDialog(database, pkgId);
                                                break;
                                            case 2:
                                                // delete package
                                                if(packages.size() > 2)
                                                    confirmDeletePackage(database, pkgId);
                                                else
                                                    showOnlyPackageExists();
                                        }
                                        // The item menu is closed after any choice, while the
                                        // follow-up dialog stays open.
                                        dialog.dismiss();
                                    });
                    dialogBuilder.show();
                }
            }
        });

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Collapsing here keeps the menu and its overlay from still being open when the screen
        // returns.
        fabMenu.collapse();
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the shared permission helper sees results for requests made from this
        // fragment.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LeitnerDatabase database = new LeitnerDatabase(getContext());
        // The heatmap is loaded before the counts, on every resume, so returning from a review
        // shows fresh data.
        setPastWeeksReviews(database.getReviewHeatmap());
        Log.i("logger", "--------------------------------");
        loadReadyCounts();
        // Restores the menu in case a scroll to the bottom hid it before leaving.
        fabMenu.setVisibility(View.VISIBLE);
    }
}
