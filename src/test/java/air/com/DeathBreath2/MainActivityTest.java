/*
 * Drives MainActivity under Robolectric by tapping views, pressing back and running the main
 * looper, then checks which fragment sits in R.id.fragmentHolder after each step. The microphone
 * is faked by a shadow whose static level is what every recorder reports, so a test raises it to
 * 30000 to count as a blow. Billing is either the stub helper, which answers unpaid on the main
 * looper, or PaidStore swapped into mHelper; premium() reads the saved flag to see which answer
 * took hold.
 */
package air.com.DeathBreath2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.DeathBreath2.iap.IabHelper;
import air.com.DeathBreath2.iap.IabResult;
import air.com.DeathBreath2.iap.Purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's jobs, each started from MainActivity as the host launches it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Microphone.class)
public class MainActivityTest {

    /** Robolectric's recorder hears nothing; this one hears what the test sets. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static and volatile so a level set on the test thread is seen by any thread reading the
         * recorder; SoundMeterTest shares it too.
         */
        public static volatile int level;

        @Implementation
        protected int getMaxAmplitude() {
            // SoundMeter divides this by 2700, so 30000 reads as about 11.1 and 2000 as about
            // 0.74.
            return level;
        }
    }

    /** Test-only store that sells the no-ads item. */
    static class PaidStore extends IabHelper {
        PaidStore(Context context) {
            super(context, "");
        }

        @Override
        public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                       OnIabPurchaseFinishedListener listener, String developerPayload) {
            // Answers at once on the caller's thread rather than posting like the stub, so the
            // purchase listener has already run when performClick returns.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Bought"),
                    new Purchase(sku, developerPayload));
        }
    }

    /**
     * Resource entry names of the seven reveal videos; tapping the random start must end on one of
     * them.
     */
    private static final List<String> REVEALS = Arrays.asList("ashreveal", "bioreveal", "buttreveal",
            "deathmask", "kissreveal", "kittenreveal", "winterreveal");

    @Before
    public void quiet() {
        // The level is static, so a loud value left by an earlier test would count as a blow
        // straight away.
        Microphone.level = 0;
    }

    private static MainActivity launch() {
        // setup() runs create, start, resume and visible; idling then delivers the stub store's
        // posted setup and inventory answers, so the ad state is settled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before the test asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static boolean premium() {
        // The file name and key must match those the activity saves under, or this always reads
        // false.
        return RuntimeEnvironment.getApplication().getSharedPreferences("DeathBreath", 0).getBoolean("mIsPremium", false);
    }

    /** Lets the blow screen's meter tick for up to the given time, until the screen changes. */
    private static void listen(MainActivity activity, long millis) throws InterruptedException {
        Fragment blow = screen(activity);
        // Sleeps in real 100 ms steps and idles the looper after each, so work posted during the
        // wait runs; the loop ends once the holder shows a different fragment or millis have
        // passed.
        for (long waited = 0; waited < millis && screen(activity) == blow; waited += 100) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Blows hard until the results screen has played its reveal; returns the reveal's name. */
    private static String blowAndReveal(MainActivity activity) throws InterruptedException {
        // From silence the moving average goes 0.6 × 11.1 ≈ 6.7, then 6.7 + 0.4 × 6.7 ≈ 9.3,
        // passing 8, a hard blow, on the second reading.
        Microphone.level = 30000;
        listen(activity, 5000);
        assertTrue(screen(activity) instanceof BlowResultsFragment);
        VideoView video = activity.findViewById(R.id.videoView);
        // No reveal is set when the results screen appears; only after three seconds of looper
        // time must the URI exist.
        assertNull(shadowOf(video).getVideoURIString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        String uri = shadowOf(video).getVideoURIString();
        assertNotNull(uri);
        // The URI's last path segment is the raw resource id, which getResourceEntryName turns
        // back into a name like those in REVEALS.
        int id = Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
        // The shadow never plays the video, so completion is fired by hand; the activity then
        // returns to the start screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(getMainLooper()).idle();
        assertTrue(screen(activity) instanceof StartFragment);
        return activity.getResources().getResourceEntryName(id);
    }

    @Test
    public void startShowsStartScreenWithBannerAndRemoveAds() {
        MainActivity activity = launch();
        assertTrue(screen(activity) instanceof StartFragment);
        View banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The stub AdView gets a background only from loadAd, so a non-null background shows an ad
        // was requested.
        assertNotNull("banner ad asked for", banner.getBackground());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonRemoveAds).getVisibility());
        assertFalse(premium());
    }

    @Test
    public void instructionsOpenAndBothBacksReturn() {
        MainActivity activity = launch();
        tap(activity, R.id.imageButtonINT);
        assertTrue(screen(activity) instanceof InstructionFragment);
        tap(activity, R.id.buttonBackInt);
        assertTrue(screen(activity) instanceof StartFragment);

        tap(activity, R.id.imageButtonINT);
        // Back from instructions returns to the start screen without finishing, unlike back on the
        // start screen.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen(activity) instanceof StartFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chosenBreathWaitsForABlowAndRevealsIt() throws InterruptedException {
        MainActivity activity = launch();
        tap(activity, R.id.imageButtonKitten);
        assertTrue(screen(activity) instanceof BlowFragment);
        // Silence keeps the average at 0, so 1.5 s of ticking must leave the blow screen in place.
        listen(activity, 1500);
        assertTrue("quiet keeps the blow screen", screen(activity) instanceof BlowFragment);
        assertEquals("kittenreveal", blowAndReveal(activity));
    }

    @Test
    public void startRevealsOneOfTheSevenBreaths() throws InterruptedException {
        MainActivity activity = launch();
        tap(activity, R.id.imageButtonStart);
        assertTrue(REVEALS.contains(blowAndReveal(activity)));
    }

    @Test
    public void removeAdsUnpaidChangesNothing() {
        MainActivity activity = launch();
        tap(activity, R.id.imageButtonRemoveAds);
        assertFalse(premium());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonRemoveAds).getVisibility());
    }

    @Test
    public void paidPurchaseHidesAdsAndSkipsTheInterstitial() {
        MainActivity activity = launch();
        // Swapped in after launch, so setup and inventory came from the stub and only the purchase
        // goes through PaidStore.
        activity.mHelper = new PaidStore(activity);
        tap(activity, R.id.imageButtonRemoveAds);
        assertTrue(premium());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageButtonRemoveAds).getVisibility());

        // With premium set, the results screen must leave its mInterstitialAd field null, read
        // here by reflection.
        activity.getBlowResults(1);
        shadowOf(getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(screen(activity), "mInterstitialAd"));
    }

    @Test
    public void exitDialogYesClosesNoStays() {
        MainActivity activity = launch();
        tap(activity, R.id.imageButtonExit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Death Breath?", shadowOf(dialog).getTitle().toString());
        // The negative button only dismisses the dialog; the positive button further down finishes
        // the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        tap(activity, R.id.imageButtonExit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceLeavesFromStartAndBlowScreens() {
        MainActivity activity = launch();
        // The first back only shows a toast; a second back finishes.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = launch();
        tap(activity, R.id.imageButtonDeath);
        BlowFragment blow = (BlowFragment) screen(activity);
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Microphone.level = 30000;
        // getAmplitudeEMA returns 0 only while the meter's recorder is null, so 0 under a loud
        // level proves stop() ran as the activity finished.
        assertEquals("microphone stopped", 0, blow.sm.getAmplitudeEMA(), 0);
    }

    @Test
    public void closingOnTheBlowOrResultsScreenStopsItsMicrophoneAndTimers() throws InterruptedException {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on other threads would otherwise go unseen; collecting them lets the test
        // fail on a timer that outlives the screen, and the finally puts the previous handler
        // back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            tap(controller.get(), R.id.imageButtonDeath);
            BlowFragment blow = (BlowFragment) screen(controller.get());
            controller.pause().stop().destroy();
            // Real time, so any background tick due after destroy has a chance to run and throw.
            Thread.sleep(1000);
            assertEquals("blow timer crashed", new ArrayList<>(), crashes);
            Microphone.level = 30000;
            assertEquals("microphone stopped", 0, blow.sm.getAmplitudeEMA(), 0);

            controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Opens the results screen directly and destroys it before its three-second reveal
            // delay; idling past the delay then runs that work on a destroyed activity, which must
            // not throw.
            controller.get().getBlowResults(1);
            shadowOf(getMainLooper()).idle();
            controller.pause().stop().destroy();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void premiumAtStartHidesAdsUntilTheStoreAnswers() {
        RuntimeEnvironment.getApplication().getSharedPreferences("DeathBreath", 0).edit().putBoolean("mIsPremium", true).commit();
        // Only create and start, so the store's posted answers have not run yet and the saved
        // premium flag alone decides the ads.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        View banner = activity.findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull("no banner ad asked for", banner.getBackground());
        assertEquals(View.GONE, activity.findViewById(R.id.imageButtonRemoveAds).getVisibility());

        // The stub answers setup OK and an empty inventory, so the activity clears the saved flag
        // and shows the ads again.
        shadowOf(getMainLooper()).idle();
        assertFalse("the store answers unpaid", premium());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonRemoveAds).getVisibility());
    }
}
