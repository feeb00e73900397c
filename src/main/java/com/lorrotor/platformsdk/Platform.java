/*
 * Bridges a Unity game on Android to the device and to third-party services: Unity calls these
 * static methods, and results go back through UnityPlayer.UnitySendMessage to the "KernelEvent"
 * object. init must run first, because it stores the context, the main-thread Handler and the
 * bridge listener that almost every other method reads; runOnUIThread silently drops work until
 * then. Device identity is built in stages: a background advertising-id lookup fills gpsAdId and
 * then sets getGpsAdIdFinished, getAndroidId fills LoginDataStorage from preferences, hidden
 * external files and the system, and doLogin and getAppParam assemble login and tracking data from
 * that shared static state. Payments, notifications, photo picking, Zendesk support, Adjust
 * attribution and Facebook login are thin wrappers that forward to their managers or report back
 * to Unity.
 */
package com.lorrotor.platformsdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.GooglePlayServicesClient;
import com.adjust.sdk.Util;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.lorrotor.facebooksdk.FacebookManager;
import com.lorrotor.proxy.TrackGameProxy;
import com.unity3d.player.UnityPlayer;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendesk.configurations.Configuration;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.Request;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * Everything here is static except copyTextToClipboard and getTextFromClipboard, which need an
 * instance but keep their only state in the static clipboard field.
 */
@SuppressWarnings("unused")
public class Platform {
    static final String SDKVersion = "2024.11.01";
    static final String TAG = "ac_plat";
    public static final String PERMISSION_PARAM_NOTICE =
            "Please allow access to your microphone for the recording function in game. Please turn on the permissions in the \"Settings-App permissions\".";
    /**
     * Message shown by grantPermission in the rationale dialog when the system says the user
     * should see why storage access is needed.
     */
    public static final String PERMISSION_NOTICE = "We needs to confirm your device ID to ensure the security of the account. Please turn on the phone permissions and storage permissions in the \"Settings-App permissions\" to log in our game.";
    /**
     * Request codes given to startActivityForResult by TakePhoto and CropAvatarImage;
     * onPhotoActivityResult ignores every other code, so these three must stay distinct from codes
     * the activity uses elsewhere.
     */
    private static final int openCamera = 1001;
    private static final int openAlbum = 1002;
    private static final int openCrop = 1003;
    /**
     * Becomes true only in onFinishGetGpsAdId, after the background lookup ends or times out;
     * getPixelUUID and preProcessAdId do no real work until then.
     */
    public static boolean getGpsAdIdFinished;
    /**
     * init reads this before forcing it to false, so a true value only changes the obb path chosen
     * there; later reads in doLogin and getAppParam see false unless something sets it again.
     */
    public static boolean is50mClient; // 是否50M版本
    public static boolean isAppForAmazon; // 是否亚马逊版本
    public static boolean isHD;// 是否 HD
    /**
     * Read by CppAddNotificationForUpdateFinish together with isBackground and isPopRestartGame.
     */
    public static boolean hasFocus = true;
    /**
     * Set by init; activity() and init cast it to UnityActivity, so the context passed to init
     * must be that activity.
     */
    private static Context sContext;
    private static String sPackageName;
    private static String sFileDirectory;
    /**
     * Assigned only when external storage has no root directory; getWritablePath returns
     * sFileDirectory instead, so the two can differ.
     */
    public static String writablePath;
    public static String deletePath;
    public static String packageName = "";
    // app version name.
    public static String appVersion = "";
    // obb version number.
    public static int obbVersion;
    /**
     * The avatar output file and its URI are created by ResetCustomAvatarUrl and shared by the
     * camera, crop and result steps, so one photo flow must finish before the next starts.
     */
    private static Uri customAvatarUri;
    private static String customAvatarPath;
    /**
     * Created at most once, by init or afterPermissionGranted, and never on Amazon builds, so
     * gameHelper() can return null.
     */
    private static GooglePlayManager mHelper;
    /**
     * Filled by AdjustParseAttribution, which writes only non-empty values, so a later partial
     * attribution never clears a field already known.
     */
    static String AdjustAdid = "", AdjustTrackerToken = "", AdjustTrackerName = "", AdjustLabel = "";
    /**
     * Set when Adjust has no attribution yet during doLogin or getAppParam, and cleared once
     * AdjustOnAttributionChanged gets an adid.
     */
    static boolean needTrackAdjust = false;
    /**
     * Last Adjust JSON sent to Unity, kept so GetAdjustJsonStr can hand it over again later.
     */
    static String AdjustJsonStr = "";
    private static ShowNews mShowNews;
    public static U3DBridgeListener sU3DBridgeListener;
    private static boolean mNotificationCompatOpen = false;
    public static String IsOpenFromPush = "";
    /**
     * Holds the first non-empty Facebook deep link seen by GetDeepLinkStr; later links do not
     * replace it.
     */
    public static String fbDeepLink = "";
    public static Boolean loginCalled = false;
    /**
     * Set true by afterPermissionGranted; getAndroidId only logs when it is still false and
     * proceeds anyway.
     */
    public static Boolean isPermissionGranted = false;
    public static Boolean isGotoSettingPage = false;
    /**
     * checkPermission sets this false, and getPixelUUID then skips the external-storage copy of
     * the pixel UUID entirely.
     */
    public static Boolean needGrantPermission = false;
    public static Boolean openGameByFCM = false;

    public static boolean isAmazonApp() {
        return isAppForAmazon;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String clientVersion() {
        return _clientVersion;
    }

    public static String appDataVersion() {
        return nativeGetAppDataVersion();
    }

    public static String getVariableToNative() {
        return nativeGetPlatformVariable();
    }

    public static void setVariableToNative(int var) {
        nativeSetPlatformVariable(var);
    }
    /**
     * Stays -1 until initRandomRotation runs; afterwards it is 0 or 1.
     */
    public static int randomRotation = -1;
    /**
     * Draws a 0-or-1 value once per install and reuses it afterwards. It reads the Unity
     * player-prefs file for the package, and when the version key there is still 0 (never written)
     * it treats the launch as the first one, draws a new value and stores it; otherwise it reads
     * the stored value, defaulting to 0.
     */
    public static void initRandomRotation() {
        int isRun = 0;
        int tempRandomRotation = 0;
        try {
            Context _context = UnityPlayer.currentActivity.getApplicationContext();
            SharedPreferences sharedPreferences = _context.getSharedPreferences(_context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
            isRun = sharedPreferences.getInt("__UNITY_PLAYERPREFS_VERSION__", 0);
            Log.d(TAG, "Platform_playerprefs_isRun_is: "+isRun);
            if(isRun == 0){
                Log.d(TAG, "Platform_playerprefs_begin_random_rotation: ");
                // nextInt(2) returns 0 or 1 with equal chance.
                tempRandomRotation = new Random().nextInt(2);
                // commit() writes synchronously, so the value is on disk before randomRotation is
                // published below.
                sharedPreferences.edit().putInt("_randomRotation_", tempRandomRotation).commit();
            }else{
                tempRandomRotation = sharedPreferences.getInt("_randomRotation_", 0);
            }
        }catch(Throwable thr) {
            thr.printStackTrace();
            Log.d(TAG, "Platform_playerprefs_ERR: ");
        }
        Log.d(TAG, "Platform_playerprefs_randomRotation_is: "+tempRandomRotation);
        randomRotation = tempRandomRotation;
    }
   
    /**
     * The result arrives in the activity's permission callback under code 10001; nothing here
     * waits for it.
     */
    public static void RequestPermission()
    {
        Log.i(TAG, "xhh RequestPermission . android.permission.READ_PHONE_STATE");
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("android.permission.READ_PHONE_STATE");
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,permissions.toArray( new String[0]), 10001);
    }

    /**
     * Opens the store listing for this package, first with a market URI limited to the single
     * package named in setPackage; if that throws, for example when no activity handles it, the
     * catch opens the web listing in any browser instead.
     */
    public static void openGooglePlay() {
        Context _context = getContext();
        try {
            if (_context.getPackageName() != null) {
                Uri uri = Uri.parse("market://details?id=" + _context.getPackageName());
                Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
                localIntent.setPackage("com.lorrotor.ac");
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _context.startActivity(localIntent);
            }
        } catch (Exception err) {
            err.printStackTrace();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + _context.getPackageName());
            Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(localIntent);
        }
    }

    /**
     * Must run before any other method. Order matters: it stores the context and handler, picks
     * sFileDirectory, re-enables the notification receiver, gives native code the apk and obb
     * paths, reads version info, then starts identity work with checkPermission (which runs
     * getAndroidId synchronously) and the background advertising-id lookup, and finally registers
     * the battery receiver.
     */
    public static void init(Context context, U3DBridgeListener xU3DBridgeListener) {
        Log.i(TAG, "Platform.init()");
    	sContext = context;
    	// Bound to the main looper, so runOnUIThread posts work to the UI thread from any caller
    	// thread.
    	applicationHandler = new Handler(sContext.getMainLooper());
        sU3DBridgeListener = xU3DBridgeListener;
        ApplicationInfo appInfo = sContext.getApplicationInfo();
        sPackageName = appInfo.packageName;
        try {
            File fFilesDir = sContext.getFilesDir();
            File sExternalDataDir = Environment.getExternalStorageDirectory();

            // Without an external storage root, everything falls back to the internal files
            // directory, and only in this branch is writablePath assigned.
            if (null == sExternalDataDir) {
                sFileDirectory = fFilesDir.getAbsolutePath();
                deletePath = writablePath = fFilesDir.getAbsolutePath();
                Log.d("writablePath", "null == fExternalFilesDir: " + writablePath);
            } else {
                // Built by hand under the external root, e.g. "/storage/emulated/0" +
                // "/Android/data/" + "com.example.game" + "/"; deletePath keeps the trailing
                // slash.
                String sExternalDataPath = sExternalDataDir.getAbsolutePath() + "/Android/data/" + appInfo.packageName + "/";
                deletePath = sExternalDataPath;
                Log.d("writablePath", "sExternalDataDir: " + sExternalDataPath);

                // Return value dropped; the call is made so the system creates the app's external
                // files directory, which usually makes the mkdirs below unneeded.
                sContext.getExternalFilesDir(null);
                File fExternalDataDir = new File(sExternalDataPath);
                Log.d(TAG, "fExternalDataDir is " + fExternalDataDir.getAbsolutePath());
                if(!fExternalDataDir.exists()){ // need create this dir first.
                    Log.d(TAG, "need create fExternalDataDir");
                    if(!fExternalDataDir.mkdirs()){
                        Log.d(TAG, "create fExternalDataDir failed");
                    }
                }
                // Checked again because mkdirs may fail; even then the external path is kept when
                // storage reports mounted, and only an unmounted state falls back to the internal
                // files directory.
                if(fExternalDataDir.exists()){ // check again.
                    sFileDirectory = fExternalDataDir.getAbsolutePath();
                    Log.d(TAG, "fExternalDataDir exists, so sFileDirectory set to fExternalDataDir ");
                }else {
                    String state = Environment.getExternalStorageState();
                    Log.d(TAG, "sExternalDataDir is not exists, state is: "+state);
                    if(state.equals(Environment.MEDIA_MOUNTED)){
                        Log.d(TAG, "sFileDirectory set to fExternalDataDir ");
                        sFileDirectory = fExternalDataDir.getAbsolutePath();
                    }else{
                        Log.d(TAG, "sFileDirectory set to fFilesDir ");
                        sFileDirectory = fFilesDir.getAbsolutePath();
                    }
                }
            }

            // Re-enables NotificationReceiver only when it was explicitly disabled; the default
            // state is left alone, and DONT_KILL_APP keeps the running process alive while the
            // setting changes.
            ComponentName receiverComponent = new ComponentName(context, NotificationReceiver.class);
            int state = context.getPackageManager().getComponentEnabledSetting(receiverComponent);
            if(state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                Log.d(TAG, "receiver is enabled");
            }
            else if(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
                Log.d(TAG, "receiver is disabled");
                context.getPackageManager().setComponentEnabledSetting(receiverComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Throwable err) {
            err.printStackTrace();
            // Any failure above falls back to the app's internal data path; unlike the
            // getAbsolutePath branches, this value ends with a slash.
            sFileDirectory = "/data/data/" + appInfo.packageName + "/";
        }
        Log.d(TAG, "sFileDirectory is " + sFileDirectory);
        // tell native where to look for .obb
        String obbPath = "";
        // obbPath stays empty for the small client or when ObbHelper reports no obb in use.
        if (is50mClient) {
            obbPath = "";
        } else {
            // 检查 obb
            ObbHelper.checkObb();
            // 检查是否使用 OBB
            if (ObbHelper.isUsingObb()) {
                obbPath = ObbHelper.getObbFileName();
            }
        }
        String apkPath = appInfo.sourceDir;
        Log.d(TAG, "apk path set to: " + apkPath);
        if (obbPath != "") {
            Log.d(TAG, "obb path set to: " + obbPath);
        }
        // 判断是否使用AAB
        if (getContext().getString(R.string.isAAB).equals("true")) {
            obbPath = apkPath.replace("base.apk", "split_UnityDataAssetPack.apk");
            Log.d(TAG, "aab path set to: " + obbPath);
        }
        // Native code gets both paths here; an empty obbPath means no separate data file.
        nativeSetApkPath(apkPath, obbPath);
        is50mClient = false;
        // Throws ClassCastException if init received any context other than UnityActivity.
        UnityActivity ctx = (UnityActivity) sContext;
        // Creating the helper here makes the same guard in afterPermissionGranted, reached through
        // checkPermission below, skip a second instance.
        if (!isAmazonApp() && mHelper == null) {
            mHelper = new GooglePlayManager();
            mHelper.activityCreate(ctx);
        }
        try {
            Context _context = getContext().getApplicationContext();
            PackageManager pm = _context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(_context.getPackageName(), 0);
            // versionCode is used as the obb version; the null checks keep both strings usable in
            // JSON and query strings.
            obbVersion = pi.versionCode;
            appVersion = pi.versionName;
            packageName = _context.getPackageName();
            if (appVersion == null) {
                appVersion = "";
            }
            if (packageName == null) {
                packageName = "";
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Runs before getGpsAdId, so the first getAndroidId call happens without the advertising
        // id and logs that.
        checkPermission();
        getGpsAdId();
        // Registered once per process; batteryLevel keeps its default of 50 until the receiver's
        // first update.
        if(null==batteryReceiver){
            batteryReceiver = new BatteryReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            sContext.registerReceiver(batteryReceiver, intentFilter);
        }
    }

    /**
     * Removes fileList4.json from the app folder under external storage; the doubled separator in
     * the path is treated as one by the file system.
     */
    private static void deleteJsonFile() {
        String packageName = getContext().getApplicationInfo().packageName;
        String jsonFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + File.separator + "Android" + File.separator + "data" + File.separator + packageName + File.separator + "fileList4.json";
        File fileJson = new File(jsonFileName);
        Log.d(TAG, "Json File is [" + jsonFileName + "].");
        if(fileJson.exists() ) {
            fileJson.delete();
            Log.d(TAG, "Json File [" + jsonFileName + "] is deleted.");
        }
        else {
            Log.d(TAG, "Json File [" + jsonFileName + "] is not exists.");
        }
    }


    /**
     * Deletes depth-first: children before the directory itself. It stops at the first child that
     * cannot be deleted and returns false, leaving the remaining entries and all parent
     * directories in place.
     */
    public static boolean deleteDir(File dir) {
        if(dir.isDirectory()) {
            String[] children = dir.list();
            for(int i = 0; i < children.length; ++i) {
                boolean success = deleteDir(new File(dir, children[i]));
                if(!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    private static Handler applicationHandler;
    /**
     * Work posted before init is dropped without any error, since the handler is still null.
     */
    public static void runOnUIThread(Runnable run) {
        if (applicationHandler != null) {
            applicationHandler.post(run);
        }
    }

    /**
     * Same as runOnUIThread but runs the task 2000 ms later.
     */
    public static void runOnUIThread_delay(Runnable run) {
        if (applicationHandler != null) {
            applicationHandler.postDelayed(run, 2*1000);
        }
    }

    public static UnityActivity activity() {
        if (sContext == null) {
            return null;
        } else {
            return (UnityActivity) sContext;
        }
    }
    
    /**
     * Reads a seconds offset stored as a Long or numeric String and turns it into an absolute
     * Date; other types, unparsable strings and a missing key give null. Zero means no expiry and
     * maps to the latest representable Date. Example: "3600" with now at 1,000,000 ms gives
     * 1,000,000 + 3,600,000 = 4,600,000 ms.
     */
    public static Date getBundleLongAsDate(Bundle bundle, String dateBase, Date now) {
        if (bundle == null) {
            return null;
        }
        Object secondsFromBase = bundle.get(dateBase);
        long secondsFromBaseLong;
        if (secondsFromBase instanceof Long) {
            secondsFromBaseLong = ((Long) secondsFromBase).longValue();
        } else if (secondsFromBase instanceof String) {
            try {
                secondsFromBaseLong = Long.parseLong((String) secondsFromBase);
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
        if (secondsFromBaseLong == 0) {
            return new Date(Long.MAX_VALUE);
        } else {
            return new Date(now.getTime() + (secondsFromBaseLong * 1000L));
        }

    }
    
    /**
     * Returns sFileDirectory as chosen in init, not the writablePath field.
     */
    public static String getWritablePath() {
        return sFileDirectory;
    }

    /**
     * Posted to the UI thread; on Amazon builds the task does nothing and no result is reported.
     */
    public static void doPayment(final String data) {
        Log.i(TAG, "doPayment() xdata: " + data);
    	runOnUIThread(new Runnable() {
			@Override
			public void run() {
                if (!isAmazonApp()) {
                    PaymentManager.singletonGoogle().doPayment(data, false);
                }
			}
    	});
    }

    public static void adbLog(String content) {
        Log.i(TAG, content);
    }

    public static boolean isSystemVibrationActive() {
        return HapticHelper.isSystemVibrationActive(activity());
    }

    public static void playHaptic(int[] pattern, int amplitude, int strength) {
        HapticHelper.playHaptic(activity(), pattern, amplitude, strength);
    }

    /**
     * Builds a vibration pattern from a haptic JSON document. Only entries of
     * signals.continuous.envelopes.amplitude that have an "emphasis" key count; their "time" in
     * seconds becomes rounded milliseconds, sorted ascending. Example: times 0.25 and 0.1 give
     * [100, 250]. A missing path iterates as empty, so an empty pattern is still passed on; a
     * parse error is printed and nothing plays.
     */
    public static void playHaptic_by_json(String hapticJson, int amplitude, int strength) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(hapticJson);
            List<Integer> emphasisTimesList = new ArrayList<>();
            JsonNode continuousAmplitudeNode = root.path("signals").path("continuous").path("envelopes").path("amplitude");
            for (JsonNode node : continuousAmplitudeNode) {
                if (node.has("emphasis")) {
                    double timeInSeconds = node.path("time").asDouble();
                    int timeInMilliseconds = (int) Math.round(timeInSeconds * 1000);
                    emphasisTimesList.add(timeInMilliseconds);
                }
            }
            // 排序 (升序)
            Collections.sort(emphasisTimesList);
            // 转换为原始类型 int[]，并且顺序与 List 中的一致
            int[] pattern = new int[emphasisTimesList.size()];
            for (int i = 0; i < emphasisTimesList.size(); i++) {
                pattern[i] = emphasisTimesList.get(i);
            }

            Log.i(TAG, "Emphasis Times (Sorted): " + Arrays.toString(pattern));
            HapticHelper.playHaptic(activity(), pattern, amplitude, strength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread, so initialization finishes later than this call returns; skipped
     * entirely on Amazon builds.
     */
    public static void initPayment(final String paymentJSONString) {
        Log.i(TAG, "initPayment get: " + paymentJSONString);
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!isAmazonApp()) {
                    PaymentManager.singletonGoogle().init(activity(), paymentJSONString);
                }
            }
        });
    }

    /**
     * The try only covers posting; an exception inside the posted task is not caught here.
     */
    public static void UpdatePaymentUrl(final String paymentJSONString) {
        try {
            Log.i(TAG, "UpdatePaymentUrl get: " + paymentJSONString);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAmazonApp()) {
                        PaymentManager.singletonGoogle().UpdatePaymentUrl(paymentJSONString);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Drops empty ids, so "a,,b," yields [a, b]; the list is built on the calling thread and only
     * read by the posted task.
     */
    public static void UpdateSkuPrices(String productIDs) { //google支付
        String[] idsArr = productIDs.split(",");
        final ArrayList<String> idsArray = new ArrayList<>();
        for(int i=0;i<idsArr.length;i++){
            if(idsArr[i]!=null && idsArr[i].length()>0){
                idsArray.add(idsArr[i]);
            }
        }
        Log.d(TAG, "UpdateSKUPrice with ids: " + productIDs);
        runOnUIThread(new Runnable(){
            @Override
            public void run() {
                if (!isAmazonApp()) {
                    PaymentManager.singletonGoogle().getSkuDetail(idsArray);
                }
            }
        });
    }

    /**
     * All three numbers are parsed before anything is posted; a non-numeric value throws
     * NumberFormatException, which is logged, and nothing is scheduled.
     */
    public static void addLocalNotification(String szTitle, String text, String idText, String triggerTimeText, String repeatIntevalText) {
        try {
            Log.d(TAG, "ac_alarm addLocalNotification: " + idText + " " + triggerTimeText + " " + repeatIntevalText);
            final Integer nId = Integer.parseInt(idText);
            final Long triggerTime = Long.parseLong(triggerTimeText);
            final Long repeatInteval = Long.parseLong(repeatIntevalText);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (sContext != null) {
                        TopGameAlarmManager.addLocalNotify(sContext.getApplicationContext(), szTitle, text, nId, triggerTime, repeatInteval);
                    }
                }
            });
        }
        catch (Exception exc) {
            Log.e("____LocalNoti", "error catch:"+exc.toString());
        }
    }

    /**
     * Unlike addLocalNotification, a non-numeric id is not caught here and the exception reaches
     * the caller.
     */
    public static void cancelLocalNotification(String idText) {
        final Integer nid = Integer.parseInt(idText);
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (sContext != null) {
                    TopGameAlarmManager.cancelNotification(sContext.getApplicationContext(), nid);
                }
            }
        });
    }

    /**
     * Opens a mail composer with the app name and title as subject and a body ending in a
     * diagnostics block: time, app, versions, player fields, IP and network type, memory, device
     * and screen. Everything runs on the UI thread, and any failure, such as no mail app, is
     * logged and swallowed.
     */
    public static void sendMailReportIssue(final String title, final String version, final String userName, final String userSID, final String userLevel) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String app_name = getApplicationName();
                    Intent localIntent = new Intent(Intent.ACTION_SENDTO);
                    localIntent.setData(Uri.parse("mailto:support@company.com"));
                    localIntent.putExtra(Intent.EXTRA_SUBJECT, app_name + " " + title);
                    String myText = "";
                    // Only the exact title "Lost Account" gets the account-recovery prompt; every
                    // other title starts with blank lines for the player to write in.
                    if (title.equals("Lost Account")) {
                        myText = "Please Give us the following information about your lost account.\nExact name of account:\nGame level:" + "\nName of guild(if any):\n\n\n\n";
                    } else {
                        myText = "\n\n\n\n";
                    }
                    Context _context = sContext.getApplicationContext();
                    PackageManager pm = _context.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(_context.getPackageName(), 0);
                    int versionCode = pi.versionCode;
                    String versionName = pi.versionName;
                    // Appended after the subject was set, so the Amazon marker appears in the
                    // body's Game line but not in the subject.
                    if (isAmazonApp()) {
                        app_name = app_name + " (Amazon)";
                    }
                    myText += "\n---------DO NOT DELETE---------";
                    Date utcDate = new Date();
                    myText += "\nUTC Time: " + utcDate.toGMTString();
                    myText += "\nGame: " + app_name;
                    myText += "\nVersion: " + version;
                    myText += "\nApp Version: " + versionName + " (" + versionCode + ")";
                    myText += "\nPlayerID: " + userName;
                    myText += "\nServerID: " + userSID;
                    myText += "\nPlayerName: " + userLevel;
                    String netWorkType = getNetworkType();
                    String localHost = "WIFI" == netWorkType ? getHostIP() : getHostIP();
                    myText += "\nIP: " + localHost + " (" + netWorkType + ")";
                    String mem = getSystemMemInfo();
                    // getSystemMemInfo returns an empty string on failure, and then the line is
                    // left out.
                    if (!mem.equals("")) {
                        myText += "\nMem: " + mem;
                    }
                    myText += "\nCategory: " + title;
                    myText += "\nDevice Type: " + android.os.Build.MODEL + " - " + android.os.Build.DEVICE + " - " + android.os.Build.MANUFACTURER;
                    myText += "\nOS Version: " + android.os.Build.DISPLAY + " SDK " + android.os.Build.VERSION.SDK_INT;
                    DisplayMetrics dm = new DisplayMetrics();
                    activity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;
                    float density = dm.density;
                    int densityDpi = dm.densityDpi;
                    myText += "\nResolution: " + screenWidth + "x" + screenHeight + ", DPI: " + densityDpi + ", Density: " + String.format("%.2f", density);
                    myText += "\n-------------------------------";

                    localIntent.putExtra(Intent.EXTRA_TEXT, myText);
                    sContext.startActivity(localIntent);
                } catch (Throwable err) {
                    Log.e(TAG, "sendMailReportIssue failed", err);
                }
            }
        });
    }

    /**
     * Builds the login response locally with no server round trip: fixed serverId 1 and
     * placeholder server address, the generated uuid, the stored device id and build and tracking
     * flags. The JSON goes to LoginDataStorage and, via notifyLoginResult, to Unity, followed by
     * the Adjust JSON.
     */
    public static void doLogin(final String deviceLoginURL, String s2, String s3, String s4, String clientVersion) {
        Log.d("doLogin", "doLogin ");
        // Stored for clientVersion().
        _clientVersion = clientVersion;
        // Besides the returned id, this refreshes LoginDataStorage.androidID and imei and saves
        // them.
        String androidId = getAndroidId();

        String tempDeviceId = "";
        if (androidId.length() > 0) {
            // assemble a deviceid string
            tempDeviceId = "Android-" + androidId;

            // nameUUIDFromBytes is deterministic (a name-based MD5 UUID), so the same id always
            // yields the same uuid; an empty id leaves uuid as "".
            String deviceID = UUID.nameUUIDFromBytes(tempDeviceId.getBytes()).toString();
            Log.i(TAG, "Android id : " + tempDeviceId);
            Log.i(TAG, "Generate uuid: " + deviceID);
            tempDeviceId = deviceID;
        }
        LoginDataStorage.uuid = tempDeviceId;
        LoginDataStorage.needRestartGame = false;
        // Read before setDevideId below stores the value it returns, so the two stay equal.
        String deviceID = LoginDataStorage.getDeviceId();
        String timeZone = TimeZone.getDefault().getID();
        LoginDataStorage.loginError = "";
        LoginDataStorage.loginState = 0;
        String a = "Android-" + LoginDataStorage.imei;
        UUID.nameUUIDFromBytes(a.getBytes()).toString();
        String b = "Android-" + LoginDataStorage.androidID;
        UUID.nameUUIDFromBytes(b.getBytes()).toString();
        // Adjust attribution is fetched only while no adid is known; when Adjust has none yet,
        // needTrackAdjust is raised for later attribution callbacks.
        if (AdjustAdid.equals("")) {
            AdjustAttribution attr = Adjust.getAttribution();
            if (attr == null || attr.adid.equals("")) {
                needTrackAdjust = true;
            } else {
                AdjustParseAttribution(attr);
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        JSONObject resultJSON = null;
        try {
            // Each value is put into the JSON and read straight back into LoginDataStorage, so the
            // stored fields always match the response string.
            resultJSON = new JSONObject("{\"serverId\":1}");
            resultJSON.put("uin", LoginDataStorage.uuid);
            LoginDataStorage.loginState = LoginDataStorage.LOGIN_STATE_SUCCESS;
            LoginDataStorage.loginError = "";

            LoginDataStorage.serverId = resultJSON.getString("serverId");
            resultJSON.put("deviceID", deviceID);
            LoginDataStorage.deviceID = resultJSON.getString("deviceID");
            resultJSON.put("serverIP", "0.0.0.0");
            resultJSON.put("serverPort", "5888");
            LoginDataStorage.serverIP = resultJSON.getString("serverIP");
            LoginDataStorage.serverPort = resultJSON.getString("serverPort");
            resultJSON.put("uuid", LoginDataStorage.uuid);
            LoginDataStorage.uuid = resultJSON.getString("uuid");
            resultJSON.put("ISLOGON", "true");
            LoginDataStorage.isEnableLog = resultJSON.optString("ISLOGON");
            resultJSON.put("newbie", "0");
            LoginDataStorage.isNewbie = resultJSON.optString("newbie");
            resultJSON.put("reg_time", "0");
            // optLong parses the string "0" to 0.
            LoginDataStorage.userRegTime = resultJSON.optLong("reg_time");

            if (isAmazonApp()) {
                resultJSON.put("is_amazon", 1); 
            }
            else {
                resultJSON.put("is_amazon", 0); 
            }

            if (is50mClient) {
                resultJSON.put("is_50m", 1); 
            }
            else {
                resultJSON.put("is_50m", 0); 
            }

            if (isHD) {
                resultJSON.put("isHD", 1);
            } else {
                resultJSON.put("isHD", 0);
            }

            resultJSON.put("app_version", appVersion);
            resultJSON.put("obb_version", obbVersion);
            resultJSON.put("adjustADID", Adjust.getAdid());
            // The adjustIDFA key carries the Android id, as getAppParam does too.
            resultJSON.put("adjustIDFA", LoginDataStorage.androidID);
            resultJSON.put("gps_adid", gpsAdId);

            Login.appendLogStr("DeviceID From Web:" + LoginDataStorage.deviceID + ";");
            // Saving the device id makes later LoginDataStorage.getDeviceId calls return it.
            LoginDataStorage.setDevideId(UnityActivity.getContext(), LoginDataStorage.deviceID);

            LoginDataStorage.loginResponse = resultJSON.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Order matters: Firebase is told first, then Unity receives the login response, and only
        // afterwards the Adjust attribution.
        FirebaseSDK.OnWebLogin();
        notifyLoginResult();
        try {
            // Hand-built JSON; the tracker name and label pass through escape because they may
            // contain quotes, slashes or control characters.
            String adjustNotifyStr = "{" + "\"adjustADID\":\"" + AdjustAdid + "\",\"adjustTrackerToken\":\"" + AdjustTrackerToken + "\",\"adjustTrackerName\":\""
                    + escape(AdjustTrackerName) + "\",\"adjustLabel\":\"" + escape(AdjustLabel) + "\"}";
            Log.d(TAG, "notifyAdjustResult() adjustNotifyStr: " + adjustNotifyStr);
            AdjustJsonStr = adjustNotifyStr;
            UnityPlayer.UnitySendMessage("KernelEvent", "notifyAdJustResult", adjustNotifyStr);
        }
        catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * Forwards the server parameters to URLConnectionHelper for its later requests.
     */
    public static void onDoLoginGetServerParameter(String strConfVersion, String strConfVersionContent, int nMobileTypeContent, String strXCaKey, String strXCaSignature) {
        Log.d(TAG, "onDoLoginGetServerParameter: " + strConfVersion + " strConfVersionContent:" + strConfVersionContent + " nMobileTypeContent:" + nMobileTypeContent);
        URLConnectionHelper.SetNetParameter(strConfVersion, strConfVersionContent, nMobileTypeContent, strXCaKey, strXCaSignature);
    }

    /**
     * Converts milliseconds to seconds by cutting the last three decimal digits: 1700000000123
     * becomes "1700000000" and then 1700000000. Values under 1000 ms and null give 0; a result
     * past Integer.MAX_VALUE makes Integer.valueOf throw NumberFormatException.
     */
    public static int getSecondTimestamp(Date date) {
        if (null == date) {
            return 0;
        }
        String timestamp = String.valueOf(date.getTime());
        int length = timestamp.length();
        if (length > 3) {
            return Integer.valueOf(timestamp.substring(0, length - 3));
        } else {
            return 0;
        }
    }

    /**
     * Runs autoBind on the UI thread; on Amazon builds the helper is null and nothing happens.
     */
    public static void doInitGooglePlay(final String deviceLoginURL, String s2, String s3, String s4, String s5){
        Log.i(TAG, "onDoInitGooglePlay deviceLoginURL: " + deviceLoginURL);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Platform.gameHelper()!=null)
                {
                    Platform.gameHelper().autoBind();
                }
            }
        });
    }

    /**
     * loginMode 3 asks to reuse the cached Play account. A launch opened by a push records the
     * openByFCM pixel once; the flag is then cleared so later logins do not log it again.
     */
    public static void doGooglePlayLogin(final String deviceLoginURL, String s2, String s3, String s4, String s5, int loginMode){
        googlePlayLogin(loginMode==3);
        if(openGameByFCM){ //是否FCM推送打开
            LogPixel("openByFCM");
            openGameByFCM = false;
        }
    }

    /**
     * Tracking and the push-token upload start before Unity gets the response.
     */
    public static void notifyLoginResult() {
        Log.d("Platform: nResult", "KernelEvent: notifyLoginResult: " + LoginDataStorage.loginResponse);
        TrackGameProxy.OnWebLogin();
        TopGameFirebaseMessagingService.SendPushToken2Server();
        UnityPlayer.UnitySendMessage("KernelEvent", "notifyLoginResult", LoginDataStorage.loginResponse);
    }

    public static void notifyGooglePlayLoginResult(String loginResult) {
        Log.e("GooglePlayLoginResult","KernelEvent: notifyGooglePlayLoginResult: " + loginResult);
        UnityPlayer.UnitySendMessage("KernelEvent", "notifyGooglePlayLoginResult", loginResult);
    }

    /**
     * Posted through the handler, so it is lost if init has not run; Unity receives "canceled" or
     * "failed".
     */
    public static void notifyGooglePlayLoginFailed(boolean isCanceled) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("KernelEvent", "notifyGooglePlayLoginFailed", (isCanceled)?"canceled":"failed");
            }
        });
    }

    public static void notifyRestartGame() {
        Log.e("notifyRestartGame", "KernelEvent: notifyRestartGame " );
        UnityPlayer.UnitySendMessage("KernelEvent", "notifyRestartGame", "");
    }

    /**
     * Any message containing "call OnWebLogin" also opens a fixed page in the in-app web view
     * through doOpenURL.
     */
    public static void logMessage(String mess) {
    	Log.d(TAG, mess);
    	if (mess.contains("call OnWebLogin")) {
    		Log.d(TAG, "call doOpenURL");
    		doOpenURL("www.baidu.com");
    	}
    }

    public static void notifyPayResult(String result) {
        Log.d(TAG, "[notifyPayResult] notifyStr : " + result);
        UnityPlayer.UnitySendMessage("KernelEvent", "notifyPayResult", result);
    }

    public static void notifyPreRegResult(String result) {
        Log.d(TAG, "[notifyPreRegResult] notifyStr : " + result);
        UnityPlayer.UnitySendMessage("KernelEvent", "notifyPreRegResult", result);
    }


    public static void notifyUnity3dLogs(String result) {
        Log.d(TAG, "[notifyUnity3dLogs] notifyStr : " + result);
    }

    /**
     * Errors, including a null activity, are printed and ignored.
     */
    public static void fullScreen() {
        try {
            DeviceTools.setupNavAndStatusBarImmersiveSticky(activity().getWindow());
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Needs init to have stored the listener; before that the call throws NullPointerException.
     */
    public static void showConfirmDialog(String title, String msg,  String confirmText, final DialogInterface.OnClickListener confirmCallback) {
        sU3DBridgeListener.showConfirmDialog(title, msg, confirmText, confirmCallback);
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getAndroidPackageName() {
        return sPackageName;
    }

    public static Handler handler() {
        return applicationHandler;
    }

    public static GooglePlayManager gameHelper() {
        return mHelper;
    }

    /**
     * Asks the system every time, unlike getAndroidId, which prefers stored values.
     */
    public static String getSystemAndroidId() {
        return Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean IsQuickSdk() {
        return false;
    }

    public static boolean IsEmulator() {
        return false;
    }

    public static void OpenZendeskChatView() {
    }

    /**
     * Never requests anything: it clears both flags and goes straight to afterPermissionGranted.
     * grantPermission is reached only from ShowZendeskTicket.
     */
    static void checkPermission() {
        needGrantPermission = isGotoSettingPage = false;
        Log.d(TAG, "needGrantPermission 2 in strings.xml is false, don't grant permission");
        afterPermissionGranted();
    }
    /**
     * On Android M and later, checks only the read-storage permission; if it is missing, shows the
     * rationale dialog or requests read and write under MY_PERMISSIONS_REQUEST_READ_EXTERNAL, and
     * returns false without waiting. Earlier versions and granted states return true.
     */
    private static Boolean grantPermission() {
        Log.d(TAG, "Start grantPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UnityActivity _activity = activity();
            if(null==_activity)
            {
                Log.e(TAG, "grantPermission get null activity!");
                return false;
            }
            Log.d(TAG, "Start Check READ_EXTERNAL_STORAGE/WRITE_EXTERNAL_STORAGE");

            int hasReadStoragePermission = ActivityCompat.checkSelfPermission(_activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(_activity, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    // 弹窗告诉用户为什么需要权限
                    popupPermissionMessage(PERMISSION_NOTICE, "Setting", "");
                }
                else
                {
                    // 直接请求权限
                    Log.d(TAG, "start request READ_EXTERNAL_STORAGE/WRITE_EXTERNAL_STORAGE");
                    ActivityCompat.requestPermissions(_activity, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL);
                }
                return false;
            }
        }
        Log.d(TAG, "All Permission OK!");
        return true;
    }

    /**
     * Starts empty and may become null after getAdIdThroughAdjust; GpsAdidTask turns null back
     * into "".
     */
    public static String gpsAdId="";

    /**
     * AdvertisingIdClient blocks on I/O and throws on the main thread, so this is only called from
     * GpsAdidTask's background work.
     */
    private static void getAdIdFromAdvertisingIdClient() {
        try {
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(sContext);
            if(null != info) {
                gpsAdId = info.getId();
                Log.d(TAG, "Platform.gpsAdId set to " + gpsAdId);
            }
        } catch (Throwable err) {
            Log.d(TAG, "Platform.gpsAdId doInBackground() crashed ");
            err.printStackTrace();
        }
    }

    /**
     * Makes up to three attempts; each asks Adjust's Play services client with a 3000 ms timeout,
     * then the reflection route (11000 ms for the info object, 1000 ms for the id), and stops at
     * the first non-null id. The result is stored in gpsAdId and in LoginDataStorage.imei ("" when
     * null). getPixelUUID returns early here while getGpsAdIdFinished is still false.
     */
    private static void getAdIdThroughAdjust() {
        String adId = "";
        String tempId = null;

        try {
            for (int retry = 0; retry<3; retry++) {
                tempId = GooglePlayServicesClient.getGooglePlayServicesInfo(sContext, 3000).getGpsAdid();
                if (null == tempId) {
                    Object clientObject = Util.getAdvertisingInfoObject(sContext, 11000);
                    if (clientObject != null) {
                        tempId = Util.getPlayAdId(sContext, clientObject, 1000);
                    }
                }
                if (null != tempId)
                    break;
            }
            // stays null when all retries failed
            adId = tempId;
        } catch(Throwable err) {
            err.printStackTrace();
        }
        Log.d(TAG, "Platform.getAdId2 gpsAdId set to " + adId);
        Platform.gpsAdId = adId;
        LoginDataStorage.imei = adId == null ? "" : adId;
        getPixelUUID();
    }
   /**
    * doInBackground runs on the pool thread; onPostExecute runs on the main thread and completes
    * the lookup.
    */
   static class GpsAdidTask extends AsyncTask<Void, Void, String> {
       @Override
       protected String doInBackground(Void... voids) {
           getAdIdThroughAdjust();

           if (gpsAdId == null) {
               // 备用方案; without any advertising id it stays empty, never null.
               gpsAdId = "";
               getAdIdFromAdvertisingIdClient();
           }
           return "";
       }

       @Override
       protected void onPostExecute(final String s) {
           onFinishGetGpsAdId();
       }

   }

    /**
     * A plain thread waits up to 10 seconds for the task. On success onPostExecute finishes the
     * lookup, so the early return prevents a second call; on timeout or error the task is
     * cancelled, which stops onPostExecute, and this thread calls onFinishGetGpsAdId itself.
     */
    private static void getGpsAdId() {
        // Run on a background thread, with a timeout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GpsAdidTask task = new GpsAdidTask();
                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);
                    return;
                } catch (Throwable err) {
                    if (!task.isCancelled())
                        task.cancel(true);
                    err.printStackTrace();
                    Log.d(TAG, "Platform.gpsAdId timeout");
                }
                onFinishGetGpsAdId();
            }
        }).start();
    }

    /**
     * Marks the lookup finished even when it failed; cached pixels are flushed only when an id was
     * found.
     */
    private static void onFinishGetGpsAdId() {
        Log.d(TAG, "onFinishGetGpsAdId() progress");
        getGpsAdIdFinished = true;
        if(Platform.gpsAdId.length() !=0) {
            preProcessAdId();
        }
    }
//////////////////////////////////////////////////////////////////////////////
    public static Map<String, String> arrCachedPixel = new LinkedHashMap<String, String>();
    /**
     * Does nothing until the ad-id lookup has finished. Iterates over a copy of the entries so
     * removing each one before logging it cannot throw ConcurrentModificationException.
     */
    public static void preProcessAdId() {
        if (!getGpsAdIdFinished)
        {
            Log.d(TAG, "preProcessAdId() not get all need!");
        } else {
            Log.d(TAG, "preProcessAdId() Get all need");
            getAndroidId();
            for (Map.Entry<String, String> entry : new ArrayList<>(arrCachedPixel.entrySet())) {
                Log.d(TAG, "preProcessAdId(), log pixel:" + entry.getKey());
                arrCachedPixel.remove(entry.getKey());
                LogPixel(entry.getKey());
            }
        }
    }
 //////////////////////////////////////////////////////////////////////////////
    static String getAndroidId()
    {
        if(!isPermissionGranted)
            Log.d(TAG, "getAndroidId before get permission");
        if(!getGpsAdIdFinished)
            Log.d(TAG, "getAndroidId before get GpsAdId");
        Log.d(TAG, "getAndroidId Ongoing");
        boolean isMnt = false;
        String debugLoginStr = "";
        String uuID = "";
        String androidID = "";
        String imei = "";
        // All file reads and writes below depend on this; unmounted storage leaves only the
        // preferences and the system value.
        isMnt = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isMnt) {
            debugLoginStr += "IsMnt:1;";
        } else {
            debugLoginStr += "IsMnt:0;";
        }

        // android id.
        File packagePathFile = new File(Environment.getExternalStorageDirectory(), "." + getAndroidPackageName() + ".androidid");
        androidID = getSharedPreferences("uuid").getString("androidid", "");
        debugLoginStr += "AIDPre:" + androidID + ";";

        if (!packagePathFile.exists()) {
            debugLoginStr += "AIDFileName:" + packagePathFile + " Not exists;";
        }
        if (androidID.length() == 0 && isMnt) {
            androidID = LoginDataStorage.readStringFromFile(packagePathFile);
            debugLoginStr += "AIDFile:" + androidID + ";";
        }
        // The system value can be null; the null check before saving handles that.
        if (androidID.length() == 0) {
            androidID = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            debugLoginStr += "AID:" + androidID + ";";
        }
        imei = getSharedPreferences("uuid").getString("imei", "");
        debugLoginStr += "IMEIPre:" + imei + ";";
        Log.d(TAG, "getAndroidId  imei1: " + imei);
        File imeiPathFile = new File(Environment.getExternalStorageDirectory(), "." + getAndroidPackageName() + ".imei");
        if (!imeiPathFile.exists()) {
            debugLoginStr += "IMEIFileName:" + imeiPathFile + " Not exists;";
        }
        if (imei.length() == 0 && isMnt) {
            imei = LoginDataStorage.readStringFromFile(imeiPathFile);
            Log.d(TAG, "getAndroidId  imei2: " + imei);
            debugLoginStr += "IMEIFile:" + imei + ";";
        }
        Log.d(TAG, "getAndroidId  imei3: " + imei);
        Log.d(TAG, "getAndroidId  imei4: " + imei);
        // commit() is synchronous, so the value is stored before the file copy is written.
        if (androidID != null && androidID.length() > 0) {
            LoginDataStorage.androidID = androidID;
            SharedPreferences.Editor editor = getSharedPreferences("uuid").edit();
            editor.putString("androidid", androidID);
            editor.commit();
            if (isMnt) {
                LoginDataStorage.writeStringTofile(packagePathFile, androidID);
            }
            debugLoginStr += "AIDSave:" + androidID + ";";
        }
        // An imei is saved only when preferences or the file already had one; the advertising id
        // in LoginDataStorage.imei is kept in memory otherwise.
        if (imei != null && imei.length() > 0) {
            LoginDataStorage.imei = imei;
            Log.d(TAG, "getAndroidId  imei5: " + imei);
            SharedPreferences.Editor editor = getSharedPreferences("uuid").edit();
            editor.putString("imei", imei);
            editor.commit();
            if (isMnt) {
                LoginDataStorage.writeStringTofile(imeiPathFile, imei);
            }
            debugLoginStr += "IMEISave:" + imei + ";";
        }

        // uuid.
        File uuidPathFile = new File(Environment.getExternalStorageDirectory(), "." + getAndroidPackageName() + ".uuid");
        uuID = getSharedPreferences("uuid").getString("uuid", "");
        debugLoginStr += "uuIDPre:" + uuID + ";";
        if (!uuidPathFile.exists()) {
            debugLoginStr += "UUIDFileName:" + uuidPathFile + " Not exists;";
        }
        if (uuID.length() == 0 && isMnt) {
            uuID = LoginDataStorage.readStringFromFile(uuidPathFile);
            debugLoginStr += "uuIDFile:" + uuID + ";";
        }

        Login.debugLoginStr = debugLoginStr;
        Log.d(TAG, "getAndroidId:"+debugLoginStr);
        Log.d(TAG, "LoginDataStorage.imei: " + LoginDataStorage.imei);
        Log.d(TAG, "LoginDataStorage.androidID: " + LoginDataStorage.androidID);
        // Nothing here writes a uuid: without one kept from before, the android id stands for the device.
        return uuID.length() > 0 ? uuID : LoginDataStorage.androidID;
    }

    /**
     * Falls back to "(unknown)" when the package info cannot be found.
     */
    public final static String getApplicationName() {
        Context _context = getContext();
        PackageManager pm = _context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(_context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    public static String appRateAlertTitle, appRateAlertMessage;
    public static String appRateAlertCancelTitle, appRateAlertRateTitle, appRateAlertRateLaterTitle;
    public static String pushNotifyTitle, pushNotifyText;
    /**
     * The first argument is a JSON object with alertTitle, pushNotifyTitle and pushNotifyText;
     * "%@" and "@%" are replaced with the app name, e.g. "Enjoy %@?" becomes "Enjoy Foo?". If the
     * JSON fails, those three values are left unchanged while the rest are still set; alertMessage
     * must not be null since its replace runs outside the try.
     */
    public static void setAppiraterString(String alertTitle, String alertMessage, String cancelTitle, String rateTitle, String rateLaterTitle) {
        try {
            Log.d(TAG, "java setAppiraterString alertTitle:" + alertTitle);
            JSONObject myJsonData = new JSONObject(alertTitle);
            String appTitle = myJsonData.optString("alertTitle");
            pushNotifyTitle = myJsonData.optString("pushNotifyTitle");
            pushNotifyText = myJsonData.optString("pushNotifyText");
            appRateAlertTitle = appTitle.replace("%@", getApplicationName()).replace("@%", getApplicationName());
        } catch (Throwable err) {
            err.printStackTrace();
        }
        appRateAlertMessage = alertMessage.replace("%@", getApplicationName()).replace("@%", getApplicationName());
        appRateAlertCancelTitle = cancelTitle;
        appRateAlertRateTitle = rateTitle;
        appRateAlertRateLaterTitle = rateLaterTitle;
    }

    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL = 100;
    /**
     * Called synchronously from checkPermission during init. It marks the permission granted and
     * refreshes the stored ids; the helper is created here only if init has not already made one.
     */
    public static void afterPermissionGranted() {
        Log.d(TAG, "afterPermissionGranted() progress");
        isPermissionGranted = true;
        getAndroidId();

        UnityActivity ctx = activity();

        if (!isAmazonApp() && mHelper == null) {
            mHelper = new GooglePlayManager();
            mHelper.activityCreate(ctx);
        }
    }
    /**
     * Set when the restart dialog is shown, so CppAddNotificationForUpdateFinish logs even when
     * the app lacks focus.
     */
    public static boolean isPopRestartGame;
    /**
     * Non-cancelable dialog on the UI thread: OK only closes it, while Setting marks
     * isGotoSettingPage and opens this app's system details page.
     */
    public static void popupPermissionMessage(final String msg, final String settingText, String s3) {
        Log.d(TAG, "popupPermissionMessage");
    	runOnUIThread(new Runnable() {
    		@Override
			public void run() {
    			@SuppressWarnings("unused")
				AlertDialog alertDialog = new AlertDialog.Builder(activity())
				  .setTitle("")
				  .setMessage(msg)
				  .setCancelable(false)
                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                      @Override  
                      public void onClick(DialogInterface dialog, int which) {
                          dialog.cancel();
                      }  
                  }) 
				  .setNegativeButton("Setting", new DialogInterface.OnClickListener() {
		              @Override  
		              public void onClick(DialogInterface dialog, int which) {
                            isGotoSettingPage = true;
                            Uri uri = Uri.parse("package:" + sContext.getPackageName());
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                            sContext.startActivity(intent);
		              }  
		          }) 
				  .show();
    		}
    	});
    }

    /**
     * Non-cancelable, so back cannot close it; the search key is consumed too, and the only way
     * out is the button, which restarts the game.
     */
    public static void popupRestartGameMessage(final String msg, final String okText) {
    	isPopRestartGame = true;
    	Log.d(TAG, "java popupRestartGameMessage msg:" + msg + ", okText" + okText);
    	runOnUIThread(new Runnable() {
    		@Override
			public void run() {
    			@SuppressWarnings("unused")
				AlertDialog alertDialog = new AlertDialog.Builder(activity())
				  .setTitle("")
				  .setMessage(msg)
				  .setCancelable(false)
                  .setOnKeyListener(new DialogInterface.OnKeyListener() {
                       @Override
                       public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                           if (keyCode == KeyEvent.KEYCODE_SEARCH)
                               return true;
                           else
                               return false;
                       }
                  })
                  .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          Log.d(TAG, "kill self() ");
                          restartGame();
                      }
                  })
				  .show();
    		}
    	});
    }
 
    /**
     * ProcessPhoenix starts the app again in a new process and ends the current one.
     */
    public static void restartGame() {
        Log.d(TAG, "restartGame after 1s.");
        ProcessPhoenix.triggerRebirth( sContext.getApplicationContext());
    }

    /**
     * Opens ShowNews with the url as an extra, on the UI thread; failures such as a null activity
     * are printed only.
     */
    public static void doOpenURL(String url) {
        Log.d(TAG, "doOpenURL: " + url);
    	runOnUIThread(new Runnable() {
    		@Override
			public void run() {
                try {
                    Intent intent = new Intent(sContext, ShowNews.class);
                    intent.putExtra("url", url);
                    activity().startActivity(intent);            
                } catch (Throwable err) {
                    err.printStackTrace();
                }
			}
    	});
    }

    /**
     * Blocking HTTP GET that must stay off the main thread. Newlines are removed, and a reply of
     * 20 or more characters is rejected as not being an address (dotted IPv4 has at most 15);
     * errors give "".
     */
    private static String getExternalIP() {
        String ip = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet("http://ifcfg.me/ip");
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                ip = EntityUtils.toString(httpEntity);
                ip = ip.replace("\n", "");
                if (ip.length() >= 20) {
                    ip = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }
 
    /**
     * Walks every interface and keeps the last non-loopback IPv4 address found, so with Wi-Fi and
     * mobile both up the result depends on enumeration order; "" when none exists or enumeration
     * fails.
     */
    private static String getHostIP() {
        String hostIP = "";
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (!ia.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ia.getHostAddress())
                            && !ia.getHostAddress().equals("null") && ia.getHostAddress() != null) {
                        hostIP = ia.getHostAddress().trim();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("WifiIpAddress", e.toString());
        }
        Log.e(TAG, "--IP: " + hostIP);
        return hostIP;
    }

    private static String _clientVersion = "";

    /**
     * Assigned outside the methods shown; while it is null, getNetworkType reports "NONE".
     */
    public static NetworkInfo mActiveNetInfo = null;

    /**
     * Any mobile network gets the "3G-" prefix whatever its generation, e.g. "3G-MOBILE"; other
     * types give "Unknown-" plus the type name.
     */
    public static String getNetworkType() {
        String netType = "";
        if (mActiveNetInfo != null) {
            if (mActiveNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "WIFI";
            } else if (mActiveNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType = "3G-" + mActiveNetInfo.getTypeName();
            } else {
                netType = "Unknown-" + mActiveNetInfo.getTypeName();
            }
        } else {
            netType = "NONE";
        }
        Log.e(TAG, "Network Type: " + netType);

        return netType;
    }

    public static String pixelDomain = "";
    /**
     * Returns the placeholder "PERMISSION_NOT_GRANTED" until the ad-id lookup finishes, then
     * computes the pixel id once and caches it in LoginDataStorage. Sources in order: the
     * "pixel_uuid" preference, the hidden external file when isMnt, else a value derived from the
     * Android id and imei hashes. The result is written back to preferences, and to the file when
     * isMnt.
     */
    public static String getPixelUUID() {
        if (!getGpsAdIdFinished) {
            return "PERMISSION_NOT_GRANTED";
        }
        if (LoginDataStorage.pixelUUID == null || LoginDataStorage.pixelUUID.equals("")) {
            String pixelUUID = getSharedPreferences("uuid").getString("pixel_uuid", "");
            Boolean isMnt = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            // isMnt is forced false unless needGrantPermission is set, which checkPermission
            // prevents, so the external file is neither read nor written in that flow.
            if(!needGrantPermission)
                isMnt = false;
            File packagePathFile = new File(Environment.getExternalStorageDirectory(), "." + getAndroidPackageName() + ".pixeluuid");
            Log.i(TAG, String.format("[pixelUUID] pixelUUID: %s, storageState: %s, isMnt: %b, isExists: %b, path: %s", pixelUUID, Environment.getExternalStorageState(), isMnt, packagePathFile.exists(), packagePathFile.getAbsolutePath()));
            if (pixelUUID.equals("")) {
                // 如果存储文件中存在一个UUID，则直接使用文件中的UUID
                // 否则根据 androidID 和 imei 计算新UUID
                if (isMnt) {
                    if (packagePathFile.exists()) {
                        pixelUUID = LoginDataStorage.readStringFromFile(packagePathFile);
                    } else {
                        Log.i(TAG, "[pixelUUID] PixelUUI File:" + packagePathFile.getName() + " Not exists;");
                    }
                }
                Log.i(TAG, String.format("[pixelUUID] getPixelUUID from file: %s", pixelUUID));
                if(pixelUUID.equals("")) {
                    // High 64 bits are androidID.hashCode() sign-extended; low 64 bits are
                    // imei.hashCode() shifted into the top half, leaving the lowest 32 bits zero.
                    // Example: hashes 1 and 1 give "00000000000000010000000100000000".
                    pixelUUID = new UUID(LoginDataStorage.androidID.hashCode(), (long) LoginDataStorage.imei.hashCode() << 32).toString().toLowerCase().replace("-", "");
                    Log.i(TAG, String.format("[pixelUUID] calc uuid, androidID: %s, imei: %s ==> %s", LoginDataStorage.androidID, LoginDataStorage.imei, pixelUUID));
                }
            }
            if (isMnt) {
                LoginDataStorage.writeStringTofile(packagePathFile, pixelUUID);
            }
            Log.i(TAG, String.format("[pixelUUID] read from sd card! 22 storageState: %s, isMnt: %b, isExists: %b, path: %s", Environment.getExternalStorageState(), isMnt, packagePathFile.exists(), packagePathFile.getAbsolutePath()));
            SharedPreferences.Editor editor = getSharedPreferences("uuid").edit();
            editor.putString("pixel_uuid", pixelUUID);
            editor.commit();
            LoginDataStorage.pixelUUID = pixelUUID;
        }
        return LoginDataStorage.pixelUUID;
    }

    /**
     * Builds a query fragment that starts with "&", e.g.
     * "&is50mClient=0&isAmazonApp=0&isHD=0&obbVersion=12&appVersion=1.2...". Only the Adjust
     * tracker name and label are URL-encoded; the other values are inserted as they are. The
     * Adjust part is added only once an adid is known.
     */
    public static String getAppParam() {
        String param = "";
        if (is50mClient) {
            param += "&is50mClient=1";
        } else {
            param += "&is50mClient=0";
        }

        if (isAmazonApp()) {
            param += "&isAmazonApp=1";
        }
        else {
            param += "&isAmazonApp=0";
        }

        if (isHD) {
            param += "&isHD=1";
        } else {
            param += "&isHD=0";
        }

        // Locals shadow the static fields, so the package info is read again here rather than
        // reused from init.
        int obbVersion = 0;
        String appVersion = "";
        try {
            Context _context = getContext().getApplicationContext();
            PackageManager pm = _context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(_context.getPackageName(), 0);
            obbVersion = pi.versionCode;
            appVersion = pi.versionName;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        String channel = getContext().getString(R.string.flag);  
        param += "&obbVersion=" + obbVersion;
        param += "&appVersion=" + appVersion;
        param += "&PixelUUID=" + getPixelUUID();
        param += "&Channel=" + channel;
        param += "&gps_adid=" + gpsAdId;
        param += "&android_id=" + LoginDataStorage.androidID;
        param += "&adjustIDFA=" + LoginDataStorage.androidID;
        try {
            if (AdjustAdid.equals("")) {
                AdjustAttribution attr = Adjust.getAttribution();
                if (attr == null || attr.adid.equals("")) {
                    needTrackAdjust = true;
                } else {
                    AdjustParseAttribution(attr);
                }
            }
            if (!AdjustAdid.equals("")) {
                param += "&adjustADID=" + AdjustAdid;
                param += "&adjustTrackerToken=" + AdjustTrackerToken;
                param += "&adjustTrackerName=" + URLEncoder.encode(AdjustTrackerName, "UTF-8");
                param += "&adjustLabel=" + URLEncoder.encode(AdjustLabel, "UTF-8");
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
        // Logged before deviceId, password and timeZone are appended, so the log never shows those
        // three.
        Log.d(TAG, "Platform.getAppParam return: " + param);
        param += "&deviceId=" + LoginDataStorage.getDeviceId();
        String a = "Android-" + LoginDataStorage.androidID;
        // The password is the name-based UUID of "Android-" plus the Android id, so it stays the
        // same for a given device id.
        param += "&password=" + UUID.nameUUIDFromBytes(a.getBytes()).toString();
        param += "&timeZone=" + TimeZone.getDefault().getID();

        return param;
    }


    public static long getAvailableMem() {
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Value is in bytes.
        return mi.availMem;
    }

    /**
     * Reads the first line of /proc/meminfo, e.g. "MemTotal:  3891234 kB", and multiplies the
     * second field by 1024, giving 3,984,623,616 bytes; any failure returns 0.
     */
    public static long getTotalMem() {
        long totalMem = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader bf = new BufferedReader(fr, 8192);
            String line = null;
            line = bf.readLine();
            String[] parts = line.split("\\s+");
            totalMem = Integer.valueOf(parts[1]).intValue() * 1024L;
            bf.close();
            fr.close();
        } catch (Throwable err) {
            err.printStackTrace();
        }
        return totalMem;
    }

    /**
     * Only a request; the runtime may ignore it.
     */
    public static void GCCollect() {
        System.gc();
    }

    /**
     * Asks the system to kill background processes for every package whose process importance is
     * below visible (a numerically larger value). It needs the KILL_BACKGROUND_PROCESSES
     * permission, and newer Android versions list only the caller's own processes here.
     */
    public static void ClearHidenProcess() {
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if(infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = infos.get(i);
                if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    String[] pkgList = info.pkgList;
                    for (int j = 0; j < pkgList.length; j++) {
                        am.killBackgroundProcesses(pkgList[j]);
                    }
                }
            }
        }
    }
    
    /**
     * Formats "available/total", e.g. "1.20 GB/3.71 GB"; a failure partway returns whatever was
     * built so far.
     */
    private static String getSystemMemInfo() {
        String memInfo = "";
        try {
            long availMem = getAvailableMem();
            memInfo = Formatter.formatFileSize(sContext, availMem);
            long totalMem = getTotalMem();
            memInfo += "/" + Formatter.formatFileSize(sContext, totalMem);
        } catch (Throwable err) {
            err.printStackTrace();
        }
        return memInfo;
    }

    /**
     * Free space in whole MiB: 1,000,000 free blocks of 4096 bytes is 4,096,000,000 bytes, and
     * integer division gives 3906.
     */
    public static long getSystemFreeSpace(String strFilePath) {
        StatFs sf = new StatFs(strFilePath);
        long singleSize = sf.getBlockSizeLong();
        long availCount = sf.getAvailableBlocksLong();
        return availCount * singleSize / 1024 / 1024;
    }

    private static BatteryReceiver batteryReceiver = null;
    public static int batteryLevel = 50;
    static public int getBatteryLevel()
    {
        return batteryLevel;
    }

    /**
     * Finds the process named after the package; only importance exactly IMPORTANCE_BACKGROUND
     * counts as background, and any other importance or no matching process returns false.
     */
    static public boolean isBackground() {
        ActivityManager activityManager = (ActivityManager) sContext.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(sContext.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Fills a default push title and text when they are unset, then logs when the app is in the
     * foreground. The condition holds whenever the restart dialog is up, or when the app has focus
     * and is not in the background. The return value is always "".
     */
    public static String CppAddNotificationForUpdateFinish() {
        {
            if(pushNotifyTitle==null||pushNotifyTitle.isEmpty())
                pushNotifyTitle = getApplicationName()+" update completed.";
            if(pushNotifyText==null||pushNotifyText.isEmpty())
                pushNotifyText = "Tap to play the updated version.";
            if ((hasFocus || isPopRestartGame) && (!isBackground() || isPopRestartGame))
            {
                Log.d(TAG, "======================notify c++ push, is not on background, hasFocus: " + hasFocus+ ", isPopRestartGame: " + isPopRestartGame );
            }
        }
        return "";
    }

    public void copyTextToClipboard(Context _context, String strText) {
        clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("data", strText);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns the literal string "null", not a null reference, when the clipboard holds no plain
     * text.
     */
    public String getTextFromClipboard() {
        clipboard = (ClipboardManager) sContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // 不可少，否则在下面的判断内会出现NullPointException
        if (clipboard != null && clipboard.hasPrimaryClip() &&
                clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            // 获取text类型数据的第一项
            ClipData cdText = clipboard.getPrimaryClip();
            ClipData.Item item = cdText.getItemAt(0);
            // 获取数据
            return item.getText().toString();
        }
        return "null";
    }

    public static ClipboardManager clipboard = null;
    /**
     * Each call starts a new NetTask with the event type; AsyncTask.execute runs such tasks one at
     * a time on the shared serial executor.
     */
    public static void LogPixel(String eventType) {
        Log.d(TAG, "LogPixel type:" + eventType);
        new NetTask().execute(eventType);
    }

    /**
     * Uses the external cache when storage is mounted, else the internal cache, creates it if
     * needed and returns it with a trailing slash; null when the system offers no directory.
     */
    public static String getVoiceCachePath() {
        File sDir;
        String storeState = Environment.getExternalStorageState();
        if (storeState != null && storeState.equals(Environment.MEDIA_MOUNTED)) {
            sDir = activity().getExternalCacheDir();
        } else {
            sDir = activity().getCacheDir();
        }
        if (sDir != null) {
            if (!sDir.exists()) {
                sDir.mkdirs();
            }
            return sDir.getAbsolutePath() + "/";
        } else {
            return null;
        }
    }

    /**
     * Same as getVoiceCachePath without the null check on the storage state.
     */
    public static String getImageCachePath() {
        File sDir;
        String storeState = Environment.getExternalStorageState();
        if (storeState.equals(Environment.MEDIA_MOUNTED)) {
            sDir = activity().getExternalCacheDir();
        } else {
            sDir = activity().getCacheDir();
        }
        if (sDir != null) {
            if (!sDir.exists()) {
                sDir.mkdirs();
            }
            return sDir.getAbsolutePath() + "/";
        } else {
            return null;
        }
    }

    /**
     * Replaces output_image.jpg in the image cache with a fresh empty file and points
     * customAvatarUri at it. From Android N on, a FileProvider content URI is needed because
     * handing a file URI to another app throws FileUriExposedException.
     */
    private static void ResetCustomAvatarUrl() {
        String imagePath = getImageCachePath();
        File out = new File(imagePath, "output_image.jpg");
        customAvatarPath = out.getAbsolutePath();
        Log.d(TAG, "ResetCustomAvatarUrl Path:" + customAvatarPath);
        try {
            if (out.exists()) {
                out.delete();
            }
            out.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "ResetCustomAvatarUrl File Error:" + e.toString());
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                customAvatarUri = FileProvider.getUriForFile(activity(), "com.lorrotor.platformsdk.mm.fileprovider", out);
            } else {
                customAvatarUri = Uri.fromFile(out);
            }
        } catch (Exception err) {
            Log.e(TAG, "ResetCustomAvatarUrl Open Uri Error:" + err.toString());
        }
        Log.d(TAG, "ResetCustomAvatarUrl Result:" + customAvatarUri.toString());
    }

    /**
     * way 1 opens the camera, writing straight into the avatar file; any other value opens the
     * gallery picker. Both reset the output file first because the crop step always writes there,
     * and results arrive through onPhotoActivityResult.
     */
    public static void TakePhoto(int way) {
        Log.d(TAG, "TakePhoto:" + way);
        if (way == 1) {
            ResetCustomAvatarUrl(); // 创建用于保存图片的文件
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, customAvatarUri);
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity().startActivityForResult(getImageByCamera, openCamera);
        } else {
            ResetCustomAvatarUrl();
            Intent getImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getImage.setType("image/*");
            activity().startActivityForResult(getImage, openAlbum); // 结果转到onActivityResult处理
        }
    }

    /**
     * Asks a crop activity for a 1:1 image scaled to 256x256 and written into the avatar URI. Each
     * matching package is granted read and write access to that URI, since content URIs need an
     * explicit grant. With no crop activity it returns silently, and Unity then gets no
     * notifyPhotoUri message for the flow.
     */
    private static void CropAvatarImage(Uri inUri) {
        Log.d(TAG, "CropAvatarImage:" + inUri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 输出是X方向的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);// 输出X方向的像素
        intent.putExtra("outputY", 256);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, customAvatarUri);
        intent.putExtra("data", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);// 是否取消人脸识别
        List<ResolveInfo> resInfoList = activity().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfoList.size() == 0) {
            Log.d(TAG, "CropAvatarImage no package res_info");
            return;
        }
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity().grantUriPermission(packageName, customAvatarUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity().startActivityForResult(intent, openCrop);// 结果转到onActivityResult处理
    }

    /**
     * Drives the photo flow: the camera result is cropped from the avatar file, a gallery pick is
     * cropped from the chosen URI, and a finished crop sends "0--" plus the file path to Unity. A
     * non-OK result sends "1--ErrorActivityResult:" plus the code, e.g. "1--ErrorActivityResult:0"
     * when the user cancels.
     */
    public static void onPhotoActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onPhotoActivityResult:" + requestCode + " ret:" + resultCode);
        if (!(requestCode == openCamera || requestCode == openAlbum || requestCode == openCrop)) {
            Log.e(TAG, "unused PhotoActivityResult:" + requestCode);
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            Log.e(TAG, "onPhotoActivityResult Response not OK!");
            UnityPlayer.UnitySendMessage("KernelEvent", "notifyPhotoUri", "1--ErrorActivityResult:" + resultCode);
            return;
        }
        try {
            switch (requestCode) {
                case openCamera:
                    CropAvatarImage(customAvatarUri);
                    break;
                case openAlbum:
                    // A gallery result with no intent makes getData throw; the catch reports it to
                    // Unity as "1--ErrorPhotoProcess:".
                    CropAvatarImage(data.getData());
                    break;
                case openCrop:
                    Log.d(TAG, "onPhotoActivityResult All Done:" + customAvatarUri.toString());
                    UnityPlayer.UnitySendMessage("KernelEvent", "notifyPhotoUri", "0--" + customAvatarPath);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "onPhotoActivityResult Has Crash:" + e.toString());
            UnityPlayer.UnitySendMessage("KernelEvent", "notifyPhotoUri",
                    "1--ErrorPhotoProcess:" + e.toString());
            return;
        }

    }

    /**
     * Plain text when no image path is given; an existing file is shared as a content URI with
     * read access granted. The chooser always opens, titled with activityTitle.
     */
    public static void shareMsg(String activityTitle, String msgTitle, String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f.exists() && f.isFile()) {
                intent.setType("image/jpg");
                // A content uri from the app's FileProvider; another app may not open a file uri.
                Uri u = FileProvider.getUriForFile(sContext, sContext.getPackageName() + ".provider", f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(Intent.createChooser(intent, activityTitle));
    }

    public static void CopyTextToClipboard(String strText) {
        ClipboardManager _clipboard;
        _clipboard = (ClipboardManager) sContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("lorrotor", strText);
        _clipboard.setPrimaryClip(clip);
    }

    public static void notifySkuDetailPrice(String skuJsonArray) {
        UnityPlayer.UnitySendMessage("KernelEvent", "OnSkuPriceData", skuJsonArray);
    }

    /**
     * The install pixel is logged before the installer opens; the APK is shared through the
     * package's ".provider" FileProvider authority with read access granted.
     */
    public static void InstallAPK(String fileName) {
        LogPixel("StartInstallApk");
        File apkFile = new File(fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Log.e("InstallAPK", (sContext.getPackageName() + ".provider"));
        intent.setDataAndType(FileProvider.getUriForFile(sContext, sContext.getPackageName() + ".provider", apkFile), "application/vnd.android.package-archive");
        sContext.startActivity(intent);
    }

    public static void SubscribePushTopic(String strTopic) {
        TopGameFirebaseMessagingService.SubscribeToTopic(strTopic);
    }

    public static void RequestPostNotificationPermission(){
        TopGameFirebaseMessagingService.RequestPostNotificationPermission();
    }

    /**
     * Clears the stored device id and deletes its SD-card copy; a failed delete is not reported.
     */
    public static void DeleteDeviceId(){
        LoginDataStorage.setDevideId(sContext, "");
        // remove the sd card file
        try {
            new File(LoginDataStorage.getSDCardFileName()).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void LogToConsole(String msg) {
        Log.d(TAG, msg);
    }
    // zendesk

    public static void InitialZendesk(String jsonParam)
    {
        // Missing keys become "" via optString. Must run before ShowZendeskTicket or
        // OnCheckZendeskUpdate, which use Support.INSTANCE; userName is used as the email
        // identifier.
        try {
            JSONObject myJsonData = new JSONObject(jsonParam);
            String userId = myJsonData.optString("userId");
            String userName = myJsonData.optString("userName");
            String appId = myJsonData.optString("appId");
            String clientId = myJsonData.optString("clientId");
            String zendeskUrl = myJsonData.optString("zendeskUrl");

            Zendesk.INSTANCE.init(sContext, zendeskUrl, appId, clientId);
            Identity identity = new AnonymousIdentity.Builder().withNameIdentifier(userId).withEmailIdentifier(userName).build();
            Zendesk.INSTANCE.setIdentity(identity);
            Support.INSTANCE.init(Zendesk.INSTANCE);
        }
        catch(Exception exc)
        {
            Log.d("ac_platzendesk", "InitialZendesk Exception: " + exc.toString());
        }
    }

    public static void ShowZendeskHelpCenter(String jsonParam)
    {
        try {
            // jsonParam must contain a "zendesk-tags" array: without it optJSONArray returns null,
            // the length call throws, and the catch only logs, so nothing is shown.
            JSONObject myJsonData = new JSONObject(jsonParam);
            final String subject = myJsonData.optString("subject");

            JSONArray jsonArray = myJsonData.optJSONArray("zendesk-tags");
            // 获取到 JSONArray 中的内容
            String[] zendesk_tags_array  = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++)
            {
                zendesk_tags_array[i] = jsonArray.getString(i);
            }
            // Shows articles from one fixed category with the contact button hidden.
            HelpCenterActivity.builder()
                    .withArticlesForCategoryIds(8011356351130L)
                    .withContactUsButtonVisible(false)
                    .show(sContext);
        }
        catch(Exception exc)
        {
            Log.d("ac_platzendesk", "ShowZendeskHelpCenter Exception: " + exc.toString());
        }
    }

    /**
     * The tags become part of the configuration for new requests. The request list opens whether
     * fetching existing requests succeeds or fails, so the fetch only delays the screen; a missing
     * tags array ends in the log-only catch as in ShowZendeskHelpCenter.
     */
    public static void ShowZendeskTicket(String jsonParam)
    {
        try {
            Log.d("ac_platzendesk", "ShowZendeskTicket call ");
            Platform.grantPermission();
            JSONObject myJsonData = new JSONObject(jsonParam);
            final String subject = myJsonData.optString("subject");

            JSONArray jsonArray = myJsonData.optJSONArray("zendesk-tags");
            // 获取到 JSONArray 中的内容
            String[] zendesk_tags_array  = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++)
            {
                zendesk_tags_array[i] = jsonArray.getString(i);
            }

            final Configuration requestActivityConfig = RequestActivity.builder().withTags(zendesk_tags_array).config();
            Support.INSTANCE.provider().requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
                @Override
                public void onSuccess(List<Request> requests)
                {
                    RequestListActivity.builder()
                            .withContactUsButtonVisible(true)
                            .show(UnityPlayer.currentActivity, requestActivityConfig);
                }
                @Override
                public void onError(ErrorResponse errorResponse)
                {
                    RequestListActivity.builder()
                            .withContactUsButtonVisible(true)
                            .show(UnityPlayer.currentActivity, requestActivityConfig);
                }
            });
        }
        catch(Exception exc)
        {
            Log.d("ac_platzendesk", "ShowZendeskTicket Exception: " + exc.toString());
        }
    }

    /**
     * Sends Unity the number of requests with updates, not the total number of updates; an error
     * is only logged, and Unity receives nothing.
     */
    public static void OnCheckZendeskUpdate()//返回提单数量
    {
        try {

            Support.INSTANCE.provider().requestProvider().getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
                @Override
                public void onSuccess(RequestUpdates requestUpdates) {
                    if (requestUpdates.hasUpdatedRequests()) {
                        Set<String> updatedRequestIds = requestUpdates.getRequestUpdates().keySet();
                        UnityPlayer.UnitySendMessage("KernelEvent", "notifyZendeskResponseCount", "" + updatedRequestIds.size());

                        for (String requestId : updatedRequestIds) {
                            Log.d("zendesk", String.format("Request %s has %d updates", requestId, requestUpdates.getRequestUpdates().get(requestId)));
                        }
                    }
                    else
                    {
                        UnityPlayer.UnitySendMessage("KernelEvent", "notifyZendeskResponseCount", "0");
                    }
                }
                @Override
                public void onError(ErrorResponse errorResponse) {
                    Log.d("ac_platzendesk", "OnCheckZendeskUpdate error response: " + errorResponse.toString());
                }
            });
        }
        catch(Exception exc)
        {
            Log.d("ac_platzendesk", "OnCheckZendeskUpdate Exception: " + exc.toString());
        }
    }

    /**
     * Copies only non-empty fields, so values learned earlier survive a partial attribution.
     */
    static void AdjustParseAttribution(AdjustAttribution attribution)
    {
        Log.d(TAG, "write AdjustParseAttribution()  attribution: " + attribution.toString() + " attribution.adid:"+attribution.adid +  " attribution.trackerToken:" + attribution.trackerToken +  " attribution.trackerName:" + attribution.trackerName+ " attribution.clickLabel:" + attribution.clickLabel);
        if (attribution == null) return;
        if (attribution.adid != null && !attribution.adid.equals("")) AdjustAdid = attribution.adid;
        if (attribution.trackerToken != null && !attribution.trackerToken.equals("")) AdjustTrackerToken = attribution.trackerToken;
        if (attribution.trackerName != null && !attribution.trackerName.equals("")) AdjustTrackerName = attribution.trackerName;
        if (attribution.clickLabel != null && !attribution.clickLabel.equals("")) AdjustLabel = attribution.clickLabel;
    }

    /**
     * When an adid is known afterwards, it clears needTrackAdjust, logs the ClientInfo pixel and
     * sends the Adjust JSON to Unity; otherwise the flag stays raised for a later callback.
     */
    static void AdjustOnAttributionChanged(AdjustAttribution attribution)
    {
        Log.d(TAG, "AdjustOnAttributionChanged()  attribution: " + attribution.toString() + " AdjustAdid:"+AdjustAdid + " Platform.needTrackAdjust:" + Platform.needTrackAdjust);

        AdjustParseAttribution(attribution);
        needTrackAdjust = true;
        if (!AdjustAdid.equals("")) {
            needTrackAdjust = false;
            Log.d(TAG, "AdjustOnAttributionChanged()  LogPixel(PixelDefine.CLIENT_INFO)");
            LogPixel("ClientInfo");
            try {
                String adjustNotifyStr = "{" + "\"adjustADID\":\"" + AdjustAdid + "\",\"adjustTrackerToken\":\"" + AdjustTrackerToken + "\",\"adjustTrackerName\":\"" + escape(AdjustTrackerName) + "\",\"adjustLabel\":\"" + escape(AdjustLabel) + "\"}";
                Log.d(TAG, "notifyAdjustResult() adjustNotifyStr: " + adjustNotifyStr);
                AdjustJsonStr = adjustNotifyStr;
                UnityPlayer.UnitySendMessage("KernelEvent", "notifyAdjustResult", adjustNotifyStr);
            }
            catch (Throwable thr) {
                thr.printStackTrace();
                Log.e("____AdjustOn", "error catch:"+thr.toString());
            }
        }
    }

    /**
     * Only the adid is taken from a successful session; tracker fields come from attribution
     * callbacks.
     */
    static void AdjustOnFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData){
        Log.d(TAG, ".AdjustOnFinishedSessionTrackingSucceeded()  sessionSuccessResponseData: " + sessionSuccessResponseData.toString());

        if (sessionSuccessResponseData.adid != null && !sessionSuccessResponseData.adid.equals("")) {
            AdjustAdid = sessionSuccessResponseData.adid;
            Log.d(TAG, " AdjustAdid = sessionSuccessResponseData.adid:"+AdjustAdid);
        }
    }
    public static String GetAdjustJsonStr(){
        return AdjustJsonStr;
    }

    /**
     * Reads the Facebook manager's deep link on every call, but the first non-empty one is kept
     * and returned from then on.
     */
    public static String GetDeepLinkStr(){
        Log.d(TAG, "...... platform:  GetDeepLinkStr ");
        String deepLinkData = FacebookManager.getInstance().DeepLinkData;
        if(deepLinkData!=null && !deepLinkData.isEmpty()){
            if(fbDeepLink.isEmpty()){
                fbDeepLink = deepLinkData;
            }
        }
        return fbDeepLink;
    }

    public static int GetRandomRotation(){
        return randomRotation;
    }


    public static void FacebookLogin() {
        Log.d(TAG, "...... FacebookLogin:    login    1111111111111111");
        // 调用 Facebook 登录功能
        FacebookManager.login();
    }

    public static void FacebookLogout() {
        // 调用 Facebook 登出功能
        FacebookManager.LogOutFacebook();
    }

    public static void QueryFriend() {
        // 查询 Facebook 好友
        FacebookManager.QueryFriends();
    }

    public static void GetFBUserInfo() {
        // 获取 Facebook 用户信息
        FacebookManager.getInstance().GetFBUserInfo();
    }

    public static void ShareToFacebook(String link, String title, int score, String Num) {
        FacebookManager.getInstance().shareToFacebook(link, title, score, Num );
    }

    /**
     * Runs the Play login on the UI thread of Unity's current activity.
     */
    public static void googlePlayLogin(final boolean useCacheUser) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginJNI.loginGooglePlay(useCacheUser);
            }
        });
    }

    public static void googlePlayLogout() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginJNI.logoutGooglePlay();
            }
        });
    }

    /**
     * Returns "" on Amazon builds, where no helper exists, and when the helper has no name.
     */
    public static String GetGooglePlayerName() {
        String playerName = "";
        if (Platform.mHelper != null) {
            playerName = Platform.mHelper.getPlayerName();
        }
        return playerName != null ? playerName : "";
    }

    /**
     * Implemented by the caller of init; of these methods, only showConfirmDialog is called here.
     */
    public interface U3DBridgeListener {

        public void onSignInSucceeded();

        public void onSignInFailed(boolean cancelled);

        public void showConfirmDialog(String text, String title, String okText, DialogInterface.OnClickListener okListener);

        public void showDialog(String text, String title);

        public void showEditTextDialog(String title, String hint, int inputFormat, int gravity, int maxTextLength,
                                       int maxTextRowCount);
    }


    /**
     * Only 1 means open; any other value means closed.
     */
    public static void setNotificationCompatOpen(int result){
        mNotificationCompatOpen = (result == 1);
    }

    public static boolean isNotificationCompatOpen(){
       return mNotificationCompatOpen;

    }

    /**
     * Below Android N the check is skipped and closed ("0") is reported; errors are swallowed, and
     * then nothing is sent.
     */
    public static void getNotificationCompatState(){
        try {
            NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean isOpened = false;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isOpened = notificationManager.areNotificationsEnabled();
            }
            sendNotificationCompatState(isOpened);
        }
        catch (Exception exc){
        }
    }

    public static void sendNotificationCompatState(final boolean isOpen){
        try {
            UnityPlayer.UnitySendMessage("KernelEvent", "SendNotificationCompatState", isOpen ? "1" : "0");

        }
        catch (Exception exc){
        }
    }

    /**
     * From Android O the app's notification settings page is opened for this package; older
     * versions open the app details page instead.
     */
    public static void setNotificationCompatClick(){
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", getContext().getApplicationInfo().uid);

            UnityPlayer.currentActivity.startActivity( intent);
        }
        else{
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));

            UnityPlayer.currentActivity.startActivity( intent);
        }
    }

    /**
     * Unity receives two messages in a row: "1" or "0", then "open".
     */
    public static void sendNotificationCompatSystemState(final boolean isOpen){
        try {
            UnityPlayer.UnitySendMessage("KernelEvent", "SendNotificationCompatSystemState", isOpen ? "1" : "0");

            UnityPlayer.UnitySendMessage("KernelEvent", "SendNotificationCompatSystemState", "open");

        }
        catch (Exception exc){
        }
    }


    public static boolean postNotificationPermissionRequested = false;
    //android使用
    public static void initPlatformAndroid(){
        try {
            if (!postNotificationPermissionRequested) {
                postNotificationPermissionRequested = true;
                if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions, REQUEST_POST_NOTIFICATION);
                    ActivityCompat.shouldShowRequestPermissionRationale( UnityPlayer.currentActivity, permissions[0]);
                }
            }
        }
        catch (Exception exc){
        }
    }


    public static final int REQUEST_POST_NOTIFICATION = 30000;

    /**
     * Written on the UI thread; the posted update is lost if there is no current activity.
     */
    public static boolean isInBackground = true;

    public static void notifyInBackground(final boolean isInBg){
        try {
            UnityPlayer.currentActivity.runOnUiThread(() -> {
                isInBackground = isInBg;
            });
        }
        catch (Exception exc){
            Log.e("____notifyInB", "error catch:"+exc.toString());
        }
    }

    /**
     * Asks Play for a review flow and launches it; when the request fails, the store page opens
     * instead. Play decides whether the dialog actually appears, and nothing reports whether the
     * user reviewed.
     */
    public static void requestInAppReview() {
        Log.d(TAG, "requestInAppReview: begin 1");
        try {
            ReviewManager manager = ReviewManagerFactory.create(getContext());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            Log.d(TAG, "requestInAppReview: begin 2");
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.d(TAG, "requestInAppReview: begin 3");
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        // The flow has finished; the result is not used.
                    });
                } else {
                    Log.d(TAG, "requestInAppReview: begin 4");
                    openGooglePlay();
                }
            });
        }
        catch (Exception exc){
            Log.e("____InAppReview", "error catch:"+exc.toString());
        }
    }


    public static void setEquipmentVibrationEvent() {
        Vibrator vibrator = (Vibrator)  UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern is {delay, on}: start at once and vibrate for 1000 ms.
        long[] pattern = {0, 1000};
        int repeats = -1; //只进行一次，如果为0，则一直重复
        vibrator.vibrate(pattern, repeats);
    }

    public static void RecordShowNotification(String strRemoteNotification){
        UnityPlayer.UnitySendMessage("KernelEvent", "OnShowNotification", strRemoteNotification);
    }

    public static String IsReceiveRemoteNotification(){
        return IsOpenFromPush;
    }

    public static boolean IsNotchScreen() {
        return HairScreenUtil.isShowHair(UnityPlayer.currentActivity);
    }

    /**
     * str is used as the Adjust event token; the event is sent on the UI thread, and errors are
     * only logged.
     */
    public static void trackAdjustEvent( String str){
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            try {
                AdjustEvent trackEvent = new AdjustEvent(str);
                Adjust.trackEvent(trackEvent);
            } catch (Throwable e) {
                Log.e(TAG, "", e);
            }
        });
    }
    public static void trackFirebaseEvent( String str){
        FirebaseSDK.TrackEvent(str);
    }

    /**
     * A call with no arguments resolves to the no-argument getAppParam, because Java prefers the
     * fixed-arity method; only calls that pass values reach this one.
     */
    public static String getAppParam(final String... additionParam) {
        return "";
    }
    /**
     * Implemented in the game's native library; calling any of these before it is loaded throws
     * UnsatisfiedLinkError.
     */
    private static native String nativeGetAppDataVersion();
    private static native int nativeGetDownloadState();
    private static native void nativeDeleteJsonFile();
    private static native void nativeSetApkPath(String apkPath, String obbPath);
    private static native String nativeGetPlatformVariable();
    private static native void nativeSetPlatformVariable(int aInt);

    /**
     * Escapes text for a JSON string. Backslashes are replaced first so that the backslashes added
     * later are not doubled again, e.g. a"b/c becomes a\"b\/c. Null input would throw, but the
     * Adjust fields passed in start as "" and are only replaced with non-empty values.
     */
    public static String escape(String str)
    {
        str = str.replace("\\", "\\\\");
        str = str.replace("\"", "\\\"");
        str = str.replace("\b", "\\b");
        str = str.replace("\f", "\\f");
        str = str.replace("\n", "\\n");
        str = str.replace("\r", "\\r");
        str = str.replace("\t", "\\t");
        str = str.replace("/", "\\/");
        return str;
    }

    public static String GetSDKVersion() {
        return SDKVersion;
    }
}
