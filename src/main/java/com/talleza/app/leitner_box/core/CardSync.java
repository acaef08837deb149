/*
 * Talks to the sync server through Retrofit calls that each send the JWT from AccountManager as a
 * Bearer header and read a JSON reply whose errorCode of -1 marks success. startSync checks the
 * card limit and the local sync version, asks the server for its version, and hands a request from
 * buildSyncRequest to pushSync. pushSync loops: when the server answers with changes,
 * applyServerUpdates merges them and a fresh request is pushed, until the server reports a
 * finished round. All replies arrive asynchronously, and SyncCallback.onDone is how callers learn
 * that a round has ended.
 */
package com.talleza.app.leitner_box.core;

import android.content.SharedPreferences;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.schedule.CardStore;
import com.talleza.app.leitner_box.schedule.ReviewScheduler;
import com.talleza.app.leitner_box.schedule.SettingsManager;
import com.talleza.app.leitner_box.dictionary.sync.SyncData;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.ConnectivityInterceptor;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.util.web.LitemanApi;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CardSync {
    // Fetches the card ids known to the server and queues the remaining ones;
    // on any error all cards are queued
    public static void fetchUnsyncedCardIds(final LeitnerDatabase database) {
        Retrofit retrofit = ApiClient.getRetrofit();
        LitemanApi liteman = retrofit.create(LitemanApi.class);
        Call<ResponseBody> getSyncedCardIds = liteman.getAllSync("Bearer " + AccountManager.getJwtToken());
        getSyncedCardIds.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A reply without a body becomes an IOException, so it falls into the same
                    // catch that queues every card.
                    if (response.body() == null) throw new IOException("HTTP " + response.code());
                    String body = response.body().string();
                    JSONObject obj = new JSONObject(body);
                    final int errCode = obj.getInt("errorCode");
                    if (errCode == -1) {
                        JSONArray jsonArray = obj.getJSONArray("cardIds");
                        ArrayList<Integer> cardIds = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            cardIds.add(jsonArray.getInt(i));
                        }
                        // The server's list counts as already synced; only local cards outside it
                        // are queued for upload.
                        ArrayList<Integer> unsyncedIds =
                                database.getCardIdsExcluding(cardIds);
                        database.queueCards(unsyncedIds);
                    } else {
                        // A non-success errorCode is handled like a failed request: every card is
                        // queued instead of guessing which ones the server holds.
                        database.queueAllCardsForSync();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    database.queueAllCardsForSync();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                database.queueAllCardsForSync();
            }
        });
    }

    /**
     * Builds the payload for pushSync. The token field comes from the JWT: it is split on dots,
     * and the second segment (the payload part in the JWT format) is cut to its first 20
     * characters, so a shorter segment throws before any request is built. The local sync version
     * is always included. The pending card, package, day, quiz, setting and extra actions are
     * attached only when includeRecords is true; startSync passes false when the server's version
     * is ahead.
     */
    public static SyncData buildSyncRequest(LeitnerDatabase database, boolean includeRecords) {
        SyncData data = new SyncData();
        String token = AccountManager.getJwtToken().split("\\.")[1].substring(0, 20);
        data.setToken(token);
        int syncVersion = database.getSyncVersion();
        data.setSyncVersion(syncVersion);
        if (includeRecords) {
            List<SyncData.CardRecord> cardActions = database.getCardActions();
            List<SyncData.PackageEntry> packageRecords = database.getPackageActions();
            List<SyncData.DayRecord> dayRecords = database.getDayActions();
            List<SyncData.MultiQuiz> quizRecords = database.getQuizActions();
            List<SyncData.SettingGroup> settingGroups = ReviewScheduler.getPendingSettings();
            List<SyncData.ExtraEntry> extras = CardStore.getPendingActions();
            data.setCards(cardActions);
            data.setPackages(packageRecords);
            data.setDays(dayRecords);
            data.setMultiQuiz(quizRecords);
            data.setSettingGroups(settingGroups);
            data.setExtras(extras);
        }
        return data;
    }

    /**
     * Whether a sync has happened before is decided entirely by the database's own record.
     */
    public static boolean canSync(LeitnerDatabase database) {
        return database.hasSynced();
    }

    /**
     * Sends one request and acts on the server's sync_state. State 2 makes this method call itself
     * again, so one startSync may make several round trips before callback.onDone.
     */
    private static void pushSync(final LeitnerDatabase database, final SyncData data, final SyncCallback callback) {
        Retrofit retrofit = ApiClient.getRetrofit();
        LitemanApi liteman = retrofit.create(LitemanApi.class);
        Call<ResponseBody> load = liteman.syncData(data, "Bearer " + AccountManager.getJwtToken());
        load.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) throw new IOException("HTTP " + response.code());
                    String body = response.body().string();
                    JSONObject obj = new JSONObject(body);
                    final int errCode = obj.getInt("errorCode");
                    if (errCode == -1) {
                        // sync_state 1 ends the loop; 2 means the server sent updates that must be
                        // merged first.
                        int state = obj.getInt("sync_state");
                        if (state == 1) {
                            // sync_done controls only the version update, the last-sync time and
                            // the success toast; the pruning below runs for every state-1 reply.
                            boolean done = obj.getBoolean("sync_done");
                            if (done) {
                                int syncVersion = obj.getInt("new_sv_server");
                                database.setSyncVersion(syncVersion);
                                saveLastSyncTime();
                                Toaster.showLongToast(
                                        G.appContext,
                                        R.string.sync_completed);
                            }
                            // Card actions the server rejected stay queued: pruneCardActions
                            // receives their ids, and the pending extras are refreshed with the
                            // same list, while pending settings are cleared outright.
                            JSONArray jsonArray = obj.getJSONArray("failed_card_ids");
                            ArrayList<Integer> cardIds = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                cardIds.add(jsonArray.getInt(i));
                            }
                            database.pruneCardActions(cardIds);
                            SettingsManager.clearPendingActions();
                            CardStore.refreshPendingActions(cardIds);
                            callback.onDone();
                        } else if (state == 2) {
                            // Server changes are merged before the next request is built, so the
                            // rebuilt payload carries the version that applyServerUpdates just
                            // stored.
                            applyServerUpdates(database, obj);
                            SyncData next = buildSyncRequest(database, true);
                            pushSync(database, next, callback);
                        }
                    } else {
                        Toaster.showLongToast(
                                G.appContext,
                                ErrorMessages.getResponseErrorMessage(errCode));
                        callback.onDone();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    Toaster.showLongToast(
                            G.appContext,
                            ErrorMessages.getResponseErrorMessage(3333));
                    callback.onDone();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                StackTraceElement[] err = t.getStackTrace();
                for (StackTraceElement stackTraceElement : err) {
                }
                t.printStackTrace();
                // The callback runs before the toast is shown.
                callback.onDone();
                // A NoConnectivityException from the interceptor gets its own message; every other
                // failure shares the second one.
                if (t instanceof ConnectivityInterceptor.NoConnectivityException) {
                    Toaster.showLongToast(
                            G.appContext,
                            ErrorMessages
                                    .getDownloadErrorMessage(0));
                } else {
                    Toaster.showLongToast(
                            G.appContext,
                            ErrorMessages
                                    .getDownloadErrorMessage(1103));
                }
            }
        });
    }

    /**
     * Starts a sync round. It stops with a toast, without calling the callback, when
     * G.canAddCards(0) is false or the stored sync version is negative; otherwise it fetches the
     * server's version and compares. Worked cases: server 7 and local 7 gives a full upload;
     * server 9 and local 7 gives a request without records, so the server's updates come back;
     * server 5 and local 7 sends nothing.
     */
    public static void startSync(final LeitnerDatabase database, final SyncCallback callback) {
        if (!(G.canAddCards(0))) {
            Toaster.showLongToast(
                    G.appContext,
                    R.string.buy_uc_to_sync);
            Sentry.captureMessage("Cards Limit Sync", SentryLevel.INFO);
            return;
        }
        final int syncVersion = database.getSyncVersion();
        if (syncVersion < 0) {
            Toaster.showLongToast(
                    G.appContext,
                    R.string.error_relaunch_app);
            return;
        }
        Retrofit retrofit = ApiClient.getRetrofit();
        LitemanApi liteman = retrofit.create(LitemanApi.class);
        Call<ResponseBody> getAllSync =
                liteman.getAllSync("Bearer " + AccountManager.getJwtToken());
        getAllSync.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) throw new IOException("HTTP " + response.code());
                    String body = response.body().string();
                    JSONObject obj = new JSONObject(body);
                    final int errCode = obj.getInt("errorCode");
                    if (errCode == -1) {
                        int serversyncVersion = obj.getInt("server_sync_version");
                        // The version is read again here instead of reusing syncVersion, so a
                        // change made while the request was in flight is taken into account.
                        int localsyncVersion = database.getSyncVersion();
                        if (serversyncVersion == localsyncVersion) {
                            // Server and client sync versions are the same
                            SyncData data = buildSyncRequest(database, true);
                            pushSync(database, data, callback);
                        } else if (serversyncVersion > localsyncVersion) {
                            // Server Sync Ver is Newer!
                            SyncData data = buildSyncRequest(database, false);
                            pushSync(database, data, callback);
                        } else {
                            // A server behind this device gets nothing; the caller still hears
                            // that the sync ended.
                            callback.onDone();
                        }
                    } else {
                        Toaster.showLongToast(
                                G.appContext,
                                ErrorMessages.getResponseErrorMessage(errCode));
                        callback.onDone();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    Toaster.showLongToast(
                            G.appContext,
                            ErrorMessages.getResponseErrorMessage(3333));
                    callback.onDone();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onDone();
                if (t instanceof ConnectivityInterceptor.NoConnectivityException) {
                    Toaster.showLongToast(
                            G.appContext,
                            ErrorMessages
                                    .getDownloadErrorMessage(0));
                } else {
                    Toaster.showLongToast(
                            G.appContext,
                            ErrorMessages
                                    .getDownloadErrorMessage(1103));
                }
            }
        });
    }

    /**
     * Merges one server reply into local storage, applying settings, packages, cards, days,
     * quizzes and extras in that order and passing each max id to the matching call. A missing key
     * or a malformed entry throws JSONException, which is caught here; entries applied before it
     * stay applied, and the sync version is left unchanged.
     */
    public static void applyServerUpdates(LeitnerDatabase database, JSONObject obj) {
        try {
            int ver = obj.getInt("sync_ver_server");
            int maxCardId = obj.getInt("max_card_id");
            int maxPackId = obj.getInt("max_package_id");
            int maxSetId = obj.getInt("max_setting_id");
            int maxQuizId = obj.getInt("max_multi_quiz_id");
            JSONArray cardArr = obj.getJSONArray("update_cards");
            JSONArray packageArr = obj.getJSONArray("update_packages");
            JSONArray dayArr = obj.getJSONArray("update_days");
            JSONArray quizArr = obj.getJSONArray("update_multi_quizzes");
            JSONArray settingArr = obj.getJSONArray("update_setting_groups");
            JSONArray extraArr = obj.getJSONArray("update_anki_extras");
            int i;
            for (i = 0; i < settingArr.length(); i++) {
                JSONObject settingJson = settingArr.getJSONObject(i);
                SettingsManager.applyServerSetting(settingJson, maxSetId);
            }
            for (i = 0; i < packageArr.length(); i++) {
                JSONObject packageJson = packageArr.getJSONObject(i);
                database.applySyncedPackage(packageJson, maxPackId);
            }
            for (i = 0; i < cardArr.length(); i++) {
                JSONObject cardJson = cardArr.getJSONObject(i);
                database.applySyncedCard(cardJson, maxCardId);
            }
            for (i = 0; i < dayArr.length(); i++) {
                JSONObject dayJson = dayArr.getJSONObject(i);
                database.insertSyncedDay(dayJson);
            }
            for (i = 0; i < quizArr.length(); i++) {
                JSONObject quizJson = quizArr.getJSONObject(i);
                database.insertSyncedQuiz(quizJson, maxQuizId);
            }
            for (i = 0; i < extraArr.length(); i++) {
                JSONObject extraJson = extraArr.getJSONObject(i);
                CardStore.saveRemoteAction(extraJson);
            }
            // Runs only after every entry is applied. The local version becomes the server's,
            // bumpActionVersions receives it, and SettingsManager and CardStore both receive one
            // more; with sync_ver_server 12 they get 13.
            database.setSyncVersion(ver);
            database.bumpActionVersions(ver);
            int nextVer = ver + 1;
            SettingsManager.setPendingVersion(nextVer);
            CardStore.clearByDeck(nextVer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the local year, day of year, hour and minute as separate integers and resets AUSW_ID;
     * apply() updates memory at once and writes to disk in the background.
     */
    public static void saveLastSyncTime() {
        Calendar cal = Calendar.getInstance();
        SharedPreferences.Editor ed = G.prefs.edit();
        ed.putString("AUSW_ID", "");
        ed.putInt("LAST_SYNC_YEAR", cal.get(Calendar.YEAR));
        ed.putInt("LAST_SYNC_DAY", cal.get(Calendar.DAY_OF_YEAR));
        ed.putInt("LAST_SYNC_HOUR", cal.get(Calendar.HOUR_OF_DAY));
        ed.putInt("LAST_SYNC_MIN", cal.get(Calendar.MINUTE));
        ed.apply();
    }

    /**
     * Signals the end of a sync round, both after success and after errors reported by toast.
     */
    public interface SyncCallback {
        void onDone();
    }
}
