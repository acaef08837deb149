/*
 * Android application object that sets up crash reporting, fonts, preferences, the database layer
 * and WorkManager at launch, then restores the user's level, queues periodic background checks,
 * handles the start of a new study day and arms the daily reminder alarm. Most members are static
 * and share state that only onCreate fills in: appContext, prefs, alarmManager, reminderIntent and
 * level, so every static method assumes onCreate has already run. The level set by refreshLevel
 * feeds getLevelLimit, which canAddCards and the daily auto-add of collection cards use to cap the
 * box size. Each once-only upgrade step is guarded by its own boolean preference.
 */
package com.talleza.app.leitner_box;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talleza.app.leitner_box.core.AccountManager;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.AppInfo;
import com.talleza.app.leitner_box.core.CardSync;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.CollectionDatabase;
import com.talleza.app.leitner_box.database.DictionaryPlaceholder;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.database.LitfFilesDatabase;
import com.talleza.app.leitner_box.dictionary.WordEntry;
import com.talleza.app.leitner_box.util.web.AutoSyncWorker;
import com.talleza.app.leitner_box.util.web.TokenCheckWorker;
import com.talleza.app.leitner_box.util.web.UpdateCheckWorker;
import com.raizlabs.android.dbflow.config.DatabaseConfig;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;
import io.sentry.protocol.User;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.SSLContext;

public class G extends MultiDexApplication {
    /**
     * Null until onCreate assigns it; every static helper that opens a database passes this
     * context.
     */
    public static Context appContext;
    public static String prefsName = "app_box_preferences";
    /**
     * Opened in onCreate under prefsName; all day, level, scheduling and upgrade flags live here.
     */
    public static SharedPreferences prefs;
    public static Typeface appTypeface;

    /**
     * Replaced in onCreate by the integer parsed from the "NUMBER_OF_DECKS" string preference.
     */
    public static int numberOfDecks = 5;
    /**
     * Eight entries; the first five stay as written here, while onCreate overwrites indices 5 to 7
     * from the DECK_6_PARTS, DECK_7_PARTS and DECK_8_PARTS preferences, with these same numbers as
     * defaults.
     */
    public static int[] deckParts = {1, 2, 4, 8, 16, 24, 32, 45};
    public static int nightMode = AppCompatDelegate.MODE_NIGHT_NO;
    /**
     * Zero until refreshLevel or setLevel runs; getLevelLimit derives the card cap from it.
     */
    private static int level = 0;

    public static AlarmManager alarmManager;
    /**
     * Built in onCreate with request code 0 and FLAG_UPDATE_CURRENT, so scheduleReminder and
     * cancelReminder both act on the same broadcast to AlarmReceiver.
     */
    private static PendingIntent reminderIntent;

    /**
     * Imports cards for every auto-add collection, recomputing the free room from the live card
     * count on each pass, so earlier imports shrink later ones. Example: level 1 gives a limit of
     * 130; with 120 cards and a collection asking for 20, only 10 are requested; the next
     * collection then finds the box full and is skipped.
     */
    private static void addCardsFromCollections(LeitnerDatabase leitnerDatabase) {
        // Only needs room for one card. Each collection then gets no more of its requested amount
        // than still fits under the level limit.
        if (canAddCards(1)) {
            LitfFilesDatabase filesDb = new LitfFilesDatabase(appContext);
            List<WordEntry> all = filesDb.getAutoAddFiles();
            if (all.size() > 0) {
                for (WordEntry wordEntry : all) {
                    CollectionDatabase cdb = new CollectionDatabase(appContext, wordEntry.getFileName());
                    String packName = leitnerDatabase.getPackageName(wordEntry.getAutoAddPackId());

                    // An empty name is treated as a pack that no longer exists, and that entry is
                    // skipped, as is every entry once the box is full.
                    if (!packName.isEmpty() && canAddCards(1)) {
                        int room = getLevelLimit() - leitnerDatabase.getCardCount();
                        int numberOfCards = cdb.importMediaCards(appContext, Math.min(wordEntry.getAutoAddNumber(), room), wordEntry.getAutoAddPackId());
                        if (numberOfCards > 0) {

                            Toaster.showLongToast(appContext,
                                    StringUtils.format(appContext.getResources().getString(R.string.cards, numberOfCards)
                                            + " " + appContext.getResources().getString(R.string.added_from_coll_to_pack,
                                            cdb.getCollectionName(),
                                            packName)));
                        } else {
                            // A collection that yielded no cards has its auto-add flag cleared
                            // under its unique id.
                            filesDb.setAutoAdd(cdb.getUniqueId(), false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses alarmManager and reminderIntent, which exist only after onCreate.
     */
    public static void cancelReminder() {
        alarmManager.cancel(reminderIntent);
    }

    /**
     * The "REMINDER_NOTIF" flag defaults to off, so the alarm is cancelled until the user enables
     * it.
     */
    public static void updateReminder() {
        if (prefs.getBoolean("REMINDER_NOTIF", false)) {
            scheduleReminder();
        } else {
            cancelReminder();
        }
    }

    /**
     * Detects a new day by day of year alone, so the database check is what catches the same day
     * number in a later year: LAST_DAY matches, but no row exists yet for the new year and day,
     * and the body still runs.
     */
    public static void checkNewDay() {
        LeitnerDatabase leitnerDatabase = new LeitnerDatabase(appContext);
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int today = cal.get(Calendar.DAY_OF_YEAR);
        int lastDay = prefs.getInt("LAST_DAY", 0);
        Logger.info("Check NEw day - today: " + today + "  |  lastDay: " + lastDay);
        if (lastDay != today || !leitnerDatabase.hasDay(currentYear, today)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("LAST_DAY", today);
            editor.apply();
            // The day row is added and deck parts renumbered before auto-add, so new cards enter
            // the renumbered state.
            leitnerDatabase.addDay(currentYear, today);
            leitnerDatabase.renumberDeckParts();

            addCardsFromCollections(leitnerDatabase);

            // Auto sync defaults to on through "AUC" and needs a logged-in account and a network
            // connection.
            if (prefs.getBoolean("AUC", true) && AccountManager.isLoggedIn()) {
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();
                OneTimeWorkRequest autoSyncRequest = new OneTimeWorkRequest.Builder(AutoSyncWorker.class)
                        .setConstraints(constraints)
                        .build();
                // REPLACE swaps an auto sync that is still pending for this one, so syncs are never
                // queued twice and the id stored below names the work that runs.
                WorkManager.getInstance().enqueueUniqueWork("autoSync", ExistingWorkPolicy.REPLACE, autoSyncRequest);
                // The editor was already applied above; this second apply stores the work id as
                // well.
                editor.putString("AUSW_ID", autoSyncRequest.getId().toString());
                editor.apply();
            }
        }
    }

    /**
     * Queues an update check when the day of year differs by at least 5 from the stored
     * "UPDT_CHK". The absolute value also catches the year wrap: last check 363, today 2 gives
     * 361. With the default 0, days 1 to 4 do not trigger.
     */
    private void scheduleUpdateCheck() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (Math.abs(today - prefs.getInt("UPDT_CHK", 0)) >= 5) {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            WorkRequest updateRequest = new OneTimeWorkRequest.Builder(UpdateCheckWorker.class)
                    .setConstraints(constraints)
                    .build();
            // Plain enqueue, not unique work, so each qualifying launch adds a separate request.
            WorkManager.getInstance().enqueue(updateRequest);
            Logger.debug("# UPDATE CHECK WROKER _TRIGGED ^^^");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("UPW_ID", updateRequest.getId().toString());
            editor.putInt("UPDT_CHK", today);
            editor.apply();
        }
    }

    /**
     * The first launch while logged in only records today, so the first token check waits until
     * the day of year differs by 7 or more.
     */
    private void scheduleTokenCheck() {
        // Check the token at most once every 7 days
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (AccountManager.isLoggedIn()) {
            int lastCheck = prefs.getInt("TW_CHK", -1);
            if (lastCheck == -1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("TW_CHK", today);
                editor.apply();
                lastCheck = today;
            }
            Logger.debug("# Today::" + today + " -- lastCheck::" + lastCheck);
            if (Math.abs(today - lastCheck) >= 7) {
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();
                WorkRequest tokenRequest = new OneTimeWorkRequest.Builder(TokenCheckWorker.class)
                        .setConstraints(constraints)
                        .build();
                WorkManager.getInstance().enqueue(tokenRequest);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("TW_ID", tokenRequest.getId().toString());
                editor.putInt("TW_CHK", today);
                editor.apply();
            }
        }
    }

    /**
     * Installs the Play services security provider and builds a TLSv1.2 context; any failure is
     * only printed, and startup continues.
     */
    private void initSsl() {
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException |
                GooglePlayServicesNotAvailableException |
                NoSuchAlgorithmException |
                KeyManagementException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the color tag conversion only once, guarded by the "FIXED_DICT_COLORS" flag.
     */
    private static void fixDictionaryColors() {
        if (!prefs.getBoolean("FIXED_DICT_COLORS", false)) {
            LeitnerDatabase db = new LeitnerDatabase(appContext);
            db.convertColorTags();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("FIXED_DICT_COLORS", true);
            editor.apply();
        }
    }

    /**
     * Throws rather than returning null when ensureAppId has not stored an id.
     */
    public static String getAppId() throws Exception {
        String appId = prefs.getString("APP_ID", null);
        if (appId == null) {
            throw new Exception("Not Found!");
        }
        return appId;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * Level 0 gives 30 cards, level 3 gives 330 and level 99 gives 9930; level 100 or above, which
     * the token path in refreshLevel grants, removes the cap.
     */
    public static int getLevelLimit() {
        return (level >= 100) ? Integer.MAX_VALUE : 30 + level * 100;
    }

    /**
     * The sync version is reset first, then every card, package, day and action is queued so the
     * next sync sends everything.
     */
    public static void resetData() {
        LeitnerDatabase l = new LeitnerDatabase(appContext);
        l.resetSyncVersion();
        l.queueAllCardsForSync();
        l.deleteOrphanActions();
        l.queuePackagesForSync();
        l.queueDaysForSync();
    }

    /**
     * Opens a database on each call and checks that the current count plus the requested number
     * stays within the level limit.
     */
    public static boolean canAddCards(int numberOfCards) {
        LeitnerDatabase db = new LeitnerDatabase(appContext);
        return db.getCardCount() + numberOfCards <= getLevelLimit();
    }

    /**
     * Generates a new id when the stored one is absent or shorter than 16 characters; onCreate
     * runs this before anything reads APP_ID.
     */
    private void ensureAppId() {
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getString("APP_ID", "").length() < 16) {
            editor.putString("APP_ID", AccountManager.generateAppId());
            editor.apply();
        }
    }

    public static void setLevel(int l) {
        G.level = l;
    }

    /**
     * Counts are read, never incremented, here; with the prompt not dismissed, launch counts 3, 8,
     * 13 and so on return true.
     */
    public static boolean shouldShowRateApp() {
        if (prefs.getBoolean("DONT_SHOW_RATE_APP", false)) {
            return false;
        }

        int launch_count = prefs.getInt("LAUNCH_COUNT", 0);
        if ((launch_count % 5) == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Defaults to 12:00 when no time is stored.
     */
    public static void scheduleReminder() {
        int hour = prefs.getInt("HOUR_NOTIF", 12);
        int minute = prefs.getInt("MINUTE_NOTIF", 0);

        // Today at the configured hour and minute.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // Find the next time. If we are past it in the day, then we set it to tomorrow.
        if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
            // On the last day of the year this sets a day number past the year's end, which a
            // lenient Calendar rolls into the first day of the next year.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        }

        // Android M and later get an exact alarm that fires even in idle mode, KitKat to L get an
        // exact alarm, and older versions use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), reminderIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), reminderIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), reminderIntent);
        }
    }

    /**
     * When the encoded level or its hash is missing, the level becomes 100 only if the stored
     * token hashes to the stored token hash, and otherwise 0; that level is then saved encoded
     * with its hash, so later launches take the else path.
     */
    public static void refreshLevel() {
        // Restore the level from the stored code and its hash,
        // or from the stored token when the code or hash is missing

        int hpc_code = prefs.getInt("CODHPC", -1);
        String hash = prefs.getString("HPCHSH", null);

        if (hpc_code == -1 || hash == null) {

            String t = prefs.getString("UC_TOKEN", null);
            String tsh = prefs.getString("TKSHUC", null);
            String c = (t == null || tsh == null) ? null : AppInfo.hash(t);

            level = (c != null && c.equals(tsh)) ? 100 : 0;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("CODHPC", AccountManager.encodeLevel(level));
            editor.putString("HPCHSH", AppInfo.hash(Integer.toString(level)));
            editor.apply();

        } else {
            // We have a code and hash, so we can check if they are valid
            int _c = AccountManager.decodeLevel(hpc_code);
            String hsh = AppInfo.hash(Integer.toString(_c));

            // A decoded level whose hash does not match the stored hash falls back to 0.
            level = (hsh != null && hsh.equals(hash)) ? _c : 0;
        }
    }

    /**
     * Order matters: appContext and prefs are set before every step that reads them, the database
     * layer and WorkManager are initialized before checks enqueue work or open databases, and the
     * level is restored before checkNewDay uses the card limit.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(getApplicationContext());

        FirebaseCrashlytics.getInstance()
                .setCrashlyticsCollectionEnabled(true);

        FontHelper.overrideFont(this.getApplicationContext(),
                "SERIF",
                "IRANYekanMobileLight.ttf");

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("IRANYekanMobileLight.ttf")
                .build());

        SentryAndroid.init(this, options -> {
            options.setDsn("https://SENTRY_PUBLIC_KEY@sentry.example:9000/2");
            options.setEnvironment("production");
            options.setDebug(false);
            options.setTracesSampler(context -> 0.0);
        });

        appContext = getApplicationContext();
        AppConstants.init(appContext);
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        FlowManager.init(FlowConfig.builder(this)
                .addDatabaseConfig(DatabaseConfig.builder(DictionaryPlaceholder.class).extensionName("").build())
                .build());
        // WorkManager is started here rather than by a manifest provider, before the checks below
        // enqueue their work.
        WorkManager.initialize(this, new Configuration.Builder().build());

        if (AccountManager.isLoggedIn()) {
            // Track with SENTRY
            User user = new User();
            user.setUsername(AccountManager.getUserName());
            Sentry.setUser(user);
        }

        if (prefs.getBoolean("AUTO_NIGHT_MODE", false)) {
            // Auto mode passes 0 and leaves the nightMode field at its default.
            AppCompatDelegate.setDefaultNightMode(0);
        } else {
            nightMode = prefs.getInt("NIGHT_MODE", AppCompatDelegate.MODE_NIGHT_NO);
            AppCompatDelegate.setDefaultNightMode(nightMode);
        }

        appTypeface = Typeface.createFromAsset(getAssets(), "IRANYekanMobileMedium.ttf");

        ensureAppId();

        refreshLevel();

        scheduleTokenCheck();
        scheduleUpdateCheck();

        // SET NUMBER OF DECKS
        numberOfDecks = Integer.parseInt(prefs.getString("NUMBER_OF_DECKS", "5"));
        deckParts[5] = prefs.getInt("DECK_6_PARTS", 24);
        deckParts[6] = prefs.getInt("DECK_7_PARTS", 32);
        deckParts[7] = prefs.getInt("DECK_8_PARTS", 45);

        // APP INITIALIZATION ( FIRST RUN ?)
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Day of year starts at 1, so a stored 0 can only mean the value was never written.
        if (prefs.getInt("FIRST_DAY", 0) == 0) { // Actually first day
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("FIRST_DAY", today);
            editor.apply();
        }

        // The alarm manager and reminder intent must exist before updateReminder runs below.
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intentRemind = new Intent(appContext, AlarmReceiver.class);
        reminderIntent = PendingIntent.getBroadcast(appContext, 0, intentRemind, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        checkNewDay(); // Checks if day has been changed and do the required stuff
        updateReminder(); // Show/Update reminder notification with its schedule if enabled

        // Initialize Images Directory
        File oldImageMediaPath = new File(Environment.getExternalStorageDirectory(), "/Flashbox/.images/");
        if (oldImageMediaPath.isDirectory()) {
            oldImageMediaPath.renameTo(new File(AppConstants.imagesPath));
        }
        new File(AppConstants.imagesPath).mkdirs();
        new File(AppConstants.audiosPath).mkdirs();

        // A .nomedia file keeps the system media scanner from indexing these folders; the media
        // one is created only if the media folder already exists.
        File imagesNoMedia = new File(AppConstants.imagesPath, ".nomedia");
        File audiosNoMedia = new File(AppConstants.audiosPath, ".nomedia");
        File mediaNoMedia = new File(AppConstants.mediaPath, ".nomedia");
        try {
            if (!imagesNoMedia.exists())
                imagesNoMedia.createNewFile();

            if (!audiosNoMedia.exists())
                audiosNoMedia.createNewFile();

            if (new File(AppConstants.mediaPath).exists() && !mediaNoMedia.exists())
                mediaNoMedia.createNewFile();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // App storage upgrade
        if (!CardSync.canSync(new LeitnerDatabase(appContext))) {
            Logger.info("____ Sync Version Isnt added YET!");
            resetData();
        } else if (!prefs.getBoolean("INIT_915", false) && AccountManager.isLoggedIn()) {
            LeitnerDatabase lc = new LeitnerDatabase(appContext);
            if (lc.getCardCount() > 500)
                Toaster.showLongToast(appContext, R.string.please_wait_a_little);

            CardSync.fetchUnsyncedCardIds(lc);
            lc.deleteOrphanActions();
            prefs.edit().putBoolean("INIT_915", true).apply();
        }

        // A one-time step that queues all quizzes for sync, guarded by "INIT_940".
        if (!prefs.getBoolean("INIT_940", false)) {
            LeitnerDatabase dbc = new LeitnerDatabase(appContext);
            dbc.queueQuizzesForSync();

            prefs.edit().putBoolean("INIT_940", true).apply();
        }


        // Needed only before Lollipop, where TLSv1.2 support depends on the installed provider.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            initSsl();
        }

        // Runs last, once the database and preferences are ready.
        fixDictionaryColors();
    }
}
