/*
 * Exercises Platform's Zendesk calls against the Zendesk and Support singletons. The desk is set
 * up from an init JSON. The help center and the ticket list open as started activities whose
 * extras come from the JSON passed in. The number of tickets with replies goes to Unity as
 * notifyZendeskResponseCount. Both singletons are reset before each test, because their state
 * would otherwise carry over between tests in one JVM.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import zendesk.core.Zendesk;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.requestlist.RequestListActivity;

/** Job 14: support desk set up by the game, help center and ticket screens, unread reply count. */
public class SupportTicketTest extends GameTestBase {
    /**
     * Init JSON with user, app, client and desk URL; the test checks that the URL reaches Zendesk
     * after InitialZendesk.
     */
    private static final String INIT = "{\"userId\":\"4242\",\"userName\":\"player@example.com\",\"appId\":\"app-1\","
            + "\"clientId\":\"mobile_sdk_client_1\",\"zendeskUrl\":\"https://support.example.com\"}";

    @Before
    public void freshDesk() {
        // Clears any desk setup, requests and updates an earlier test left in the singletons.
        Zendesk.INSTANCE.resetForTest();
        Support.INSTANCE.resetForTest();
    }

    /**
     * Pops started intents off the activity's queue in order and throws away those with no
     * component or for another class, so an intent skipped here is gone for later calls; fails
     * when the queue runs dry.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !screen.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(screen.getSimpleName() + " not started", intent);
        return intent;
    }

    @Test
    public void helpCenterTicketsAndReplyCount() {
        startApp();
        Platform.InitialZendesk(INIT);
        assertTrue(Support.INSTANCE.isInitialized());
        assertEquals("https://support.example.com", Zendesk.INSTANCE.getZendeskUrl());

        Platform.ShowZendeskHelpCenter("{\"subject\":\"Help\",\"zendesk-tags\":[\"android\"]}");
        Intent help = nextStarted(HelpCenterActivity.class);
        // The category ids extra holds one id that the passed JSON does not carry. The contact-us
        // button is hidden, and because the read defaults to true, the extra must really be set to
        // false.
        assertArrayEquals(new long[]{8011356351130L}, help.getLongArrayExtra(HelpCenterActivity.EXTRA_CATEGORY_IDS));
        assertFalse(help.getBooleanExtra(HelpCenterActivity.EXTRA_CONTACT_US_BUTTON_VISIBLE, true));

        Support.INSTANCE.addRequest("r1", "Lost items");
        Platform.ShowZendeskTicket("{\"subject\":\"Report\",\"zendesk-tags\":[\"android\",\"vip\"]}");
        Intent tickets = nextStarted(RequestListActivity.class);
        // zendesk-tags pass through to the ticket list in their order; the contact-us button is
        // shown there.
        assertArrayEquals(new String[]{"android", "vip"}, tickets.getStringArrayExtra(RequestListActivity.EXTRA_TAGS));
        assertTrue(tickets.getBooleanExtra(RequestListActivity.EXTRA_CONTACT_US_BUTTON_VISIBLE, false));

        // r1 has 2 updates and r2 has 1, yet the count sent is "2": it counts tickets with
        // updates, not the 3 updates themselves.
        Support.INSTANCE.addRequestUpdate("r1", 2);
        Support.INSTANCE.addRequestUpdate("r2", 1);
        Platform.OnCheckZendeskUpdate();
        assertEquals("tickets with replies", List.of("2"), sent("notifyZendeskResponseCount"));
    }

    @Test
    public void ticketListShownEvenWhenUnreadableAndNoRepliesCountZero() {
        startApp();
        // Desk not set up: the update check answers nothing, the ticket list still opens.
        Platform.OnCheckZendeskUpdate();
        // Nothing is sent at all while the desk is not set up, not even "0".
        assertTrue(sent("notifyZendeskResponseCount").isEmpty());
        Platform.ShowZendeskTicket("{\"zendesk-tags\":[\"android\"]}");
        Intent tickets = nextStarted(RequestListActivity.class);
        assertArrayEquals(new String[]{"android"}, tickets.getStringArrayExtra(RequestListActivity.EXTRA_TAGS));

        Platform.InitialZendesk(INIT);
        Platform.OnCheckZendeskUpdate();
        // After set-up with no updates the single answer is "0", which also shows the earlier
        // check sent nothing.
        assertEquals(List.of("0"), sent("notifyZendeskResponseCount"));
    }
}
