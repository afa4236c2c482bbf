package air.com.DeathBreath2.mic;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Listens to the microphone and gives a smoothed loudness: 0 is silence, about 12 the loudest
 * input the recorder reports, 8 a hard blow into the microphone. Nothing is recorded.
 */
public class SoundMeter {

    private static final String TAG = "SoundMeter";
    // MediaRecorder.getMaxAmplitude() tops out at 32767; this scale puts that at about 12.
    private static final double AMPLITUDE_SCALE = 2700.0;
    // weight of the newest reading in the moving average
    private static final double EMA_WEIGHT = 0.6;

    private MediaRecorder mRecorder;
    private double mEMA;

    public void start() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile("/dev/null");
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            Log.e(TAG, "Microphone unavailable", e);
            mRecorder.release();
            mRecorder = null;
        }
        mEMA = 0;
    }

    public void stop() {
        if (mRecorder == null) return;
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }

    /** The moving average of the microphone's level; 0 when the meter is not listening. */
    public double getAmplitudeEMA() {
        if (mRecorder == null) return 0;
        double amplitude = mRecorder.getMaxAmplitude() / AMPLITUDE_SCALE;
        mEMA = EMA_WEIGHT * amplitude + (1 - EMA_WEIGHT) * mEMA;
        return mEMA;
    }
}
