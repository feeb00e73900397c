/*
 * Drives the app's dialogs and the screens they lead to, showing each dialog and pressing its
 * buttons through Robolectric's shadows. shownDialog idles the main looper before taking the
 * latest AlertDialog, so a dialog posted from a call is on screen first. nextStarted reads started
 * activities one at a time from the application's queue. Platform's static flags isGotoSettingPage
 * and isPopRestartGame are set to false before use and again afterwards, since static state
 * outlives each test in the same JVM.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 19: dialogs through UnityHandler, the restart through ProcessPhoenix, the news page. */
public class DialogTest extends GameTestBase {

    /**
     * Fails unless a dialog is on screen; with several shown it returns only the newest, so each
     * check must follow the call that made its dialog.
     */
    private static AlertDialog shownDialog() {
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog is shown", d);
        assertTrue(d.isShowing());
        return d;
    }

    /**
     * Pops the next activity start recorded on the application, or null when none is queued; each
     * call consumes one.
     */
    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void dialogsShownAndConfirmRunsItsListener() {
        startApp();
        activity.showDialog("Notice", "Server is busy");
        AlertDialog plain = shownDialog();
        assertEquals("Notice", shadowOf(plain).getTitle().toString());
        assertEquals("Server is busy", shadowOf(plain).getMessage().toString());

        List<Integer> clicked = new ArrayList<>();
        // The listener only records the button id, so the list shows how often it ran and with
        // which button.
        activity.showConfirmDialog("Update", "A new version is out", "Go", (d, which) -> clicked.add(which));
        AlertDialog confirm = shownDialog();
        assertEquals("A new version is out", shadowOf(confirm).getMessage().toString());
        assertEquals("Go", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue("nothing runs before the button", clicked.isEmpty());
        // AlertDialog dispatches button clicks through a Handler message, hence the idle before
        // checking the list.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicked);

        // the game's Platform.showConfirmDialog goes through the activity the same way
        Platform.showConfirmDialog("Title2", "Body2", "Yes", (d, which) -> clicked.add(which));
        AlertDialog viaPlatform = shownDialog();
        assertEquals("Title2", shadowOf(viaPlatform).getTitle().toString());
        assertEquals("Body2", shadowOf(viaPlatform).getMessage().toString());
        viaPlatform.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // One click from each confirm dialog: two entries means the Platform path ran its own
        // listener too.
        assertEquals(2, clicked.size());
    }

    @Test
    public void permissionMessageSettingOpensTheAppSettings() {
        startApp();
        // Reset first, because the flag is static and an earlier test may have left it set.
        Platform.isGotoSettingPage = false;
        Platform.popupPermissionMessage(Platform.PERMISSION_NOTICE, "Setting", "");
        AlertDialog d = shownDialog();
        assertEquals(Platform.PERMISSION_NOTICE, shadowOf(d).getMessage().toString());
        // Not cancelable, so the user must pick a button; the negative button is the one that
        // leads to the settings page.
        assertFalse(shadowOf(d).isCancelable());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(Platform.isGotoSettingPage);
        Intent settings = nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings page is opened for the app's own package, given as a package: uri.
        assertEquals("package:com.lorrotor.ac", settings.getDataString());
        Platform.isGotoSettingPage = false;
    }

    @Test
    public void restartMessageOkRestartsThroughProcessPhoenix() {
        startApp();
        Platform.isPopRestartGame = false;
        // The flag is set as soon as the popup is asked for, before any button is pressed.
        Platform.popupRestartGameMessage("Update finished, restart please", "Restart");
        assertTrue(Platform.isPopRestartGame);
        AlertDialog d = shownDialog();
        assertEquals("Update finished, restart please", shadowOf(d).getMessage().toString());
        assertNull("no restart before OK", nextStarted());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The phoenix activity is only asked for (creating it would exit the JVM).
        Intent phoenix = nextStarted();
        assertEquals(new ComponentName(app(), ProcessPhoenix.class), phoenix.getComponent());
        // ProcessPhoenix carries the activities to start after the restart in this extra; exactly
        // one is expected, the game activity.
        ArrayList<Intent> restart = phoenix.getParcelableArrayListExtra("phoenix_restart_intents");
        assertEquals(1, restart.size());
        assertEquals(TopGameUnityActivity.class.getName(), restart.get(0).getComponent().getClassName());
        Platform.isPopRestartGame = false;
    }

    @Test
    public void openUrlShowsTheNewsPage() {
        startApp();
        // The news page is opened through an activity start, so the main looper is idled before
        // reading it.
        Platform.doOpenURL("https://news.example/");
        idle();
        Intent news = nextStarted();
        assertEquals(new ComponentName(app(), ShowNews.class), news.getComponent());
        // The recorded intent is used to build the page as Android would launch it, so the page
        // loads the url that intent carries.
        ShowNews page = Robolectric.buildActivity(ShowNews.class, news).setup().get();
        assertEquals("https://news.example/", shadowOf(page.webview).getLastLoadedUrl());
        assertSame(page.webview, page.findViewById(R.id.shownews_webview));
        assertFalse(page.isPageFinished);
        // Its progress dialog shows until the page has finished.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Calling onPageFinished by hand through the page's WebViewClient is what sets
        // isPageFinished and hides the progress dialog.
        shadowOf(page.webview).getWebViewClient().onPageFinished(page.webview, "https://news.example/");
        assertTrue(page.isPageFinished);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
