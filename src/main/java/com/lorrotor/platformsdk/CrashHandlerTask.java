/*
 * Posts the crash report from CrashHandler.errorContent to a fixed report URL on a background
 * thread, as a UTF-8 form field named msg. It uses the static client that CrashHandler.init
 * creates. The server's reply text is logged and returned, and nothing uses it after that.
 */
package com.lorrotor.platformsdk;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

final class CrashHandlerTask extends AsyncTask<String, String, String> {

	private static String reportUrl = "https://report.crashlog.example/parse.php?env=release&log_type=Exception&project=ac";
	public static DefaultHttpClient client;

	@Override
	protected void onPostExecute(String result) {
	}

	@Override
	protected String doInBackground(String... params) {
		// Nothing is uploaded until an environment value is known. The returned string is only a
		// status, since onPostExecute ignores it.
		if (LoginDataStorage.getEnv().equals(""))
			return "can't get report env";

		String error = "";
		String url = reportUrl;
		HttpEntity entity = null;
        try {
    		HttpPost httppost = new HttpPost(url);
    		// Turns off Expect: 100-continue, so the body goes out with the headers instead of
    		// waiting for the server to accept them.
    		httppost.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Log.e("crash", url);

			Log.e("crash", CrashHandler.errorContent);
			nameValuePairs.add(new BasicNameValuePair("msg", CrashHandler.errorContent));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			
	    	// If init has not run, client is null. The resulting NullPointerException is caught
	    	// below, so the report is dropped with only a log line.
	    	HttpResponse response = client.execute(httppost);	      
	    	entity = response.getEntity();
			error = EntityUtils.toString(entity, HTTP.UTF_8);
			Log.e("crash", error);
    	}
    	catch (Throwable e)
    	{
			// Any failure returns the empty error string.
			Log.e("crash", ""+e.toString());
    	}

        return error;
	}
}
