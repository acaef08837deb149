// Stand-in for the app store's in-app billing helper (a billing service, not rebuilt here). It
// answers as a store where nothing is paid: setup succeeds, the inventory holds no purchase and
// every purchase fails. Only a test's own call to grantPurchasesForTest makes purchases go
// through, as a paid store would.
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Told when a purchase has been consumed. */
    public interface InventoryFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    private static boolean paid;
    private static final List<Purchase> owned = new ArrayList<>();

    private final Context context;

    public BillingHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** For tests only: from now on purchases succeed (and are kept) until the process ends. */
    public static void grantPurchasesForTest() {
        paid = true;
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (Purchase purchase : owned) inventory.addPurchase(purchase);
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refreshed"), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        if (!paid) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing unavailable"), null);
            return;
        }
        Purchase purchase = new Purchase(sku, "token-" + System.nanoTime(), context.getPackageName(), payload, System.currentTimeMillis());
        owned.add(purchase);
        listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Purchase successful"), purchase);
    }

    public void consumeAsync(Purchase purchase, InventoryFinishedListener listener) {
        boolean consumed = owned.remove(purchase);
        listener.onConsumeFinished(purchase, new BillingResult(consumed ? BillingResult.OK : BillingResult.BILLING_UNAVAILABLE,
                consumed ? "Consumed" : "Not owned"));
    }

    /** The store answers at once, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
