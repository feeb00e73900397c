/*
 * Activity that loads a page into a WebView and keeps a GoogleLoginProcessDialog open from
 * onCreate until the WebViewClient's onPageFinished callback closes it. hideWebView and
 * showWebView only open and close that dialog and leave the WebView itself unchanged. The inner
 * JavaScript interface class closes the dialog and finishes the activity when handed HTML.
 */
package com.lorrotor.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page whose address Platform.doOpenURL hands on as the "url" extra in the shownews
 * WebView, with a progress dialog until the page has finished loading.
 */
public class ShowNews extends Activity
{
	public WebView webview;
	final static String TAG = "hs_news";
	private GoogleLoginProcessDialog _progressDlg = null;
	/**
	 * Reset in onCreate and set once any page load finishes.
	 */
	public boolean isPageFinished=false;
	private String googlePlusID = "";

	@Override
	@JavascriptInterface
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		isPageFinished = false;
			
		Log.d(TAG, "ShowNews URL:http://www.news.example/games/html/em_zh.html");
		 
		setContentView(R.layout.shownews);
		webview = (WebView) findViewById(R.id.shownews_webview);
		// The client is attached and the dialog opened before loadUrl, so the first finish
		// callback can close it; later callbacks find no dialog and do nothing.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				isPageFinished = true;
				showWebView();
			}
		});
		hideWebView();
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	public void debug()
	{
	}

	private void showWebView()
	{
		removeProgressDlg();
	}

	private void hideWebView()
	{
		showProcessDlg();
	}

	protected void showProcessDlg(){
		if(_progressDlg != null) return;
		_progressDlg = new GoogleLoginProcessDialog(this);
		// Clears the field when the dialog is dismissed any other way, such as the back key, so
		// showProcessDlg can open a new one.
		_progressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				_progressDlg = null;
			}
		});
		try{
			_progressDlg.show();
		}catch(Throwable t){}
	}
	protected void removeProgressDlg(){
		if(_progressDlg != null){
			try{
				_progressDlg.dismiss();
			}catch(Throwable t){}
			_progressDlg = null;
		}
	}
	protected void setProgressMessage(String m){
		if(_progressDlg != null){
			_progressDlg.setMessage(m);
		}
	}



	public void ShowNews() {}

	class MyJavaScriptInterface {
		private Context ctx;
		MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@JavascriptInterface
		public void getHTML(String html) {
			removeProgressDlg();
			finish();
		}
	}
}
