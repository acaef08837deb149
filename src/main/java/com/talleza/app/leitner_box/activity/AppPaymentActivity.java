/*
 * Drives the premium upgrade screen: it shows the user's account and current card-adding limit,
 * and lets a logged-in user buy card packs, buy the unlimited product, or restore it from the
 * store inventory through the billing helper. Each button click passes login, store-installed and
 * busy checks, then starts a purchase through BillingManager. Card packs are consumed and then
 * registered with the server, while the unlimited product is registered directly or, on restore,
 * sent again from the inventory. Each server success saves a new level through AccountManager and
 * redraws the limit UI. The purchasing field, together with the billing manager's consuming and
 * loading flags, blocks new actions and the back button until each async chain ends.
 */
package com.talleza.app.leitner_box.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AccountManager;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.BillingManager;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.dictionary.sync.PurchaseData;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.ConnectivityInterceptor;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.util.web.LitemanApi;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.BillingHelper;
import util.BillingResult;
import util.Inventory;
import util.Purchase;

public class AppPaymentActivity extends MAppActivity {

    /**
     * Owns the billing helper; it is created in onCreate and disposed in onDestroy, and its helper
     * field is null-checked before inventory and activity-result handling.
     */
    private BillingManager billing;
    private TextView cardLimitText;
    private Button unlimitedButton;
    private Button buy100Button;
    private Button buy200Button;
    private Button buy500Button;
    private Button restoreButton;
    private LinearLayout addCardsPackLayout;
    /**
     * Read from AccountManager by refreshAccountUi on each resume; it gates every purchase and
     * restore click.
     */
    private boolean loggedIn;
    /**
     * Set once in onCreate; when false, clicks show the not-installed toast naming marketName
     * instead of starting billing.
     */
    private boolean marketInstalled;
    /**
     * True during a restore, from queryInventory until the inventory callback or its server call
     * ends; it is one of the three conditions in isBusy.
     */
    private boolean purchasing = false;
    /**
     * Filled as a side effect of isMarketInstalled in onCreate, so it is set before any toast uses
     * it.
     */
    private String marketName;

    /**
     * Each card-pack button passes its product id to purchaseCardPack; onConsumeFinished maps the
     * same ids to level steps.
     */
    private void onBuy500Clicked(View view) {
        purchaseCardPack("add_cards_500");
    }

    /**
     * Restore only covers the unlimited product. The checks run login first, then store, then
     * busy, so a logged-out user sees the login dialog even when the store is missing.
     */
    private void onRestoreClicked(View view) {
        if (loggedIn) {
            if (marketInstalled) {
                if (!isBusy())
                    queryInventory();
                else Toaster.showShortToast(this, R.string.please_wait);
            } else
                Toast.makeText(this, getResources().getString(R.string.market_not_installed, marketName), Toast.LENGTH_SHORT).show();
        } else
            showLoginDialog();
    }

    /**
     * Handles the store inventory for a restore. A null helper means billing was disposed, so it
     * only clears the flag. If liteman_full is owned, its sku, token and package are sent to the
     * server's finish-payment call; every exit path clears purchasing so the screen unlocks.
     */
    private void onRestoreInventory(BillingResult result, final Inventory inventory) {
        if (billing.helper == null) {
            purchasing = false;
            return;
        }
        if (result.isFailure()) {
            Toast.makeText(this, getResources().getString(R.string.restore_request_error, marketName), Toast.LENGTH_LONG).show();
            purchasing = false;
        } else {
            if (inventory.hasPurchase("liteman_full")) {
                final Purchase purchase = inventory.getPurchase("liteman_full");
                final PurchaseData purchaseData = new PurchaseData();
                purchaseData.setProductId(purchase.getSku());
                purchaseData.setPurchaseToken(purchase.getToken());
                purchaseData.setPackageName(purchase.getPackageName());
                LitemanApi apiInterface = ApiClient.getRetrofit().create(LitemanApi.class);
                Call<ResponseBody> call = apiInterface.finishPayment(purchaseData, "Bearer " + AccountManager.getJwtToken());
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // 3333 stays as the code when the body can't be read or parsed, so the
                        // final else shows the generic response error for it.
                        int errorCode = 3333;
                        String owner = "?";
                        try {
                            String responseString = response.body().string();
                            JSONObject jObj = new JSONObject(responseString);
                            errorCode = jObj.getInt("errorCode");
                            // owner_user is optional; when it is absent, "?" is shown in the
                            // token-exists dialog.
                            if (jObj.has("owner_user"))
                                owner = jObj.getString("owner_user");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            errorCode = 3333;
                        }
                        // -1 is the code every handler here treats as success; restore saves a
                        // level of exactly 100, which refreshCardLimitUi treats as unlimited.
                        if (errorCode == -1) {
                            AccountManager.saveHpcState(100);
                            Toaster.showLongToast(AppPaymentActivity.this, R.string.unlimited_cards_restored);
                            refreshCardLimitUi();
                        } else if (errorCode == 622)
                            showTokenExists(purchase.getToken(), owner);
                        else
                            Toaster.showLongToast(AppPaymentActivity.this, ErrorMessages.getResponseErrorMessage(errorCode));
                        // Cleared after any server reply, successful or not.
                        purchasing = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // No-connectivity failures get download message 0 and all other failures
                        // message 1103, the same split the purchase handlers use.
                        if (t instanceof ConnectivityInterceptor.NoConnectivityException)
                            Toaster.showLongToast(AppPaymentActivity.this, ErrorMessages.getDownloadErrorMessage(0));
                        else
                            Toaster.showLongToast(AppPaymentActivity.this, ErrorMessages.getDownloadErrorMessage(1103));
                        purchasing = false;
                    }
                });
            } else {
                // Nothing owned for the unlimited product, so a short toast ends the restore.
                Toaster.showShortToast(this, getResources().getString(R.string.no_purchase_registered, marketName));
                purchasing = false;
            }
        }
    }

    /**
     * Both login paths use request code 1020, which onActivityResult checks to tell a login result
     * from a billing result.
     */
    private void onLoginDialogConfirmed(DialogInterface dialog, int id) {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        startActivityForResult(intent, 1020);
        dialog.dismiss();
    }

    /**
     * Same login launch as the dialog action, with no dialog to dismiss.
     */
    private void onLoginClicked(View view) {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        startActivityForResult(intent, 1020);
    }

    /**
     * Starts a restore. The flag is set only after setup is confirmed ready, so a failed setup
     * leaves the screen unlocked; onRestoreInventory clears it later.
     */
    private void queryInventory() {
        if (!billing.isSetupReady()) {
            Toaster.showLongToast(this, R.string.inappbill_setup_is_failed);
            return;
        }
        purchasing = true;
        billing.helper.queryInventoryAsync((result, inventory) -> onRestoreInventory(result, inventory));
    }

    /**
     * Shown when a purchase or restore is tried while logged out; its action button opens the
     * login screen.
     */
    private void showLoginDialog() {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.payment_login))
                .setActionButton(R.string.login_user, (dialog, id) -> onLoginDialogConfirmed(dialog, id));
        builder.show();
    }

    /**
     * Titles the dialog from AppConstants.SKU_TITLES when the sku has an entry, otherwise with the
     * generic card-pack title. It runs after the level is saved, so buildCardLimitText already
     * shows the raised limit.
     */
    private void showPurchaseSuccess(String sku) {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        Map<String, Integer> titles = AppConstants.SKU_TITLES;
        builder.setTitle(titles.containsKey(sku) ? titles.get(sku) : R.string.add_cards_pack)
                .setMessage(getResources().getString(R.string.purchase_successfully_done) + "\n" + buildCardLimitText())
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Shown for the 622 reply to a restore; the message is formatted with the purchase token and
     * the owner the server named.
     */
    private void showTokenExists(String token, String owner) {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        builder.setTitle(R.string.token_exists_title)
                .setMessage(getResources().getString(R.string.token_exists_message, token, owner))
                .setPositiveButton(R.string.ok, (dialog, id) -> {});
        builder.show();
    }

    /**
     * Redraws the limit text and swaps the lock icon for the verified one. Once the level is
     * unlimited, the buy, restore and pack controls are hidden, so no further purchase can start
     * from this screen.
     */
    private void refreshCardLimitUi() {
        ImageView icon = findViewById(R.id.img_payment_unlimited_cards);
        cardLimitText.setText(buildCardLimitText());
        // a level of 100 or more means unlimited card adding
        boolean isUnlimited = G.getLevel() >= 100;
        icon.setImageResource(isUnlimited ? R.drawable.ic_verified_user_black_24dp : R.drawable.ic_lock_black_24dp);
        icon.setColorFilter(ContextCompat.getColor(this, isUnlimited ? R.color.correctBtnBackground : R.color.textColorSecondaryLight));
        unlimitedButton.setVisibility(isUnlimited ? View.GONE : View.VISIBLE);
        restoreButton.setVisibility(isUnlimited ? View.GONE : View.VISIBLE);
        addCardsPackLayout.setVisibility(isUnlimited ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads login state fresh from AccountManager and shows either the account details or the
     * login block; the login button listener is attached only when that block is shown.
     */
    private void refreshAccountUi() {
        loggedIn = AccountManager.isLoggedIn();
        LinearLayout loggedInLayout = findViewById(R.id.layout_payment_user_account);
        LinearLayout loginLayout = findViewById(R.id.layout_payment_login);
        if (loggedIn) {
            loggedInLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            TextView userNameTxt = findViewById(R.id.txt_payment_username);
            TextView userEmailTxt = findViewById(R.id.txt_payment_user_email);
            userNameTxt.setText(AccountManager.getUserName());
            userEmailTxt.setText(AccountManager.getUserEmail());
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
            Button loginButton = findViewById(R.id.btn_login);
            loginButton.setOnClickListener(view -> onLoginClicked(view));
        }
    }

    /**
     * Pulls the level stored on the server and saves it locally, so a limit recorded elsewhere
     * shows here. Error codes and network failures are ignored, which leaves the local value
     * unchanged.
     */
    private void syncCardLimit() {
        LitemanApi apiInterface = ApiClient.getRetrofit().create(LitemanApi.class);
        Call<ResponseBody> call = apiInterface.getHcpPurchase("Bearer " + AccountManager.getJwtToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responseString = response.body().string();
                    JSONObject jObj = new JSONObject(responseString);
                    int errorCode = jObj.getInt("errorCode");
                    if (errorCode == -1) {
                        // The hcp value replaces the local level outright rather than being added
                        // to it.
                        AccountManager.saveHpcState(jObj.getInt("hcp"));
                        refreshCardLimitUi();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {}
        });
    }

    /**
     * Uses the same guard order as the unlimited and restore clicks: login, store, then busy. Only
     * then does the billing manager start the purchase with the card-pack listener.
     */
    private void purchaseCardPack(String id) {
        if (loggedIn) {
            if (marketInstalled) {
                if (!isBusy())
                    billing.startPurchase(id, createPurchaseListener());
                else Toaster.showShortToast(this, R.string.please_wait);
            } else Toaster.showShortToast(this, getResources().getString(R.string.market_not_installed, marketName));
        } else {
            showLoginDialog();
        }
    }

    /**
     * Builds the HTML limit line. If G.getLevelLimit returns Integer.MAX_VALUE, the "unlimited"
     * string is used; any other value, for example 300, fills the cards string and goes through
     * StringUtils.highlight. The result is inserted into the card_add_limit_ template and parsed
     * as HTML.
     */
    private Spanned buildCardLimitText() {
        String cardsCount = G.getLevelLimit() == Integer.MAX_VALUE ? getResources().getString(R.string.unlimited) :
                StringUtils.highlight(getResources().getString(R.string.cards, G.getLevelLimit()));
        String cardLimit = getResources().getString(R.string.card_add_limit_, cardsCount);
        // Android N and later use the flags overload of Html.fromHtml; older versions only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(cardLimit, Html.FROM_HTML_MODE_COMPACT);
        else return Html.fromHtml(cardLimit);
    }

    /**
     * Card packs go through this listener, which consumes the purchase before registering it.
     */
    private BillingHelper.PurchaseFinishedListener createPurchaseListener() {
        return (result, purchase) -> onPurchaseFinished(result, purchase);
    }

    private BillingHelper.InventoryFinishedListener createConsumeListener() {
        return (purchase, result) -> onConsumeFinished(purchase, result);
    }

    /**
     * The unlimited product goes through this listener, which registers the purchase without
     * consuming it.
     */
    private BillingHelper.PurchaseFinishedListener createUnlimitedListener() {
        return (result, purchase) -> onUnlimitedPurchaseFinished(result, purchase);
    }

    /**
     * Blocks new purchases, restores and back navigation while a restore, consumption or load is
     * in progress.
     */
    private boolean isBusy() {
        return purchasing || billing.isConsuming() || billing.isLoading();
    }

    /**
     * On failure the busy state is released at once. On success the pack is consumed first, and
     * the server call happens only in onConsumeFinished.
     */
    private void onPurchaseFinished(BillingResult result, Purchase purchase) {
        String msg = "Purchase finished: " + result + ", purchase: " + purchase;

        if (result.isFailure()) {
            Toast.makeText(this, getResources().getString(R.string.payment_fail), Toast.LENGTH_LONG).show();
            billing.setBusy(false);
            return;
        }

        billing.consumePurchase(purchase, createConsumeListener());
    }

    /**
     * Maps the sku to a level step: add_cards_100 adds 1, add_cards_200 adds 2, add_cards_500 adds
     * 5, and any other sku adds 0. It sends the purchase details, with the payload check and the
     * price from billing, to the add-purchase call. Only a -1 reply raises the level; for example,
     * level 3 plus a 500 pack saves 8. Every branch ends with setBusy(false).
     */
    private void onConsumeFinished(Purchase purchase, BillingResult result) {
        String msg = "Consumption finished. Purchase: " + purchase + ", result: " + result;
        if (result.isSuccess()) {
            // each card pack raises the level by its own step
            int additionalLimit = 0;
            if (purchase.getSku().equals("add_cards_100"))
                additionalLimit = 1;
            else if (purchase.getSku().equals("add_cards_200"))
                additionalLimit = 2;
            else if (purchase.getSku().equals("add_cards_500"))
                additionalLimit = 5;
            // Copied into a final local so the anonymous callback can read it.
            final int addedLevel = additionalLimit;

            final PurchaseData purchaseData = new PurchaseData();
            purchaseData.setPayload(purchase.getDeveloperPayload());
            String purchaseToken = purchase.getToken();
            // Records whether the developer payload matches the billing manager's random payload;
            // the flag is sent to the server, and nothing here acts on it.
            purchaseData.setSignatureValid(verifyPayload(purchase.getDeveloperPayload()));
            purchaseData.setPurchaseToken(purchaseToken);
            purchaseData.setPurchaseState(purchase.getPurchaseState());
            purchaseData.setProductId(purchase.getSku());
            purchaseData.setPrice(billing.getPriceFor(purchase.getSku()));
            purchaseData.setPackageName(purchase.getPackageName());
            purchaseData.setPurchaseTime(purchase.getPurchaseTime());
            LitemanApi apiInterface = ApiClient.getRetrofit().create(LitemanApi.class);
            Call<ResponseBody> call = apiInterface.addPurchase(purchaseData, "Bearer " + AccountManager.getJwtToken());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int errorCode = 3333;
                    try {
                        String responseString = response.body().string();
                        JSONObject jObj = new JSONObject(responseString);
                        errorCode = jObj.getInt("errorCode");
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorCode == -1) {
                        AccountManager.saveHpcState(G.getLevel() + addedLevel);
                        showPurchaseSuccess(purchase.getSku());
                        refreshCardLimitUi();
                    }
                    else
                        Toaster.showLongToast(AppPaymentActivity.this, ErrorMessages.getResponseErrorMessage(errorCode));
                    // Released after any reply, so the screen unlocks whether or not registration
                    // succeeded.
                    billing.setBusy(false);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t instanceof ConnectivityInterceptor.NoConnectivityException)
                        Toaster.showLongToast(AppPaymentActivity.this, ErrorMessages.getDownloadErrorMessage(0));
                    else
                        Toaster.showLongToast(AppPaymentActivity.this, ErrorMessages.getDownloadErrorMessage(1103));
                    billing.setBusy(false);
                }
            });
        } else
            billing.setBusy(false);
    }

    /**
     * Handles the unlimited purchase. Failure releases the busy state. A liteman_full purchase is
     * registered without consuming, at the default price, and a -1 reply adds 100 to the level.
     */
    private void onUnlimitedPurchaseFinished(BillingResult result, Purchase purchase) {
        String msg = "Purchase finished: " + result + ", purchase: " + purchase;

        if (result.isFailure()) {
            msg = "Error purchasing: " + result;
            Toast.makeText(this, getResources().getString(R.string.payment_fail), Toast.LENGTH_LONG).show();
            billing.setBusy(false);
            return;
        }

        if (purchase.getSku().equals("liteman_full")) {
            msg = "getOriginalJson: " + purchase.getOriginalJson();
            final PurchaseData purchaseData = new PurchaseData();
            purchaseData.setPayload(purchase.getDeveloperPayload());
            String purchaseToken = purchase.getToken();
            purchaseData.setSignatureValid(verifyPayload(purchase.getDeveloperPayload()));
            purchaseData.setPurchaseToken(purchaseToken);
            purchaseData.setPurchaseState(purchase.getPurchaseState());
            purchaseData.setProductId(purchase.getSku());
            purchaseData.setPrice(billing.getDefaultPrice());
            purchaseData.setPackageName(purchase.getPackageName());
            purchaseData.setPurchaseTime(purchase.getPurchaseTime());
            LitemanApi apiInterface = ApiClient.getRetrofit().create(LitemanApi.class);
            Call<ResponseBody> call = apiInterface.addPurchase(purchaseData, "Bearer " + AccountManager.getJwtToken());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int errorCode = 3333;
                    try {
                        String responseString = response.body().string();
                        JSONObject jObj = new JSONObject(responseString);
                        errorCode = jObj.getInt("errorCode");
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorCode == -1) {
                        // Adding 100 lifts any level of zero or more past the threshold; for
                        // example, level 3 becomes 103, so refreshCardLimitUi hides the buy
                        // controls.
                        AccountManager.saveHpcState(G.getLevel() + 100);
                        Toaster.showLongToast(AppPaymentActivity.this, R.string.unlimited_cards_purchased);
                        refreshCardLimitUi();
                    } else {
                        Toaster.showLongToast(AppPaymentActivity.this, ErrorMessages.getResponseErrorMessage(errorCode));
                    }
                    billing.setBusy(false);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t instanceof ConnectivityInterceptor.NoConnectivityException)
                        Toaster.showLongToast(AppPaymentActivity.this, ErrorMessages.getDownloadErrorMessage(0));
                    else
                        Toaster.showLongToast(AppPaymentActivity.this, ErrorMessages.getDownloadErrorMessage(1103));
                    billing.setBusy(false);
                }
            });
        }
    }

    /**
     * Uses the same guard order as purchaseCardPack, but starts liteman_full with the unlimited
     * listener.
     */
    private void onUnlimitedClicked(View view) {
        if (loggedIn) {
            if (marketInstalled) {
                if (!isBusy())
                    billing.startPurchase("liteman_full", createUnlimitedListener());
                else Toaster.showShortToast(this, R.string.please_wait);
            } else Toaster.showShortToast(this, getResources().getString(R.string.market_not_installed, marketName));
        } else {
            showLoginDialog();
        }
    }

    private void onBuy100Clicked(View view) {
        purchaseCardPack("add_cards_100");
    }

    private void onBuy200Clicked(View view) {
        purchaseCardPack("add_cards_200");
    }

    /**
     * Compares the purchase's developer payload with the billing manager's random payload; the
     * result only fills PurchaseData's signature flag.
     */
    boolean verifyPayload(String originalPL) {
        String msg = "payload:" + originalPL + "--- randomPL:" + billing.getRandomPayload();
        return originalPL.equals(billing.getRandomPayload());
    }

    /**
     * Sets marketName and reports whether the store app's package is installed. getPackageInfo
     * throws NameNotFoundException when the package is absent, which maps to false.
     */
    public boolean isMarketInstalled() {
        marketName = getResources().getString(R.string.myket);
        final PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("ir.mservices.market", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Request 1020 with RESULT_OK is a returning login: it sets result 22 for the caller and
     * redraws the limit. Every other result goes to the billing helper first, and only results the
     * helper does not handle reach super; with a null helper, nothing is forwarded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String msg = "onActivityResult(" + requestCode + "," + resultCode + "," + data;
        if (resultCode == RESULT_OK && requestCode == 1020) {
            setResult(22, new Intent());
            refreshCardLimitUi();
        } else if (billing.helper != null) {
            if (!billing.helper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Back is refused while busy, so the screen stays open until the running purchase or restore
     * chain ends.
     */
    @Override
    public void onBackPressed() {
        if (isBusy())
            Toaster.showShortToast(this, R.string.please_wait);
        else super.onBackPressed();
    }

    /**
     * Sets result 40 as the default returned to the caller, which a successful login replaces with
     * 22. The market check runs before the billing manager is built, and click listeners are
     * attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_payment);
        initActionBar(R.layout.actionbar_title);
        setActionBarTitle(getResources().getString(R.string.upgrade_to_premium));
        marketInstalled = isMarketInstalled();
        setResult(40, new Intent());
        cardLimitText = findViewById(R.id.txt_card_add_limit);
        restoreButton = findViewById(R.id.btn_restore);
        unlimitedButton = findViewById(R.id.btn_buy_unlimited_cards);
        buy100Button = findViewById(R.id.btn_buy_cards_100);
        buy200Button = findViewById(R.id.btn_buy_cards_200);
        buy500Button = findViewById(R.id.btn_buy_cards_500);
        addCardsPackLayout = findViewById(R.id.layout_add_cards_pack);
        TextView unlimitedCardsTxt = findViewById(R.id.txt_payment_unlimited_card_adding);
        unlimitedCardsTxt.setTypeface(G.appTypeface);
        TextView addCardsTxt_100 = findViewById(R.id.txt_payment_cards_100);
        addCardsTxt_100.setTypeface(G.appTypeface);
        TextView addCardsTxt_200 = findViewById(R.id.txt_payment_cards_200);
        addCardsTxt_200.setTypeface(G.appTypeface);
        TextView addCardsTxt_500 = findViewById(R.id.txt_payment_cards_500);
        addCardsTxt_500.setTypeface(G.appTypeface);
        billing = new BillingManager(this);

        unlimitedButton.setOnClickListener(view -> onUnlimitedClicked(view));
        buy100Button.setOnClickListener(view -> onBuy100Clicked(view));
        buy200Button.setOnClickListener(view -> onBuy200Clicked(view));
        buy500Button.setOnClickListener(view -> onBuy500Clicked(view));
        restoreButton.setOnClickListener(view -> onRestoreClicked(view));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        billing.dispose();
    }

    /**
     * Refreshes the account and limit on every resume, so a return from login shows the new state.
     * The server sync and the sku load are both skipped while billing is loading, and the sku load
     * also needs the store app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshAccountUi();
        refreshCardLimitUi();
        if (loggedIn && !billing.isLoading()) {
            syncCardLimit();
        }
        if (marketInstalled && !billing.isLoading())
            billing.loadSkuDetails(new BillingManager.PurchaseListener() {
                @Override
                public void onInventory(Inventory inventory) {
                    // an unconsumed card pack is consumed and registered again
                    Purchase payload = null;
                    if (inventory.hasPurchase("add_cards_100"))
                        payload = inventory.getPurchase("add_cards_100");
                    else if (inventory.hasPurchase("add_cards_200"))
                        payload = inventory.getPurchase("add_cards_200");
                    else if (inventory.hasPurchase("add_cards_500"))
                        payload = inventory.getPurchase("add_cards_500");
                    // Only the first owned pack, checked in 100, 200, 500 order, is consumed per
                    // resume. Busy is set before consuming, so the buttons stay locked until
                    // onConsumeFinished releases them.
                    if (payload != null) {
                        billing.setBusy(true);
                        billing.consumePurchase(payload, createConsumeListener());
                    }
                }

                @Override
                public void onSkuTitle(String sku, String title) {
                    switch (sku) {
                        case "add_cards_100":
                            buy100Button.setText(title);
                            break;
                        case "add_cards_200":
                            buy200Button.setText(title);
                            break;
                        case "add_cards_500":
                            buy500Button.setText(title);
                            break;
                        case "liteman_full":
                            unlimitedButton.setText(title);
                            break;
                    }
                }
            });
    }

}
