/*
 * Builds the home screen: a toolbar search box, a side drawer with a night-mode switch and menu
 * entries, a sync footer, and the home fragment that shows review data. onCreate also runs
 * one-time checks keyed by flags in G.prefs, such as migrations, duplicate-card cleanup, auto-sync
 * consent, rate and update prompts. It also attaches observers to background work whose IDs were
 * saved in the same preferences. Drawer entries open other screens or start dialogs for backup,
 * restore, spreadsheet export and quizzes. Results from the file picker, the login screen and the
 * payment screen come back through onActivityResult, which restores data or refreshes the drawer
 * header.
 */
package com.talleza.app.leitner_box.activity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.work.WorkInfo;

import lib.file.picker.FilePicker;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.DimenHolder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import androidx.work.WorkManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talleza.app.leitner_box.DatabaseBackupManager;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.HomeFragment;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AccountManager;
import com.talleza.app.leitner_box.core.AdaptCardsTask;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.CardSync;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.PersianCalendar;
import com.talleza.app.leitner_box.core.StoreUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.schedule.SettingsManager;
import com.talleza.app.leitner_box.schedule.SettingsStore;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.view.PrimaryDrawerItem;
import com.talleza.app.leitner_box.view.SwitchDrawerItem;
import com.shawnlin.numberpicker.NumberPicker;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the search view, drawer, logo and home fragment as fields because listeners and activity
 * results use them long after onCreate returns. The database field is shared by most handlers,
 * while the quiz dialog opens its own instance.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Wraps the base context with the Calligraphy wrapper before the activity's views are
     * inflated, so the library's font handling covers this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private SearchView searchView;
    private Drawer drawer;
    private ImageView logoImage;
    private HomeFragment homeFragment;
    private LeitnerDatabase database;

    /**
     * Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES, so the answer
     * reflects the mode currently applied, not the stored preference.
     */
    private boolean isNightModeOn()
    {
        //current configuration is in night mode
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the home fragment and every view looked up below
        // come from it.
        setContentView(R.layout.activity_main);

        database = new LeitnerDatabase(this);
        database.closeDatabase();
        // Settings are ensured before any later step reads them, such as the server version check
        // further down.
        SettingsManager.ensureMainSetting();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        // The fragment is declared in the layout and found by id, so it already exists here and
        // can take the review heatmap straight from the database.
        homeFragment.setPastWeeksReviews(database.getReviewHeatmap());

        // Crash reports are tagged with the account user name, or the fixed label no_user when
        // nobody is logged in.
        if (AccountManager.isLoggedIn())
        {
            FirebaseCrashlytics.getInstance().setUserId(AccountManager.getUserName());
        }
        else
        {
            FirebaseCrashlytics.getInstance().setUserId("no_user");
        }

        //observe token verification work
        String tokenVerificationWorkID = G.prefs.getString("TW_ID", "");

        // An empty ID means no work of this kind is pending. A non-empty ID must be a valid UUID
        // string, or UUID.fromString throws and onCreate stops.
        if (!tokenVerificationWorkID.isEmpty())
        {
            UUID tokenWorkID = UUID.fromString(tokenVerificationWorkID);
            // Observing with the activity as lifecycle owner ties the observer to this screen, so
            // updates arrive only while the screen is alive.
            WorkManager.getInstance()
                    .getWorkInfoByIdLiveData(tokenWorkID)
                    .observe(this, this::onTokenWorkChanged);
        }

        //observe new version check work
        String newVersionWorkID = G.prefs.getString("UPW_ID", "");

        if (!newVersionWorkID.isEmpty())
        {
            UUID newVersionWorkUUID = UUID.fromString(newVersionWorkID);
            WorkManager.getInstance()
                    .getWorkInfoByIdLiveData(newVersionWorkUUID)
                    .observe(this, this::onNewVersionWorkChanged);
        }

        //observe auto sync work
        String autoSyncWorkID = G.prefs.getString("AUSW_ID", "");

        if (!autoSyncWorkID.isEmpty())
        {
            UUID autoSyncWorkUUID = UUID.fromString(autoSyncWorkID);
            WorkManager.getInstance()
                    .getWorkInfoByIdLiveData(autoSyncWorkUUID)
                    .observe(this, this::onAutoSyncWorkChanged);
        }

        //revise line breaks in cards once
        if (!G.prefs.getBoolean("REVISE_CARDS_NL", false))
        {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.revising_cards));
            progressDialog.setCancelable(false);
            progressDialog.show();
            database.replaceNewlinesWithBreaks();
            progressDialog.dismiss();
            G.prefs.edit().putBoolean("REVISE_CARDS_NL", true).apply();
        }

        logoImage = findViewById(R.id.img_logo_name);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = findViewById(R.id.srch_view_act);
        // Links the view to the searchable configuration declared for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        // Reaches into the view's inner text field by its appcompat id to force white query text.
        searchEditText.setTextColor(getResources().getColor(R.color.white));

        // Hides the logo while the search field has focus, so the expanded search box has room in
        // the toolbar.
        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // A submitted query is not handled here. It is sent to AllCardsActivity as the
                // query extra with ACTION_SEARCH.
                Intent intent = new Intent(MainActivity.this, AllCardsActivity.class);
                intent.putExtra("query", query);
                intent.setAction(Intent.ACTION_SEARCH);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Returning false leaves typing to the view's default behaviour, so nothing is
                // filtered live.
                return false;
            }
        });

        // The night-mode switch is added first, so the entries from the string array follow it in
        // array order.
        List drawerItems = new ArrayList<>();

        //add switch
        drawerItems.add(new SwitchDrawerItem()
                .withIdentifier(0)
                .withSelectable(false)
                .withName(R.string.night_mode)
                .withIcon(R.drawable.ic_brightness_2_black_24dp)
                .withChecked(isNightModeOn())
                .withOnCheckedChangeListener(this::onNightModeToggled));

        String[] drawerItemStrings = getResources().getStringArray(R.array.drawer_items);
        TypedArray drawerItemIcons = getResources().obtainTypedArray(R.array.drawer_icons);
        // The names and icons arrays are read by the same index, so both resource arrays must have
        // the same order and length. A missing icon yields -1 from getResourceId.
        for (int i = 0; i < drawerItemStrings.length; i++)
        {
            drawerItems.add(new PrimaryDrawerItem()
                    .withIdentifier(i)
                    .withName(drawerItemStrings[i])
                    .withIcon(drawerItemIcons.getResourceId(i, -1))
                    .withSelectable(false)
            );
        }
        // TypedArray instances must be recycled once read.
        drawerItemIcons.recycle();

        // The drawer has a header, which holds the account info, and a sticky footer, which holds
        // the sync controls. Both views are looked up again later through drawer.getHeader and
        // drawer.getStickyFooter.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(false)
                .withHeader(R.layout.drawer_header)
                .withHeaderHeight(DimenHolder.fromDp(120))
                .withStickyFooter(R.layout.layout_drawer_footer_sync)
                .withStickyFooterShadow(false)
                .withDrawerItems(drawerItems)
                .withDrawerGravity(5)
                .withSelectedItem(-1L)
                .withDrawerWidthDp(300)
                .withOnDrawerItemClickListener(this::onDrawerItemClicked)
                .build();
        AccountManager.updateDrawerHeader(this, drawer.getHeader());

        // The footer view is captured once and passed to the sync handlers, which update its text,
        // icon and loading indicator.
        View navigationFooter = drawer.getStickyFooter();

        //set sync text
        updateLastSyncText(navigationFooter);

        ImageView syncIcon = navigationFooter.findViewById(R.id.img_sync);

        syncIcon.setOnClickListener(v ->  onSyncClicked(navigationFooter, v));

        ImageView drawerButton = findViewById(R.id.img_drawer);
        drawerButton.setOnClickListener(this::onDrawerButtonClicked);

        // The counter is read and then incremented before it is stored. For example, a stored 2
        // becomes 3 on this launch, and that value is used by the checks below.
        int launchCount = G.prefs.getInt("LAUNCH_COUNT", 0);
        // This editor is shared with the two dialog button lambdas below. Each of them writes its
        // keys and then calls apply.
        SharedPreferences.Editor editor = G.prefs.edit();
        editor.putInt("LAUNCH_COUNT", ++launchCount).apply();

        //from the third launch, logged in users are asked about auto sync once
        if (launchCount >= 3 && AccountManager.isLoggedIn())
        {
            //let user choose if wants to enable auto sync
            if (!G.prefs.getBoolean("AS_SET", false))
            {
                DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(this);
                dialog.setTitle(getResources().getString(R.string.auto_sync_title))
                        .stackButtons()
                        .setMessage(Html.fromHtml(getResources().getString(R.string.auto_sync_message)))
                        .setCancelable(false)
                        .setNegativeButton(R.string.disable_auto_sync, (DialogInterface d, int which) ->
                        {
                            //user disabled auto sync
                            editor.putBoolean("AUC", false);
                            editor.putBoolean("AS_SET", true);
                            editor.apply();
                        })
                        .setPositiveButton(R.string.enable_auto_sync, (DialogInterface d, int which) ->
                        {
                            //user enabled auto sync
                            editor.putBoolean("AUC", true);
                            editor.putBoolean("AS_SET", true);
                            editor.apply();
                        });
                dialog.show();
            }
        }
        else if (launchCount >= 3)
        {
            // From the third launch, a user who is not logged in is marked as already answered.
            editor.putBoolean("AS_SET", true).apply();
        }

        //show rate app dialog when due
        if (G.shouldShowRateApp())
        {
            showRateAppDialog();
        }

        // if duplicate cards are not handled yet, ask the user
        if (!G.prefs.getBoolean("DELETE_DUPLICATES", false))
        {
            // Only the count drives the dialog, but the full ID list is kept so the delete handler
            // can remove exactly these cards.
            ArrayList<Integer> duplicateCards = database.getDuplicateCardIds();
            int duplicateCardsCount = duplicateCards.size();
            if (duplicateCardsCount > 0)
            {
                //show dialog
                showDuplicateCardsDialog(duplicateCards);
            }
            else
            {
                editor.putBoolean("DELETE_DUPLICATES", true).apply();
            }
        }

        // When the stored server version is below 2, a type-0 backup is tried first, but only if
        // storage permission is already granted. Any failure is printed and skipped, so
        // AdaptCardsTask runs either way and shows the update dialog through its callback.
        if (SettingsStore.getServerVersion() < 2)
        {
            try
            {
                if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    DatabaseBackupManager databaseBackupManager = new DatabaseBackupManager(this);
                    databaseBackupManager.backupDatabase(0);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            new AdaptCardsTask(this, this::showUpdateDialog).execute();
        }

        //show the update dialog once to users who already have cards
        if (!G.prefs.getBoolean("INIT_950", false))
        {
            if (database.getCardCount() > 0)
            {
                showUpdateDialog();
            }
            editor.putBoolean("INIT_950", true).apply();
        }

    }

    /**
     * isChecked is not used. The stored value is the opposite of the mode now applied, so in day
     * mode MODE_NIGHT_YES is written, and in night mode MODE_NIGHT_NO.
     */
    private void onNightModeToggled(IDrawerItem drawerItem, CompoundButton b, boolean isChecked)
    {
        SharedPreferences.Editor editor = G.prefs.edit();
        if (isNightModeOn())
        {
            editor.putInt("NIGHT_MODE", AppCompatDelegate.MODE_NIGHT_NO);
        }
        else
        {
            editor.putInt("NIGHT_MODE", AppCompatDelegate.MODE_NIGHT_YES);
        }
        editor.apply();

        // The 300 ms delay lets the switch finish its animation before applyNightMode recreates
        // the activity.
        new Handler().postDelayed(this::applyNightMode, 300);
    }

    /**
     * The position is shifted down by one before the switch. Case 0 returns true to consume the
     * click, and every other case falls through to return false.
     */
    private boolean onDrawerItemClicked(View view, int position, IDrawerItem drawerItem)
    {
        switch (position - 1)
        {
            case 0:
                return true;
            case 1:
                openScreen(DictionaryActivity.class);
                break;
            case 2:
                //quiz is not allowed when the card limit is exceeded
                if (!G.canAddCards(0))
                {
                    DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(this);
                    dialog.setTitleRes(R.string.error)
                            .setMessageRes(R.string.max_allowed_cards_error_message)
                            .setCancelable(false)
                            .setNegativeButton(R.string.ok, (DialogInterface d, int which) ->
                            {
                                d.dismiss();
                            });
                    dialog.show();
                    break;
                }

                showMultipleChoiceQuizDialog();
                break;
            case 3:
                openScreen(StatisticsActivity.class);
                break;
            case 4:
                showBackupDialog();
                break;
            case 5:
                showRestoreDialog();
                break;
            case 6:
                showCreateExcelDialog();
                break;
            case 7:
                openScreen(SettingsActivity.class);
                break;
            case 8:
                openScreen(AppHelpActivity.class);
                break;
            case 9:
                //open store page
                StoreUtils.openAppPage(this);
                break;
            case 10:
                // Request code 2100 is matched in onActivityResult, where result code 22 refreshes
                // the drawer header.
                startActivityForResult(new Intent(this, AppPaymentActivity.class), 2100);
                break;
            case 11:
                openScreen(AboutActivity.class);
                break;
            default:
                // Positions with no case, such as extra array entries, show a placeholder message.
                Toast.makeText(this, getResources().getString(R.string.soon), Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    /**
     * Runs only for a logged-in user. The stats row is hidden and the spinner is shown until
     * CardSync reports back through onSyncFinished on the same footer views.
     */
    private void onSyncClicked(View navigationFooter, View v)
    {
        if (AccountManager.isLoggedIn())
        {
            //loading
            AVLoadingIndicatorView loadingIndicatorView = navigationFooter.findViewById(R.id.loading_indicator);
            LinearLayout layoutSyncStats = navigationFooter.findViewById(R.id.layout_sync_stat);
            //hide sync stats while loading
            layoutSyncStats.setVisibility(View.INVISIBLE);
            loadingIndicatorView.show();
            //start sync
            CardSync.startSync(database, () -> onSyncFinished(navigationFooter, loadingIndicatorView, layoutSyncStats));
        }
        else
        {
            Toaster.showLongToast(MainActivity.this, R.string.login_to_sync);
        }
    }

    /**
     * Back closes layers from the top down: first the drawer, then the expanded FAB menu, then the
     * expanded search box. Only when none of these is open does the activity handle back itself.
     */
    @Override
    public void onBackPressed()
    {
        // HomeFragment.fabMenu is read as a static field, so it must be set by the time back is
        // pressed.
        if (drawer.isDrawerOpen())
            drawer.closeDrawer();
        else if (HomeFragment.fabMenu.isExpanded())
            HomeFragment.fabMenu.collapse();
        else if (!this.searchView.isIconified())
        { //search is expanded
            this.searchView.clearFocus();
            this.searchView.setIconified(true);
        }
        else
            super.onBackPressed();
    }

    private void openScreen(Class screen)
    {
        Intent intent = new Intent(MainActivity.this, screen);
        startActivity(intent);
    }

    /**
     * Acts only on a finished state, which can be succeeded, failed or cancelled. A missing output
     * value defaults to true, so the session is cleared only when the work explicitly reports an
     * invalid token.
     */
    private void onTokenWorkChanged(WorkInfo workInfo)
    {
        if (workInfo != null && workInfo.getState().isFinished())
        {
            // work just finished, check result
            boolean isTokenValid = workInfo.getOutputData().getBoolean("IS_TOKEN_VALID", true);
            if (!isTokenValid)
            {
                //token is no longer valid, logout user from app
                AccountManager.clearSession();
                showAccountDeactivatedDialog();
            }

            // Clearing TW_ID stops later launches from observing work that has already finished.
            SharedPreferences.Editor editor = G.prefs.edit();
            editor.putString("TW_ID", "");
            editor.apply();
        }
    }

    /**
     * Acts only once the work has finished. The dialog is shown when the newest entry's versionID
     * differs from the one the user dismissed. For example, if the user dismissed ID 42 and the
     * newest entry is still 42, nothing shows; once an entry with ID 43 arrives, the dialog
     * appears again.
     */
    private void onNewVersionWorkChanged(WorkInfo workInfo)
    {
        if (workInfo != null && workInfo.getState().isFinished())
        {
            // work just finished, check result
            boolean isNewVersion = workInfo.getOutputData().getBoolean("IS_NEW_VERSION_AVAILABLE", false);
            if (isNewVersion)
            {
                // there is a new version available
                String versions = workInfo.getOutputData().getString("NEW_VERSIONS");

                try
                {
                    JSONArray newVersionsArray = new JSONArray(versions);
                    // the last entry is the newest available version
                    JSONObject loObject = newVersionsArray.getJSONObject(newVersionsArray.length() - 1);
                    //skip if the user chose not to see this version again
                    if (loObject.getInt("versionID") != G.prefs.getInt("DONT_SHOW_NEW_VER_DIALOG", 0))
                    {
                        showNewVersionsDialog(newVersionsArray);
                    }
                }
                catch (JSONException e)
                {
                    // A malformed version list is only printed, and UPW_ID is still cleared below.
                    e.printStackTrace();
                }

            }

            SharedPreferences.Editor editor = G.prefs.edit();
            editor.putString("UPW_ID", "");
            editor.apply();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Clearing is delayed by 100 ms and runs only when the search box is expanded. Returning
        // to the screen then shows the collapsed toolbar.
        if (!searchView.isIconified())
        {
            // clear search focus after a short delay
            new Handler().postDelayed(
                    this::clearSearchFocus, 100);
        }
    }

    private void clearSearchFocus()
    {
        searchView.clearFocus();
        searchView.setIconified(true);
    }

    private void onSearchFocusChanged(View v, boolean hasFocus)
    {
        logoImage.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
    }

    /**
     * With no LAST_SYNC_DAY stored the text shows "--". Otherwise the year and day are formatted
     * as a Persian day-month and joined with the clock time by " - ".
     */
    private void updateLastSyncText(View navigationFooter)
    {
        TextView syncText = navigationFooter.findViewById(R.id.txt_last_sync);

        String lastSyncDateTime = "--";

        int lastSyncDay = G.prefs.getInt("LAST_SYNC_DAY", -1);

        if (lastSyncDay != -1)
        {
            // The defaults apply only if a day was stored without these companion keys.
            int lastSyncYear = G.prefs.getInt("LAST_SYNC_YEAR", 2020);
            int lastSyncHour = G.prefs.getInt("LAST_SYNC_HOUR", 1);
            int lastSyncMin = G.prefs.getInt("LAST_SYNC_MIN", 1);

            String dateStr = PersianCalendar.formatPersianDayMonth(new int[]{lastSyncYear, lastSyncDay});
            String timeStr = PersianCalendar.formatClockTime(lastSyncHour, lastSyncMin);

            lastSyncDateTime = dateStr + " - " + timeStr;
        }

        syncText.setText(getResources().getString(R.string.last_sync, lastSyncDateTime));
    }

    /**
     * Called by CardSync when a manual sync ends. It refreshes the footer text, restores the stats
     * row, and reloads the home screen's ready counts, since the sync may have changed the cards.
     */
    private void onSyncFinished(View navigationFooter, AVLoadingIndicatorView loadingIndicatorView, LinearLayout layoutSyncStats)
    {
        Logger.log("SyncUtils.SyncFinishListener() --------onFinish");
        updateLastSyncText(navigationFooter);

        loadingIndicatorView.hide();
        //show sync stats again
        layoutSyncStats.setVisibility(View.VISIBLE);

        //get ready count again
        homeFragment.loadReadyCounts();
    }

    /**
     * Reacts only to SUCCEEDED. Failed or cancelled runs do nothing here. Unlike the token and
     * version observers, this one leaves AUSW_ID in place.
     */
    private void onAutoSyncWorkChanged(WorkInfo workInfo)
    {
        if (workInfo != null && workInfo.getState().isFinished())
        {
            if (workInfo.getState().equals(WorkInfo.State.SUCCEEDED))
            {
                Logger.log("AUTO SYNC WORKER STATE SUCCEEDED!!! :) ");

                Toaster.showLongToast(this, R.string.sync_completed);

                //run if drawer has been initiated
                if (drawer != null && drawer.getStickyFooter() != null)
                {
                    //update last sync text
                    updateLastSyncText(drawer.getStickyFooter());
                    //get ready count again
                    homeFragment.loadReadyCounts();
                }
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Forwards every permission answer to PermissionUtils, which handles the requests made with
     * code 171 in this class.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checks for the store app by package name. getPackageInfo throws NameNotFoundException when
     * that package is not installed, and the catch turns that into false.
     */
    public boolean isMyketInstalled()
    {
        PackageManager pm = getPackageManager();
        try
        {
            pm.getPackageInfo("ir.mservices.market", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Opens this app's page in the store through the store's own URI scheme, built from the app's
     * package name. If the store app is missing, a message names the store instead.
     */
    private void openMyketPage(DialogInterface d, int which)
    {
        d.dismiss();
        String market = getResources().getString(R.string.myket);

        if (!isMyketInstalled())
        {
            Toast.makeText(G.appContext, getResources().getString(R.string.market_not_installed, market), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("myket://details?id=" + G.appContext.getPackageName()));
            startActivity(intent);
        }
    }

    private void openAppStoreRating(DialogInterface d, int which)
    {
        StoreUtils.openAppPage(this);
    }

    /**
     * Request code 1020 brings the login result back to onActivityResult, which refreshes the
     * header and may start a sync.
     */
    private void openLoginScreen(DialogInterface d, int which)
    {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        startActivityForResult(intent, 1020);
        d.dismiss();
    }

    /**
     * Type 1 selects the full backup, which runs in FullBackupTask off the main thread.
     */
    private void onFullBackupChosen(DialogInterface d, int which)
    {
        backupData(1);
        d.dismiss();
    }

    /**
     * Restore is offered only when G.getLevelLimit() is above 30, otherwise a disabled-in-free
     * message is shown. Without storage permission, permission is requested with code 171. The
     * dialog is dismissed in every branch.
     */
    private void onRestoreFileChosen(DialogInterface d, int which)
    {
        if (G.getLevelLimit() > 30)
        {
            if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // show select file dialog
                new FilePicker()
                        .withActivity(this)
                        .withRequestCode(101)
                        .withPath(AppConstants.externalRootPath)
                        .withTitle(getResources().getString(R.string.select_backup_file))
                        .start();
            }
            else
            {
                PermissionUtils.requestPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 171, getResources().getString(R.string.permission_ask_read_ext));
            }
        }
        else
        {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.disable_in_free), Toast.LENGTH_LONG).show();
        }
        d.dismiss();
    }

    /**
     * The spinner holds pack names, so the name is mapped back to its ID before the cards are
     * read. Without storage permission only the permission request is made, and no file is
     * written.
     */
    private void onExcelExportConfirmed(Spinner spinnerPack, DialogInterface d, int which)
    {
        d.dismiss();
        String selectedPackageName = String.valueOf(spinnerPack.getSelectedItem());
        int packageIndex = database.getPackageIdByName(selectedPackageName);
        if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // create excel file
            try
            {
                MainActivity.this.writeExcelFile(packageIndex, selectedPackageName);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, getResources().getString(R.string.saving_file_problem), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            PermissionUtils.requestPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 171, getResources().getString(R.string.permission_ask_write_ext));
        }
    }

    /**
     * Type 0 selects the text-only backup, which runs synchronously in backupData.
     */
    private void onTextBackupChosen(DialogInterface d, int which)
    {
        backupData(0);
        d.dismiss();
    }

    /**
     * Deletes exactly the IDs found in onCreate, marks the duplicate case as handled, and reloads
     * the ready counts so the home screen reflects the smaller card set.
     */
    private void deleteDuplicateCards(ArrayList duplicateCards, DialogInterface d, int w)
    {
        database.deleteCards(duplicateCards);
        Toaster.showLongToast(this, R.string.duplicate_cards_deleted);
        G.prefs.edit().putBoolean("DELETE_DUPLICATES", true).apply();
        homeFragment.loadReadyCounts();
    }

    /**
     * Writes one row per card, starting at row 0 with no header row: the front in column A and the
     * back in column B. A pack with no cards yields a sheet with no rows. Uses the legacy .xls
     * format through HSSFWorkbook.
     */
    public void writeExcelFile(int packageIndex, String packageName) throws IOException
    {
        ArrayList<Integer> cardIDs = database.getCardIdsInPackage(packageIndex);

        //create a new Excel workbook
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet1 = wb.createSheet("Sheet1");

        sheet1.setDefaultRowHeightInPoints(15);

        for (int i = 0; i < cardIDs.size(); i++)
        {
            HSSFRow row = sheet1.createRow(i);
            HSSFCell cell = row.createCell(0);
            // Each card's front and back are read with a separate database query, so an export of
            // n cards makes 2n queries.
            cell.setCellValue(database.getCardFront(cardIDs.get(i)));
            cell = row.createCell(1);
            cell.setCellValue(database.getCardBack(cardIDs.get(i)));
        }

        String packageNameExcel = packageName + ".xls";
        // mkdirs creates the folder if needed and is harmless when it already exists.
        new File(AppConstants.externalRootPath).mkdirs();
        File myFile = new File(AppConstants.externalRootPath, packageNameExcel);
        // The file goes into the app's folder beside the backups, named after the pack. An
        // existing file with that name is truncated and overwritten.
        FileOutputStream fileOut = new FileOutputStream(myFile);
        wb.write(fileOut);

        fileOut.flush();
        fileOut.close();
        wb.close();

        // The message joins the file label, the file name and the folder text with spaces.
        Toast.makeText(MainActivity.this, getResources().getString(R.string.file) + " " + packageNameExcel + " " + getResources().getString(R.string.was_created_in_liteman_folder), Toast.LENGTH_LONG).show();
    }

    /**
     * Each option handler dismisses the dialog after calling backupData with its own type.
     */
    public void showBackupDialog()
    {
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(this);
        dialog.setTitleRes(R.string.backup_data)
                .stackButtons()
                .setNegativeButton(R.string.only_text_data, this::onTextBackupChosen)
                .setNegativeButton(R.string.full_backup_with_pics, this::onFullBackupChosen);
        dialog.show();
    }

    /**
     * The restore option does not restore directly. It opens the file picker, and the work
     * continues in onActivityResult.
     */
    public void showRestoreDialog()
    {
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(this);
        dialog.setTitle(getResources().getString(R.string.restore_data))
                .setMessage(getResources().getString(R.string.you_may_lose_data))
                .stackButtons()
                .setNegativeButton(R.string.restore_file, this::onRestoreFileChosen);
        dialog.show();
    }

    private void showCreateExcelDialog()
    {
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(this);

        // Inflated with a null parent because the dialog builder takes the view and attaches it
        // itself.
        View customView = LayoutInflater.from(this).inflate(R.layout.frame_layout_spinner_dialog, null);

        Spinner spinner = customView.findViewById(R.id.spinner_transfer);

        // Spinner entries are pack names, and onExcelExportConfirmed resolves the chosen name back
        // to an ID.
        String[] packageNames = database.getPackageNames(); //get package names

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(G.appContext, R.layout.layout_transfer_spinner_item, packageNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        dialog.setTitle(getResources().getString(R.string.select_package))
                .setView(customView)
                .setPositiveButton(R.string.create_excel_file, (d, which) -> onExcelExportConfirmed(spinner, d, which))
                .setNegativeButton(R.string.cancel, (d, which) -> d.cancel());

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is the backup file picker. A result other than RESULT_OK, such as a
        // cancelled picker, does nothing.
        if (requestCode == 101)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    String filePath = data.getStringExtra("result_file_path");

                    File pickedFile = new File(filePath);
                    String fileName = pickedFile.getName();

                    // The file name prefix picks the restore route. "liteman_full_backup_" does
                    // not begin with "liteman_backup_", so full backups fall to the second branch.
                    // Any other name only shows a naming hint.
                    if (fileName.startsWith("liteman_backup_") || fileName.startsWith("appDB_backup"))
                    {
                        try
                        {
                            // The card count is checked against the limit before anything is
                            // copied. For example, with a limit of 300, a backup holding 350 cards
                            // shows the too-many-cards dialog and leaves the current data
                            // untouched.
                            int cardsCount = DatabaseBackupManager.countCards(filePath);
                            if (cardsCount > G.getLevelLimit())
                            {
                                showTooManyCardsDialog(cardsCount);
                            }
                            else if (DatabaseBackupManager.copyToAppDb(filePath))
                            {
                                //data restored
                                if (!CardSync.canSync(new LeitnerDatabase(this)))
                                {
                                    G.resetData();
                                }

                                if (SettingsStore.getServerVersion() < 2)
                                {
                                    // Restored data from an older server version is adapted the
                                    // same way as at startup, but with no callback, so no update
                                    // dialog follows.
                                    new AdaptCardsTask(this, null).execute();
                                }

                                Toast.makeText(MainActivity.this, getResources().getString(R.string.restore_done), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                //error occurred
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.restore_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (fileName.startsWith("liteman_full_backup_"))
                    {
                        // A full restore runs asynchronously, and its outcome arrives through the
                        // callback rather than a return value.
                        new DatabaseBackupManager(MainActivity.this).setCallback(new DatabaseBackupManager.BackupCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                if (!CardSync.canSync(new LeitnerDatabase(MainActivity.this)))
                                {
                                    G.resetData();
                                }

                                if (SettingsStore.getServerVersion() < 2)
                                {
                                    new AdaptCardsTask(MainActivity.this, null).execute();
                                }

                                Toast.makeText(MainActivity.this, getResources().getString(R.string.full_restore_done), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(int errorCode)
                            {
                                // In onError, -1 means a general restore failure. Any other code
                                // is passed to the dialog as the backup's card count.
                                if (errorCode == -1)
                                {
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.restore_error), Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    showTooManyCardsDialog(errorCode);
                                }
                            }
                        }).restoreAsync(filePath);
                    }
                    else
                    {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.backup_file_starts_with), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if (resultCode == RESULT_OK && requestCode == 1020)
        {
            //logged in
            AccountManager.updateDrawerHeader(this, drawer.getHeader());

            boolean autoSyncChanged = G.prefs.getBoolean("AUC", true);
            if (autoSyncChanged)
            {
                ImageView syncIcon = drawer.getStickyFooter().findViewById(R.id.img_sync);
                syncIcon.performClick(); //sync
            }
        }
        else if (resultCode == 22 && requestCode == 2100)
        {
            AccountManager.updateDrawerHeader(this, drawer.getHeader());
        }
        else if (requestCode == 1000 && resultCode == 20)
        {
            AccountManager.updateDrawerHeader(this, drawer.getHeader());
        }
        else if (resultCode == 40)
        {
            AccountManager.updateDrawerHeader(this, drawer.getHeader());
        }
    }

    /**
     * The dialog cannot be cancelled, so it is closed only with its button.
     * setMessageLinksClickable lets the HTML link in the message open.
     */
    private void showUpdateDialog()
    {
        new DialogHelper.DialogBuilder(this)
                .setTitleRes(R.string.new_update)
                .setMessage(Html.fromHtml(getResources().getString(R.string.update_changelog_message) + "<br><br><a href=\"https://cards-docs.example/docs/9.5/changelog\">cards-docs.example/docs/9.5/changelog</a>"))
                .setMessageLinksClickable(true)
                .setNegativeButton(R.string.ok, (d, which) ->
                {
                    d.dismiss();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The message is formatted with the backup's card count and the current limit. The OK button
     * only closes the dialog.
     */
    private void showTooManyCardsDialog(int cardsCount)
    {
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(this);
        dialog
                .setMessage(getResources().getString(R.string.backup_has_more_cards_than_allowed, cardsCount, G.getLevelLimit()))
                .setNegativeButton(R.string.ok, (d, which) ->
                {

                });
        dialog.show();
    }

    /**
     * Both buttons set DELETE_DUPLICATES, so the prompt is not shown again whichever button is
     * chosen. Only the positive button actually deletes.
     */
    private void showDuplicateCardsDialog(ArrayList<Integer> duplicateCards)
    {
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(this);
        dialog.setTitleRes(R.string.duplicate_cards)
                .setMessage(getResources().getString(R.string.duplicate_cards_message, duplicateCards.size()))
                .stackButtons()
                .setPositiveButton(R.string.delete_duplicate_cards, (d, which) ->
                {
                    deleteDuplicateCards(duplicateCards, d, which);
                })
                .setNegativeButton(R.string.no_i_will_delete, (d, which) ->
                {
                    G.prefs.edit().putBoolean("DELETE_DUPLICATES", true).apply();
                    d.dismiss();
                });
        dialog.show();
    }

    /**
     * "Not now" only cancels, so G.shouldShowRateApp decides when the dialog comes back. "Don't
     * show again" stores DONT_SHOW_RATE_APP, which this class never reads.
     */
    private void showRateAppDialog()
    {
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(this);
        dialog.setTitle(getResources().getString(R.string.do_you_like_the_app))
                .setMessage(getResources().getString(R.string.please_rate_us))
                .setPositiveButton(R.string.ok, (d, which) ->
                {
                    openAppStoreRating(d, which);
                })
                .setNegativeButton(R.string.not_now, (d, which) ->
                {
                    d.cancel();
                })
                .setNeutralButton(getResources().getString(R.string.dont_show_again), (d, which) ->
                {
                    G.prefs.edit().putBoolean("DONT_SHOW_RATE_APP", true).apply();
                    d.dismiss();
                });
        dialog.show();
    }

    /**
     * The toolbar's own drawer toggle is off, so this image button is the only toolbar control
     * that opens and closes the drawer.
     */
    private void onDrawerButtonClicked(View v)
    {
        if (drawer.isDrawerOpen())
            drawer.closeDrawer();
        else
            drawer.openDrawer();
    }

    /**
     * Adds one inflated row per version to the custom view, filled with the version name, the
     * formatted release date and the change log. An entry that fails to parse is printed and the
     * loop moves on to the next one.
     */
    private void showNewVersionsDialog(JSONArray versions)
    {
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(this);
        View customView = LayoutInflater.from(this).inflate(R.layout.layout_new_versions_dialog, null);
        dialog.setTitle(getResources().getString(R.string.new_update))
                .setView(customView)
                .setMessage(getResources().getString(R.string.new_update_message));

        LinearLayout layoutRoot = customView.findViewById(R.id.layout_root);

        //id of the last version in the list
        int lastVersionID = 0;

        for (int i = 0; i < versions.length(); i++)
        {
            try
            {
                JSONObject versionObject = versions.getJSONObject(i);

                LinearLayout versionLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_new_version, null);
                layoutRoot.addView(versionLayout);

                //find version layout components
                TextView txtVersion = versionLayout.findViewById(R.id.txt_version);
                TextView txtReleaseDate = versionLayout.findViewById(R.id.txt_release_date);
                TextView txtChangeLogs = versionLayout.findViewById(R.id.txt_change_logs);

                txtVersion.setText(getResources().getString(R.string.version_, versionObject.getString("versionName")));
                txtReleaseDate.setText(PersianCalendar.formatPersianYearDay(versionObject.getString("releaseDate")));
                txtChangeLogs.setText(versionObject.getString("changeLog"));

                //remember the id of this version
                lastVersionID = versionObject.getInt("versionID");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        dialog.setPositiveButton(R.string.see, (d, which) -> openMyketPage(d, which));

        dialog.setNegativeButton(R.string.nevermind, (d, which) -> d.cancel());

        // The value is copied into a final local because the lambda below can capture only
        // effectively final variables.
        int finalLastVersionID = lastVersionID;
        dialog.setNeutralButton(getResources().getString(R.string.dont_show_again), (d, which) ->
        {
            //don't show the dialog again for this version
            G.prefs.edit().putInt("DONT_SHOW_NEW_VER_DIALOG", finalLastVersionID).apply();
            d.dismiss();
        });

        dialog.show();
    }

    /**
     * Shown after the session has been cleared. The only button leads to login with request code
     * 1020.
     */
    private void showAccountDeactivatedDialog()
    {
        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(this);
        dialog.setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.user_account_deactivated))
                .setNegativeButton(R.string.login_user, this::openLoginScreen);

        dialog.show();
    }

    private void showMultipleChoiceQuizDialog()
    {
        View customView = LayoutInflater.from(this).inflate(R.layout.layout_multiple_choice_quiz_dialog, null);

        // Opens its own database instance, separate from the field, and both button lambdas below
        // capture that instance.
        LeitnerDatabase database = new LeitnerDatabase(this);
        Spinner spinnerPack = customView.findViewById(R.id.spinner_package);
        String[] packageNames = database.getPackageNames(); //get package names

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.layout_transfer_spinner_item, packageNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPack.setAdapter(dataAdapter);

        //get last selected package
        int packageId = G.prefs.getInt("LAST_PACKAGE_QUIZ", -1);
        String lastSelectedPackage = database.getPackageName(packageId);

        if (!lastSelectedPackage.isEmpty())
        {
            //set selected package in dialog
            int pos = dataAdapter.getPosition(lastSelectedPackage);
            if (pos >= 0)
                spinnerPack.setSelection(pos);
        }

        NumberPicker numberPicker = customView.findViewById(R.id.number_picker);
        // The picker's range follows the preselected pack. For example, a pack of 5 cards gives a
        // maximum and start value of 5, while a pack of 200 gives a maximum of 80 and a start
        // value of 10.
        int cardCount = database.getPackageCardCount(database.getPackageIdByName(String.valueOf(spinnerPack.getSelectedItem())));
        numberPicker.setMaxValue(Math.min(cardCount, 80));
        numberPicker.setValue(Math.min(cardCount, 10));

        spinnerPack.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                //get num of selected pack cards
                int packageId = database.getPackageIdByName(packageNames[position]);
                int packCardCount = database.getPackageCardCount(packageId);
                int maxQuizQuestions = 80;
                //number picker range is capped at 80
                numberPicker.setMaxValue(Math.min(packCardCount, maxQuizQuestions));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(this);
        dialog.setTitleRes(R.string.multiple_choice_quiz)
                .setView(customView)
                .setPositiveButton(R.string.start_quiz, (d, which) -> startMultipleChoiceQuiz(database, spinnerPack, numberPicker, d, which));
        dialog.show();
    }

    /**
     * The chosen pack is saved as LAST_PACKAGE_QUIZ before validation, so even a rejected pack is
     * preselected next time. A pack needs at least 8 cards. For example, a pack of 7 only shows a
     * message, while a pack of 8 starts the quiz with the picker's value as QUESTION_NUMBER.
     */
    private void startMultipleChoiceQuiz(LeitnerDatabase database, Spinner spinnerPack, NumberPicker numberPicker, DialogInterface d, int which)
    {
        String selectedPackageName = String.valueOf(spinnerPack.getSelectedItem());
        int packageIndex = database.getPackageIdByName(selectedPackageName);
        int questionNumber = numberPicker.getValue();

        G.prefs.edit().putInt("LAST_PACKAGE_QUIZ", packageIndex).apply();

        d.dismiss();

        //validate cards count
        int packageCardsCount = database.getPackageCardCount(packageIndex);
        if (packageCardsCount >= 8)
        {
            Intent intent = new Intent(this, MultipleChoiceQuizActivity.class);
            intent.putExtra("PACK_ID", packageIndex);
            intent.putExtra("QUESTION_NUMBER", questionNumber);
            startActivity(intent);
        }
        else
        {
            Toaster.showLongToast(MainActivity.this, R.string.quiz_min_pack_cards);
        }

    }

    /**
     * Applies the mode that onNightModeToggled stored, defaulting to day mode, and then recreates
     * the activity so the whole screen redraws with the new theme.
     */
    private void applyNightMode()
    {
        AppCompatDelegate.setDefaultNightMode(G.prefs.getInt("NIGHT_MODE", AppCompatDelegate.MODE_NIGHT_NO));
        recreate();
    }

    /**
     * Needs storage permission first. Without it, the permission is requested with code 171 and
     * nothing is backed up. Type 0 runs backupDatabase(1) on the main thread, type 1 runs
     * FullBackupTask, and any other value does nothing.
     */
    private void backupData(int backupType)
    {
        if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // do backup
            if (backupType == 0)
            {
                DatabaseBackupManager databaseBackupManager = new DatabaseBackupManager(MainActivity.this);
                if (databaseBackupManager.backupDatabase(1))
                {
                    // The message ends with the backup file name that the manager sets during the
                    // backup, placed under the /Liteman/ folder.
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.backup_file_was_created) + DatabaseBackupManager.lineSeparator + "/Liteman/" + databaseBackupManager.backupFileName, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.backup_error), Toast.LENGTH_SHORT).show();
                }
            }
            else if (backupType == 1)
            {
                MainActivity.FullBackupTask backupTask = new MainActivity.FullBackupTask();
                backupTask.execute();
            }
        }
        else
        {
            PermissionUtils.requestPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 171, getResources().getString(R.string.permission_ask_write_ext));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, not only on creation, so returning to the screen on a later day
        // still triggers the check.
        G.checkNewDay();
    }

    /**
     * Shows a blocking spinner, runs the full backup off the main thread, then reports success or
     * failure. backupSucceeded is written in doInBackground and read in onPostExecute, and
     * AsyncTask orders those two steps.
     */
    private class FullBackupTask extends AsyncTask<Void, Void, String>
    {
        ProgressDialog progressDialog;
        private boolean backupSucceeded;

        @Override
        protected String doInBackground(Void... voids)
        {
            // Perform full backup
            DatabaseBackupManager databaseBackupManager = new DatabaseBackupManager(MainActivity.this);
            backupSucceeded = databaseBackupManager.backupAll();
            // The file name is returned even when the backup fails, but onPostExecute shows it
            // only on success.
            return databaseBackupManager.fullBackupName;
        }

        @Override
        protected void onPostExecute(String fullBackupName)
        {
            progressDialog.dismiss();

            if (backupSucceeded)
            {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.full_backup_file_was_created) + DatabaseBackupManager.lineSeparator + "/Liteman/" + fullBackupName, Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.full_backup_error), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(MainActivity.this.getResources().getString(R.string.backuping));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled, so the user cannot leave the backup halfway through.
            // It is closed only in onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
