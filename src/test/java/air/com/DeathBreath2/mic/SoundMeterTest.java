/*
 * Checks SoundMeter's scale and smoothing against the shared Microphone shadow, whose static level
 * is what the recorder reports.
 */
package air.com.DeathBreath2.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.com.DeathBreath2.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Microphone.class)
public class SoundMeterTest {

    @Test
    public void quietStaysUnderEightLoudReachesItStoppedReadsZero() {
        SoundMeter meter = new SoundMeter();
        meter.start();
        // 2000 / 2700 ≈ 0.74, and from 0 the average never exceeds that input, so twenty readings
        // stay far under 8.
        MainActivityTest.Microphone.level = 2000;
        for (int i = 0; i < 20; i++) {
            assertTrue(meter.getAmplitudeEMA() < 8);
        }
        MainActivityTest.Microphone.level = 30000;
        double level = 0;
        for (int i = 0; i < 5; i++) {
            level = meter.getAmplitudeEMA();
        }
        // From about 0.74 the readings run 6.96 then 9.45, so five are ample.
        assertTrue(level >= 8);
        meter.stop();
        // After stop() the recorder is null, so the meter reads 0 whatever the level.
        assertEquals(0, meter.getAmplitudeEMA(), 0);
    }
}
