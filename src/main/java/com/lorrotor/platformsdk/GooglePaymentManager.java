/*
 * Runs Google Play in-app purchases on top of PaymentManager's state, queues and server URLs.
 * doInit gets the key and opens the BillingClient. A successful setup replays pending work, or
 * else runs queryInventory, which chains into queryInventoryCB1 (SKU prices) and queryInventoryCB2
 * (replay of unconsumed purchases). A payment runs doPayment, then lauchBillingFlowMe,
 * onPurchasesUpdated, processPurchase and consumePurchase, and consumePurchase hands control back
 * to processPendingPurchaseOrPayment. The order fields and mSkuDetailListCache are shared across
 * these callbacks, and each callback reads them as they stand when it fires.
 */
package com.lorrotor.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Play Billing front end for the payment flow: fetches a key from the server, connects a
 * BillingClient, asks the server to create an order, launches the Google purchase, posts the
 * receipt to the server for delivery, then consumes it. All async steps are gated by the numeric
 * state kept by the base class, and the next step starts only when the state is back at
 * STATE_IDLE.
 */
public class GooglePaymentManager extends PaymentManager implements PurchasesUpdatedListener {

	static final String TAG = "platformsdk";

	/**
	 * Stays null until the key request in doInit succeeds, and cleanBillingHelper sets it back to
	 * null. Every async callback checks it for null, so work that finishes after cleanup stops
	 * without touching the queues.
	 */
	BillingClient mBillingClient = null;
	/**
	 * Maps a Play SKU string to its details. queryInventoryCB1 and the lookup in doPayment fill
	 * it, and a later result for the same SKU replaces the earlier entry.
	 */
	HashMap<String, SkuDetails> mSkuDetailListCache = new HashMap<>();
	/**
	 * Holds the isFromPending flag of the payment whose billing flow is open. onPurchasesUpdated
	 * inverts it to decide whether processPurchase and queryInventory show progress and messages.
	 */
	boolean mIsFromPending = false;
	/**
	 * Holds the "data" object of the latest successful order response as JSON text.
	 * processPurchase sends it as "product" in the delivery post, and it stays empty until an
	 * order succeeds.
	 */
	String payloadData = "";
	/**
	 * pay_id, localOrderId and localTitle come from the latest order response. Every result
	 * message reads them as they are when it is built, so a replayed older purchase reports the
	 * current order's values.
	 */
	String pay_id = "";
	String localOrderId = "";
	String localTitle = "";
	String transactionId = "";
	/**
	 * Holds SKUs whose prices have been asked for. getSkuDetail appends to it, and it is cleared
	 * only after a successful, non-empty details query, so SKUs from a failed query are sent again
	 * next time.
	 */
	private ArrayList<String> moreSkus = new ArrayList<>();

	/**
	 * The client is ended and set to null before the base cleanup runs, so callbacks still in
	 * flight see null and return early.
	 */
	@Override
	protected void cleanBillingHelper() {
		if (mBillingClient != null) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}
		super.cleanBillingHelper();
	}

	/**
	 * Returns true whenever a client exists and never reads the arguments. Play Billing reports
	 * purchase results through onPurchasesUpdated, not through activity results.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mBillingClient == null) {
			// no helper
			return false;
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
			return true;
		}
	}

	/**
	 * Turns a billing response code into a localized message. Only six codes have strings. Any
	 * other code, such as USER_CANCELED, falls to the default branch and the message carries its
	 * raw number.
	 */
	@Override
	protected String getIabErrorString(int response) {
		String errorMessage;
		switch (response) {
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
				errorMessage = getString(R.string.iab_BILLING_UNAVAILABLE);
				break;
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
				errorMessage = getString(R.string.iab_ITEM_UNAVAILABLE);
				break;
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
				errorMessage = getString(R.string.iab_DEVELOPER_ERROR);
				break;
			case BillingClient.BillingResponseCode.ERROR:
				errorMessage = getString(R.string.iab_ERROR);
				break;
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				errorMessage = getString(R.string.iab_ITEM_ALREADY_OWNED);
				break;
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
				errorMessage = getString(R.string.iab_ITEM_NOT_OWNED);
				break;
			default:
				errorMessage = "unkonw error(" + response + ")";
				break;
		}
		return errorMessage;
	}

	@Override
	protected void complainIAbResult(BillingResult result) {
		complain(result.getDebugMessage());
	}

	/**
	 * Runs only after the server has confirmed delivery, so the item is consumed and can be bought
	 * again. The isShowProgress argument is not read here.
	 */
	@Override
	protected void consumePurchase(final Purchase purchase, final boolean isShowProgress) {
		// STATE_CONSUMING_ITEM marks a consume in flight; any purchase arriving meanwhile is queued
		// by processPurchase rather than posted.
		setState(STATE_CONSUMING_ITEM);

		// The purchase token alone tells Play which purchase to consume.
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				// The state returns to STATE_IDLE even on failure so that the queue can move on. A
				// failed consume leaves the purchase owned, so it will turn up again in a later
				// inventory query.
				setState(STATE_IDLE);
				Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + billingResult);
				// The state is already idle at this point. If the client was cleaned up meanwhile,
				// the queue is left alone.
				if (null == mBillingClient) {
					return;
				}
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					Log.d(TAG, "Error while consuming: " + billingResult.toString());
					Platform.notifyUnity3dLogs("[consumePurchase] comsume failed | result = " + billingResult.toString());
				} else {
					Log.d(TAG, " consumption OK " + billingResult.toString());
					Platform.notifyUnity3dLogs("[consumePurchase] comsume finished | result = " + billingResult.toString());
				}
				Log.i(TAG, "try to process next task");
				// Runs whether or not the consume succeeded. It passes false, so queued work
				// continues without a progress dialog.
				processPendingPurchaseOrPayment(false);
				Log.d(TAG, "End consumption flow.");
			}
		});
	}

	/**
	 * The base class calls this form. isDelay is false, so the success message never carries the
	 * reboot flag.
	 */
	@Override
	protected void processPurchase(Purchase purchase, boolean isShowProgress) {
		processPurchase(purchase, isShowProgress, false);
	}

	/**
	 * Each purchase passes four gates in order: billing support, the busy check that queues it,
	 * the retry cap, then the counter update. After that the receipt is posted to _deliverUrl. A
	 * failed post leaves the purchase unconsumed, so a later inventory query offers it again.
	 */
	protected void processPurchase(final Purchase purchase, final boolean isShowProgress, final boolean isDelay ) {

		// Unsupported billing blocks the purchase only once init has finished (_isInited). Before
		// that, only a missing client stops it.
		if (mBillingClient == null || (!_isSupport && _isInited)) {
			complain(getString(R.string.payment_not_support));
			Platform.notifyUnity3dLogs("[processPurchase]" + getString(R.string.payment_not_support));
			return;
		}

		// Any other work in flight queues the purchase rather than posting it.
		// processPendingPurchaseOrPayment takes it up later.
		if (getState() != STATE_IDLE) {
			_pendingPurchaseList.add(purchase);
			return;
		}

		// Counts attempts per Play order id. The first call stores 1, and calls 2 to 6 raise it to
		// 6. The seventh call sees 6 > 5 and drops the purchase, and removing the entry means an
		// eighth call would start again at 1.
		if (_purchaseRetryInfo.containsKey(purchase.getOrderId()) && _purchaseRetryInfo.get(purchase.getOrderId()) > 5)// retry too much times;
		{
			Log.i(TAG, " purchase is retry too much times " + purchase);
			Platform.notifyUnity3dLogs("[processPurchase] purchase is retry too much times " + purchase);
			// The message shows only when this was the last queued item and progress is visible,
			// so a batch of replays does not raise a dialog for each one.
			if (_pendingPurchaseList.isEmpty() && _pendingPaymentDataList.isEmpty() && isShowProgress)
				complain(getString(R.string.payment_retry_too_much));
			// Runs on the UI thread, so the queue moves on even though this purchase is skipped.
			Platform.runOnUIThread(new Runnable() {
				public void run() {
					processPendingPurchaseOrPayment(isShowProgress);
				}
			});

			_purchaseRetryInfo.remove(purchase.getOrderId());
			return;
		}

		// The counter goes up before the post, so every post counts toward the cap whatever its
		// outcome.
		if (_purchaseRetryInfo.containsKey(purchase.getOrderId()))
			_purchaseRetryInfo.put(purchase.getOrderId(), _purchaseRetryInfo.get(purchase.getOrderId()) + 1);
		else
			_purchaseRetryInfo.put(purchase.getOrderId(), 1);

		// STATE_DELIVERING_GAME_ITEM means a delivery post is in flight.
		setState(STATE_DELIVERING_GAME_ITEM);

		JSONObject deliverJson = new JSONObject();
		try {
			// The server checks the receipt with the original purchase JSON and its signature. The
			// product field links the receipt to the current order's data.
			deliverJson.put("purchaseData", purchase.getOriginalJson());
			deliverJson.put("signature", purchase.getSignature());
			deliverJson.put("product", payloadData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "Process Purchase:" + deliverJson.toString());
		if (isShowProgress)
			showProcessDlg();
		URLConnectionHelper.asnycPostHttpRequest(_deliverUrl, deliverJson.toString(), new URLConnectionHelper.URLConnectionAsynCallBack() {
			@Override
			public void onRequestResult(String result) {
				// The state goes back to idle before any check, so each early return below still
				// leaves the queue able to run.
				setState(STATE_IDLE);
				if (mBillingClient == null)
					return;

				JSONObject dataJson = null;
				try {
					dataJson = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// An unparsable reply reports PayFailed and skips the consume, so the purchase
				// stays owned.
				if (dataJson == null) {
					Log.d(TAG, "purcahse json is null");
					Platform.notifyPayResult("msg=PayFailed&transactionType=" + localTitle + "&pay_id=" + pay_id + "&orderId=" + localOrderId + "&transactionId" + purchase.getOrderId());
					return;
				}

				int localError = com.lorrotor.platformsdk.URLConnectionHelper.getLocalError(dataJson);
				Platform.notifyUnity3dLogs("[processPurchase.onRequestResult] localError = " + localError);
				// Both the local error and checkServerResponse must be zero. checkServerResponse
				// is passed !isShowProgress. Any failure reports PayFailed and leaves the purchase
				// unconsumed for a later retry.
				if (localError != 0 || checkServerResponse(dataJson, "Deliver", new String[]{"data"}, !isShowProgress) != 0) {
					Platform.notifyPayResult("msg=PayFailed&transactionType=" + localTitle + "&pay_id=" + pay_id + "&orderId=" + localOrderId);
					return;
				}

				// The consume starts before success is reported. Its callback, not this one, moves
				// the queue forward.
				consumePurchase(purchase, isShowProgress);

				Log.d(TAG, "Verify and deliver success : " + purchase + ", result: " + dataJson);
				// transactionType comes from the delivery response. The ids come from the latest
				// order, and the Play order id goes in as transactionId.
				String msg = "msg=PaySuccess&transactionType=" + dataJson.optJSONObject("data").optString("transactionType") + "&pay_id=" + pay_id +"&orderId=" + localOrderId + "&transactionId=" + purchase.getOrderId();
				// isDelay is true only for purchases replayed by queryInventoryCB2. Those
				// purchases get "&flag=reboot" added to the message.
				if (isDelay) {
					Log.d(TAG, "add flag when isDelay is true");
					msg += "&flag=reboot";
				}
				Platform.notifyPayResult(msg);

				if (isShowProgress) {
					Toast.makeText(_parentActvity.getApplicationContext(), getString(R.string.paymet_done_ok), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Follows processPurchase with these differences: it posts to _prereg_deliverUrl, sends no
	 * product payload, keeps no retry count, checks only the local error and reports through
	 * notifyPreRegResult.
	 */
	protected void processSubsPurchase(final Purchase purchase, final boolean isShowProgress) {

		if (mBillingClient == null || (!_isSupport && _isInited)) {
			complain(getString(R.string.payment_not_support));
			Platform.notifyUnity3dLogs("[processPurchase]" + getString(R.string.payment_not_support));
			return;
		}

		if (getState() != STATE_IDLE) {
			_pendingPurchaseList.add(purchase);
			return;
		}
		setState(STATE_DELIVERING_GAME_ITEM);

		JSONObject deliverJson = new JSONObject();
		try {
			deliverJson.put("purchaseData", purchase.getOriginalJson());
			deliverJson.put("signature", purchase.getSignature());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "Process processSubsPurchase Purchase:" + deliverJson.toString());
		if (isShowProgress)
			showProcessDlg();
		URLConnectionHelper.asnycPostHttpRequest(_prereg_deliverUrl, deliverJson.toString(), new URLConnectionHelper.URLConnectionAsynCallBack() {
			@Override
			public void onRequestResult(String result) {
				setState(STATE_IDLE);
				if (mBillingClient == null)
					return;

				JSONObject dataJson = null;
				try {
					dataJson = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (dataJson == null) {
					Log.d(TAG, "PrerReg purcahse json is null");
					Platform.notifyPreRegResult("msg=PrerRegPayFailed&transactionType=" + localTitle + "&pay_id=" + pay_id + "&orderId=" + localOrderId + "&transactionId" + purchase.getOrderId());
					return;
				}

				int localError = com.lorrotor.platformsdk.URLConnectionHelper.getLocalError(dataJson);
				Platform.notifyUnity3dLogs("[PrerRegprocessPurchase.onRequestResult] localError = " + localError);
				if (localError != 0) {
					Platform.notifyPreRegResult("msg=PreRegPayFailed&transactionType=" + localTitle + "&pay_id=" + pay_id + "&orderId=" + localOrderId);
					return;
				}

				consumePurchase(purchase, isShowProgress);

				Log.d(TAG, "PrerReg Verify and deliver success : " + purchase + ", result: " + dataJson);
				Platform.notifyPreRegResult("msg=PreRegPaySuccess&transactionType=" + dataJson.optJSONObject("data").optString("transactionType") + "&pay_id=" + pay_id + "&orderId=" + localOrderId + "&transactionId=" + purchase.getOrderId());
				if (isShowProgress) {
					Toast.makeText(_parentActvity.getApplicationContext(), getString(R.string.paymet_done_ok), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Flattens the SKU-to-price map into one JSON object for Platform.notifySkuDetailPrice. For
	 * example, {sku1=$0.99} becomes {"sku1":"$0.99"}. A failed put skips only that entry.
	 */
	protected void onGetSkuDetailPrice(final HashMap<String,String> skuPriceResult) {
		Set< Map.Entry<String,String> > stes = skuPriceResult.entrySet();
		JSONObject rootObj = new JSONObject();
		for(Map.Entry<String,String> entry : stes) {
			String sku_id = entry.getKey();
			String sku_price = entry.getValue();
			try {
				rootObj.put(sku_id, sku_price);
			} catch(JSONException e) {

			}
		}

		String skuDetailPrice = rootObj.toString();
		Log.d(TAG, "Notify C# the SKU Price: "+ skuDetailPrice);
		com.lorrotor.platformsdk.Platform.notifySkuDetailPrice(skuDetailPrice);
	}

	/**
	 * The activity is stored every time. Init starts only when nothing has been inited yet, no
	 * client exists, the state is STATE_NONE and all three URLs are non-empty.
	 */
	@Override
	public void reInit(Activity activity) {
		_parentActvity = activity;

		if (_isInited || (mBillingClient != null) || getState() != STATE_NONE || _requestUrl == null || _requestUrl.length() <= 0 || _getkeyUrl == null || _getkeyUrl.length() <= 0 || _deliverUrl == null || _deliverUrl.length() <= 0)
			return;
		doInit(false);
	}

	@Override
	protected void doInit(final Boolean isShowProgress) {
		// Once setup has reported billing as unsupported, no further init is tried.
		if (_isInited && !_isSupport) {
			return;
		}

		JSONObject dataJson = new JSONObject();
		try {
			// The package name is the only field sent to the key endpoint.
			dataJson.put("packageName", _parentActvity.getApplicationContext().getPackageName());
		} catch (JSONException e) {
		}

		setState(STATE_INITING);

		Log.d(TAG, "Pay Step 1 Start: Get apk key from:" + _getkeyUrl);
		URLConnectionHelper.asnycPostHttpRequest(_getkeyUrl, dataJson.toString(), new URLConnectionHelper.URLConnectionAsynCallBack() {
			@Override
			public void onRequestResult(String result) {
				Log.d(TAG, "Pay Step 1: Get apk key request result:" + result);
				// The state drops to STATE_NONE while the key response is parsed, so any early
				// return leaves the manager uninitialised. doPayment treats STATE_NONE with no client
				// as a cue to init again.
				setState(STATE_NONE);
				JSONObject dataJson = null;
				try {
					dataJson = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (dataJson == null) {
					Log.d(TAG, "Pay Step 1: setup failed with bad response:" + result);
					return;
				}

				int localError = URLConnectionHelper.getLocalError(dataJson);
				if (localError != 0) // infomation error;
				{
					if (isShowProgress)
						complainLocalError(dataJson);
					Log.d(TAG, URLConnectionHelper.getLocalErrorMessage(dataJson));
					return;
				}
				// checkServerResponse is passed !isShowProgress. A nonzero result ends init with
				// the state at STATE_NONE.
				if (checkServerResponse(dataJson, "Get key", new String[]{"data"}, !isShowProgress) != 0)
					return;

				JSONObject dataJsonObject = dataJson.optJSONObject("data");
				if (dataJsonObject == null) {
					Log.d(TAG, "Pay Step 1: setup failed with bad response:" + result + " dataJsonObject is null!");
					return;
				}

				// The key is read under the exact name "publickKey". A missing field gives an
				// empty string.
				_publicKey = dataJsonObject.optString("publickKey");

				Log.d(TAG, "Pay Step 1: Get Key value " + _publicKey);
				// STATE_INITING now covers the billing connection instead of the key request.
				setState(STATE_INITING);
				if (isShowProgress)
					showProcessDlg();

				try {
					// If building or connecting throws, the catch below marks init done and
					// billing unsupported. Later doPayment and getSkuDetail calls are then refused
					// rather than retried.
					mBillingClient = BillingClient.newBuilder(_parentActvity).setListener(GooglePaymentManager.this).enablePendingPurchases().build();
					Log.d(TAG, "Pay Step 1: Starting setup.");
					mBillingClient.startConnection(new BillingClientStateListener() {
						@Override
						public void onBillingSetupFinished(BillingResult result) {
							Log.d(TAG, "Pay Step 1: Setup finished. result : " + result.getDebugMessage());
							Platform.notifyUnity3dLogs("[doInit.mHelper.startSetup] Setup finished | result : " + result.getDebugMessage());
							// Idle state and _isInited are set before the response code is
							// checked, so a failed setup also counts as finished.
							setState(STATE_IDLE);
							_isInited = true;

							// A failed setup marks billing unsupported and frees the client. From
							// then on, doInit returns at its first check.
							if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
								_isSupport = false;
								cleanBillingHelper();
								if (isShowProgress)
									complainIAbResult(result);
								return;
							}

							if (mBillingClient == null)
								return;
							_isSupport = true;
							Log.d(TAG, "Pay Step 1: Setup successful.");
							// queryInventory runs only when processPendingPurchaseOrPayment
							// returns false.
							if (!processPendingPurchaseOrPayment(isShowProgress))
								queryInventory(isShowProgress);
						}

						@Override
						public void onBillingServiceDisconnected() {
							Log.d(TAG, "onBillingServiceDisconnected ");
							// Only _isInited is cleared. The client and _isSupport are kept, and
							// nothing here reconnects.
							_isInited = false;
						}
					});

				} catch (Throwable e) {
					_isInited = true;
					_isSupport = false;
					e.printStackTrace();
					removeProgressDlg();
				}
			}
		});
	}

	/**
	 * The pending list is cleared before the replay because Play's list of owned purchases
	 * replaces it, and the replay queues those purchases again. Each one goes through
	 * processPurchase with isDelay true.
	 */
	protected void queryInventoryCB2(final boolean isShowProgress, List<Purchase> allPurchases) {
		Log.d(TAG, "queryInventoryCB2 Initial inventory query finished; ... Not comsumed Pachase Size: " + (allPurchases != null ? allPurchases.size() : 0));
		_pendingPurchaseList.clear();
		if(allPurchases != null && !allPurchases.isEmpty()) {
			Log.d(TAG, "call delayedHandler 1");
			// Each purchase is handled after a delay, so the call in the loop sees STATE_IDLE. The
			// purchases after the first then queue behind it, because the first one moves the
			// state off STATE_IDLE.
			Platform.runOnUIThread_delay(new Runnable() {

				@Override
				public void run() {
					Log.d(TAG, "call queryInventoryCB2 Runnable");
					for (Purchase purchase : allPurchases) {
						processPurchase(purchase, isShowProgress, true);
					}
				}
			});
			Log.d(TAG, "call delayedHandler 2");
		} else {
			Log.i(TAG, "try to process next task after init");
		}
	}

	/**
	 * Second step of queryInventory. It asks for INAPP details on moreSkus, caches them, reports
	 * prices, then queries owned purchases for queryInventoryCB2.
	 */
	protected void queryInventoryCB1(final boolean isShowProgress) {
		try {
			final SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
					.setSkusList(moreSkus).setType(BillingClient.SkuType.INAPP).build();
			mBillingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						Log.d(TAG, "Pay Query inventory finished.");
						// The state leaves STATE_GETTING_INVENTORY as soon as the response
						// arrives, before any result check.
						setState(STATE_IDLE);

						if (mBillingClient == null)
							return;

						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							Log.d(TAG, "Pay Failed to query inventory: " + billingResult);
							Platform.notifyUnity3dLogs("[queryInventory.onQueryInventoryFinished] Failed to query inventory: " + billingResult);
							complainIAbResult(billingResult);
						} else {
							// An empty result returns before the purchase query, so that run
							// replays no purchases and moreSkus is not cleared.
							if(skuDetailsList == null || skuDetailsList.size() <= 0) {
								Log.e(TAG, "Production List is empty");
								return;
							}
							Log.d(TAG, "Query inventory was successful.");
							for(SkuDetails skuDetails : skuDetailsList) {
								if (mSkuDetailListCache.containsKey(skuDetails.getSku()))
									mSkuDetailListCache.remove(skuDetails.getSku());
								mSkuDetailListCache.put(skuDetails.getSku(), skuDetails);
							}
							HashMap<String,String> skuPrice = new HashMap<>();
							// Prices are collected in moreSkus order and only for SKUs in the
							// cache. A SKU cached by an earlier query still gets a price even if
							// this response left it out.
							for(int i = 0; i < moreSkus.size(); ++i) {
								String product_id = moreSkus.get(i);
								SkuDetails sku = mSkuDetailListCache.get(product_id);
								if(sku != null) {
									String price = sku.getPrice();
									Log.d("tttt", product_id + "=" + price);
									skuPrice.put(product_id, price);
								}
							}

							if(!skuPrice.isEmpty()) {
								onGetSkuDetailPrice(skuPrice);
							}

							// Clearing after success means the next getSkuDetail asks only for
							// SKUs added after this point.
							moreSkus.clear();

							// The owned purchases are fetched again here, after the details, so
							// the replay in queryInventoryCB2 sees the cache already filled.
							mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
								@Override
								public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> allPurchases) {
									queryInventoryCB2(isShowProgress, allPurchases);
								}
							});
						}
				}
			});
		} catch (IllegalStateException e) {
			complain(getString(R.string.payment_busy));
		}
	}

	/**
	 * Shows progress if asked and sets STATE_GETTING_INVENTORY. The purchase list from this first
	 * query is never read; its callback only starts queryInventoryCB1.
	 */
	@Override
	protected void queryInventory(final boolean isShowProgress) {
		Log.d(TAG, "Querying inventory.");
		if (isShowProgress)
			showProcessDlg();
		setState(STATE_GETTING_INVENTORY);
		try {
			mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener(){
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
					queryInventoryCB1(isShowProgress);
				}
			});
		} catch (IllegalStateException e) {
			complain(getString(R.string.payment_busy));
		}
	}


	public void lauchBillingFlowMe(SkuDetails skuDetails, String obfuscatedAccountId) {
		setState(STATE_PURCHASING_IAP_ITEM);
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setSkuDetails(skuDetails)
				.setObfuscatedAccountId(obfuscatedAccountId)
				.build();
		setState(STATE_PURCHASING_IAP_ITEM);
		if (null != mBillingClient) {
			mBillingClient.launchBillingFlow(_parentActvity, billingFlowParams);
		}
	}

	@Override
	public void doPayment(final String data, final Boolean isFromPending ) {
		Log.i(TAG, "GooglePaymentManager.java.doPayment() with string " + data);
		Log.i(TAG, "GooglePaymentManager.java.doPayment() _requestUrl " + _requestUrl);
		Log.i(TAG, "GooglePaymentManager.java.doPayment() _getkeyUrl " + _getkeyUrl);
		Log.i(TAG, "GooglePaymentManager.java.doPayment() _deliverUrl " + _deliverUrl);
		if (!_isSupport && _isInited) {
			complain(getString(R.string.payment_not_support));
			Platform.notifyUnity3dLogs("[GooglePaymentManager.doPayment] payment_not_support | _isSupport : " + _isSupport + " | _isInited : " + _isInited);
			return;
		}

		// A fresh payment with no client, state STATE_NONE and all URLs set means the last init
		// failed or never ran. The payment is queued and doInit(true) runs, and
		// processPendingPurchaseOrPayment replays it after setup succeeds.
		if (isFromPending == false && (mBillingClient == null && getState() == STATE_NONE && _requestUrl != null && _requestUrl.length() > 0 && _getkeyUrl != null && _getkeyUrl.length() > 0 && _deliverUrl != null && _deliverUrl.length() > 0) ) {
			_pendingPaymentDataList.add(data);
			Log.i(TAG, "DO PAY INIT BEFORE PAYMENT, LAST INIT IS FAILED");
			Platform.notifyUnity3dLogs("[GooglePaymentManager.doPayment] DO PAY INIT BEFORE PAYMENT, LAST INIT IS FAILED");
			showProcessDlg();
			doInit(true);
			return;
		}

		// A busy manager rejects a fresh payment instead of queuing it.
		if (getState() != STATE_IDLE) {
			complain(getString(R.string.payment_busy));
			return;
		}

		if (!isFromPending)
			showProcessDlg();
		// STATE_GETTING_PAYMENT_ORDER means the order request to the server is in flight.
		setState(STATE_GETTING_PAYMENT_ORDER);
		URLConnectionHelper.asnycPostHttpRequest(_requestUrl, data, new URLConnectionHelper.URLConnectionAsynCallBack() {
			@Override
			public void onRequestResult(String result) {
				setState(STATE_IDLE);
				Log.i(TAG, "onRequestResult url: " + _requestUrl );
				Log.i(TAG, "onRequestResult result: " + result);
				Platform.notifyUnity3dLogs("[doPayment.asnycPostHttpRequest.onRequestResult] url : " + _requestUrl + " | result : " + result);
				JSONObject dataJson = null;
				boolean isSubs = false;
				try {
					dataJson = new JSONObject(result);

					// The item type comes from the request data, not the response. "subs" selects
					// the SUBS SKU type when the details must be looked up.
					JSONObject orderDataJson = new JSONObject(data);
					Log.i(TAG,"orderData json: " + orderDataJson.toString());
					String itemType = orderDataJson.optString("item_type");
					if (itemType != null && itemType.equals("subs")) {
						isSubs = true;
						Log.i(TAG,"item_type is subs, this is subscription payment");
					}

				} catch (JSONException e) {
					Log.i(TAG,"onRequestResult JSONException " + e.toString());
					Platform.notifyUnity3dLogs("[doPayment.asnycPostHttpRequest.onRequestResult] JSONException : " + e.toString());
					e.printStackTrace();
				}

				if (dataJson == null) {
					Log.d(TAG, "purcahse json is null");
					Platform.notifyPayResult("msg=PayFailed&transactionType=" + localTitle + "&pay_id=" + pay_id+ "&orderId=" + localOrderId);
					return;
				}

				int localError = com.lorrotor.platformsdk.URLConnectionHelper.getLocalError(dataJson);
				Platform.notifyUnity3dLogs("[processPurchase.onRequestResult] localError = " + localError);
				// A failed order reports PayFailed and leaves the state idle.
				if(localError != 0 || checkServerResponse(dataJson, "Order", new String[]{"data"}, isFromPending) != 0) {
					Platform.notifyPayResult("msg=PayFailed&transactionType=" + localTitle + "&pay_id=" + pay_id+ "&orderId=" + localOrderId);
					return;
				}

				mIsFromPending = isFromPending;
				setState(STATE_PURCHASING_IAP_ITEM);
				String payload = dataJson.toString();
				// Every order field below is read from the response's "data" object. payloadData
				// keeps its JSON text for the later delivery post.
				payloadData = dataJson.optJSONObject("data").toString();
				// convertSkuIdToAndroid returns its argument unchanged, so the server's item is
				// used directly as the Play SKU. skuType is always INAPP and is only logged.
				String skuId = convertSkuIdToAndroid(dataJson.optJSONObject("data").optString("item"));
				String skuType = getSkuIdAndroidItemType(dataJson.optJSONObject("data").optString("item"));
				String orderId = dataJson.optJSONObject("data").optString("orderId");
				localOrderId = dataJson.optJSONObject("data").optString("orderId");
				localTitle = dataJson.optJSONObject("data").optString("title");
				pay_id = dataJson.optJSONObject("data").optString("id");

				try {
					Log.d(TAG, "launchPurchaseFlow: " + skuId + ", skuType: " + skuType + ", payload: " + payload+ " orderId:"+orderId);
					Platform.notifyUnity3dLogs("[doPayment.launchPurchaseFlow] skuId : " + skuId + " | skuType : " + skuType);
					final SkuDetails skuDetails = mSkuDetailListCache.get(skuId);
					Log.d(TAG, "launchBillingFlow for " + skuId);
					// A cached SKU launches at once. Otherwise one details query runs first and
					// caches its result.
					if (skuDetails != null) {
						lauchBillingFlowMe(skuDetails, orderId);
					} else {
						List<String> skuList = new ArrayList<>();
						skuList.add(skuId);
						SkuDetailsParams skuDetailsParams;
						if (isSubs) {
							skuDetailsParams = SkuDetailsParams.newBuilder()
									.setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();

						} else {
							skuDetailsParams = SkuDetailsParams.newBuilder()
									.setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
						}
						Log.d(TAG, "cache missing , querySkuDetailsAsync for " + skuId);
						// The state moves to STATE_GETTING_INVENTORY during the lookup. The
						// callback sets it to idle, and lauchBillingFlowMe then sets
						// STATE_PURCHASING_IAP_ITEM.
						setState(STATE_GETTING_INVENTORY);
						mBillingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
								setState(STATE_IDLE);
								if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
									Log.e(TAG, "query:" + billingResult.getDebugMessage());
									complainIAbResult(billingResult);
								}
								else {
									// Only the first returned entry is used, and its SKU must
									// equal the requested one.
									if(skuDetailsList == null || skuDetailsList.size() <= 0 || !skuDetailsList.get(0).getSku().equals(skuId)) {
										Log.e(TAG, "Query Production from Google end up with  Emtpy response");
										complain("Query Production from Google end up with  Emtpy response");
										return;
									}
									SkuDetails skuDetails = skuDetailsList.get(0);
									mSkuDetailListCache.put(skuId , skuDetails);
									lauchBillingFlowMe(skuDetails, orderId);
								}
							}
						});
					}
				} catch (Exception e) {
					complain("Error launching purchase flow. Another async operation in progress.");
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * SKUs are added before the checks. If the manager is busy or not yet inited, they wait for
	 * the next queryInventory, for example the one that runs after setup.
	 */
	public void getSkuDetail(ArrayList<String> skuArray) {
		moreSkus.addAll(skuArray);
		Log.d(TAG, "Pay getSkuDetail : _isSupport=" + _isSupport + " _isInited=" + _isInited);
		if (!_isSupport && _isInited) {
			Log.d(TAG, "Pay getSkuDetail canceled because init or support");
			return;
		}

		if (getState() != STATE_IDLE) {
			Log.d(TAG, "Pay getSkuDetail canceled because of state");
			return;
		}
		queryInventory(false);
	}

	/**
	 * The state returns to idle first, whatever the result. With a null list, the response code is
	 * reported to the game. ITEM_ALREADY_OWNED triggers queryInventory, whose queryInventoryCB2
	 * replays the owned purchase. A list with OK sends each purchase to processPurchase.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		setState(STATE_IDLE);
		Log.d(TAG, "into onPurchasesUpdated!! BillingResult : "+ billingResult.toString());
		if(billingResult == null){
			Log.d(TAG, "Pay Purchase finished:  is null");
			return;
		} else if (list == null) {
			Platform.notifyUnity3dLogs("[doPayment] Purchase finished, result : " + billingResult.toString() + " | purchase :  is null");
			// USER_CANCELED reports PayCancel. An OK code with a null list reports nothing.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				Platform.notifyPayResult("msg=PayCancel&transactionType=" + localTitle + "&pay_id=" + pay_id+ "&orderId=" + localOrderId );
			} else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				Platform.notifyPayResult("msg=PayFailed&transactionType=" + localTitle + "&pay_id=" + pay_id + "&orderId=" + localOrderId );
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
					Log.e(TAG, "onPurchasesUpdated() - ITEM_ALREADY_OWNED queryInventory");
					queryInventory(!mIsFromPending);
				}
			}
			return;
		} else {
			Platform.notifyUnity3dLogs("[doPayment] Purchase finished, result : " + billingResult.toString() + " | purchase : " + list.toString());
			if (mBillingClient == null) {
				Log.d(TAG, "mHelper has been destroyed");
				return;
			}

			if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
					Log.e(TAG, "onPurchasesUpdated() - ITEM_ALREADY_OWNED queryInventory");
					queryInventory(!mIsFromPending);
				} else {
					complainIAbResult(billingResult);
				}
			}else {
				// The first purchase moves the state off idle, so the rest of the list waits in
				// the pending queue.
				for(Purchase purchase : list){
					processPurchase(purchase, !mIsFromPending, false);
				}
			}
		}
	}

	/**
	 * Returns the id unchanged.
	 */
	public static String convertSkuIdToAndroid(String iosSkuId) {
		return iosSkuId;
	}

	/**
	 * Returns INAPP for every argument.
	 */
	public static String getSkuIdAndroidItemType(String skuId) {
		return BillingClient.SkuType.INAPP;
	}
}
