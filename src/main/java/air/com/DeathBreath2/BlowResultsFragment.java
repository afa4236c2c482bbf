/*
 * Plays the result video picked by MainActivity.videoToPlay after a spinner shows for
 * TIME_INTERVAL_COUNTDOWN milliseconds. When the video ends, it shows an interstitial ad to
 * non-premium users if the ad has loaded, then calls MainActivity.completeTest to return to the
 * start screen. Premium status is read once from the "mIsPremium" flag in the "DeathBreath" shared
 * preferences, which MainActivity's billing callbacks write. Ad loading, the countdown and
 * playback all begin in onCreateView. onDestroyView cancels the countdown and dismisses the
 * dialog.
 */
package air.com.DeathBreath2;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class BlowResultsFragment extends Fragment {

    private static final String TAG = "BlowResultsFragment";
    private VideoView myVideoView;
    private InterstitialAd mInterstitialAd;

    private ProgressDialog progress;
    private CountDownTimer countDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_view, container, false);

        // The flag is final so the completion listener can use it. Because it is read only here, a
        // purchase made during this screen does not change whether the ad is shown at the end.
        final boolean booleanCHK = getActivity().getSharedPreferences("DeathBreath", 0).getBoolean("mIsPremium", false);

        if (!booleanCHK) {
            Log.d(TAG, "Not Premium");
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getString(R.string.ads_fullscreen));
            AdRequest adRequestFS = new AdRequest.Builder().build();
            // The ad loads in the background while the countdown and video run; it is shown only
            // if loading finished before playback ends.
            mInterstitialAd.loadAd(adRequestFS);
        } else {
            Log.d(TAG, "Premium");
        }

        myVideoView = (VideoView) rootView.findViewById(R.id.videoView);

        progress = new ProgressDialog(getActivity());

        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!booleanCHK) {
                    Log.d(TAG, "Not Premium");
                    // mInterstitialAd is set whenever this branch runs, since both depend on the
                    // same non-premium check. An ad that has not loaded is skipped without
                    // waiting.
                    if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
                } else {
                    Log.d(TAG, "Premium");
                }
                ((MainActivity) getActivity()).completeTest();
            }
        });

        // getBlowResults commits the transaction before it assigns videoToPlay. Because commit
        // only schedules the transaction, this read happens after the assignment.
        final int num = ((MainActivity) getActivity()).videoToPlay;

        // With a 3000 ms total and 1000 ms ticks, onTick runs about three times before onFinish
        // swaps the spinner for the video.
        countDown = new CountDownTimer(MainActivity.TIME_INTERVAL_COUNTDOWN, 1000) {
            // Each tick applies the same settings again and shows the same dialog, so the spinner
            // stays up and cannot be cancelled by the user.
            public void onTick(long millisUntilFinished) {
                progress.setMessage("Processing Your Breath");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.setCanceledOnTouchOutside(false);
                progress.show();
            }

            public void onFinish() {
                Uri uri = null;
                // Numbers 1 to 7 pick the raw videos in the same order that BlowFragment assigns
                // them. Any other number leaves uri as null.
                switch (num) {
                    case 1:
                        uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.ashreveal);
                        break;
                    case 2:
                        uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.bioreveal);
                        break;
                    case 3:
                        uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.buttreveal);
                        break;
                    case 4:
                        uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.deathmask);
                        break;
                    case 5:
                        uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.kissreveal);
                        break;
                    case 6:
                        uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.kittenreveal);
                        break;
                    case 7:
                        uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.winterreveal);
                        break;
                }

                if (uri != null && uri.equals(null)) {

                } else {
                    myVideoView.setVideoURI(uri);
                    myVideoView.requestFocus();
                    myVideoView.start();
                }
                // hide keeps the dialog object for reuse; onDestroyView dismisses it for good.
                progress.hide();
            }
        }.start();


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the countdown keeps onFinish from running after the view is gone, since it
        // needs getActivity and myVideoView.
        countDown.cancel();
        progress.dismiss();
        super.onDestroyView();
    }
}
