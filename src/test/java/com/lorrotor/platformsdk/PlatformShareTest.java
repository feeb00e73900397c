/*
 * Checks the intents Platform starts for the report mail and for sharing, read back in order from
 * the shadow activity with getNextStartedActivity, and the text CopyTextToClipboard leaves on the
 * system clipboard. Each test calls startApp first, because the intents are started from its
 * activity.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Job 11: the report mail (issue 5), the system share of Platform.shareMsg and the clipboard. */
public class PlatformShareTest extends GameTestBase {

    @Test
    public void reportMailStartedWithSubjectAndText() {
        startApp();
        // Arguments in order: category, version, player id, server id, player name.
        Platform.sendMailReportIssue("Lost Account", "1.2.3", "player9", "s7", "Bob");
        idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // ACTION_SENDTO with a mailto uri limits the choice to mail apps.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@company.com"), mail.getData());
        // The subject is the application name followed by the category.
        assertEquals(Platform.getApplicationName() + " Lost Account", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Please Give us the following information about your lost account."));
        // Each field stands on its own line, so every check is wrapped in newlines; the category
        // appears again in the body.
        assertTrue(text, text.contains("\nVersion: 1.2.3\n") && text.contains("\nPlayerID: player9\n")
                && text.contains("\nServerID: s7\n") && text.contains("\nPlayerName: Bob\n")
                && text.contains("\nCategory: Lost Account\n"));
    }

    @Test
    public void shareMsgChooserAndClipboard() throws Exception {
        startApp();
        // An empty image path shares text only.
        Platform.shareMsg("Share via", "Subject", "Hello", "");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The send intent itself travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT));

        // An image goes as a content uri the receiving app may read.
        File shot = new File(activity.getCacheDir(), "shot.jpg");
        // Two bytes, so the length read back through the uri proves it resolves to this file.
        Files.write(shot.toPath(), new byte[]{1, 2});
        Platform.shareMsg("Share via", "Subject", "Hello", shot.getPath());
        chooser = shadowOf(activity).getNextStartedActivity();
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // Without the read grant the receiving app could not open the content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(2, app().getContentResolver().openInputStream(image).readAllBytes().length);

        Platform.CopyTextToClipboard("code-123");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
