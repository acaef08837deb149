// Stand-in for the app store's in-app billing helper (not rebuilt here): the purchases the store
// holds for the user and its products, none in this unpaid store.
package util;

public class Inventory {
    public boolean hasPurchase(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }

    /** {title, price} of a product, or null; this store lists none. */
    public String[] getSkuDetails(String sku) {
        return null;
    }
}
