/*
 * Runs a Google Play payment from the game's side. initPayment sets the four server URLs,
 * UpdateSkuPrices asks billing for prices, and doPayment posts an order, then delivers and
 * consumes once billing reports a payment. The payment singleton and the billing store are static,
 * so freshPayment clears them first. Every step is checked by what the local GameServer received
 * and what texts reached the game.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.lorrotor.stubs.GameServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Job 4: Google payment as the game starts it, against the game's server stand-in and the billing stand-in. */
public class GooglePaymentTest extends GameTestBase {

    /** The four payment URLs (order, getkey, deliver, prereg) under a path prefix of the server stand-in. */
    static String urls(String prefix) {
        // Joined with newlines in the fixed order order, getkey, deliver, prereg, one URL per
        // line.
        return server().url(prefix + "/order") + "\n" + server().url(prefix + "/getkey") + "\n"
                + server().url(prefix + "/deliver") + "\n" + server().url(prefix + "/prereg");
    }

    /** The payment singleton keeps state across tests: start each test from a new one. */
    static void freshPayment() {
        // Disposing the old instance, clearing the field and resetting the billing store leaves no
        // instance or product from an earlier test.
        if (PaymentManager._instanceGoogle != null) PaymentManager._instanceGoogle.dispose();
        PaymentManager._instanceGoogle = null;
        BillingClient.resetStore();
    }

    @Test
    public void initPricesThenUnpaidAndPaidPayment() throws Exception {
        startApp();
        freshPayment();
        BillingClient.addProduct("a", "$0.99");
        BillingClient.addProduct("b", "$1.99");

        Platform.initPayment(urls("/job1"));
        Platform.UpdateSkuPrices("a,b");
        // Prices come back asynchronously; by then exactly one getkey POST carrying the package
        // name is expected.
        assertTrue(waitFor(() -> !sent("OnSkuPriceData").isEmpty()));
        List<GameServer.Received> getkey = server().received("/job1/getkey");
        assertEquals(1, getkey.size());
        assertEquals("POST", getkey.get(0).method);
        assertEquals(app().getPackageName(), getkey.get(0).json().getString("packageName"));
        assertTrue(PaymentManager.singletonGoogle().isSupport());
        JSONObject prices = new JSONObject(sent("OnSkuPriceData").get(0));
        assertEquals("$0.99", prices.getString("a"));
        assertEquals("$1.99", prices.getString("b"));

        // The game moves its payment URLs; the order and deliver posts follow.
        Platform.UpdatePaymentUrl(urls("/job2"));
        // item is the product id, id becomes pay_id and title becomes transactionType in the
        // result text.
        String order = "{\"item\":\"a\",\"id\":\"P7\",\"title\":\"Gems\"}";

        // Billing answers unpaid: the user cancelled.
        Platform.doPayment(order);
        assertTrue(waitFor(() -> sent("notifyPayResult").size() == 1));
        assertEquals(1, server().received("/job2/order").size());
        // Even a cancel carries an orderId from the server, ORD followed by digits; the actual
        // text is the failure message if the pattern misses.
        assertTrue(sent("notifyPayResult").get(0),
                sent("notifyPayResult").get(0).matches("msg=PayCancel&transactionType=Gems&pay_id=P7&orderId=ORD\\d+"));

        // Paid: delivered by the server, consumed, success reported.
        BillingClient.payNextFlow();
        Platform.doPayment(order);
        // Both must have happened: a second result text and exactly one consume.
        assertTrue(waitFor(() -> sent("notifyPayResult").size() == 2 && BillingClient.consumeCount() == 1));
        List<GameServer.Received> deliver = server().received("/job2/deliver");
        assertEquals(1, deliver.size());
        JSONObject purchase = new JSONObject(deliver.get(0).json().getString("purchaseData"));
        assertEquals("a", purchase.getString("productId"));
        assertEquals("P7", new JSONObject(deliver.get(0).json().getString("product")).getString("id"));
        String success = sent("notifyPayResult").get(1);
        // transactionId is billing's orderId; its dots are escaped so they match literally in the
        // regex.
        assertTrue(success, success.matches("msg=PaySuccess&transactionType=Gems&pay_id=P7&orderId=ORD\\d+"
                + "&transactionId=" + purchase.getString("orderId").replace(".", "\\.")));
        // The consumed purchase is no longer owned.
        assertTrue(BillingClient.ownedPurchases().isEmpty());
    }
}
