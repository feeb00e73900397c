/*
 * Checks haptic playback by swapping the activity's UnityPlayer for a RecordingPlayer that logs
 * each performHapticFeedback call with its type, time and calling thread. Platform.playHaptic
 * takes millisecond offsets, a feedback type and a priority. A pattern still playing yields only
 * to a strictly higher priority; once nothing plays, any priority starts. Other tests read
 * emphasis points from haptic JSON, follow the pattern future held in
 * HapticHelper.latestHapticThread, and check the probe reply, the system haptic setting and the
 * one-second device vibration.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

/** Job 12: haptic patterns by priority, JSON emphasis times, the haptic probe, system setting, device vibration. */
public class HapticTest extends GameTestBase {

    /** The player view, keeping each haptic pulse it is asked for: {type, milliseconds}. */
    static final class RecordingPlayer extends UnityPlayer {
        /**
         * Each entry is {feedback type, time in ms from System.nanoTime}; synchronized because
         * pattern threads add to it while the test thread reads.
         */
        final List<long[]> pulses = Collections.synchronizedList(new ArrayList<>());

        RecordingPlayer(Context context) {
            super(context);
        }

        /**
         * The thread that made each pulse, in pulse order, so tests can wait for a pattern's
         * thread to end.
         */
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());

        @Override
        public boolean performHapticFeedback(int type) {
            threads.add(Thread.currentThread());
            pulses.add(new long[]{type, System.nanoTime() / 1_000_000});
            return true;
        }

        List<Long> types() {
            List<Long> t = new ArrayList<>();
            // Copies the list first so a pulse added during the loop cannot break the iteration.
            for (long[] p : new ArrayList<>(pulses)) t.add(p[0]);
            return t;
        }
    }

    private RecordingPlayer recordPulses() throws Exception {
        // Replaces the activity's private player field, so every later haptic call lands in this
        // recorder.
        Field field = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
        field.setAccessible(true);
        RecordingPlayer player = new RecordingPlayer(activity);
        field.set(activity, player);
        return player;
    }

    @Test
    public void jsonEmphasisTimesArePlayedSortedAsOnePattern() throws Exception {
        startApp();
        RecordingPlayer player = recordPulses();
        // Four amplitude points; three carry emphasis, at 0.2, 0.0 and 0.1 s, listed out of order,
        // while the one at 0.05 s has none.
        String json = "{\"signals\":{\"continuous\":{\"envelopes\":{\"amplitude\":["
                + "{\"time\":0.2,\"amplitude\":1.0,\"emphasis\":{\"amplitude\":1.0,\"frequency\":0.5}},"
                + "{\"time\":0.05,\"amplitude\":0.4},"
                + "{\"time\":0.0,\"amplitude\":1.0,\"emphasis\":{\"amplitude\":0.8,\"frequency\":0.5}},"
                + "{\"time\":0.1,\"amplitude\":0.6,\"emphasis\":{\"amplitude\":0.6,\"frequency\":0.5}}]}}}}";

        Platform.playHaptic_by_json(json, 3, 1);

        // After three pulses the test waits 150 ms more, so a fourth pulse, if any, would arrive
        // before the type check.
        assertTrue(waitFor(() -> player.pulses.size() >= 3));
        Thread.sleep(150);
        assertEquals("one pulse per emphasis point", List.of(3L, 3L, 3L), player.types());
        long[] t = {player.pulses.get(0)[1], player.pulses.get(1)[1], player.pulses.get(2)[1]};
        // Sorted emphasis times 0.0, 0.1 and 0.2 s give 100 ms gaps, with 90 allowing timer slack;
        // every pulse uses the type 3 given in the call.
        assertTrue("pulses ~100 ms apart: " + (t[1] - t[0]) + ", " + (t[2] - t[1]), t[1] - t[0] >= 90 && t[2] - t[1] >= 90);
    }

    @Test
    public void playingPatternYieldsOnlyToHigherPriority() throws Exception {
        startApp();
        RecordingPlayer player = recordPulses();

        // Pulses at 0 and 800 ms with type 3 and priority 2; after the first pulse the pattern is
        // still playing.
        Platform.playHaptic(new int[]{0, 800}, 3, 2);
        assertTrue(waitFor(() -> player.pulses.size() == 1));
        Platform.playHaptic(new int[]{0}, 4, 2); // same priority: refused
        Thread.sleep(50);
        Platform.playHaptic(new int[]{0}, 4, 1); // lower priority: refused
        Thread.sleep(50);
        assertEquals(List.of(3L), player.types());
        // Priority 3 beats 2, so type 0 plays and the first pattern's pending pulse at 800 ms is
        // dropped.
        Platform.playHaptic(new int[]{0}, 0, 3); // higher: replaces the playing pattern
        assertTrue(waitFor(() -> player.pulses.size() == 2));
        Thread.sleep(800); // past the replaced pattern's second pulse
        assertEquals(List.of(3L, 0L), player.types());

        // Nothing playing: a lower priority than the last one plays.
        Platform.playHaptic(new int[]{0}, 4, 1);
        assertTrue(waitFor(() -> player.pulses.size() == 3));
        // Priority 1 plays even though it is below the earlier 3, so priority only counts while a
        // pattern is playing.
        assertEquals(List.of(3L, 0L, 4L), player.types());
    }

    @Test
    public void patternCutOffByAHigherOneLeavesItPlaying() throws Exception {
        startApp();
        RecordingPlayer player = recordPulses();
        // A 60-second second pulse keeps each pattern playing for the whole test unless it is cut
        // off.
        Platform.playHaptic(new int[]{0, 60_000}, 3, 9);
        assertTrue(waitFor(() -> player.pulses.size() == 1));
        Platform.playHaptic(new int[]{0, 60_000}, 0, 10);
        // The future of the pattern now playing, the priority-10 one.
        Future<?> interrupting = HapticHelper.latestHapticThread;
        Thread cutOff = player.threads.get(0);
        // The cut-off pattern's thread has left its task and ended (no idle thread stays behind).
        assertTrue(waitFor(() -> player.pulses.size() == 2 && cutOff.getState() == Thread.State.TERMINATED));

        // Priority 1 is below 10 and is refused: the latest future stays the same and is not
        // cancelled.
        Platform.playHaptic(new int[]{0}, 4, 1);
        assertSame(interrupting, HapticHelper.latestHapticThread);
        assertFalse(interrupting.isCancelled());

        // A higher one ends it, and playing ends with the last pattern.
        Platform.playHaptic(new int[]{0}, 4, 11);
        // Priority 11 cuts off the 60-second wait; its pulse is the third, and its thread then
        // ends.
        assertTrue(waitFor(() -> player.pulses.size() == 3 && player.threads.get(2).getState() == Thread.State.TERMINATED));
        assertEquals(List.of(3L, 0L, 4L), player.types());
    }

    @Test
    public void hapticProbeSystemSettingAndDeviceVibration() {
        startApp();
        // The probe performs the given feedback type and reports back to the named game object.
        HapticHelper.testHaptic(activity, "HapticProbe", 7);
        assertEquals(7, shadowOf(activity.getUnityPlayer()).lastHapticFeedbackPerformed());
        HapticHelper.testHaptic(activity, "HapticProbe", 2); // mapped to 1
        assertEquals(1, shadowOf(activity.getUnityPlayer()).lastHapticFeedbackPerformed());
        // Each reply is "true," plus the requested type, so it carries 2 rather than the mapped 1.
        assertEquals(List.of("true,7", "true,2"), sent("NativeCallBackForHapticResult"));
        for (String[] m : UnityPlayer.sentMessages()) {
            if (m[1].equals("NativeCallBackForHapticResult")) assertEquals("HapticProbe", m[0]);
        }

        // With the setting never written, the check reads as off.
        assertFalse("unset setting", Platform.isSystemVibrationActive());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        assertTrue(Platform.isSystemVibrationActive());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        assertFalse(Platform.isSystemVibrationActive());

        // Device vibration is one pattern of 0 ms delay and 1000 ms on; repeat -1 means Vibrator
        // plays it once.
        Platform.setEquipmentVibrationEvent();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertArrayEquals(new long[]{0, 1000}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }
}
