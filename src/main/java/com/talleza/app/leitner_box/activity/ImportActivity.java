/*
 * Hosts the import screens for card collections as tabs in a ViewPager, and also handles files
 * opened from other apps through a VIEW intent. The path from such an intent is checked for
 * storage permission and existence, then routed by extension. A .litf file is checked, shown in a
 * details dialog, then copied into the app's collection folder and registered. Any other file
 * switches to the Anki tab and, after confirmation, goes to that tab's fragment. The confirmation
 * callbacks reach the tab fragments through pagerAdapter at fixed positions, so the page order set
 * in onCreate must match those positions and tabTitleIds.
 */
package com.talleza.app.leitner_box.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.ImportAnkiFragment;
import com.talleza.app.leitner_box.ImportWordsFragment;
import com.talleza.app.leitner_box.LitfImportFragment;
import com.talleza.app.leitner_box.OnlineCollectionsFragment;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.SharedDecksFragment;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.core.UriHelper;
import com.talleza.app.leitner_box.database.CollectionDatabase;
import com.talleza.app.leitner_box.database.LitfFilesDatabase;
import com.talleza.app.leitner_box.dictionary.WordEntry;
import com.talleza.app.leitner_box.dialog.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImportActivity extends MAppActivity{

    private ViewPager viewPager;
    private ImportActivity.TabPagerAdapter pagerAdapter;
    /**
     * Header titles indexed by page position. The order must follow the addPage calls in onCreate,
     * because onPageSelected looks titles up by that position.
     */
    private static final int[] tabTitleIds = {
            R.string.download_shared_collections,
            R.string.liteman_flashcard_collection_litf,
            R.string.anki_collection_,
            R.string.download_anki_shared_collection,
            R.string.xls_file
    };
    private TextView titleView;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        initActionBar(R.layout.actionbar_import);
        // The screen opens on the .litf page at position 1, so the first header uses that page's
        // title.
        setActionBarTitle(getResources().getString(tabTitleIds[1]));
        titleView = findViewById(R.id.txt_title);

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new ImportActivity.TabPagerAdapter(getSupportFragmentManager());
        // Positions matter: later code casts page 1 to LitfImportFragment and page 2 to
        // ImportAnkiFragment.
        pagerAdapter.addPage(new OnlineCollectionsFragment(), getResources().getString(R.string.download_collection));
        pagerAdapter.addPage(new LitfImportFragment(), getResources().getString(R.string.flashcard_collection));
        pagerAdapter.addPage(new ImportAnkiFragment(), getResources().getString(R.string.anki_collection));
        pagerAdapter.addPage(new SharedDecksFragment(), getResources().getString(R.string.download_anki));
        pagerAdapter.addPage(new ImportWordsFragment(), "EXCEL");

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);

        tabLayout = findViewById(R.id.tabs_import);
        // setupWithViewPager builds the tabs from getPageTitle, so the short labels passed to
        // addPage appear on the tabs while the header shows tabTitleIds.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                titleView.setText(getResources().getString(tabTitleIds[i]));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        applyTabTypeface();

        // Check if opened from url
        Intent importIntent = getIntent();
        String action = importIntent.getAction();

        // Only ACTION_VIEW carries a file to import; a normal launch just shows the tabs.
        if (Intent.ACTION_VIEW.equals(action))
            handleViewIntent(importIntent);
    }

    /**
     * Applies selected font to tab strip.
     */
    private void applyTabTypeface(){
        try {
            // The tab strip is the TabLayout's first child and holds one ViewGroup per tab; every
            // TextView inside gets the app typeface. If that layout differs, the exception is
            // printed and the default font stays.
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(G.appTypeface);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Handle intents
    // URL Scheme : content, file

    private void handleViewIntent(Intent importIntent){

        // Intents without data or a scheme are ignored, and so are schemes other than content and
        // file.
        if (importIntent.getData() == null || importIntent.getData().getScheme() == null)
            return;

        if (importIntent.getData().getScheme().equals("content")){
            try {
                // UriHelper turns a content URI into a file path; any failure is printed and
                // nothing is imported.
                String path = UriHelper.getFilePath(this, importIntent.getData());
                handleImportPath(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (importIntent.getData().getScheme().equals("file")) {
            String path = importIntent.getData().getPath();
            handleImportPath(path);
        }
    }

    private void handleImportPath(String path){

        // Without write access the permission is requested with code 171 and this call returns;
        // the path is not kept, so this call imports nothing.
        if (! PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 171,
                    getResources().getString(R.string.permission_ask_read_ext));
            return;
        }

        // A null or empty path, or one naming a file that does not exist, ends with an error
        // toast.
        if(path == null || path.isEmpty() || !new File(path).exists()){
            Toaster.showShortToast(this, R.string.file_path_read_error);
            return;
        }

        // check extension, use litf reader, not anki
        String fileExtension = path.substring(path.lastIndexOf(".")+1);
        if (fileExtension.equalsIgnoreCase("litf"))
            importIfValid(path);
        else {
            // Any other extension is treated as an Anki file, and the Anki tab is shown before the
            // confirmation dialog.
            viewPager.setCurrentItem(2);
            confirmAnkiImport(path);
        }
    }

    private void importIfValid(String path){

        // An empty collection id means the file is not read as a collection.
        String collectionId = CollectionDatabase.readCollectionId(path);

        if (collectionId.isEmpty()){
            Toaster.showShortToast(this, R.string.selected_file_is_not_valid);
            return;
        }

        showCollectionDetails(path);
    }

    private void confirmAnkiImport(String path){
        File file = new File(path);
        String fileName = file.getName();
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);

        builder.setTitle(R.string.anki_collection)
                .setMessage(getString(R.string.import_anki_coll_, fileName))
                .setCancelable(false)
                .setPositiveButton(R.string.do_import, (dialog, which) -> onAnkiImportConfirmed(fileName, path, dialog, which))
                .setNegativeButton(R.string.cancel, ((dialog, which) -> dialog.cancel()));
        builder.show();

    }

    private void showCollectionDetails(String path){
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_collection_details, null);
        String[] colItems = CollectionDatabase.readCollectionInfo(path);
        // colItems holds the name, creator, last-modified text and a dash-joined stats string. For
        // example, "120-15-30" gives 120 cards, 15 images and 30 audio files.
        String[] cardStats = colItems[3].split("-");
        String fileSize = FormatUtils.formatFileSize(new File(path).length());
        String cardsInfo = getResources().getString(R.string.cards_number_, StringUtils.toPersianDigits(cardStats[0]));

        ((TextView) dialogView.findViewById(R.id.txt_collection_name)).setText(colItems[0]);
        ((TextView) dialogView.findViewById(R.id.txt_creator_name)).setText(colItems[1]);
        ((TextView) dialogView.findViewById(R.id.txt_last_modify)).setText(colItems[2]);
        ((TextView) dialogView.findViewById(R.id.txt_cards_number)).setText(cardsInfo);
        ((TextView) dialogView.findViewById(R.id.txt_images_number)).setText(StringUtils.toPersianDigits(cardStats[1]));
        ((TextView) dialogView.findViewById(R.id.txt_audios_number)).setText(StringUtils.toPersianDigits(cardStats[2]));
        ((TextView) dialogView.findViewById(R.id.txt_file_size)).setText(fileSize);

        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);

        builder.setView(dialogView)
                .setTitle(R.string.liteman_flashcard_collection)
                .setCancelable(false)
                .setPositiveButton(R.string.add_collection, (dialog, which) -> onLitfImportConfirmed(path, colItems, dialog, which))
                .setNegativeButton(R.string.cancel, ((dialog, which) -> dialog.cancel()));
        builder.show();
    }

    /***
     * Copies litf file to app's path, and registers record in database.
     * @param importPath the import path of file.
     * @param litFileName the new litf file name.
     */
    private void importLitfFile(String importPath, String litFileName){
        // copy litf file
        FileUtils.copyFile(importPath, AppConstants.litfDbPath, litFileName);
        // The copy is opened under its new name to read the collection name, id and card count
        // that are added to the file list.
        CollectionDatabase cd = new CollectionDatabase(G.appContext, litFileName);
        WordEntry litfFileDetail = new WordEntry(cd.getCollectionName(), cd.getUniqueId(), cd.countCards());
        LitfFilesDatabase litfFilesDb = new LitfFilesDatabase(G.appContext);
        // register list
        litfFilesDb.insertFile(litfFileDetail);
        Toaster.showLongToast(this, getResources().getString(R.string.litf_file_added_successfully, cd.getCollectionName()));
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes to PermissionUtils, which handles the request made in handleImportPath.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position; every addPage
     * call must come before the adapter is set on the pager.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        // Set up empty lists
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        // Constructor to create the adapter
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Method to return how many fragments we have
        @Override
        public int getCount() {
            return fragmentList.size();
        }

        // Method to get the title from the position
        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }

        // Method to get fragment
        @Override
        public Fragment getItem(int position){
            return fragmentList.get(position);
        }

        // After the activity is recreated, the manager hands back its restored page, which
        // takes the new one's place so getItem gives the page on screen.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            return fragment;
        }

        // Method to add a new fragment and title
        void addPage(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }
    }

    // Callbacks

    /**
     * Called when confirmation button is pressed for importing litf file.
     */
    private void onLitfImportConfirmed(String path, String[] colItems, DialogInterface dialog, int which) {
        // The collection id is also the file name inside the app's collection folder, so each
        // collection can be added only once.
        String litfFileName = CollectionDatabase.readCollectionId(path);

        // Rejects ids that would resolve outside the folder or to the folder itself.
        if (!isInsideLitfFolder(litfFileName)){
            Toaster.showShortToast(this, R.string.selected_file_is_not_valid);
        }
        else if (!new File(AppConstants.litfDbPath, litfFileName).exists()){
            // After the copy, the local file list on page 1 is reloaded.
            importLitfFile(path, litfFileName);
            // refresh local litf list
            ((LitfImportFragment) pagerAdapter.getItem(1)).reloadFileList();
        }
        else {
            // already added
            Toaster.showShortToast(this, getResources().getString(R.string.litf_file_is_added, colItems[0]));
        }

        dialog.dismiss();
    }

    /**
     * Resolves the folder and the candidate file to canonical paths and requires the candidate to
     * lie below the folder. For example, with folder /x/litf, "abc" gives /x/litf/abc and passes,
     * while "../abc" gives /x/abc and fails. The added separator keeps a sibling such as /x/litf2
     * from matching, and an IOException counts as outside.
     */
    private static boolean isInsideLitfFolder(String fileName) {
        if (fileName == null || fileName.isEmpty())
            return false;
        try {
            String base = new File(AppConstants.litfDbPath).getCanonicalPath();
            String target = new File(AppConstants.litfDbPath, fileName).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called when confirmation button is pressed for importing anki file.
     */
    private void onAnkiImportConfirmed(String fileName, String path, DialogInterface dialog, int which) {
        // Page 2 must be the ImportAnkiFragment. The fragment checks by file name whether the deck
        // was already imported, and only new names are imported.
        ImportAnkiFragment ankiFragment = (ImportAnkiFragment) pagerAdapter.getItem(2);

        if (ankiFragment.isAlreadyImported(fileName)){
            Toaster.showLongToast(this, getResources().getString(R.string.anki_file_is_added, fileName));
        } else {
            ankiFragment.importDeck(path);
        }
    }
}
