/*
 * Runs account flows end to end: registration, sign-in, the account screen and sign-out, with
 * requests answered by the server started before each test. The helpers build a sign-in screen for
 * a given app id, ask the server whether a token still holds, and wait for toasts and dialogs.
 * Since an account may be signed in on two installs at most, a third sign-in must pick one install
 * to sign out, and that install learns of it at its next weekly check. Error answers and answers
 * arriving after a screen is destroyed must still reach the user as toasts.
 */
package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AccountManager;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.util.web.LitemanApi;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Registering, signing in, the account screen, signing out and an unpaid purchase against the
 * stand-ins; an account is signed in on two devices at most.
 */
public class AccountTest extends AppTest {

    @Before
    public void serveData() throws Exception {
        // Each test gets a new "server" folder, so data from one test never reaches the next.
        startServer(folder.newFolder("server"));
    }

    private static void fill(AuthenticationActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Signs sara_k in on the sign-in screen of the install with this app id. */
    private static AuthenticationActivity signIn(String appId) {
        // Writes the app id with commit(), not apply(), so it is on disk before the sign-in screen
        // reads it. Clearing the session first makes isLoggedIn false until this sign-in succeeds.
        G.prefs.edit().putString("APP_ID", appId).commit();
        AccountManager.clearSession();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        fill(auth, R.id.editText_username, "sara_k");
        fill(auth, R.id.editText_password, "secret1");
        auth.findViewById(R.id.btn_login).performClick();
        // Returns the screen so callers can read the dialogs it shows.
        return auth;
    }

    private static int check(String token) throws Exception {
        // Sends the token as a Bearer header and returns the errorCode field from the JSON body;
        // the tests expect 160 for a token the server has ended.
        Response<ResponseBody> answer = ApiClient.getService(LitemanApi.class).checkUser("sara_k", "Bearer " + token).execute();
        return new JSONObject(answer.body().string()).getInt("errorCode");
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the latest dialog only while it is showing, so waits do not match one that is
        // already dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void signingOutEndsTheSessionAndTheDailySync() throws Exception {
        // Registers the user with a direct API call, so this test does not go through the register
        // form.
        ApiClient.getService(LitemanApi.class).registerUser("sara_k", "sara@example.org", "secret1").execute();
        signIn(AccountManager.generateAppId());
        await(AccountManager::isLoggedIn);
        String token = AccountManager.getJwtToken();
        // Setting LAST_DAY to 0 makes checkNewDay treat today as a new day. The sync id it writes
        // into AUSW_ID is the sign that a daily sync started.
        G.prefs.edit().putInt("LAST_DAY", 0).commit();
        G.checkNewDay();
        assertFalse("signed in, the day starts a sync", G.prefs.getString("AUSW_ID", "").isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Drawer) ReflectionHelpers.getField(main, "drawer")).getHeader().performClick();
        // The drawer header starts the account screen for a result, and that intent is replayed
        // into UserAccountActivity.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, open).setup().get();
        account.findViewById(R.id.btn_logout).performClick();
        await(account::isFinishing);
        // Hands the account screen's result back to main, which must then show the signed-out
        // drawer label.
        shadowOf(main).receiveResult(open, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        assertEquals(main.getString(R.string.login_user), ((TextView) main.findViewById(R.id.txt_drawer_user_name)).getText().toString());
        assertEquals("the server ended the token", 160, check(token));

        // Removes AUSW_ID so that a value found afterwards could only come from this new-day
        // check.
        G.prefs.edit().putInt("LAST_DAY", 0).remove("AUSW_ID").commit();
        G.checkNewDay();
        assertTrue("no daily sync", G.prefs.getString("AUSW_ID", "").isEmpty());
    }

    @Test
    public void aThirdInstallSignsTheFirstOutWhichIsToldSo() throws Exception {
        ApiClient.getService(LitemanApi.class).registerUser("sara_k", "sara@example.org", "secret1").execute();
        String first = AccountManager.generateAppId();
        signIn(first);
        await(AccountManager::isLoggedIn);
        String firstToken = AccountManager.getJwtToken();
        // A second install signs in too, so the third below goes past the two-device limit.
        signIn(AccountManager.generateAppId());
        await(AccountManager::isLoggedIn);

        AuthenticationActivity third = signIn(AccountManager.generateAppId());
        // The third sign-in waits for a dialog listing the installs. Its first row shows the first
        // install's app id, and clicking that row signs the first install out.
        await(() -> shownDialog() != null && shownDialog().findViewById(R.id.layout_login_1) != null);
        assertEquals(third.getString(R.string.device_id_, first), ((TextView) shownDialog().findViewById(R.id.txt_device_id_1)).getText().toString());
        shownDialog().findViewById(R.id.layout_login_1).performClick();
        await(AccountManager::isLoggedIn);
        assertEquals(160, check(firstToken));

        // the first install's weekly session check finds its session ended
        AccountManager.saveLoginSession("sara_k", "sara@example.org", firstToken, 1);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // A TW_CHK value seven days back marks the weekly token check as due. For example, on day
        // 100 it stores 93.
        G.prefs.edit().putString("APP_ID", first).putInt("TW_CHK", today - 7).commit();
        // Calls the application's private scheduleTokenCheck by reflection, and networkUp on the
        // main screen then lets the check run.
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "scheduleTokenCheck");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        networkUp(main);
        await(() -> !AccountManager.isLoggedIn());
        assertEquals(main.getString(R.string.user_account_deactivated),
                ((TextView) shownDialog().findViewById(R.id.txt_dialog_message)).getText().toString());
        // and its next sign-in is told when it was signed out
        signIn(first);
        // Formats the message with an empty argument and matches only its start, because the real
        // message goes on with when the install was signed out.
        String signedOut = main.getString(R.string.user_logged_out_device, "");
        await(() -> shownDialog() != null && ((TextView) shownDialog().findViewById(R.id.txt_dialog_message)).getText().toString().startsWith(signedOut));
    }

    @Test
    public void newUserRegistersLogsInAndChangesTheEmail() throws Exception {
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        auth.findViewById(R.id.txt_register).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup form = (ViewGroup) auth.findViewById(R.id.btn_register).getParent();
        // The register button must come after the password-confirm field in the form.
        assertTrue("the button comes after the fields",
                form.indexOfChild(auth.findViewById(R.id.btn_register)) > form.indexOfChild(auth.findViewById(R.id.input_layout_password_confirm)));
        // A two-letter username fails the client-side check, so the error is already set right
        // after the click with no wait.
        fill(auth, R.id.editText_username, "ab");
        fill(auth, R.id.editText_email, "sara@example.org");
        fill(auth, R.id.editText_password, "secret1");
        fill(auth, R.id.editText_password_confirm, "secret1");
        auth.findViewById(R.id.btn_register).performClick();
        assertEquals(auth.getString(R.string.username_min_characters),
                ((TextInputLayout) auth.findViewById(R.id.input_layout_username)).getError().toString());

        fill(auth, R.id.editText_username, "sara_k");
        auth.findViewById(R.id.btn_register).performClick();
        // The form switches back to sign-in once registration succeeds, and that is when btn_login
        // exists again.
        await(() -> auth.findViewById(R.id.btn_login) != null);

        fill(auth, R.id.editText_username, "sara_k");
        fill(auth, R.id.editText_password, "wrong1");
        auth.findViewById(R.id.btn_login).performClick();
        String wrong = auth.getString(R.string.username_pass_wrong);
        await(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        fill(auth, R.id.editText_password, "secret1");
        auth.findViewById(R.id.btn_login).performClick();
        await(AccountManager::isLoggedIn);
        assertEquals("sara_k", AccountManager.getUserName());
        // Right after sign-in, a free account's level limit stays at 30 cards.
        assertEquals("a free account keeps the 30-card limit", 30, G.getLevelLimit());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("sara_k", ((TextView) main.findViewById(R.id.txt_drawer_user_name)).getText().toString());

        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        TextView purchases = account.findViewById(R.id.txt_purchase_message);
        // The purchase message becomes visible only once the purchases answer has arrived.
        await(() -> purchases.getVisibility() == View.VISIBLE);
        assertEquals(account.getString(R.string.no_purchases), purchases.getText().toString());
        account.findViewById(R.id.img_edit_email).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_email)).setText("sara.k@example.org");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        await(() -> "sara.k@example.org".equals(AccountManager.getUserEmail()));

        // Registers an installed package with the name given here before the payment screen opens.
        PackageInfo market = new PackageInfo();
        market.packageName = "ir.mservices.market";
        shadowOf(auth.getPackageManager()).installPackage(market);
        AppPaymentActivity payment = Robolectric.buildActivity(AppPaymentActivity.class).setup().get();
        payment.findViewById(R.id.btn_buy_cards_100).performClick();
        // With no purchase made, the 100-card button shows the payment_fail toast and leaves the
        // limit at 30.
        assertEquals(payment.getString(R.string.payment_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(30, G.getLevelLimit());
    }

    /** Sends the register form from the sign-in screen. */
    private static void register(AuthenticationActivity auth, String username, String email) {
        auth.findViewById(R.id.txt_register).performClick();
        ShadowLooper.idleMainLooper();
        fill(auth, R.id.editText_username, username);
        fill(auth, R.id.editText_email, email);
        fill(auth, R.id.editText_password, "secret1");
        fill(auth, R.id.editText_password_confirm, "secret1");
        auth.findViewById(R.id.btn_register).performClick();
    }

    private static void clickDialogButton() {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resets toasts after each match, so the next wait for the same text cannot be met by this
        // toast.
        ShadowToast.reset();
    }

    @Test
    public void anAnswerWithAnErrorStatusIsToldAsAnError() throws Exception {
        ApiClient.getService(LitemanApi.class).registerUser("sara_k", "sara@example.org", "secret1").execute();
        signIn(AccountManager.generateAppId());
        await(AccountManager::isLoggedIn);
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        // Waits for the purchases request to finish before failServer, so that answer is not the
        // one that fails.
        await(() -> account.findViewById(R.id.txt_purchase_message).getVisibility() == View.VISIBLE);
        failServer();
        // After failServer, every request below is expected to show the message for code 3333,
        // each as its own toast.
        String error = ErrorMessages.getResponseErrorMessage(3333);

        account.findViewById(R.id.img_edit_email).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_email)).setText("sara.k@example.org");
        clickDialogButton();
        awaitToast(error);
        account.findViewById(R.id.img_edit_password).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_current_pass)).setText("secret1");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_new_pass)).setText("secret2");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_confirm_pass)).setText("secret2");
        clickDialogButton();
        awaitToast(error);

        AuthenticationActivity auth = signIn(AccountManager.generateAppId());
        awaitToast(error);
        auth.findViewById(R.id.txt_forgot_password).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_email)).setText("sara@example.org");
        clickDialogButton();
        awaitToast(error);
        register(auth, "omid_r", "omid@example.org");
        awaitToast(error);
    }

    @Test
    public void answersThatComeAfterTheUserLeftTheScreenAreStillTaken() throws Exception {
        ActivityController<AuthenticationActivity> screen = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        AuthenticationActivity auth = screen.get();
        register(auth, "sara_k", "sara@example.org");
        // Destroys the screen before the answer to the register request arrives; the success toast
        // must still be shown.
        screen.pause().stop().destroy();
        awaitToast(auth.getString(R.string.user_registered_successfully, "sara_k"));

        screen = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        fill(screen.get(), R.id.editText_username, "sara_k");
        fill(screen.get(), R.id.editText_password, "secret1");
        screen.get().findViewById(R.id.btn_login).performClick();
        // The second screen is destroyed right after the login click. The purchase-level answer
        // after sign-in must still raise the free-version toast and leave the user signed in.
        screen.pause().stop().destroy();
        // the purchase level is asked for after the sign-in, and its answer is the last word
        String free = auth.getString(R.string.app_free_ver);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(free));
        assertTrue(AccountManager.isLoggedIn());
    }
}
