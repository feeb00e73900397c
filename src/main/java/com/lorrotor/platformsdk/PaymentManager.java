/*
 * Shared state and helpers for an in-app payment flow: a numeric state whose changes update or
 * close a progress dialog, four server URLs parsed from a newline-separated string, queues of
 * pending purchases and payment data, and checks on JSON server replies that turn error codes into
 * alert dialogs and Platform.notifyUnity3dLogs entries. init stores the activity, parses the URLs,
 * then calls doInit. processPendingPurchaseOrPayment takes work only while the state is
 * STATE_IDLE, drains the purchase queue before the payment-data queue, and hands off one item per
 * call. The init, inventory, consume, purchase and payment steps are empty methods in this class.
 */
package com.lorrotor.platformsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PaymentManager
{
	final static String TAG                  = "platformsdk";
	
	/**
	 * No value 2 is defined; setState gives progress text for INITING, GETTING_INVENTORY,
	 * CONSUMING_ITEM, GETTING_PAYMENT_ORDER and DELIVERING_GAME_ITEM and closes the dialog for
	 * every other state.
	 */
	public final static int STATE_NONE = 0;
	public final static int STATE_INITING = 1;
	public final static int STATE_GETTING_INVENTORY = 3;
	public final static int STATE_CONSUMING_ITEM = 4;
	public final static int STATE_GETTING_PAYMENT_ORDER = 5;
	public final static int STATE_PURCHASING_IAP_ITEM = 6;
	public final static int STATE_CHECKING_PAYMENT_RESULT = 7;
	public final static int STATE_DELIVERING_GAME_ITEM = 8;
	public final static int STATE_IDLE = 9;
	
	/**
	 * Server error_code values that checkServerResponse maps to specific messages; 62 shares the
	 * deliver-failed text with 3, and 63 has no case, so it gets the generic numbered message.
	 */
	public final static int GIAP_ERROR_REQUEST_KEY_BAD_CLIENT = 1;
	public final static int GIAP_ERROR_DELIVER_VERIFY_FAILED = 2;
	public final static int GIAP_ERROR_DELIVER_ERROR = 3;
	public final static int GIAP_ERROR_CAN_NOT_MAKE_ORDER = 4;

	public final static int ERROR_PAY_VERIFY_RECEIPT_TRANSACTION_ID = 62;
	public final static int ERROR_PAY_HAS_BEEN_PROCESSED = 63;

	static protected GooglePaymentManager _instanceGoogle;
	/**
	 * Built on the first call and reused afterwards; the debug line is logged on every call, not
	 * only on creation.
	 */
	public static GooglePaymentManager singletonGoogle(){
		if(_instanceGoogle == null) _instanceGoogle = new GooglePaymentManager();
		Log.d(TAG, "Use GooglePaymentManager");

		return _instanceGoogle;
	}

	/**
	 * Null means no dialog is open; showProcessDlg and removeProgressDlg keep to that.
	 */
	protected PaymentProgressDialog _progressDlg;
	/**
	 * When _isSupport is false and _isInited is true, processPendingPurchaseOrPayment refuses all
	 * queued work.
	 */
	protected Boolean _isSupport = false;
	protected Boolean _isInited  = false;
	protected int _state = STATE_NONE;

	/**
	 * Set by init or UpdatePaymentUrl from the first four lines, in the order request, getkey,
	 * deliver, prereg_deliver.
	 */
	protected String _requestUrl;
	protected String _getkeyUrl;
	protected String _prereg_deliverUrl;
	protected String _deliverUrl;
	protected String _publicKey;
	/**
	 * While null, alert and showProcessDlg do nothing and getString returns a placeholder.
	 */
	protected Activity _parentActvity = null;

	/**
	 * Both queues are used first-in, first-out, taken from index 0 by
	 * processPendingPurchaseOrPayment.
	 */
	protected List<Purchase> _pendingPurchaseList = new ArrayList<Purchase>();
	protected List<String> _pendingPaymentDataList = new ArrayList<String>();
	protected HashMap<String,Integer> _purchaseRetryInfo = new HashMap<String,Integer>();
	/*以下是Amazon使用的*/
	public HashMap<String, String> amazonRequestIDOrderList = new HashMap<String, String>();
	public HashMap<String, String> amazonReceiptIDList = new HashMap<String, String>();
	public HashMap<String,String> amazonDeleveringIDList = new HashMap<String, String>();


    public static String convertSkuIdToAndroid(String skuId) {
        //完全一样，直接返回
		return skuId;
	}

	public int getState(){
		Log.e(TAG, "Pay getState is "+_state);
		return _state;
	}
	public void setState(int newState){
		Log.e(TAG, "Pay setState : " + _state + "->" + newState);
		// The state is stored before the dialog is touched, so the log shows old->new, e.g. 8->9
		// closes the dialog.
		_state = newState;
		
		// These branches only change the text of an open dialog; setProgressMessage never opens
		// one, so showProcessDlg must have run first for the text to appear.
		if (newState == STATE_INITING){
			setProgressMessage(getString(R.string.payment_state_initing));
		}else if(newState == STATE_DELIVERING_GAME_ITEM){
			setProgressMessage(getString(R.string.payment_state_delivering));
		}else if(newState == STATE_GETTING_PAYMENT_ORDER){
			setProgressMessage(getString(R.string.payment_state_ordering));
		}else if(newState == STATE_CONSUMING_ITEM){
			setProgressMessage(getString(R.string.payment_state_consuming));
		}else if(newState == STATE_GETTING_INVENTORY){
			setProgressMessage(getString(R.string.payment_state_query_inventory));
		}else{
			removeProgressDlg();
		}
	}
	public boolean isSupport(){
		return _isSupport;
	}
	public void init(Activity parentActivity, String urls)
	{
		// The activity is replaced before the guard, so a repeat call while initialised or
		// initialising still swaps in the new activity.
		_parentActvity = parentActivity;
		if(_isInited || getState() == STATE_INITING) return;
		Log.d(TAG, "Init Pay Urls:" + urls);
		// split drops trailing empty strings, so "a\nb\nc\nd" gives four parts but "a\nb\nc\n"
		// gives three and is rejected; lines after the fourth are ignored.
		String[] Parts = urls.split("\n");
		if(Parts.length < 4){
			complain("urls: " + urls + " is malformat");
			return;
		}
		// Fields are assigned before the emptiness check, so a rejected string such as "a\n\nc\nd"
		// still leaves its values in the fields.
		_requestUrl = Parts[0];
		_getkeyUrl = Parts[1];
		_deliverUrl = Parts[2];
		_prereg_deliverUrl = Parts[3];
		if( _requestUrl.length() == 0 ||
			_getkeyUrl.length() == 0 ||
			_deliverUrl.length() == 0 ||
			_prereg_deliverUrl.length() == 0 ){
				complain("urls: " + urls + " is malformat");
				return;
		}

		// Passes false, so initialisation starts without a progress dialog.
		doInit(false);
	}

	/**
	 * Same parsing as init but without its guards and without calling doInit; a null urls throws
	 * on split and lands in the catch.
	 */
	public void UpdatePaymentUrl(String urls) {
		Log.d(TAG, "Init Pay Urls:" + urls);
		try {
			String[] Parts = urls.split("\n");
			if (Parts.length < 4) {
				complain("urls: " + urls + " is malformat");
				return;
			}
			_requestUrl = Parts[0];
			_getkeyUrl = Parts[1];
			_deliverUrl = Parts[2];
			_prereg_deliverUrl = Parts[3];
			if (_requestUrl.length() == 0 ||
					_getkeyUrl.length() == 0 ||
					_deliverUrl.length() == 0 ||
					_prereg_deliverUrl.length() == 0) {
				complain("urls: " + urls + " is malformat");
				return;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void reInit(Activity activity){}
	/**
	 * cleanBillingHelper already sets STATE_NONE; clearing _isInited lets init run again.
	 */
	public void dispose() {

		cleanBillingHelper();

		setState(STATE_NONE);
		_isInited = false;
	}

	public void complain(String message) {
		Log.e(TAG, message);
		alert(message);
	}
	/**
	 * Exceptions from building or showing the dialog are discarded, leaving only the log line
	 * written by complain.
	 */
	protected void alert(String message) {
		if(_parentActvity == null) return;
		try
		{
			AlertDialog.Builder bld = new AlertDialog.Builder(_parentActvity);
			bld.setMessage(message);
			bld.setNeutralButton("OK", null);
			Log.d(TAG, "Showing alert dialog: " + message);
			bld.create().show();
		}
		catch (Exception e){

		}
	}
	
	protected void cleanBillingHelper() {
		setState(STATE_NONE);
	}
	/**
	 * With no activity stored, a message reads like "String(2131820787)" instead of failing.
	 */
	protected String getString( int resId, Object... formatArgs){
		if(_parentActvity != null)
			return _parentActvity.getString(resId, formatArgs);
		else
			return "String("+resId+")";
	}

	protected void complainIAbResult(BillingResult result) {}
	/**
	 * Code 0 is silent; -5 and -2 get their own alerts; any other code logs the helper's detail
	 * message and shows the generic server-exception alert.
	 */
	protected void complainLocalError(JSONObject def){
        int errorCode = URLConnectionHelper.getLocalError(def);

		if(errorCode == 0){
			//none
		}else if(errorCode == -5){
			// bad HTTP status
			complain(getString(R.string.payment_bad_repsonse_status));
		}else if(errorCode == -2){
			// no network
			complain(getString(R.string.payment_networking_error));
		}else{
			String exceptionMsg= URLConnectionHelper.getLocalErrorMessage(def);
			Log.d(TAG, exceptionMsg);
			complain(getString(R.string.payment_request_server_exception));
		}
	}
	//first server def error checking,  if return ok ,continue checking data def detail
	public int checkServerResponse(JSONObject def, String TaskTitle,String[] checkList,boolean ignoreErrorMsg){
		//check def error, error_code necessary
		if(!def.has(SERVER_ERROR_CODE_NAME)){
			if(!ignoreErrorMsg)
			{
				complain(TaskTitle + ":" +getString(R.string.payment_server_reponse_malformat));
				Platform.notifyUnity3dLogs("[checkServerResponse] "+getString(R.string.payment_server_reponse_malformat));
			}
			return -1;
		}
		// optInt yields 0 for a value that is not numeric, e.g. "error_code":"abc", so such a
		// reply counts as success here.
		int error_code = def.optInt(SERVER_ERROR_CODE_NAME);
		//check error_code to determin if continue checking data def

		if(error_code != 0){
			if(!ignoreErrorMsg){
				switch (error_code) {
                    case GIAP_ERROR_REQUEST_KEY_BAD_CLIENT:
                        complain(getString(R.string.payment_bad_client));
						Platform.notifyUnity3dLogs("[checkServerResponse] "+SERVER_ERROR_CODE_NAME+" : "+error_code+" | "+getString(R.string.payment_bad_client));
                        break;
                    case GIAP_ERROR_DELIVER_VERIFY_FAILED:
                        complain(getString(R.string.payment_deliver_verification_failed));
						Platform.notifyUnity3dLogs("[checkServerResponse] "+SERVER_ERROR_CODE_NAME+" : "+error_code+" | "+getString(R.string.payment_deliver_verification_failed));
                        break;
                    case GIAP_ERROR_DELIVER_ERROR:
                        complain(getString(R.string.payment_deliver_failed));
						Platform.notifyUnity3dLogs("[checkServerResponse] "+SERVER_ERROR_CODE_NAME+" : "+error_code+" | "+getString(R.string.payment_deliver_failed));
                        break;
                    case GIAP_ERROR_CAN_NOT_MAKE_ORDER:
                        complain(getString(R.string.payment_order_failed));
						Platform.notifyUnity3dLogs("[checkServerResponse] "+SERVER_ERROR_CODE_NAME+" : "+error_code+" | "+getString(R.string.payment_order_failed));
                        break;
					case ERROR_PAY_VERIFY_RECEIPT_TRANSACTION_ID:
						complain(getString(R.string.payment_deliver_failed));
						Platform.notifyUnity3dLogs("[checkServerResponse] "+SERVER_ERROR_CODE_NAME+" : "+error_code+" | "+getString(R.string.payment_deliver_failed));
						break;
					default:
						// Codes without a case, such as 63, get the task title and the number
						// formatted into the message.
						complain(TaskTitle + ":" + getString(R.string.payment_server_reponse_error_code, error_code));
						Platform.notifyUnity3dLogs("[checkServerResponse] "+SERVER_ERROR_CODE_NAME+" : "+error_code+" | "+getString(R.string.payment_server_reponse_error_code, error_code));
						break;
				}
			}
			return -2;
		}else{
			//check data def detail
			for(int i = 0;i< checkList.length;i++){
				String key = checkList[i];
				if(!def.has(key)){
					if(!ignoreErrorMsg){
						complain(TaskTitle +":"+getString(R.string.payment_server_reponse_missing_field,key));
					}
					return -3;
				}
			}
		}
		return 0;
	}
	/**
	 * Embeds the raw response code in parentheses, e.g. 7 becomes "unkonw error(7)".
	 */
	protected String getIabErrorString(int response) {
		return "unkonw error("+response+")";
	}
	protected void showProcessDlg(){
		// Only one dialog exists at a time; if show throws, _progressDlg stays set, so later calls
		// do not retry until removeProgressDlg clears it.
		if(_progressDlg != null || _parentActvity == null) return;

		_progressDlg = new PaymentProgressDialog(_parentActvity);
		try{
		_progressDlg.show();
		}catch(Throwable t){}	
	}
	protected void removeProgressDlg(){
		if(_progressDlg != null){
			try{
			_progressDlg.dismiss();
			}catch(Throwable t){}	
			// Cleared even when dismiss throws, so a fresh dialog can be opened later.
			_progressDlg = null;
		}
	}
	protected void setProgressMessage(String message){
		if(_progressDlg != null){
			_progressDlg.setMessage(message);
		}
	}

	/**
	 * Reports every result as handled.
	 */
	protected boolean onActivityResult(int requestCode, int resultCode, Intent data){return true;}

	/**
	 * Returns true only after handing off one queued item. Before init, _isInited is false so the
	 * support check passes, but the STATE_IDLE check still applies. Each item is removed from its
	 * queue before processing, so it is not retried from the queue if processing fails.
	 */
	public boolean processPendingPurchaseOrPayment(Boolean isShowProgress){
		if(!_isSupport && _isInited ){
			Log.d(TAG, "processPendingPurchase Your phone is not support Google Billing.");
			Platform.notifyUnity3dLogs("[processPendingPurchaseOrPayment] "+"processPendingPurchase Your phone is not support Google Billing.");
			return false;
		}
		if(getState() != STATE_IDLE){
			Log.d(TAG, "processPendingPurchase is not inited ");
			Platform.notifyUnity3dLogs("[processPendingPurchaseOrPayment] "+"processPendingPurchase is not inited");
			return false;
		}

		if(!_pendingPurchaseList.isEmpty())
		{
			Log.d(TAG, "process next pending purchase");
			Platform.notifyUnity3dLogs("[processPendingPurchaseOrPayment] "+"process next pending purchase");
			Purchase pendingPurchase = _pendingPurchaseList.get(0);
			_pendingPurchaseList.remove(0);
			processPurchase(pendingPurchase, isShowProgress);
			return true;
		}

		if(!_pendingPaymentDataList.isEmpty())
		{
			String payData  =_pendingPaymentDataList.get(0);
			_pendingPaymentDataList.remove(0);
			doPayment(payData,false);
			return true;
		}
		return false;
	}

	protected void processPurchase(Purchase purchase, boolean isShowProgress){}
	/**
	 * The builder uses _parentActvity without a null check, so call this only after init has
	 * stored an activity. OK retries with isShowProgress set to true.
	 */
	protected void showPurchaseErrorDlg(final Purchase purchase){
		AlertDialog.Builder builder = new AlertDialog.Builder(_parentActvity);
		builder.setMessage(getString(R.string.payment_deliver_failed));
		builder.setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				processPurchase(purchase,true);
            }
        });
		builder.create().show();
	}

	/**
	 * Key read by checkServerResponse for the server's status code.
	 */
	static final String SERVER_ERROR_CODE_NAME = "error_code";
	public static final int RC_REQUEST = 11211;

	protected void doInit(Boolean isShowProgress){}
	protected void queryInventory(boolean isShowProgress){}
	protected void consumePurchase(Purchase purchase, boolean isShowProgress){}
	public void doPayment(String data,Boolean isFromPending){}

}
