// Stand-in for Google Play Billing Library 4 (com.android.billingclient.api; not the real library, no Play Store here).
// A client of a small in-process store kept in this class's static part. The store starts empty: no products,
// no purchases, and a purchase flow ends USER_CANCELED. A test's own calls fill it:
//   addProduct(sku, price) - the store sells the in-app product sku at price (shown by querySkuDetailsAsync);
//   payNextFlow()          - the next launchBillingFlow for a sold sku is paid (one call, one flow);
//   addOwnedPurchase(sku)  - an unconsumed purchase already owned (as if bought earlier);
//   ownedPurchases(), consumeCount(), resetStore().
// Every listener is called later on the main looper (posted with a Handler), never inside the call.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    /**
     * The library also has FEATURE_NOT_SUPPORTED (-2), SERVICE_TIMEOUT (-3) and
     * SERVICE_UNAVAILABLE (2), which this stub lacks, so responseCodeName gives UNKNOWN for them.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    static String responseCodeName(int code) {
        switch (code) {
            case BillingResponseCode.SERVICE_DISCONNECTED: return "SERVICE_DISCONNECTED";
            case BillingResponseCode.OK: return "OK";
            case BillingResponseCode.USER_CANCELED: return "USER_CANCELED";
            case BillingResponseCode.BILLING_UNAVAILABLE: return "BILLING_UNAVAILABLE";
            case BillingResponseCode.ITEM_UNAVAILABLE: return "ITEM_UNAVAILABLE";
            case BillingResponseCode.DEVELOPER_ERROR: return "DEVELOPER_ERROR";
            case BillingResponseCode.ERROR: return "ERROR";
            case BillingResponseCode.ITEM_ALREADY_OWNED: return "ITEM_ALREADY_OWNED";
            case BillingResponseCode.ITEM_NOT_OWNED: return "ITEM_NOT_OWNED";
            default: return "UNKNOWN";
        }
    }

    // ---------------------------------------------------------------- the simulated store (static)

    private static final Object STORE_LOCK = new Object();
    /** sku -> {type, price}, in the order added. */
    private static final Map<String, String[]> products = new LinkedHashMap<>();
    /** purchase token -> owned purchase, in the order bought. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** purchase token -> sku type of the owned purchase. */
    private static final Map<String, String> ownedTypes = new LinkedHashMap<>();
    private static int paidFlowsLeft = 0;
    private static int consumes = 0;
    private static int orderCounter = 0;
    private static String lastPackageName = "";
    private static final Random random = new Random();

    /** Test hook: the store sells an in-app product sku at the given formatted price (e.g. "$0.99"). */
    public static void addProduct(String sku, String price) {
        synchronized (STORE_LOCK) {
            products.put(sku, new String[] {SkuType.INAPP, price});
        }
    }

    /** Test hook: the next launchBillingFlow (for a sku the store sells) is paid. Each call pays one more flow. */
    public static void payNextFlow() {
        synchronized (STORE_LOCK) {
            paidFlowsLeft++;
        }
    }

    /**
     * Test hook: puts an unconsumed in-app purchase of sku into the store, as if bought earlier (the sku need not
     * be sold). Returns it. Package name: that of the most recently built client ("" if none yet).
     */
    public static Purchase addOwnedPurchase(String sku) {
        String pkg;
        synchronized (STORE_LOCK) {
            pkg = lastPackageName;
        }
        Purchase p = makePurchase(sku, pkg, null);
        synchronized (STORE_LOCK) {
            owned.put(p.getPurchaseToken(), p);
            ownedTypes.put(p.getPurchaseToken(), SkuType.INAPP);
        }
        return p;
    }

    /** Test hook: a copy of the purchases owned and not consumed, oldest first. */
    public static List<Purchase> ownedPurchases() {
        synchronized (STORE_LOCK) {
            return new ArrayList<>(owned.values());
        }
    }

    /** Test hook: how many consumes succeeded since the last resetStore(). */
    public static int consumeCount() {
        synchronized (STORE_LOCK) {
            return consumes;
        }
    }

    /** Test hook: empties the store (products, purchases, paid flows, consume count). */
    public static void resetStore() {
        synchronized (STORE_LOCK) {
            products.clear();
            owned.clear();
            ownedTypes.clear();
            paidFlowsLeft = 0;
            consumes = 0;
        }
    }

    private static Purchase makePurchase(String sku, String packageName, String obfuscatedAccountId) {
        String orderId;
        synchronized (STORE_LOCK) {
            orderCounter++;
            orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                    random.nextInt(10000), orderCounter % 100000);
        }
        String token = UUID.randomUUID().toString().replace("-", "") + "." + Long.toString(System.nanoTime(), 36);
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("quantity", 1);
            json.put("acknowledged", false);
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            String original = json.toString();
            return new Purchase(original, sign(original));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's "signature": base64 of the SHA-256 of the purchase JSON (the game-server stand-in checks it). */
    public static String sign(String data) {
        try {
            // Google Play signs the purchase JSON with an RSA key and the app checks it with its
            // public key; this stub's value is only a SHA-256 digest, so an RSA check would fail
            // on it.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- the client

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final String packageName;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.purchasesListener = listener;
        synchronized (STORE_LOCK) {
            lastPackageName = packageName;
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases are always accepted here. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The library's build() throws when no listener was set or enablePendingPurchases was not
         * called; this stub builds without either check.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Private here, while the library's isReady() is public.
     */
    private boolean isReady() {
        return connectionState == CONNECTED;
    }

    public void startConnection(final BillingClientStateListener listener) {
        if (connectionState == CONNECTED) {
            post(new Runnable() {
                public void run() {
                    listener.onBillingSetupFinished(result(BillingResponseCode.OK, "Already connected."));
                }
            });
            return;
        }
        if (connectionState == CLOSED) {
            post(new Runnable() {
                public void run() {
                    listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED,
                            "The client was closed by endConnection and can't be reused."));
                }
            });
            return;
        }
        connectionState = CONNECTING;
        post(new Runnable() {
            public void run() {
                if (connectionState == CLOSED) {
                    return;
                }
                connectionState = CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        connectionState = CLOSED;
    }

    private BillingResult notReady() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready; call startConnection first.");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            final BillingResult r = notReady();
            post(new Runnable() {
                public void run() {
                    listener.onSkuDetailsResponse(r, null);
                }
            });
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (STORE_LOCK) {
            for (String sku : params.getSkusList()) {
                String[] product = products.get(sku);
                if (product == null || !product[0].equals(params.getSkuType())) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", product[0]);
                    json.put("price", product[1]);
                    // The library's SKU details carry more fields, such as price_amount_micros,
                    // price_currency_code, title and description; these hold only productId, type
                    // and price.
                    found.add(new SkuDetails(json.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        if (!isReady()) {
            final BillingResult r = notReady();
            post(new Runnable() {
                public void run() {
                    listener.onQueryPurchasesResponse(r, new ArrayList<Purchase>());
                }
            });
            return;
        }
        final List<Purchase> found = new ArrayList<>();
        synchronized (STORE_LOCK) {
            for (Map.Entry<String, Purchase> e : owned.entrySet()) {
                if (ownedTypes.get(e.getKey()).equals(skuType)) {
                    found.add(e.getValue());
                }
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return deliverFlowResult(notReady(), null);
        }
        String sku = params.getSkuDetails().getSku();
        String type = params.getSkuDetails().getType();
        final Purchase bought;
        synchronized (STORE_LOCK) {
            String[] product = products.get(sku);
            if (product == null || !product[0].equals(type)) {
                return deliverFlowResult(result(BillingResponseCode.ITEM_UNAVAILABLE,
                        "The item " + sku + " is not available for purchase."), null);
            }
            for (Map.Entry<String, Purchase> e : owned.entrySet()) {
                if (SkuType.INAPP.equals(ownedTypes.get(e.getKey())) && e.getValue().getSkus().contains(sku)
                        && SkuType.INAPP.equals(type)) {
                    return deliverFlowResult(result(BillingResponseCode.ITEM_ALREADY_OWNED,
                            "Item " + sku + " is already owned."), null);
                }
            }
            if (paidFlowsLeft <= 0) {
                deliverFlowResult(result(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null);
                return result(BillingResponseCode.OK, "");
            }
            paidFlowsLeft--;
            bought = makePurchase(sku, packageName, params.getObfuscatedAccountId());
            owned.put(bought.getPurchaseToken(), bought);
            ownedTypes.put(bought.getPurchaseToken(), type);
        }
        List<Purchase> list = new ArrayList<>();
        list.add(bought);
        deliverFlowResult(result(BillingResponseCode.OK, ""), list);
        return result(BillingResponseCode.OK, "");
    }

    private BillingResult deliverFlowResult(final BillingResult r, final List<Purchase> purchases) {
        post(new Runnable() {
            public void run() {
                purchasesListener.onPurchasesUpdated(r, purchases);
            }
        });
        return r;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult r;
        if (!isReady()) {
            r = notReady();
        } else {
            synchronized (STORE_LOCK) {
                if (owned.remove(token) != null) {
                    ownedTypes.remove(token);
                    consumes++;
                    r = result(BillingResponseCode.OK, "");
                } else {
                    r = result(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token.");
                }
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onConsumeResponse(r, token);
            }
        });
    }
}
