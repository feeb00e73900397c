/*
 * Checks two notification paths. Firebase pushes reach
 * TopGameFirebaseMessagingService.onMessageReceived, which shows a single notification stacking
 * the pushed texts only while Platform.notifyInBackground(true) holds, and reports each push's
 * type to the game under OnShowNotification. Game notifications are JSON entries with
 * rtc_milliseconds kept by GameNotificationManager; the nearest future entry is armed as an alarm
 * carrying NotificationReceiver.ACTION_MESSAGE, and resuming the activity cancels that alarm and
 * clears what is shown. Token, topic and notification-permission calls are checked through the
 * messages sent to the game and FirebaseMessaging's recorded topics.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 8 (push notifications) and the game-notification alarm of issue 5. */
public class PushNotificationTest extends GameTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String shownText() {
        // Exactly one notification must exist; the stacked texts live in its EXTRA_TEXT.
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm gameAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // Picks the first alarm whose saved intent carries ACTION_MESSAGE; returns null when
            // none is armed.
            if (a.operation != null && NotificationReceiver.ACTION_MESSAGE.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    @Test
    public void pushShownOnlyInBackgroundAndStackedNewestFirst() throws Exception {
        startApp();
        TopGameFirebaseMessagingService service = Robolectric.setupService(TopGameFirebaseMessagingService.class);

        // In the foreground a push is neither shown nor reported.
        Platform.notifyInBackground(false);
        service.onMessageReceived(new RemoteMessage("fcm", null, new RemoteMessage.Notification("T", "hidden")));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(sent("OnShowNotification").isEmpty());

        Platform.notifyInBackground(true);
        // A JSON body without "type" keeps "Unknown"; with "type" it is told to the game.
        service.onMessageReceived(new RemoteMessage("fcm", null, new RemoteMessage.Notification("T", "{\"body\":\"A\"}")));
        service.onMessageReceived(new RemoteMessage("fcm", null,
                new RemoteMessage.Notification("T", "{\"body\":\"B\",\"type\":\"gift\"}")));
        // Newest first, joined by newlines: B above A.
        assertEquals("B\nA", shownText());
        // Kept for its deleteIntent, used further down.
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(Arrays.asList("Unknown", "gift"), sent("OnShowNotification"));

        // A data push without title shows nothing (and does not crash); one with title and body is shown.
        Map<String, String> data = new HashMap<>();
        data.put("body", "no title");
        service.onMessageReceived(new RemoteMessage("fcm", data, null));
        // The stack is unchanged by the push without a title.
        assertEquals("B\nA", shownText());
        data.put("title", "D");
        data.put("body", "C");
        service.onMessageReceived(new RemoteMessage("fcm", data, null));
        // C goes on top of the existing stack.
        assertEquals("C\nB\nA", shownText());

        // Swiping the notification away clears the stack: the next push starts afresh.
        n.deleteIntent.send();
        idle();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        service.onMessageReceived(new RemoteMessage("fcm", null, new RemoteMessage.Notification("T", "E")));
        assertEquals("E", shownText());
    }

    @Test
    public void nearestGameNotificationArmedAndShownWhenFired() {
        startApp();
        Platform.notifyInBackground(true);
        long now = System.currentTimeMillis();
        // One entry an hour in the past, one two hours ahead, one an hour ahead; list order does
        // not decide which is armed.
        String past = "{\"body\":\"old\",\"rtc_milliseconds\":" + (now - 60000) + "}";
        String far = "{\"body\":\"later\",\"rtc_milliseconds\":" + (now + 7200000) + "}";
        String near = "{\"body\":\"Come back\",\"type\":\"energy\",\"rtc_milliseconds\":" + (now + 3600000) + "}";
        String[] list = {past, far, near};
        GameNotificationManager.saveGameNotification(app(), list);
        // The list is saved first, so the receiver can arm it again after firing.
        GameNotificationManager.setGameNotification(app(), list);

        ShadowAlarmManager.ScheduledAlarm alarm = gameAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The one-hour entry wins over the two-hour one, and the past one is skipped.
        assertEquals(now + 3600000, alarm.triggerAtTime);
        // The alarm intent carries the whole JSON entry, not just its body.
        assertEquals(near, shadowOf(alarm.operation).getSavedIntent().getStringExtra(NotificationReceiver.DATA_BODY));

        alarms().fireAlarm(alarm);
        idle();
        assertEquals("Come back", shownText());
        // The entry's type, energy, is reported to the game.
        assertEquals(Collections.singletonList("energy"), sent("OnShowNotification"));
        // The receiver arms the saved list again.
        assertNotNull(gameAlarm());
    }

    @Test
    public void resumeCancelsArmedGameNotificationAndClearsShown() {
        startApp();
        Platform.notifyInBackground(true);
        String entry = "{\"body\":\"x\",\"rtc_milliseconds\":" + (System.currentTimeMillis() + 600000) + "}";
        GameNotificationManager.setGameNotification(app(), new String[]{entry});
        // Posts a notification directly so the resume has something to clear.
        GameNotificationManager.showNotification(app(), 0, "shown", "T");
        assertNotNull(gameAlarm());

        // Pausing then resuming the activity is what cancels the alarm and clears the
        // notifications and the text cache.
        controller.pause().resume();
        assertEquals(null, gameAlarm());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals("", GameNotificationManager.getNotificationTextCache(app()));
    }

    @Test
    public void tokenAndOneTopicAtATime() {
        startApp();
        Robolectric.setupService(TopGameFirebaseMessagingService.class).onNewToken("t");
        waitFor(() -> !sent("OnAPNSTokenResult").isEmpty());
        // The value reported is the token FirebaseMessaging returns, not the one passed to
        // onNewToken.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), sent("OnAPNSTokenResult").get(0));

        Platform.SubscribePushTopic("news_en");
        assertEquals(Collections.singleton("news_en"), FirebaseMessaging.subscribedTopics());
        Platform.SubscribePushTopic("news_de");
        // A new topic replaces the previous one rather than adding to it.
        assertEquals(Collections.singleton("news_de"), FirebaseMessaging.subscribedTopics());
        // An empty name unsubscribes from every topic.
        Platform.SubscribePushTopic("");
        assertTrue(FirebaseMessaging.subscribedTopics().isEmpty());
    }

    @Test
    public void notificationPermissionAndState() {
        startApp();
        Platform.getNotificationCompatState();
        shadowOf(notifications()).setNotificationsEnabled(false);
        Platform.getNotificationCompatState();
        // "1" while notifications are enabled, "0" after they are turned off.
        assertEquals(Arrays.asList("1", "0"), sent("SendNotificationCompatState"));

        Platform.RequestPostNotificationPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Platform.REQUEST_POST_NOTIFICATION, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // The denial is delivered by hand, as the system would after the permission dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial reports "0" and then "open" on the system-state channel.
        assertEquals(Arrays.asList("0", "open"), sent("SendNotificationCompatSystemState"));
    }
}
