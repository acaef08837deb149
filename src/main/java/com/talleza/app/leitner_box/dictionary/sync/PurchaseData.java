/*
 * Collects the details of one in-app purchase for sending as JSON. Fields are filled only through
 * setters and have no getters, so Gson reads them by reflection when it serializes the object.
 */
package com.talleza.app.leitner_box.dictionary.sync;

import com.google.gson.annotations.SerializedName;

public class PurchaseData {

    @SerializedName("productId")
    private String productId;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("purchaseToken")
    private String purchaseToken;
    @SerializedName("payload")
    private String payload;
    /**
     * purchaseTime, purchaseState and signatureValid are primitives and are always serialized, as
     * 0 or false if never set; unset String fields stay null, and Gson's defaults leave them out.
     */
    @SerializedName("purchaseTime")
    private long purchaseTime;
    @SerializedName("purchaseState")
    private int purchaseState;
    /**
     * Written under the short key "plv" rather than the field's name.
     */
    @SerializedName("plv")
    private boolean signatureValid;
    @SerializedName("price")
    private String price;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setSignatureValid(boolean signatureValid) {
        this.signatureValid = signatureValid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
