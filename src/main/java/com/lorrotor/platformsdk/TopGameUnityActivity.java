/*
 * Hosts the Unity game and ties platform services to its Android lifecycle. onCreate reads intent
 * extras, clears patch folders when the installed version name differs from the one saved on disk,
 * copies resource flags into static Platform fields, starts Facebook, Firebase and network state,
 * then registers a local broadcast receiver that onDestroy unregisters. Pause and resume forward
 * to Adjust, and a pause sets mIsStop so the next resume tries to restart the Unity player through
 * reflection. Focus gains, sign-in failures and activity results reapply full screen mode through
 * Platform, with a second attempt after 2000 ms for the first two.
 */
package com.lorrotor.platformsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrotor.facebooksdk.FacebookManager;
import com.lorrotor.facebooksdk.ITracker;
import com.lorrotor.proxy.TrackGameProxy;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TopGameUnityActivity extends UnityActivity {

    static final String TAG = "ac";
    static long lastOnCreateTimeStamp;
    /**
     * Obtained in onCreate; stays null if getSystemService fails inside the guarded block there.
     */
    private ConnectivityManager mConnectivityManager = null;
    /**
     * Set by onPause and cleared by the next onResume, so forceResume runs at most once per pause
     * and resume pair.
     */
    protected boolean mIsStop = false;
    static {
        // Both native libraries load once, when the class is first initialized and before any
        // lifecycle method runs; if either fails to load, an UnsatisfiedLinkError stops the class
        // from initializing.
        System.loadLibrary("topgamesdk");
        System.loadLibrary("h");
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
        }else{
            int ori = configuration.orientation;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            }
        }
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "TopGameUnityActivity onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Full screen is reapplied for every result before Facebook gets the first chance at it;
        // when FacebookManager reports that it handled the result, the superclass never sees it.
        Platform.fullScreen();
        if (FacebookManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean hasSuBinary()
    {
        // Each directory is checked for a file named su; a match counts only when the file is also
        // executable, and the loop stops at the first such match.
        String paths[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        int i = 0;
        boolean isroot = false;
        try {
            while (i < paths.length) {
                String path = paths[i] + "su";
                File f = new File(path);
                if (f.exists()) {
                    if (f.canExecute()) {
                        isroot = true;
                        break;
                    }
                }
                i++;
            }
            return isroot;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasSuInPath()
    {
        // PATH entries are split on colons, so an entry such as /system/bin is tested as
        // /system/bin/su; each entry is logged before it is tested.
        String env = System.getenv("PATH");
        List<String> paths = Arrays.asList(env.split(":"));

        int i = 0;
        boolean isroot = false;
        try {
            while (i < paths.size()) {
                Log.d("pathscan", paths.get(i));
                String path = paths.get(i) + "/su";
                File f = new File(path);
                if (f.exists()) {
                    if (f.canExecute()) {
                        isroot = true;
                        break;
                    }
                }
                i++;
            }
            return isroot;
        } catch (Exception e) {
            return false;
        }
    }

    public void detectRoot() {
        // The task runs no check of its own: it kills the app's own process 2000 ms after
        // scheduling and is set to repeat every 3000 ms, so once called the process ends about two
        // seconds later.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        },2000, 3000);
    }

    public void checkVersionAndPatch() {
        try {
            // Paths are built from the app's external files directory; if getExternalFilesDir
            // returns null, the outer catch logs the error and nothing is deleted.
            String filePath = getExternalFilesDir("").getAbsolutePath() + "/";
            File file = new File(filePath, "apkVersion.txt");
            Log.d(TAG, "TopGameUnityActivity checkVersionAndPatch filePath: " + filePath);
            String savedVer = "";
            // readUTF expects the two-byte length prefix that writeUTF below produces; a missing
            // or unreadable file leaves savedVer empty.
            if (file.isFile() && file.exists()) {
                try (RandomAccessFile readFile = new RandomAccessFile(file, "r")) {
                    savedVer = readFile.readUTF();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "TopGameUnityActivity checkVersionAndPatch savedVer: " + savedVer);
            Context appContext = getApplicationContext();
            PackageManager manager = appContext.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(appContext.getPackageName(), 0);
            String ver = packageInfo.versionName;
            // Any difference, upgrade or downgrade, triggers the cleanup; equal strings skip it
            // and leave the version file untouched.
            if (!savedVer.equals(ver)) { //version update
                Log.d(TAG, "TopGameUnityActivity checkVersionAndPatch version dont equals ");
                // The .. makes this a sibling of the external files directory, not a child of it:
                // with a base of /x/files/ the folder resolved on disk is /x/patch10.
                File patchFile = new File(filePath, "../patch10");   //patch folder name
                Log.d(TAG, "TopGameUnityActivity checkVersionAndPatch delete patchFile: " + patchFile.getAbsolutePath());
                if (patchFile.isDirectory() && patchFile.exists()) {
                    // deleteDir runs first, and the directory itself is deleted afterwards,
                    // because File.delete removes a directory only when it is empty.
                    Platform.deleteDir(patchFile);
                    patchFile.delete();
                }

                File patchTmpFile = new File(filePath, "../patches_tmp10");
                Log.d(TAG, "TopGameUnityActivity checkVersionAndPatch delete patchFile: " + patchTmpFile.getAbsolutePath());
                if (patchTmpFile.isDirectory() && patchTmpFile.exists()) {
                    Platform.deleteDir(patchTmpFile);
                    patchTmpFile.delete();
                }

                String privatePath = getFilesDir().getAbsolutePath() + "/";
                Log.d(TAG, "TopGameUnityActivity checkVersionAndPatch privatePath: " + privatePath);
                // The same folder name is also removed from internal storage, so patch data is
                // cleared in both locations.
                File privatePathFile = new File(privatePath, "patch10");
                Log.d(TAG, "TopGameUnityActivity checkVersionAndPatch delete privatePathFile: " + privatePathFile.getAbsolutePath());
                if (privatePathFile.isDirectory() && privatePathFile.exists()) {
                    Platform.deleteDir(privatePathFile);
                    privatePathFile.delete();
                }
                
                // The new version is written only after the deletions, so a failure before this
                // point keeps the old value and the cleanup runs again on the next launch. rw mode
                // overwrites from offset zero without truncating, and readUTF reads only the
                // length-prefixed string, so leftover bytes from a longer old value are ignored.
                RandomAccessFile writeFile = new RandomAccessFile(file, "rw");
                writeFile.writeUTF(ver);
                writeFile.close();
            }
        } catch (Throwable t) {
            Log.d("checkVersionAndPatch", "checkVersionAndPatch:  is error" + t.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "TopGameUnityActivity onCreate(), now: " + new Date().getTime());
        // Intent extras and the patch cleanup are handled before super.onCreate, so both finish
        // before the superclass's onCreate runs.
        ProcessIntentParams(getIntent());
        checkVersionAndPatch();
        boolean isAppForAmazon = false;
        // These three resource strings set static Platform flags; only the exact text true counts,
        // and any other value, such as True, sets the flag false.
        if (getString(R.string.isAppForAmazon).equals("true")) {
            isAppForAmazon = true;
            Log.i(TAG, "isAppForAmazon is true");
        } else {
            isAppForAmazon = false;
            Log.i(TAG, "isAppForAmazon is false");
        }
        Platform.isAppForAmazon = isAppForAmazon;
        Log.i(TAG, "nativeVariables == " + Platform.getVariableToNative());

        if (getString(R.string.is50mClient).equals("true")) {
            Log.i(TAG, "is50mClient is true");
            Platform.is50mClient = true;
        } else {
            Log.i(TAG, "is50mClient is false");
            Platform.is50mClient = false;
        }

        // The 50m flag is passed on as 1 or 0; the log calls before and after it show the value
        // read back each time.
        Platform.setVariableToNative(Platform.is50mClient ? 1 : 0);
        Log.i(TAG, "nativeVariables == " + Platform.getVariableToNative());

        if (getString(R.string.isHD).equals("true")) {
            Log.i(TAG, "isHD is true");
            Platform.isHD = true;
        } else {
            Log.i(TAG, "isHD is false");
            Platform.isHD = false;
        }

        // Facebook is started before super.onCreate with a tracker that forwards each pixel event
        // and its data map to TrackGameProxy.
        FacebookManager.onCreate(this, new ITracker() {
            @Override
            public void LogPixel(String event, Map<String, String> data) {
                TrackGameProxy.LogPixel(event, data);
            }
        });
        super.onCreate(savedInstanceState);


        DisplayMetrics dm = getResources().getDisplayMetrics();
        Log.d(TAG, "OriScreenSize = " + dm.widthPixels + "x" + dm.heightPixels);

        if (isAppForAmazon) {
            // Uses the local Amazon flag read above, so CookieSyncManager is created only for the
            // Amazon build.
            CookieSyncManager.createInstance(this);
        }

        FirebaseAnalytics.getInstance(this);

        try {
            // A failure while reading network state is logged and ignored so startup continues;
            // Platform.mActiveNetInfo then keeps whatever it held before.
            mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            Platform.mActiveNetInfo = mConnectivityManager.getActiveNetworkInfo();
            Platform.getNetworkType();
        } catch (Throwable t) {
            Log.e("Error", t.toString());
        }

        // The receiver must exist before registerReceiver is called; when triggered it only
        // fetches the default shared preferences.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PreferenceManager.getDefaultSharedPreferences(context);
            }
        };

        registerReceiver();
    }

    private void ProcessIntentParams(Intent intent) {
        // Returns early when there is no intent or its extras are absent or empty.
        if (intent == null || intent.getExtras() == null || intent.getExtras().size() == 0) {
          return;
        }
        if (intent.hasExtra("notify_id")) {
            String notify_id = intent.getStringExtra("notify_id");
            // Only the value 10011 is handled: it sets Platform.openGameByFCM, which nothing in
            // this class resets, and other values change nothing.
            switch (notify_id) {
                case "10011":
                    Platform.openGameByFCM = true;
                    break;
            }
        }
        Bundle bundle = intent.getExtras();
        for (String key : bundle.keySet()) {
            Log.d(TAG, String.format("Extra key:%s value:%s", key, bundle.get(key)));
        }
        Log.d(TAG, "is callbyfcm:" + Platform.openGameByFCM);
    }

    private void HairScreenProcess() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // The inset scales with width against a 1920-pixel base: at 2340 pixels wide the factor is
        // 1.21875, the offset is 39 and the window width becomes 2301, while the height stays the
        // full display height.
        float factor = dm.widthPixels / 1920f;
        int offset = (int) (32 * factor);
        wlp.width = dm.widthPixels - offset;
        wlp.height = dm.heightPixels;
        Log.d(
                "HairScreenProcess",
                String.format(
                        "HairScreenProcess x:%s y:%s width:%s height:%s factor:%s",
                        wlp.x,
                        wlp.y,
                        wlp.width,
                        wlp.height,
                        factor
                )
        );
        // The changed attributes take effect only once they are written back to the window.
        getWindow().setAttributes(wlp);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Platform.hasFocus is updated before the superclass call, for both gaining and losing
        // focus.
        Platform.hasFocus = hasFocus;
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "TopGameUnityActivity WindowFocusChanged " + hasFocus);
        if(hasFocus){
            // On gaining focus, full screen is applied at once and again 2000 ms later on the main
            // looper; losing focus only records the state.
            Platform.fullScreen();
            Handler delayedHandler = new Handler(getMainLooper());
            delayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "run post dealyed for full screen");
                    Platform.fullScreen();
                }
            }, 2000);
        }
    }

    @Override
    protected void onPause() {
        // Set before the superclass pause so the next onResume knows a pause happened.
        mIsStop = true;
        Log.d(TAG, "TopGameUnityActivity onPause().");
        super.onPause();
        Adjust.onPause();

        Platform.isAmazonApp();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "TopGameUnityActivity onResume().");
        super.onResume();

        Platform.isAmazonApp();
        // Adjust.onResume runs off the main thread in an AsyncTask, and any throwable it raises is
        // printed and swallowed.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                Context context = TopGameUnityActivity.this.getApplicationContext();

                try {
                    Adjust.onResume();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
        // Pending push notifications are cleared on every resume, before the forced-resume check.
        GameNotificationManager.cancelAllPushNotifications(this);
        // The flag is cleared before forceResume runs, so a failure there is not retried on later
        // resumes without a new pause.
        if (mIsStop) {
            mIsStop = false;
            forceResume();
        }
    }

    // Resumes the Unity player through its internal members when it is not running after a stop.
    private void forceResume() {
        try {
            // The reflection reads the player's field f and calls that object's no-argument method
            // f for a boolean; a true result ends the method with no changes.
            Field f = mUnityPlayer.getClass().getDeclaredField("f");
            f.setAccessible(true);
            Object object = f.get(mUnityPlayer);

            Method m = object.getClass().getDeclaredMethod("f");
            m.setAccessible(true);
            boolean running = (boolean) m.invoke(object);

            if (running) {
                return;
            }

            // For a false result the sequence calls d(true) on the same object, then nativeResume
            // on the player, then b on the object held in the player's field a. A missing member
            // or failing call throws, is caught and logged below, and skips the remaining steps.
            m = object.getClass().getDeclaredMethod("d", boolean.class);
            m.setAccessible(true);
            m.invoke(object, true);

            m = mUnityPlayer.getClass().getDeclaredMethod("nativeResume");
            m.setAccessible(true);
            m.invoke(mUnityPlayer);

            f = mUnityPlayer.getClass().getDeclaredField("a");
            f.setAccessible(true);
            object = f.get(mUnityPlayer);

            m = object.getClass().getDeclaredMethod("b");
            m.setAccessible(true);
            m.invoke(object);
            Log.e("____force", running ? "force resule succ" : "force resume faild");
        }catch (Exception e) {
            Log.e("____force", "error catch:" + e.toString());
        }
    }
    @Override
    public void onStart() {

        // Two pixel events are logged on each start, before the superclass runs.
        Platform.LogPixel("onStart");
        Platform.LogPixel("OpenApp");
        Log.d(TAG, "TopGameUnityActivity onStart().");
        super.onStart();
    }

    @Override
    public void onStop() {
        Platform.LogPixel("onStop");
        Log.d(TAG, "TopGameUnityActivity onStop().");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Platform.LogPixel("onDestroy");
        Log.d(TAG, "TopGameUnityActivity onDestroy().");
        // Uses the same local broadcast manager that registerReceiver used during onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

        // The Google payment singleton is disposed only when Platform.isAmazonApp reports a
        // non-Amazon build.
        if (!Platform.isAmazonApp()) {
            PaymentManager.singletonGoogle().dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSignInFailed(final boolean canceled) {
        Log.i(TAG, String.format("TopGameUnityActivity onSignInFailed(). canceled:%s", canceled));
        // Full screen is reapplied now and again after 2000 ms, and whether the user cancelled is
        // passed on to Platform.
        Platform.fullScreen();
        Platform.notifyGooglePlayLoginFailed(canceled);
        Handler delayedHandler = new Handler(getMainLooper());
        delayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "run post dealyed for full screen");
                Platform.fullScreen();
            }
        }, 2000);
    }

    @Override
    public void onSignInSucceeded() {
        Log.i(TAG, "TopGameUnityActivity onSignInSucceeded().");
        // A new Login instance is created for each successful sign-in to report it.
        new Login().googlePlayLoginSuccess();
    }

    private void registerReceiver() {
        // Registered with the app-local broadcast manager, so only broadcasts sent through it with
        // the registrationComplete action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    /**
     * Created in onCreate before it is registered; onDestroy unregisters it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
}
