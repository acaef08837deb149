/*
 * Shows the signed-in account's name, email, plan and past purchases, and lets the user change the
 * email or password or log out, all through LitemanApi with the stored JWT sent as a Bearer
 * header. onCreate fills the fields from AccountManager, shows a plan from G.getLevel() and then
 * starts loadPurchases. Once the server answers, loadPurchases rebuilds the purchase list, stores
 * a new plan number and shows the plan again. The edit icons open dialogs whose positive button
 * checks the input before calling changeEmail or changePassword. In every JSON reply an errorCode
 * of -1 marks success, and any other value becomes a toast through ErrorMessages; result codes 20
 * and 40 are set for the calling screen after an email change, logout or purchase load.
 */
package com.talleza.app.leitner_box.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.core.AccountManager;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.PersianCalendar;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.ConnectivityInterceptor;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.util.web.LitemanApi;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAccountActivity extends MAppActivity {

    /**
     * Receives one inflated card per purchase, and also holds the message text view that is shown
     * when the list is empty or loading fails.
     */
    private LinearLayout purchasesLayout;
    private TextView emailText;
    /**
     * Plan label; its text and tint are rewritten by each showVersion call, first from the local
     * level and then from the server's purchases.
     */
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);

        initActionBar(R.layout.actionbar_title);
        setActionBarTitle(getResources().getString(R.string.user_account));

        purchasesLayout = findViewById(R.id.layout_purchases);

        TextView userNameText = findViewById(R.id.txt_username);
        emailText = findViewById(R.id.txt_email);
        ImageView emailEditButton = findViewById(R.id.img_edit_email);
        ImageView passEditButton = findViewById(R.id.img_edit_password);

        userNameText.setText(AccountManager.getUserName());
        emailText.setText(AccountManager.getUserEmail());
        versionText = findViewById(R.id.txt_app_version);

        emailEditButton.setOnClickListener(this::onEmailEditClick);
        passEditButton.setOnClickListener(this::onPasswordEditClick);
        findViewById(R.id.btn_logout).setOnClickListener(this::onLogoutClick);

        // Shows the locally stored level at once so the label is never blank; if the purchase
        // request succeeds, loadPurchases later calls showVersion again with the value derived
        // from the server.
        showVersion(G.getLevel());
        loadPurchases();
    }

    /**
     * Only reached from confirmEmailChange after the pattern check. On success it updates both the
     * visible text and AccountManager, so the screen and the stored session agree, and sets result
     * 20.
     */
    private void changeEmail(String newEmail) {
        LitemanApi litemanApi = ApiClient.getClient().create(LitemanApi.class);
        Call<ResponseBody> call = litemanApi.changeAccount(newEmail, "Bearer " + AccountManager.getJwtToken());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit leaves body() null for non-2xx replies, so this turns that case
                    // into an IOException, and the single catch below shows the generic message.
                    if (response.body() == null) throw new IOException("HTTP " + response.code());
                    String json = response.body().string();
                    JSONObject object = new JSONObject(json);
                    int errorCode = object.getInt("errorCode");

                    // -1 is the only success value; any other code is shown as the server's own
                    // error text.
                    if (errorCode == -1) {
                        // Shows and stores the address echoed by the server, not the typed text.
                        String edittedEmail = object.getString("new_email");
                        emailText.setText(edittedEmail);
                        AccountManager.setUserEmail(edittedEmail);
                        setResult(20, new Intent());
                        Toaster.showLongToast(UserAccountActivity.this, R.string.email_changed_successfully);
                    } else {
                        Toaster.showLongToast(UserAccountActivity.this, ErrorMessages.getResponseErrorMessage(errorCode));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // An unreadable reply, whether it has no body, is not JSON or lacks errorCode,
                    // falls back to one fixed error code's message.
                    Toaster.showLongToast(UserAccountActivity.this, ErrorMessages.getResponseErrorMessage(3333));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Separates the interceptor's no-network exception from any other transport
                // failure, and each case maps to its own download error message.
                if (t instanceof ConnectivityInterceptor.NoConnectivityException) {
                    Toaster.showLongToast(UserAccountActivity.this, ErrorMessages.getDownloadErrorMessage(0));
                } else {
                    Toaster.showLongToast(UserAccountActivity.this, ErrorMessages.getDownloadErrorMessage(1103));
                }
            }
        });
    }

    /**
     * Follows the same request and reply flow as changeEmail, but success only shows a toast.
     * Nothing is stored locally, no result is set, and the old password is checked only by the
     * server.
     */
    private void changePassword(String oldPassword, String newPassword) {
        LitemanApi litemanApi = ApiClient.getClient().create(LitemanApi.class);
        Call<ResponseBody> call = litemanApi.changePassword(oldPassword, newPassword, "Bearer " + AccountManager.getJwtToken());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) throw new IOException("HTTP " + response.code());
                    String json = response.body().string();
                    JSONObject object = new JSONObject(json);
                    int errorCode = object.getInt("errorCode");

                    if (errorCode == -1) {
                        Toaster.showLongToast(UserAccountActivity.this, R.string.password_changed_successfully);
                    } else {
                        Toaster.showLongToast(UserAccountActivity.this, ErrorMessages.getResponseErrorMessage(errorCode));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    Toaster.showLongToast(UserAccountActivity.this, ErrorMessages.getResponseErrorMessage(3333));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t instanceof ConnectivityInterceptor.NoConnectivityException) {
                    Toaster.showLongToast(UserAccountActivity.this, ErrorMessages.getDownloadErrorMessage(0));
                } else {
                    Toaster.showLongToast(UserAccountActivity.this, ErrorMessages.getDownloadErrorMessage(1103));
                }
            }
        });
    }

    /**
     * Fetches the purchase history, adds one card view per entry to purchasesLayout and sums a
     * plan number from the product ids. On success it saves that number and shows it; on any
     * failure it leaves the earlier plan label as it was.
     */
    private void loadPurchases() {
        LitemanApi litemanApi = ApiClient.getClient().create(LitemanApi.class);
        Call<ResponseBody> call = litemanApi.getPurchases("Bearer " + AccountManager.getJwtToken());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    JSONObject object = new JSONObject(json);
                    int errorCode = object.getInt("errorCode");

                    if (errorCode == -1) {
                        JSONArray jsonArray = object.getJSONArray("purchases");
                        // An empty list shows the message view with its layout text. The loop then
                        // does nothing and hpcState stays 0, so the free plan is saved and shown.
                        if (jsonArray.length() == 0) {
                            TextView purchaseMsg = purchasesLayout.findViewById(R.id.txt_purchase_message);
                            purchaseMsg.setVisibility(View.VISIBLE);
                        }

                        // Summed plan number: 100 for the full version, and 1, 2 or 5 for the 100,
                        // 200 or 500 card packs. For example, add_cards_200 plus add_cards_100
                        // gives 3, which showVersion turns into 3*100+30 = 330 cards; any
                        // liteman_full purchase makes it 100 or more.
                        int hpcState = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject purchaseObject = jsonArray.getJSONObject(i);
                            String productId = purchaseObject.getString("productId");
                            String purchaseTime = purchaseObject.getString("purchaseTime");
                            String purchaseToken = purchaseObject.getString("purchaseToken");

                            // The card is inflated without a parent, so its layout params are set
                            // here: full width, wrapped height and an 8dp bottom margin between
                            // cards.
                            CardView purchasedProductLayout = (CardView) getLayoutInflater().inflate(R.layout.layout_purchased_product, null);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, FormatUtils.dpToPx(8));
                            purchasedProductLayout.setLayoutParams(params);
                            purchasesLayout.addView(purchasedProductLayout);

                            TextView txtProductName = purchasedProductLayout.findViewById(R.id.txt_product_name);
                            TextView txtPurchaseTime = purchasedProductLayout.findViewById(R.id.txt_purchase_time);
                            TextView txtPurchaseToke = purchasedProductLayout.findViewById(R.id.txt_purchase_token);

                            Map<String, Integer> skuTitles = AppConstants.SKU_TITLES;
                            // Product ids listed in SKU_TITLES show their string resource; any
                            // other id is shown as it came.
                            txtProductName.setText(
                                    skuTitles.containsKey(productId) ? getResources().getString(skuTitles.get(productId)) : productId);
                            // purchaseTime is passed to the Persian date formatter as the raw
                            // string from the reply.
                            txtPurchaseTime.setText(getResources()
                                    .getString(R.string.purchases_time_, PersianCalendar.formatPersianDateTime(purchaseTime)));
                            txtPurchaseToke.setText(getResources()
                                    .getString(R.string.purchases_token_, purchaseToken));

                            // Ids not listed here add nothing, and two purchases of the same id
                            // are both counted.
                            switch (productId) {
                                case "liteman_full":
                                    hpcState += 100;
                                    break;
                                case "add_cards_100":
                                    hpcState += 1;
                                    break;
                                case "add_cards_200":
                                    hpcState += 2;
                                    break;
                                case "add_cards_500":
                                    hpcState += 5;
                                    break;
                            }
                        }

                        // The sum is saved before result 40 is set and the label is redrawn, so
                        // the stored level matches what the screen shows.
                        AccountManager.saveHpcState(hpcState);
                        setResult(40, new Intent());
                        showVersion(hpcState);
                    } else {
                        // Any error code other than -1 replaces the purchase area's message with
                        // the server error text.
                        showServerError();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    showServerError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only shows the server error message; the plan from
                // G.getLevel() stays displayed.
                showServerError();
            }
        });
    }

    /** Ends the session on the server and here, whatever the server answers, and closes the screen. */
    private void onLogoutClick(View v) {
        LitemanApi litemanApi = ApiClient.getClient().create(LitemanApi.class);
        litemanApi.logout("Bearer " + AccountManager.getJwtToken()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                closeSession();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                closeSession();
            }
        });
    }

    /**
     * Clears the stored session, sets the result and then finishes. It runs for both a reply and a
     * failure, so logout completes locally even when offline.
     */
    private void closeSession() {
        AccountManager.clearSession();
        // Result code 20 has the calling screen show the drawer header anew.
        setResult(20, new Intent());
        finish();
    }

    private void onEmailEditClick(View v) {
        showEmailDialog();
    }

    private void onPasswordEditClick(View v) {
        showPasswordDialog();
    }

    /**
     * Sends the request and dismisses the dialog only when the whole text matches the pattern;
     * otherwise it shows a short toast and sends nothing.
     */
    private void confirmEmailChange(EditText emailEdt, String emailPattern, DialogInterface dialogInterface, int i) {
        String email = emailEdt.getText().toString();

        if (email.matches(emailPattern)) {
            changeEmail(email);
            dialogInterface.dismiss();
        } else {
            Toaster.showShortToast(UserAccountActivity.this, R.string.email_is_invalid);
        }
    }

    private void confirmPasswordChange(
            EditText oldPasswordEdt, EditText newPasswordEdt, EditText confirmPasswordEdt, DialogInterface dialogInterface, int i) {
        String oldPassword = oldPasswordEdt.getText().toString();
        String newPassword = newPasswordEdt.getText().toString();
        String confirmPassword = confirmPasswordEdt.getText().toString();

        // The length rule runs before the match rule, so "abc" typed in both fields reports too
        // short rather than a mismatch; five or more characters pass.
        if (newPassword.length() < 5) {
            Toaster.showShortToast(UserAccountActivity.this, R.string.password_min_characters);
        } else if (!newPassword.equals(confirmPassword)) {
            Toaster.showShortToast(UserAccountActivity.this, R.string.passwords_not_match);
        } else {
            changePassword(oldPassword, newPassword);
            dialogInterface.dismiss();
        }
    }

    /**
     * Reuses the empty-list message view and overrides its text, so this works whether or not the
     * list was empty.
     */
    private void showServerError() {
        TextView purchaseMsg = purchasesLayout.findViewById(R.id.txt_purchase_message);
        purchaseMsg.setVisibility(View.VISIBLE);
        purchaseMsg.setText(R.string.server_error);
    }

    private void showEmailDialog() {
        String emailPattern = "^([A-Za-z0-9_\\-.+%])+@([A-Za-z0-9_\\-.])+\\.([A-Za-z]{2,})$";

        // Inflated with no root, because the dialog builder supplies the parent through setView.
        View parentView = LayoutInflater.from(this).inflate(R.layout.layout_enter_email_dialog, null);

        EditText emailEdt = parentView.findViewById(R.id.edt_email);

        TextView txtMessage = parentView.findViewById(R.id.txt_message);
        txtMessage.setText(R.string.enter_new_email);

        //dialog
        final DialogHelper.DialogBuilder alertDialog = new DialogHelper.DialogBuilder(this);

        // The lambda captures the field and the pattern, so each press reads the current text at
        // that moment.
        alertDialog.setTitle(R.string.change_email).setView(parentView)
                .setPositiveButton(R.string.change, (dialogInterface, i) -> confirmEmailChange(emailEdt, emailPattern, dialogInterface, i));
        alertDialog.show();
    }

    private void showPasswordDialog() {
        //layout
        View parentView = LayoutInflater.from(this).inflate(R.layout.layout_password_change_dialog, null);

        EditText oldPasswordEdt = parentView.findViewById(R.id.edt_current_pass);
        EditText newPasswordEdt = parentView.findViewById(R.id.edt_new_pass);
        EditText confirmPasswordEdt = parentView.findViewById(R.id.edt_confirm_pass);

        //dialog
        final DialogHelper.DialogBuilder alertDialog = new DialogHelper.DialogBuilder(this);

        // The three fields are passed in, so validation sees their text when the button is
        // pressed, not when the dialog is built.
        alertDialog.setTitle(R.string.change_password).setView(parentView).setPositiveButton(R.string.change, (dialogInterface, i) ->
                confirmPasswordChange(oldPasswordEdt, newPasswordEdt, confirmPasswordEdt, dialogInterface, i));
        alertDialog.show();
    }

    /**
     * Maps a plan number to a label and colors. 0 is the free version with 30 cards in muted
     * colors, and 100 or more is the full version. Any value in between adds 100 cards per unit to
     * the base 30, so 5 gives 530.
     */
    private void showVersion(int hpcState) {
        String txtVersion;
        int backgroundTint = R.color.colorPrimary;
        int textColor = R.color.colorPrimarySuperDark;
        if (hpcState == 0) {
            txtVersion = getResources().getString(R.string.app_free_ver)
                    + " - "
                    + StringUtils.localizeDigits(getResources().getString(R.string.n_cards,
                    30));

            backgroundTint = R.color.backgroundSoft;
            textColor = R.color.textColorSecondary;
        } else if (hpcState >= 100) {
            txtVersion = getResources().getString(R.string.app_full_ver);
        } else {
            int maxCards = hpcState * 100 + 30;
            txtVersion = StringUtils.localizeDigits(getResources().getString(R.string.n_cards_version, maxCards));
        }

        versionText.setText(txtVersion);
        // The tint and text color use setBackgroundTintList, which needs API 21. Older devices
        // still get the text but keep the layout's colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            versionText.setBackgroundTintList(ContextCompat.getColorStateList(this, backgroundTint));
            versionText.setTextColor(ContextCompat.getColor(this, textColor));
        }
    }
}
