// Stand-in for the app store's in-app billing helper (not rebuilt here): the purchases the store
// holds for the user and the products' titles and prices.
package util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, String[]> skuDetails = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(String sku, String title, String price) {
        skuDetails.put(sku, new String[]{title, price});
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** {title, price} of a product, or null. */
    public String[] getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
