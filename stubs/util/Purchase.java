// Stand-in for the app store's in-app billing helper (not rebuilt here): one purchase the store
// reports.
package util;

public class Purchase {
    private final String sku;
    private final String token;
    private final String packageName;
    private final String developerPayload;
    private final long purchaseTime;

    public Purchase(String sku, String token, String packageName, String developerPayload, long purchaseTime) {
        this.sku = sku;
        this.token = token;
        this.packageName = packageName;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** 0: purchased. */
    public int getPurchaseState() {
        // Always 0 (purchased) in this stub, whatever purchase it is; the store's own purchase
        // reports the state it was sent.
        return 0;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":" + purchaseTime + "}";
    }
}
