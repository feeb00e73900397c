package com.lorrotor.facebooksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lorrotor.platformsdk.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Job 11: SMS share (result by SMS change or timeout) and the system share chooser. */
public class ShareTest extends GameTestBase {

    @Test
    public void smsResultByTimeoutOrSmsChange() {
        startApp();
        FacebookManager.ShareToSMS("Join me");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals("Join me", sms.getStringExtra("sms_body"));
        // Sent again half a minute later: one timeout, 60 s after the second send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        FacebookManager.ShareToSMS("Join me");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(sent("OnShareSMS").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("1"), sent("OnShareSMS"));

        // A change under content://sms before the timeout reports success, and the timeout no longer fires.
        FacebookManager.ShareToSMS("Again");
        // Any change notification under the sms content provider counts as a sent message.
        app().getContentResolver().notifyChange(Uri.parse("content://sms/sent/1"), null);
        idle();
        // Past the 60 s mark, yet no second 1 arrives: the change cancelled the pending timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Arrays.asList("1", "0"), sent("OnShareSMS"));
    }

    @Test
    public void shareToMoreOpensChooserAndReportsItsResult() {
        startApp();
        FacebookManager.ShareToMore("Play with me");
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
        Intent send = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        // A canceled chooser reports 0.
        shadowOf(activity).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("0"), sent("OnShareMore"));
    }
}
