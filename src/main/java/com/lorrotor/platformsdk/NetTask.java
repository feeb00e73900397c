/*
 * Sends one tracking pixel per execution as an HTTP GET on a background thread. The pixel type in
 * the first parameter selects the event type and subtype through PixelDefine. The query string
 * gathers client flags, versions, user and server IDs, device, locale, carrier, display and Adjust
 * attribution data from Platform, LoginDataStorage and the device. When no pixel domain is known,
 * or the GPS advertising ID lookup has not finished, the type is parked in Platform.arrCachedPixel
 * to be sent later instead of being sent now. Failures are swallowed, and the result is always the
 * empty string.
 */
package com.lorrotor.platformsdk;

import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.adjust.sdk.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class NetTask extends AsyncTask<String, String, String> {
	@Override
	protected String doInBackground(String... params) {
		// Callers must pass the pixel type as the first parameter. An empty parameter list throws
		// here, outside the try, and is not caught.
		String pixeltype = params[0];
		try {
            // Fall back to the configured pixel domain when none was set at login
            String domainPixel = Platform.getContext().getString(R.string.domain_pixel);
            // The resource value is used only while no domain has been set, so a domain stored by
            // onDologin takes precedence.
            if (Platform.pixelDomain.equals("") && !domainPixel.equals("")) {
                Platform.pixelDomain = domainPixel;
            }

            if (Platform.pixelDomain.equals("")) {
                Log.d("ac_plat", "Log Pixel domain is empty for type: " + pixeltype);
                // Held entries are keyed by pixel type with the reason as the value, so holding
                // the same type again replaces the earlier entry rather than queuing a second
                // send.
                Platform.arrCachedPixel.put(pixeltype, "no_domain");
                return "";
            }

            if (!Platform.getGpsAdIdFinished) {
                Log.d("ac_plat", "Log Pixel gps adid is empty for type: " + pixeltype);
                Platform.arrCachedPixel.put(pixeltype, "no_gps_adid");
                return "";
            }

            String channel = Platform.getContext().getString(R.string.flag);
            final int hd = Platform.isHD ? 1 : 0;
            String userId = LoginDataStorage.userId;

            // In case user_id is empty => assign to "0"
            if (userId == null || userId.isEmpty()) {
                userId = "0";
            }

            // The string starts with "&" because it is appended after the fixed "client=u3d&os=2"
            // part of the query.
            String majiangDefine = "";
            if (Platform.is50mClient) {
                majiangDefine += "&is50mClient=1";
            } else {
                majiangDefine += "&is50mClient=0";
            }

            String pixelData = majiangDefine + "&hd=" + hd;

            pixelData += "&project=" + "AC";
            pixelData += "&tid=" + 0;

            pixelData = pixelData + "&version=" + Platform.appVersion;
            pixelData += "&isAmazon=" + 0;
            pixelData += "&appVersion=" + Platform.appVersion;
            pixelData += "&obbVersion=" + Platform.obbVersion;
            pixelData += "&channel=" + channel;
            pixelData += "&user_id=" + userId;
            pixelData += "&user_reg_time=" + LoginDataStorage.userRegTime;
            pixelData += "&server_id=" + LoginDataStorage.serverId;

            pixelData += "&uuid=" + Platform.getPixelUUID();
            pixelData += "&android_id=" + LoginDataStorage.androidID;
            pixelData += "&gps_adid=" + Platform.gpsAdId;
            pixelData += "&adjustIDFA=" + LoginDataStorage.androidID;
            pixelData += "&f=" + "java";
            // Only the language and the Adjust tracker name and label are URL-encoded. Every other
            // value goes into the query as it is.
            String Language = URLEncoder.encode(java.util.Locale.getDefault().getLanguage(), "utf-8");
            pixelData += "&language=" + Language;
            pixelData += "&localeLanguage=" + Language;
            pixelData += "&localeCountry=" + java.util.Locale.getDefault().getCountry();
            pixelData += "&osVer=" + android.os.Build.VERSION.RELEASE;
            pixelData += "&deviceModel=" + android.os.Build.MODEL;
            pixelData += "&resolution=" + LoginDataStorage.getResolution();
            pixelData += "&macAddress=" + DeviceTools.GetMacAddr();
            pixelData += "&deviceBrand=" + android.os.Build.BRAND;


            // get additional data for Query String

            if (!Platform.AdjustAdid.equals("")) {
                pixelData += "&adjustADID=" + Platform.AdjustAdid;
                pixelData += "&adjustTrackerToken=" + Platform.AdjustTrackerToken;
                pixelData += "&adjustTrackerName=" + URLEncoder.encode(Platform.AdjustTrackerName, "utf-8");
                pixelData += "&adjustLabel=" + URLEncoder.encode(Platform.AdjustLabel, "utf-8");
            }

            String cpuAbi = Util.getCpuAbi();
            // Null ABI and carrier values become empty strings, so the text "null" is not sent.
            if (cpuAbi == null) cpuAbi = "";
            pixelData += "&cpuAbi=" + cpuAbi;

            String Mnc = Util.getMnc(Platform.getContext());
            if (Mnc == null) Mnc = "";
            pixelData += "&mnc=" + Mnc;

            String Mcc = Util.getMcc(Platform.getContext());
            if (Mcc == null) Mcc = "";
            pixelData += "&mcc=" + Mcc;

            DisplayMetrics displayMetrics = Platform.activity().getResources().getDisplayMetrics();
            if (displayMetrics != null) {
                pixelData += "&displayWidth=" + displayMetrics.widthPixels;
                pixelData += "&displayHeight=" + displayMetrics.heightPixels;
            }

            // get event type, subtype from pixelType
            PixelDefine.PixelConfig pixelConfig = PixelDefine.GetPixel(pixeltype);
            pixelData += "&eventType=" + pixelConfig.eventType;
            pixelData += "&eventSubType=" + pixelConfig.eventSubType;


            String pixel = "";
            // Both branches leave exactly one slash before pixel.jpg. For example, a domain of
            // "h/" or "h" each gives "h/pixel.jpg?client=u3d&os=2&is50mClient=...".
            if (Platform.pixelDomain.endsWith("/")) {
                pixel = Platform.pixelDomain + "pixel.jpg?client=u3d&os=2" + pixelData;
            } else {
                pixel = Platform.pixelDomain + "/pixel.jpg?client=u3d&os=2" + pixelData;
            }

            Log.d("ac_plat", "Log Pixel: " + pixel);
            URL url = new URL(pixel);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.connect();
                // Reading the response code makes the request go out and waits for the reply. The
                // body is never read, and disconnect runs even if this throws.
                urlConnection.getResponseCode();
            } finally {
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            // Any failure, such as a malformed URL or a network error, is only printed, and the
            // pixel is not parked for a later send.
            e.printStackTrace();
        }

        return "";
	}
}
