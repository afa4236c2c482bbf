/*
 * Hosts every screen in the fragmentHolder container and switches between them with replace
 * transactions, starting with StartFragment. Fragments move through start, blow test and result
 * video by calling getBlowResults and completeTest, and pass data through the public fields
 * selectedFromStart and videoToPlay. In-app billing is set up at creation. The inventory and
 * purchase callbacks write the "mIsPremium" flag, which hides or shows the banner and
 * StartFragment's remove-ads button. Lifecycle methods pause, resume and destroy the banner only
 * while that flag is false. Back presses need a second press within 2 seconds, except on the
 * instruction screen.
 */
package air.com.DeathBreath2;

import air.com.DeathBreath2.iap.IabHelper;
import air.com.DeathBreath2.iap.IabResult;
import air.com.DeathBreath2.iap.Inventory;
import air.com.DeathBreath2.iap.Purchase;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";

    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses
    /**
     * Package-visible so BlowResultsFragment can use it as the length of its spinner countdown.
     */
    static final int TIME_INTERVAL_COUNTDOWN = 3000;

    /**
     * Holds the time of the last back press that showed the toast. It starts at 0, so the first
     * press always shows the toast, because 0 + 2000 is earlier than any current time.
     */
    private long mBackPressed;
    private FragmentManager fragmentManager;
    public int videoToPlay;
    /**
     * BlowFragment reads this when its view is created to pick the result number.
     */
    public String selectedFromStart;
    private AdView mAdView;
    private SharedPreferences prefDB;

    /**
     * This SKU is looked up in the inventory query and checked against purchases.
     */
    public final String ITEM_SKU = "death_breath_no_ads";
    public IabHelper mHelper;

    private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            } else {
                Log.d(TAG, "Query inventory OK");
                Purchase premiumPurchase = inventory.getPurchase(ITEM_SKU);
                prefDB = getSharedPreferences("DeathBreath", 0);
                SharedPreferences.Editor editDB = prefDB.edit();
                // The flag is true only when the SKU has a purchase that passes
                // verifyDeveloperPayload. It is written before the UI update so that screens
                // created later read the current value.
                editDB.putBoolean("mIsPremium", premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
                editDB.apply();
                if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {
                    mAdView.setVisibility(View.GONE);
                    // The fragment in the holder must be non-null here. Only StartFragment has a
                    // remove-ads button that needs updating.
                    Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragmentHolder);
                    Log.e(TAG, currentFragment.getClass().getSimpleName());
                    switch (currentFragment.getClass().getSimpleName()) {
                        case "StartFragment":
                            // fragmentManager was assigned in onCreate, so it resolves to the same
                            // fragment found above.
                            StartFragment sf = (StartFragment) fragmentManager.findFragmentById(R.id.fragmentHolder);
                            sf.removeAdsBTN.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                } else {
                    mAdView.setVisibility(View.VISIBLE);
                    Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragmentHolder);
                    Log.e(TAG, currentFragment.getClass().getSimpleName());
                    switch (currentFragment.getClass().getSimpleName()) {
                        case "StartFragment":
                            StartFragment sf = (StartFragment) fragmentManager.findFragmentById(R.id.fragmentHolder);
                            sf.removeAdsBTN.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    public final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            } else if (purchase.getSku().equals(ITEM_SKU)) {
                Log.i(TAG, "Purchase is premium upgrade. Congratulating user.");
                prefDB = getSharedPreferences("DeathBreath", 0);
                SharedPreferences.Editor editDB = prefDB.edit();
                editDB.putBoolean("mIsPremium", true);
                editDB.apply();
                mAdView.setVisibility(View.GONE);
                Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragmentHolder);
                Log.e(TAG, currentFragment.getClass().getSimpleName());
                switch (currentFragment.getClass().getSimpleName()) {
                    case "StartFragment":
                        StartFragment sf = (StartFragment) fragmentManager.findFragmentById(R.id.fragmentHolder);
                        sf.removeAdsBTN.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_ads);

        String base64EncodedPublicKey = getString(R.string.base64EncodedPublicKey);

        mAdView = (AdView) findViewById(R.id.adView);
        prefDB = getSharedPreferences("DeathBreath", 0);

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Setup finishes asynchronously, and the inventory is queried only after setup succeeds.
        // Its result may arrive after the banner has already been set from the cached flag below.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                    if (mHelper != null) {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                }
            }
        });


        // The flag cached from earlier runs sets the banner at once; the inventory callback may
        // change it afterwards.
        boolean booleanCHK = prefDB.getBoolean("mIsPremium", false);
        Log.d(TAG, String.valueOf(booleanCHK));

        if (booleanCHK) {
            Log.d(TAG, "Premium");
            mAdView.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "Not Premium");
            mAdView.setVisibility(View.VISIBLE);
            // The banner loads an ad only when the user is not premium.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        Fragment fragment = new StartFragment();
        fragmentManager = getFragmentManager();
        // Every onCreate puts a new StartFragment in the holder, including when the activity is
        // recreated.
        fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
    }

    /**
     * Returns true for every purchase; the payload is read but its value is not used.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        // The helper returns true only for results from its own purchase flow; all other results
        // go to the base class.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * commit is asynchronous, so videoToPlay is assigned before BlowResultsFragment's onCreateView
     * reads it.
     */
    public void getBlowResults(int num) {
        Log.d("getResults", String.valueOf(num));
        Fragment newFragment = new BlowResultsFragment();
        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragmentHolder, newFragment).commit();
        videoToPlay = num;
    }

    /**
     * Called when the result video ends; it replaces the screen with a fresh StartFragment.
     */
    public void completeTest() {
        Fragment fragment = new StartFragment();
        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // prefDB is assigned in onCreate, so it is set before any of these lifecycle calls run.
        if (!prefDB.getBoolean("mIsPremium", false)) {
            if (mAdView != null) {
                mAdView.resume();
            }
        }
    }

    @Override
    public void onPause() {
        if (!prefDB.getBoolean("mIsPremium", false)) {
            if (mAdView != null) {
                mAdView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (!prefDB.getBoolean("mIsPremium", false)) {
            if (mAdView != null) {
                mAdView.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * On the instruction screen, one press returns to the start screen. Elsewhere the first press
     * shows a toast and records the time, and a second press within 2000 ms goes through. For
     * example, presses at 10000 and 11500 ms pass because 12000 is greater than 11500. A second
     * press at 12500 ms shows the toast again and resets the time.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragmentHolder);
        Log.d("loaded frag", currentFragment.getClass().getSimpleName());
        switch (currentFragment.getClass().getSimpleName()) {
            case "InstructionFragment":
                Fragment fragment = new StartFragment();
                fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
                break;
            default:
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    switch (currentFragment.getClass().getSimpleName()) {
                        case "StartFragment":
                            finish();
                            break;
                        case "BlowFragment":
                            BlowFragment blowFragment = (BlowFragment) fragmentManager.findFragmentById(R.id.fragmentHolder);
                            // The BlowFragment timer keeps running until that fragment's
                            // onDestroyView cancels it; only the meter is stopped here.
                            blowFragment.sm.stop();
                            break;
                    }
                    // The default handling pops the fragment back stack if it has entries, and
                    // otherwise finishes the activity.
                    super.onBackPressed();
                } else {
                    Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();
                    mBackPressed = System.currentTimeMillis();
                }
                break;
        }
    }
}
