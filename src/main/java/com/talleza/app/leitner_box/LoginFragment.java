/*
 * Runs the login screen. It checks the two input fields and posts a login request with the stored
 * app id and an optional device token, then branches on the server's `errorCode`. A success saves
 * the session and fetches the purchase level; that call's callbacks both end in `loginListener`,
 * which finishes the host activity. Code 168 opens a dialog that lets the user retry with one of
 * two listed device ids as token, code 160 reports a logout from another device, and code 193
 * replaces the stored app id. A separate dialog sends a password-reset email. Every callback gets
 * its context through `getSafeContext`, because answers may arrive after the fragment has left its
 * activity.
 */
package com.talleza.app.leitner_box;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.talleza.app.leitner_box.activity.AuthenticationActivity;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.core.AccountManager;
import com.talleza.app.leitner_box.core.AppInfo;
import com.talleza.app.leitner_box.core.PersianCalendar;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.ConnectivityInterceptor;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.util.web.LitemanApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.BillingHelper;

public class LoginFragment extends Fragment {

    /**
     * Bound in `onViewCreated`, read by `attemptLogin` and emptied by `clearFields`.
     */
    private EditText usernameField, passwordField;

    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Set to true after the session is saved. `loginListener` sets it back to false before
     * finishing the activity.
     */
    private boolean loggedIn = false;
    private BillingHelper disposable;

    /**
     * Runs after `onCreateView` has inflated `fragment_login`. The two `TextInputLayout`s are not
     * stored in fields; they are captured by the login button's lambda so that `attemptLogin` can
     * put errors on them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        usernameField = view.findViewById(R.id.editText_username);
        passwordField = view.findViewById(R.id.editText_password);

        loadingIndicator = view.findViewById(R.id.loading_indicator);

        Button btnLogin = view.findViewById(R.id.btn_login);
        TextView txtRegister = view.findViewById(R.id.txt_register);
        TextView txtForgotPassword = view.findViewById(R.id.txt_forgot_password);
        TextInputLayout usernameInputLayout = view.findViewById(R.id.input_layout_username);
        TextInputLayout passwowrdInputLayout = view.findViewById(R.id.input_layout_password);
        // Builds the password layout's typeface from an asset font through the application context
        // each time the view is created.
        passwowrdInputLayout.setTypeface(Typeface.createFromAsset(G.appContext.getAssets(), "IRANYekanMobileLight.ttf"));


        txtRegister.setOnClickListener(this::openRegister);

        btnLogin.setOnClickListener(v -> attemptLogin(usernameInputLayout, passwowrdInputLayout, v));
        txtForgotPassword.setOnClickListener(this::onForgotPasswordClicked);
    }

    /**
     * Posts the email with the app version. The reply's `errorCode` is -1 on success, which shows
     * a dialog naming the email. Any other code becomes a long toast from `ErrorMessages`.
     */
    private void sendResetEmail(String email) {
        LitemanApi api = ApiClient.getClient().create(LitemanApi.class);
        Call<ResponseBody> sendEmailCall = api.forgotPassword(email, AppInfo.getAppVersion());
        sendEmailCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int errorCode;
                try {
                    // Retrofit leaves `body()` null for non-2xx replies. Throwing here sends those
                    // replies, like unreadable JSON, into the 3333 fallback code.
                    if (response.body() == null) throw new IOException("HTTP " + response.code());
                    String res = response.body().string();
                    JSONObject resJson = new JSONObject(res);
                    errorCode = resJson.getInt("errorCode");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // 3333 is the code used for any reply that could not be read, so it reaches
                    // the same error-message lookup as server codes.
                    errorCode = 3333;
                }

                if(errorCode == -1){

                    DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(getSafeContext());
                    dialogBuilder.setMessage(getSafeContext().getResources().getString(R.string.reset_pass_email_send, email))
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                            });
                    dialogBuilder.show();
                } else
                    Toaster.showLongToast(getSafeContext(), ErrorMessages.getResponseErrorMessage(errorCode));

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable exception) {
                // A missing connection maps to download error 0; any other transport failure maps
                // to 1103.
                if (exception instanceof ConnectivityInterceptor.NoConnectivityException)
                    Toaster.showLongToast(getSafeContext(), ErrorMessages.getDownloadErrorMessage(0));
                else
                    Toaster.showLongToast(getSafeContext(), ErrorMessages.getDownloadErrorMessage(1103));
            }
        });
    }


    /**
     * While attached, returns the host activity. Afterward it returns the application context, so
     * late callbacks can still load resources and show toasts.
     */
    private Context getSafeContext() {
        if (isAdded() && getActivity() != null)
            return getActivity();
        else return G.appContext;

    }

    /**
     * Requires the host to be an `AuthenticationActivity`; any other host fails the cast.
     */
    private void openRegister(View view) {

        ((AuthenticationActivity) getActivity()).showRegisterFragment();
    }


    /**
     * The username is trimmed but the password is kept as typed. Both errors are cleared first and
     * both fields are checked, so two empty fields show two errors at once. The first attempt
     * sends an empty token.
     */
    private void attemptLogin(TextInputLayout usernameInputLayout, TextInputLayout passwowrdInputLayout, View view) {

        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();

        boolean error = false;
        usernameInputLayout.setError(null);
        passwowrdInputLayout.setError(null);

        if (username.isEmpty()) {
            error = true;
            usernameInputLayout.setError(getResources().getString(R.string.username_email_not_entered));
        }

        if (password.isEmpty()) {
            error = true;
            passwowrdInputLayout.setError(getResources().getString(R.string.password_not_entered));
        }

        if (error)
            return;

        performLogin(username, password, "");

    }

    private void onForgotPasswordClicked(View view) {
        showResetPasswordDialog();

    }

    private void showResetPasswordDialog() {
        View dialogView = LayoutInflater.from(getSafeContext()).inflate(R.layout.layout_enter_email_dialog, null);
        EditText edtEmail = dialogView.findViewById(R.id.edt_email);
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(getSafeContext());
        dialogBuilder.setTitle(R.string.reset_password)
                .setView(dialogView)
                .setNeutralButton(R.string.send_email, (dialog, which) -> {
                    String pattern = "^([A-Za-z0-9_\\-.+%])+@([A-Za-z0-9_\\-.])+\\.([A-Za-z]{2,})$";
                    validateEmailAndSend(edtEmail, pattern, dialog, which);

                });
        dialogBuilder.show();
    }

    /**
     * On a match, the request is sent and the dialog dismissed. Otherwise only a short toast is
     * shown and nothing is sent.
     */
    private void validateEmailAndSend(EditText edtEmail, String pattern, DialogInterface dialog, int which) {
        String txtEmail = edtEmail.getText().toString();
        if (txtEmail.matches(pattern)) {
            sendResetEmail(txtEmail);
            dialog.dismiss();
        } else
            Toaster.showShortToast(getSafeContext(), R.string.email_is_invalid);

    }

    /**
     * Positive button of the two-device dialog: empties both fields so another account can be
     * entered, then closes the dialog.
     */
    private void clearFields(DialogInterface dialog, int which) {

        usernameField.setText("");
        passwordField.setText("");
        dialog.dismiss();
    }

    /**
     * Wired to the first device row; it retries the login with that row's `device_id` as the
     * token.
     */
    private void logOutAnotherDevice(String username, String password, String token, DialogHelper dialog, View view) {

        performLogin(username, password, token);

        dialog.dismiss();
    }

    /**
     * Wired to the second device row; the code matches `logOutAnotherDevice`, and only the
     * `device_id` sent differs.
     */
    private void stillLogIn(String username, String password, String token, DialogHelper dialog, View view) {

        performLogin(username, password, token);

        dialog.dismiss();
    }

    /**
     * Shows the loading indicator, which each branch below hides. The success branch is the
     * exception: it leaves the indicator to `loginListener`, unless saving the session throws.
     */
    private void performLogin(String username, String password, String token) {
        loadingIndicator.show();
        LitemanApi api = ApiClient.getClient().create(LitemanApi.class);
        Call<ResponseBody> loginCall = api.login(username, password, AccountManager.getAppId(), token);
        loginCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject resJson = null;
                String res;
                // Starts at 3333 so that a null body, a read error or bad JSON all fall to the
                // final `else` branch, which only shows a toast.
                int errorCode = 3333;

                try {
                    if (response.body() == null) throw new IOException("HTTP " + response.code());
                    res = response.body().string();
                    resJson = new JSONObject(res);
                    errorCode = resJson.getInt("errorCode");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (errorCode == -1) { //success
                    try {
                        // Stores the username, email, token and `logged` value from the reply. A
                        // missing key throws before `loggedIn` is set or `fetchVersionInfo` runs.
                        AccountManager.saveLoginSession(resJson.getString("username"), resJson.getString("email"), resJson.getString("token"), resJson.getInt("logged"));
                        Toaster.showShortToast(getSafeContext(), R.string.user_loggedin_successfully);
                        loggedIn = true;
                        fetchVersionInfo();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingIndicator.hide();
                    }
                } else if (errorCode == 168) { // 2 devices logged in Error

                    loadingIndicator.hide();

                    // A 168 reply carries `login_infos`. A missing array or missing entries make
                    // `showDeviceInfoInDialog` throw, and then no dialog appears.
                    try {
                        JSONArray loginInfoArray = resJson.getJSONArray("login_infos");
                        showDeviceInfoInDialog(username, password, loginInfoArray);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (errorCode == 160) { //logged out from another device error
                    loadingIndicator.hide();
                    // An empty time is kept when the reply has no "time" key, and the dialog is
                    // still shown.
                    String loggedOutTime = "";
                    try {
                        loggedOutTime = resJson.getString("time");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showDeviceLogOutInDialog(loggedOutTime);

                }
                else {

                    loadingIndicator.hide();
                    Toaster.showShortToast(getSafeContext(), ErrorMessages.getResponseErrorMessage(errorCode));

                    if (errorCode == 193) { // stored app id rejected: regenerate it and ask for a retry
                        // `apply` updates the preferences in memory at once and writes them to
                        // disk in the background.
                        SharedPreferences.Editor appPrefEditor = G.prefs.edit();
                        appPrefEditor.putString("APP_ID", AccountManager.generateAppId());
                        appPrefEditor.apply();
                        Toaster.showShortToast(getSafeContext(), R.string.please_try_again);
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingIndicator.hide();
                if (t instanceof ConnectivityInterceptor.NoConnectivityException)
                    Toaster.showLongToast(getSafeContext(), ErrorMessages.getDownloadErrorMessage(0));
                else
                    Toaster.showLongToast(getSafeContext(), ErrorMessages.getDownloadErrorMessage(1103));
            }
        });

    }


    /**
     * Asks for the purchase level with a `Bearer` header built from
     * `AccountManager.getJwtToken()`, after `saveLoginSession` has run. Both callbacks end in
     * `loginListener.onFinished`, so the screen closes whether this request succeeds or not.
     */
    private void fetchVersionInfo() {

        LitemanApi api = ApiClient.getClient().create(LitemanApi.class);
        Call<ResponseBody> hcpPurchaseCall = api.getHcpPurchase("Bearer " + AccountManager.getJwtToken());
        hcpPurchaseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    String res = response.body().string();
                    JSONObject resJson = new JSONObject(res);

                    int errorCode = resJson.getInt("errorCode");
                    if (errorCode == -1) {//success
                        int hcp = resJson.getInt("hcp");

                        // Saves the level before the message is built, so the stored state does
                        // not depend on the toast.
                        AccountManager.saveHpcState(hcp);


                        String message;
                        // Level 0 shows the free version with 30 cards, and 100 or more shows the
                        // full version. Any level in between shows `hcp * 100 + 30` cards; for
                        // example, level 2 gives 230. Digits are turned into Persian digits.
                        if (hcp == 0)
                            message = getSafeContext().getResources().getString(R.string.app_free_ver) + " - " + StringUtils.toPersianDigits(getSafeContext().getResources().getString(R.string.n_cards, 30));
                        else if (hcp >= 100)
                            message = getSafeContext().getResources().getString(R.string.app_full_ver);
                        else
                            message = StringUtils.toPersianDigits(getSafeContext().getResources().getString(R.string.n_cards_version, hcp * 100 + 30));

                        Toaster.showLongToast(getSafeContext(), message);

                    } else
                        Toaster.showLongToast(getSafeContext(), ErrorMessages.getResponseErrorMessage(errorCode));


                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    Toaster.showLongToast(getSafeContext(), ErrorMessages.getResponseErrorMessage(3333));

                }

                loginListener.onFinished();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable exception) {

                if (exception instanceof ConnectivityInterceptor.NoConnectivityException)
                    Toaster.showLongToast(getSafeContext(), ErrorMessages.getDownloadErrorMessage(0));
                else

                    Toaster.showLongToast(getSafeContext(), ErrorMessages.getDownloadErrorMessage(1103));

                loginListener.onFinished();
            }
        });
    }

    /**
     * Reads only the first two entries of `login_infos`. `getJSONObject` throws when either is
     * missing, and the caller prints that exception. The dialog cannot be cancelled, so the user
     * must pick a device row or the other-account button.
     */
    private void showDeviceInfoInDialog(String username, String password, JSONArray loginInfoArray) throws JSONException {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(getSafeContext());

        View dialogView = LayoutInflater.from(getSafeContext()).inflate(R.layout.layout_account_transfer_dialog, null);

        TextView txtDeviceNo1 = dialogView.findViewById(R.id.txt_device_id_1);
        TextView txtDeviceNo2 = dialogView.findViewById(R.id.txt_device_id_2);
        TextView txtLoginTime1 = dialogView.findViewById(R.id.txt_login_time_1);
        TextView txtLoginTime2 = dialogView.findViewById(R.id.txt_login_time_2);

        JSONObject info1 = loginInfoArray.getJSONObject(0);
        String device1 = info1.getString("device_id");
        String time1 = info1.getString("login_time");

        JSONObject info2 = loginInfoArray.getJSONObject(1);
        String device2 = info2.getString("device_id");
        String time2 = info2.getString("login_time");

        txtDeviceNo1.setText(getResources().getString(R.string.device_id_, device1));
        txtDeviceNo2.setText(getResources().getString(R.string.device_id_, device2));
        txtLoginTime1.setText(getResources().getString(R.string.login_time_, PersianCalendar.formatPersianDateTime(time1)));
        txtLoginTime2.setText(getResources().getString(R.string.login_time_, PersianCalendar.formatPersianDateTime(time2)));

        dialogBuilder.setTitle(R.string.alert)
                .setView(dialogView)
                .setMessage(getResources().getString(R.string.user_logged_another_2_devices))
                .setCancelable(false)
                .setPositiveButton(R.string.login_another_account, (dialog, which) -> clearFields(dialog, which));

        // Built before the row listeners are set, so their lambdas can capture it and dismiss it
        // after the retried login.
        DialogHelper dialog = dialogBuilder.build();

        LinearLayout imgDevice1 = dialogView.findViewById(R.id.layout_login_1);
        LinearLayout imgDevice2 = dialogView.findViewById(R.id.layout_login_2);

        imgDevice1.setOnClickListener(v -> logOutAnotherDevice(username, password, device1, dialog, v));
        imgDevice2.setOnClickListener(v -> stillLogIn(username, password, device2, dialog, v));

        dialog.show();
    }

    private void showDeviceLogOutInDialog(String time) {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(getSafeContext());
        // The time from a 160 reply is shown through `PersianCalendar.formatPersianDateTime`, even
        // when it fell back to an empty string.
        dialogBuilder.setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.user_logged_out_device, PersianCalendar.formatPersianDateTime(time)))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                });
        dialogBuilder.show();


    }


    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Passing `false` lets the fragment manager attach the view; `onViewCreated` then binds
        // the fields.
        return inflater.inflate(R.layout.fragment_login, container, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nothing in this class assigns `disposable`, so it is only disposed here when something
        // has set it.
        if (disposable != null)
            disposable.dispose();

        disposable = null;
    }

    /**
     * Hides the indicator and finishes the host, while there is one, with result -1 and an empty Intent.
     */
    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onFinished() {
            loadingIndicator.hide();

            // Cleared before the activity check, so the flag reads false even when there is no
            // host to finish.
            loggedIn = false;
            // The user may have left the screen before the answer came.
            if (getActivity() == null) return;

            Intent data = new Intent();

            // -1 is `Activity.RESULT_OK`, which tells the caller the login finished.
            getActivity().setResult(-1, data);
            getActivity().finish();
        }
    };

    /**
     * Its only implementation is the `loginListener` field, which is called from both callbacks of
     * `fetchVersionInfo`.
     */
    private interface LoginListener {
        void onFinished();

    }


}
