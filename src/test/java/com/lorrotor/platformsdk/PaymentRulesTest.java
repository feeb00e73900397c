/*
 * Checks the rules around GooglePaymentManager, driven through Platform's entry points against
 * server() and BillingClient's static helpers. Payment URL lists must have four non-empty lines in
 * the order order, getkey, deliver, prereg; a second payment while one runs is refused; each
 * server error_code picks its own return code and alert; refusals end in PayFailed without
 * consuming the purchase; repeated delivery attempts are capped; purchases already owned at start
 * are delivered in turn. Results are read from notifyPayResult messages sent to the game, requests
 * recorded by server(), the latest ShadowAlertDialog and BillingClient's owned and consumed
 * counts. readyPayment must run before doPayment so billing is set up and the manager idle.
 */
package com.lorrotor.platformsdk;

import static com.lorrotor.platformsdk.GooglePaymentTest.freshPayment;
import static com.lorrotor.platformsdk.GooglePaymentTest.urls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** Job 4's rules: URL lists, busy state, server error codes, retry limit, purchases recovered at start. */
public class PaymentRulesTest extends GameTestBase {

    private static String latestAlert() {
        // Throws a NullPointerException if no alert has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(int id, Object... args) {
        // Formats a string resource, so expected alert texts follow the app's resources rather
        // than copies of them.
        return app().getString(id, args);
    }

    /** Starts the app and a payment initialised against the server stand-in, idle with billing set up. */
    private GooglePaymentManager readyPayment(String urlList) {
        startApp();
        freshPayment();
        Platform.initPayment(urlList);
        GooglePaymentManager pm = PaymentManager.singletonGoogle();
        // isSupport turns true once billing is set up; the state must also be back to idle before
        // a payment may start.
        assertTrue(waitFor(() -> pm.isSupport() && pm.getState() == PaymentManager.STATE_IDLE));
        return pm;
    }

    @Test
    public void malformedUrlListsComplainAndDoNotInit() {
        startApp();
        freshPayment();
        String getkey = server().url("/bad/getkey");
        // The first list has three lines (no prereg URL); the second has four but its first line
        // is empty.
        String[] lists = {
            server().url("/bad/order") + "\n" + getkey + "\n" + server().url("/bad/deliver"),
            "\n" + getkey + "\n" + server().url("/bad/deliver") + "\n" + server().url("/bad/prereg"),
        };
        for (String list : lists) {
            Platform.initPayment(list);
            idle();
            // The alert quotes the list verbatim, newlines included, and the manager stays in
            // STATE_NONE.
            assertEquals("urls: " + list + " is malformat", latestAlert());
            assertEquals(PaymentManager.STATE_NONE, PaymentManager.singletonGoogle().getState());
        }
        // UpdatePaymentUrl applies the same four-line check; here the third line is empty.
        Platform.UpdatePaymentUrl("a\nb\n\nd");
        idle();
        assertEquals("urls: a\nb\n\nd is malformat", latestAlert());
        // The "/bad/" prefix covers every URL above: no rejected list ever contacted the server.
        assertTrue(server().received("/bad/").isEmpty());
    }

    @Test
    public void paymentWhileAnotherRunsComplainsBusy() {
        readyPayment(urls("/busy"));
        BillingClient.addProduct("a", "$0.99");
        Platform.doPayment("{\"item\":\"a\",\"id\":\"B1\"}");
        // Sent back to back without idling, so B2 arrives while B1 is still running.
        Platform.doPayment("{\"item\":\"a\",\"id\":\"B2\"}");
        idle();
        assertEquals(text(R.string.payment_busy), latestAlert());
        // The first one goes on to its end; the second never reached the server.
        assertTrue(waitFor(() -> sent("notifyPayResult").size() == 1));
        // In this setup B1 ends as PayCancel, with its item as transactionType and its id as
        // pay_id.
        assertTrue(sent("notifyPayResult").get(0).contains("msg=PayCancel&transactionType=a&pay_id=B1&"));
        assertEquals(1, server().received("/busy/order").size());
    }

    @Test
    public void serverResponseChecksComplainPerErrorCode() throws Exception {
        startApp();
        freshPayment();
        GooglePaymentManager pm = PaymentManager.singletonGoogle();
        // Set by hand because no init ran; alerts are shown on this activity.
        pm._parentActvity = activity;
        // Fields a successful answer must carry.
        String[] need = {"data"};
        // Each row is the answer JSON, the expected return and the expected alert: -1 when
        // error_code is absent, -2 for a nonzero code, -3 when a needed field is missing. Code 62
        // shares the text of code 3, and an unlisted code such as 63 gets a generic text naming
        // the number, prefixed with the step name given as the second argument.
        Object[][] cases = {
            {"{}", -1, "Order:" + text(R.string.payment_server_reponse_malformat)},
            {"{\"error_code\":1}", -2, text(R.string.payment_bad_client)},
            {"{\"error_code\":2}", -2, text(R.string.payment_deliver_verification_failed)},
            {"{\"error_code\":3}", -2, text(R.string.payment_deliver_failed)},
            {"{\"error_code\":4}", -2, text(R.string.payment_order_failed)},
            {"{\"error_code\":62}", -2, text(R.string.payment_deliver_failed)},
            {"{\"error_code\":63}", -2, "Order:The payment server answered with error code 63."},
            {"{\"error_code\":0}", -3, "Order:The payment server answer lacks the field data."},
        };
        for (Object[] c : cases) {
            // The answer JSON doubles as the assertion message, naming the failing row.
            assertEquals(c[0].toString(), c[1], pm.checkServerResponse(new JSONObject((String) c[0]), "Order", need, false));
            assertEquals(c[2], latestAlert());
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // A zero code with every needed field returns 0; with the last argument true an error
        // still returns -2 but shows no new alert, so the latest dialog stays the same object.
        assertEquals(0, pm.checkServerResponse(new JSONObject("{\"error_code\":0,\"data\":{}}"), "Order", need, false));
        assertEquals(-2, pm.checkServerResponse(new JSONObject("{\"error_code\":1}"), "Order", need, true));
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serverRefusalsEndInPayFailedAndFreeTheFlow() throws Exception {
        GooglePaymentManager pm = readyPayment(urls("/refuse"));
        BillingClient.addProduct("a", "$0.99");

        // An order without an item is refused (error 4): PayFailed, and the next payment is not busy.
        Platform.doPayment("{\"id\":\"R1\"}");
        assertTrue(waitFor(() -> sent("notifyPayResult").size() == 1));
        assertTrue(sent("notifyPayResult").get(0).startsWith("msg=PayFailed&"));
        assertEquals(text(R.string.payment_order_failed), latestAlert());
        // R2 is not refused as busy and runs to its normal end, so the refusal freed the flow;
        // both orders reached the server.
        Platform.doPayment("{\"item\":\"a\",\"id\":\"R2\"}");
        assertTrue(waitFor(() -> sent("notifyPayResult").size() == 2));
        assertTrue(sent("notifyPayResult").get(1).startsWith("msg=PayCancel&transactionType=a&pay_id=R2&"));
        assertEquals(2, server().received("/refuse/order").size());

        // A delivery whose signature does not verify is refused (error 2): PayFailed, the purchase stays owned.
        Purchase owned = BillingClient.addOwnedPurchase("a");
        // Same purchase JSON with a signature that cannot verify, handed straight to
        // processPurchase.
        pm.processPurchase(new Purchase(owned.getOriginalJson(), "forged"), true, false);
        // Waits for both the message and the idle state, then idles so the alert has been shown
        // before it is read.
        assertTrue(waitFor(() -> sent("notifyPayResult").size() == 3 && pm.getState() == PaymentManager.STATE_IDLE));
        idle();
        assertTrue(sent("notifyPayResult").get(2).startsWith("msg=PayFailed&"));
        assertEquals(text(R.string.payment_deliver_verification_failed), latestAlert());
        assertEquals(1, server().received("/refuse/deliver").size());
        assertEquals(0, BillingClient.consumeCount());
        // The forged copy was not consumed: the owned list still holds the original token.
        assertEquals(List.of(owned.getPurchaseToken()), List.of(BillingClient.ownedPurchases().get(0).getPurchaseToken()));
    }

    @Test
    public void purchaseRetriedMoreThanFiveTimesIsDroppedAndCounterReset() {
        // The deliver URL answers 404: every delivery fails and the purchase stays owned.
        String gone = server().url("/retry/gone");
        // Built by hand so the deliver line, the third one, points at a path that answers 404.
        GooglePaymentManager pm = readyPayment(server().url("/retry/order") + "\n" + server().url("/retry/getkey")
                + "\n" + gone + "\n" + server().url("/retry/prereg"));
        Purchase purchase = BillingClient.addOwnedPurchase("a");
        // Each attempt posts to deliver and fails; the loop waits for idle before the next, since
        // a call while busy would not post.
        for (int i = 1; i <= 6; i++) {
            pm.processPurchase(purchase, true, false);
            int n = i;
            assertTrue(waitFor(() -> sent("notifyPayResult").size() == n && pm.getState() == PaymentManager.STATE_IDLE));
            assertTrue(sent("notifyPayResult").get(i - 1).startsWith("msg=PayFailed&"));
        }
        // The seventh call shows the retry-too-much alert without posting or reporting, so both
        // counts stay at six.
        pm.processPurchase(purchase, true, false);
        idle();
        assertEquals(text(R.string.payment_retry_too_much), latestAlert());
        assertEquals(6, server().received("/retry/gone").size());
        assertEquals(6, sent("notifyPayResult").size());
        // The counter starts again: the next attempt posts.
        pm.processPurchase(purchase, true, false);
        assertTrue(waitFor(() -> sent("notifyPayResult").size() == 7));
        assertEquals(7, server().received("/retry/gone").size());
        // No attempt, failed or dropped, ever consumed the purchase.
        assertEquals(0, BillingClient.consumeCount());
    }

    @Test
    public void purchasesOwnedAtStartAreDeliveredTheFirstAsReboot() throws Exception {
        startApp();
        freshPayment();
        BillingClient.addProduct("a", "$0.99");
        Purchase owned = BillingClient.addOwnedPurchase("a");
        // Two owned purchases exist before init; only "a" has a product registered.
        Purchase parked = BillingClient.addOwnedPurchase("b");
        Platform.initPayment(urls("/reboot"));
        // Triggers the inventory query that finds the owned purchases.
        Platform.UpdateSkuPrices("a");
        // The recovered purchases are handled 2 s after the inventory query; the second is parked behind the first.
        assertTrue(waitFor(() -> {
            // Advances the main looper clock in 500 ms steps while waitFor polls, so the 2 s delay
            // elapses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return sent("notifyPayResult").size() == 2 && BillingClient.consumeCount() == 2;
        }));
        assertEquals(2, server().received("/reboot/deliver").size());
        JSONObject delivered = new JSONObject(server().received("/reboot/deliver").get(0).json().getString("purchaseData"));
        // Deliveries arrive in order: the first purchase, then the parked one.
        assertEquals(owned.getPurchaseToken(), delivered.getString("purchaseToken"));
        delivered = new JSONObject(server().received("/reboot/deliver").get(1).json().getString("purchaseData"));
        assertEquals(parked.getPurchaseToken(), delivered.getString("purchaseToken"));
        String msg = sent("notifyPayResult").get(0);
        assertTrue(msg, msg.startsWith("msg=PaySuccess&"));
        // The recovered purchase is reported with its order id as transactionId and flag=reboot at
        // the end.
        assertTrue(msg, msg.endsWith("&transactionId=" + owned.getOrderId() + "&flag=reboot"));
        assertTrue(sent("notifyPayResult").get(1).startsWith("msg=PaySuccess&transactionType=b&"));
        // Both purchases were consumed after delivery, leaving none owned.
        assertTrue(BillingClient.ownedPurchases().isEmpty());
    }
}
