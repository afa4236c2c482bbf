/*
 * Stand-in for the app store's in-app billing (see IabHelper): what the user owns. The
 * stand-in answers unpaid, so it holds nothing.
 */
package air.com.DeathBreath2.iap;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
