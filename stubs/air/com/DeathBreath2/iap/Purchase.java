/*
 * Stand-in for the app store's in-app billing (see IabHelper): one bought item. The stand-in
 * answers unpaid and never makes one.
 */
package air.com.DeathBreath2.iap;

public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
