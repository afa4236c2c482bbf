/*
 * Runs the microphone test screen. It starts a SoundMeter and polls its smoothed amplitude every
 * 500 ms from a Timer. Once the level reaches 8, it turns the choice that MainActivity recorded
 * into a result number from 1 to 7 and passes it to MainActivity.getBlowResults. It then stops the
 * meter and the timer. Leaving the view stops both as well, so no poll outlives the screen.
 */
package air.com.DeathBreath2;

import air.com.DeathBreath2.mic.SoundMeter;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BlowFragment extends Fragment {

    private static final String TAG = "BlowFragment";
    /**
     * Public so MainActivity.onBackPressed can stop the meter when the user leaves this screen
     * with a double back press.
     */
    public SoundMeter sm;
    public Timer timer;

    public int selectedNum;
    public boolean wasSelected = false;
    /**
     * Copied from MainActivity when the view is created; it picks the result number in the switch
     * below.
     */
    String selectedFromStart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_blow, container, false);

        // The meter is started before the timer so that the first poll, which runs at once, reads
        // a running meter.
        this.sm = new SoundMeter();
        sm.start();
        timer = new Timer();
        // A delay of 0 makes the first check immediate, and a period of 500 ms means at most two
        // checks per second. Ticks run on the Timer's own background thread.
        timer.scheduleAtFixedRate(new RecorderTask(), 0, 500);
        // MainActivity must set selectedFromStart before this fragment is created, because the
        // string switch in the poll reads it.
        selectedFromStart = ((MainActivity) getActivity()).selectedFromStart;
        Log.d(TAG, String.valueOf(selectedFromStart));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer first stops new ticks from being scheduled before the meter they
        // read is stopped.
        timer.cancel();
        sm.stop();
        super.onDestroyView();
    }

    private class RecorderTask extends TimerTask {

        public RecorderTask() {

        }

        public void run() {

            // The check is posted to the UI thread because a hit calls getBlowResults, which runs
            // a fragment transaction.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    double amplitude = sm.getAmplitudeEMA();
                    Log.d(TAG, String.valueOf(amplitude));
                    // The threshold applies to the averaged value, not to a single reading. For
                    // example, a level of 7.9 keeps polling, while 8.0 triggers a result.
                    if (amplitude >= 8) {
                        Log.d(TAG, selectedFromStart);
                        // Each name maps to a fixed number from 1 to 7, the same order
                        // BlowResultsFragment uses to pick a video. A name not listed here calls
                        // nothing, yet the meter and timer below still stop.
                        switch (selectedFromStart) {
                            case "ash":
                                ((MainActivity) getActivity()).getBlowResults(1);
                                break;
                            case "bio":
                                ((MainActivity) getActivity()).getBlowResults(2);
                                break;
                            case "butt":
                                ((MainActivity) getActivity()).getBlowResults(3);
                                break;
                            case "death":
                                ((MainActivity) getActivity()).getBlowResults(4);
                                break;
                            case "kiss":
                                ((MainActivity) getActivity()).getBlowResults(5);
                                break;
                            case "kitten":
                                ((MainActivity) getActivity()).getBlowResults(6);
                                break;
                            case "winter":
                                ((MainActivity) getActivity()).getBlowResults(7);
                                break;
                            case "start":
                                Log.d("NOT Selected", "NOT Selected");
                                Random r = new Random();
                                // nextInt(7) returns 0 to 6, so adding 1 gives 1 to 7, the same
                                // range as the named cases.
                                int random = r.nextInt(7) + 1;
                                ((MainActivity) getActivity()).getBlowResults(random);
                                break;
                        }
                        // Stopping the meter and cancelling the timer after a hit ends polling, so
                        // later ticks cannot start another result screen.
                        sm.stop();
                        timer.cancel();
                    }
                }

            });
        }
    }
}
