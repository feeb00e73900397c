/*
 * Checks local notifications from scheduling to display under Robolectric.
 * Platform.addLocalNotification arms an RTC_WAKEUP alarm whose PendingIntent targets
 * TopGameNotifyReceiver, the test fires that alarm by hand, and the notification is read back from
 * the shadow NotificationManager. localAlarms filters the shadow alarm list down to that receiver,
 * so alarms set by other parts of the app never change the counts. The tests cover replacing a
 * pending id, dropping past times, re-arming repeating entries, cancelling, and the list
 * TopGameAlarmManager keeps. Each test calls startApp before scheduling and idle() before alarms
 * are inspected.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job 7: local notifications armed as alarms, shown by TopGameNotifyReceiver when they fire, cancelled. */
public class LocalNotificationTest extends GameTestBase {
    private static final long MINUTE = 60_000L;
    private static final long HOUR = 3_600_000L;
    /**
     * Repeat interval in milliseconds; kept at two seconds so the re-armed time stays within one
     * step of the firing moment.
     */
    private static final long INTERVAL = 2_000L;

    private AlarmManager alarms() {
        return app().getSystemService(AlarmManager.class);
    }

    /** The alarms aimed at TopGameNotifyReceiver. */
    private List<ScheduledAlarm> localAlarms() {
        List<ScheduledAlarm> out = new ArrayList<>();
        // Alarms set with a listener instead of a PendingIntent have a null operation, hence the
        // check before reading the saved intent's component.
        for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            if (a.operation != null && TopGameNotifyReceiver.class.getName().equals(
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                out.add(a);
            }
        }
        return out;
    }

    /** Fires the alarm as the system does: taken off the schedule, its broadcast sent. */
    private void fire(ScheduledAlarm alarm) throws Exception {
        // The shadow keeps an alarm after its intent is sent, so it is removed first; otherwise a
        // one-shot alarm would still be listed, and a repeating one would count twice once
        // re-armed.
        alarms().cancel(alarm.operation);
        alarm.operation.send();
        // Lets the receiver's broadcast handling run before the caller looks at notifications or
        // alarms.
        idle();
    }

    private Notification shown(int id) {
        // getNotification returns null when nothing was posted under that id, which assertNotNull
        // relies on.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void aFutureNotificationIsArmedAndShownWhenItFiresWhileAPastOneIsDropped() throws Exception {
        startApp();
        Platform.isInBackground = true;
        // Captured once so the expected trigger time, now + MINUTE, matches the scheduled value
        // exactly.
        long now = System.currentTimeMillis();

        // Scheduling a pending id again replaces its alarm and its texts.
        Platform.addLocalNotification("Event soon", "Old text", "7", String.valueOf(now + 2 * MINUTE), "0");
        // Idling here arms the first alarm for id 7, so the next call really replaces an existing
        // alarm rather than racing it.
        idle();
        Platform.addLocalNotification("Feeding", "Your fish are hungry", "7", String.valueOf(now + MINUTE), "0");
        // A minute in the past: id 9 must not be armed at all.
        Platform.addLocalNotification("Old", "Too late", "9", String.valueOf(now - MINUTE), "0");
        idle();

        List<ScheduledAlarm> armed = localAlarms();
        // Only one alarm: id 7 was replaced and id 9 dropped; its time is the second call's now +
        // MINUTE, not now + 2 * MINUTE.
        assertEquals(1, armed.size());
        assertEquals(AlarmManager.RTC_WAKEUP, armed.get(0).type);
        assertEquals(now + MINUTE, armed.get(0).triggerAtTime);

        // Fired straight away without waiting the minute; the receiver is expected to show the
        // notification on delivery.
        fire(armed.get(0));
        Notification n = shown(7);
        assertNotNull(n);
        assertEquals("Feeding", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your fish are hungry", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A one-shot notification is not armed again.
        assertTrue(localAlarms().isEmpty());
    }

    @Test
    public void aRepeatingNotificationIsReArmedForItsNextFutureTimeAndCancelRemovesIt() throws Exception {
        startApp();
        Platform.isInBackground = true;
        // The app reads the wall clock, so this alarm is due a second from now and fired once it is due.
        long trigger = System.currentTimeMillis() + 1000;

        // The interval is passed as a string of milliseconds, like the trigger time.
        Platform.addLocalNotification("Daily", "Bonus ready", "8", String.valueOf(trigger), String.valueOf(INTERVAL));
        idle();
        List<ScheduledAlarm> armed = localAlarms();
        assertEquals(1, armed.size());
        assertEquals(trigger, armed.get(0).triggerAtTime);

        while (System.currentTimeMillis() <= trigger) Thread.sleep(20);
        // before and after bracket the firing, because the receiver reads the clock at some moment
        // in between.
        long before = System.currentTimeMillis();
        fire(armed.get(0));
        long after = System.currentTimeMillis();
        assertNotNull(shown(8));
        armed = localAlarms();
        assertEquals(1, armed.size());
        long next = armed.get(0).triggerAtTime;
        // The first time after the firing in steps of the interval.
        assertEquals(0, (next - trigger) % INTERVAL);
        // Example: trigger T, firing at T+50 ms gives next = T+2000, which is after before and has
        // next - INTERVAL = T <= after; a firing at T+2100 would give T+4000.
        assertTrue(next > before && next - INTERVAL <= after);

        // Cancelling by the same id string removes the re-armed alarm.
        Platform.cancelLocalNotification("8");
        idle();
        assertTrue(localAlarms().isEmpty());
    }

    @Test
    public void savedNotificationsAreReadBackAndCleared() {
        TopGameAlarmManager.saveLocalNotification(app(), "A", "first", 3, 1000L, 0L);
        TopGameAlarmManager.saveLocalNotification(app(), "B", "second", 4, 2000L, HOUR);
        // Saving id 3 again overwrites its earlier entry, so only two entries remain.
        TopGameAlarmManager.saveLocalNotification(app(), "A", "first again", 3, 1500L, 0L);

        // Entries read back as "id,title,text,time,interval"; compared as sets because their order
        // is not checked.
        assertEquals(new HashSet<>(Arrays.asList("3,A,first again,1500,0", "4,B,second,2000," + HOUR)),
                new HashSet<>(TopGameAlarmManager.getLocalNotification(app())));
        TopGameAlarmManager.clearPrefes(app());
        assertTrue(TopGameAlarmManager.getLocalNotification(app()).isEmpty());
    }
}
