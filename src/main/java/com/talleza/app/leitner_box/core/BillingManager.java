/*
 * Drives one BillingHelper for an activity. The constructor starts setup, and its result sets
 * setupReady; startPurchase shows a toast and loadSkuDetails does nothing until that is true.
 * Prices from the inventory are cached for getPriceFor. The busy and loading flags tell the screen
 * whether a purchase, a consumption or a query is running. dispose drops the helper, and after
 * that every call returns early.
 */
package com.talleza.app.leitner_box.core;

import android.app.Activity;

import com.talleza.app.leitner_box.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import util.BillingHelper;
import util.Inventory;
import util.Purchase;

/**
 * The payment screen's link to the store's billing helper: setup, the products' titles and
 * prices, purchase with a payload of this session, consumption of card packs, and whether any of
 * it is still running.
 */
public class BillingManager {
    public interface PurchaseListener {
        /** The store's inventory, once loaded. */
        void onInventory(Inventory inventory);

        /** A product's title with its price, once known. */
        void onSkuTitle(String sku, String title);
    }

    private static final String[] SKUS = {"add_cards_100", "add_cards_200", "add_cards_500", "liteman_full"};
    /**
     * The activity's result for a purchase arrives under this request code.
     */
    private static final int PURCHASE_REQUEST = 10001;

    /** Null once disposed. */
    public BillingHelper helper;
    private final Activity activity;
    /**
     * The payload is made once for each instance and sent with every purchase it launches, so a
     * new BillingManager uses a different one.
     */
    private final String randomPayload = UUID.randomUUID().toString();
    private final Map<String, String> prices = new HashMap<>();
    private boolean setupReady;
    /**
     * startPurchase and consumePurchase set this, and only setBusy clears it, so the caller has to
     * reset it when the store answers.
     */
    private boolean busy;
    private boolean loading;

    public BillingManager(Activity activity) {
        this.activity = activity;
        helper = new BillingHelper(activity);
        helper.startSetup(result -> setupReady = result.isSuccess());
    }

    public boolean isSetupReady() {
        return setupReady;
    }

    public boolean isConsuming() {
        return busy;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public String getRandomPayload() {
        return randomPayload;
    }

    public String getPriceFor(String sku) {
        // Before the inventory loads, or for a SKU it did not return, the default price is used,
        // which is the empty string.
        return prices.containsKey(sku) ? prices.get(sku) : getDefaultPrice();
    }

    public String getDefaultPrice() {
        return "";
    }

    public void startPurchase(String sku, BillingHelper.PurchaseFinishedListener listener) {
        if (helper == null || !setupReady) {
            Toaster.showLongToast(activity, R.string.inappbill_setup_is_failed);
            return;
        }
        busy = true;
        helper.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST, listener, randomPayload);
    }

    public void consumePurchase(Purchase purchase, BillingHelper.InventoryFinishedListener listener) {
        if (helper == null) return;
        busy = true;
        helper.consumeAsync(purchase, listener);
    }

    /** Loads the inventory, then each product's title and price. */
    public void loadSkuDetails(PurchaseListener listener) {
        if (helper == null || !setupReady) return;
        loading = true;
        helper.queryInventoryAsync((result, inventory) -> {
            // This is cleared before the checks, so it also drops after a failed query.
            loading = false;
            // The helper may have been disposed while the query was running.
            if (result.isFailure() || helper == null) return;
            for (String sku : SKUS) {
                String[] details = inventory.getSkuDetails(sku);
                if (details == null) continue;
                prices.put(sku, details[1]);
                // With details {T, P}, the listener gets "T - P", and the price P is cached above.
                listener.onSkuTitle(sku, details[0] + " - " + details[1]);
            }
            // The inventory comes only after every title has been reported.
            listener.onInventory(inventory);
        });
    }

    public void dispose() {
        if (helper != null) helper.dispose();
        helper = null;
    }
}
