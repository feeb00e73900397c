/*
 * Hosts the Unity player and connects it to Platform. onCreate hides the system bars, lets the
 * layout extend into display cutouts, stores this activity as the shared static context, registers
 * it with Platform as the bridge listener, and installs the crash handler. The lifecycle and
 * result callbacks pass permission outcomes, game-helper start and activity results, and photo
 * results on to Platform. onStart reads the launch intent to record whether the app was opened
 * from a push. Dialog requests are posted as messages to a UnityHandler instead of being shown
 * directly.
 */
package com.lorrotor.platformsdk;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.unity3d.player.UnityPlayerActivity;

public abstract class UnityActivity extends UnityPlayerActivity implements Platform.U3DBridgeListener
{
    private  static  final String TAG = "hs";

    /**
     * Holds the most recently created instance; getContext and the cast in onStart depend on it,
     * and it is null until the first onCreate.
     */
    private static Context sContext = null;
    /**
     * Static so that notifyBackup works without an instance; it is null until onCreate runs.
     */
    private static BackupManager mBackupManager;

    /**
     * Set only after Platform.init returns; onStop returns early while it is still false.
     */
    public boolean isInited = false;

    /**
     * Created in onCreate, so showDialog and showConfirmDialog depend on onCreate having run
     * first.
     */
    private UnityHandler mHandler;

    @Override
    protected void onCreate(Bundle bundle) {
        Log.i(TAG, "UnityActivity onCreate()");
        super.onCreate(bundle);

        immersionFull(getWindow());
        sContext = this;

        mHandler = new UnityHandler(this);
        mBackupManager = new BackupManager(this);
        Platform.init(this, this);
        // If Platform.init throws, onCreate ends here and isInited stays false.
        isInited = true;

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);

    }


    private void immersionFull(Window window) {
        // Exceptions from either step are logged and swallowed, so the activity still starts; if
        // hideSystemBars throws, the cutout mode is never applied.
        try {
            hideSystemBars(window);
            useSpecialScreen(window);
        } catch (Exception e) {
            Log.e("activity", "not support immersionFull layoutInDisplayCutoutMode!" + e.toString());
        }
    }

    private void hideSystemBars(Window window) {

        // With decor fitting off, content draws behind the hidden bars; a swipe from the edge
        // shows them only for a short time.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(window.getDecorView());
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

    }

    /**
     * 使用特殊屏
     */
    private void useSpecialScreen(Window window) {
        // layoutInDisplayCutoutMode exists only from API 28 (P), so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // 设置成短边延长屏
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d(TAG, "onRequestPermissionsResult:" + requestCode);
        if (requestCode == Platform.MY_PERMISSIONS_REQUEST_READ_EXTERNAL)
        {
            // Only grantResults[0] is checked; a denial or an empty array leaves
            // isPermissionGranted unchanged and skips afterPermissionGranted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Platform.isPermissionGranted = true;
                Platform.afterPermissionGranted();
            }

        }
        if (requestCode == Platform.REQUEST_POST_NOTIFICATION) {
            // Unlike the storage request, both outcomes are reported. An empty result from a
            // cancelled request counts as denied.
            if  (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Platform.sendNotificationCompatSystemState(true);
            }
            else {
                Platform.sendNotificationCompatSystemState(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        // Back presses are only logged; the event still goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.e(TAG, "onKeyDown key " + keyCode);
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Permissions are checked again on every onStart while this flag is set, not only on the
        // first start.
        if(Platform.isGotoSettingPage)
        {
            Platform.checkPermission();
        }

		Platform.fullScreen();

        // Skipped for Amazon builds or when there is no helper; the cast holds because onCreate
        // stores this activity in sContext.
        if(!Platform.isAmazonApp() && Platform.gameHelper() != null) {
            Platform.gameHelper().activityStart((UnityActivity) sContext);
        }

        Intent intent = getIntent();
        if( intent != null)
        {
            String type = intent.getStringExtra("open_type");
            String getuiTask = intent.getStringExtra("gttask");
            // For example, open_type "a" with gttask "b" sets IsOpenFromPush to "a", and gttask
            // "b" alone sets it to "b".
            if(type != null || getuiTask != null) {
                Log.d("tttt", "App launched by " + type);
                // open_type wins over gttask. Both are removed, so only the launch they came
                // with counts as opened from a push.
                if(type != null) {
                    Platform.IsOpenFromPush = type;
                }
                else
                {
                    Platform.IsOpenFromPush = getuiTask;
                }
                intent.removeExtra("open_type");
                intent.removeExtra("gttask");
            }
            else {
                // A launch with neither extra stores the string "false" rather than null, and any
                // other extras are only logged.
                Platform.IsOpenFromPush = "false";
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Log.d("tttt", "bundle " + bundle.toString());
                }
            }
        }
	}

    @Override
    protected void onStop()
    {
        super.onStop();
        if(!isInited){
            return;
        }

        Platform.isAmazonApp();
    }

    @Override
    public void onConfigurationChanged(Configuration pNewConfiguration)
    {
        super.onConfigurationChanged(pNewConfiguration);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The game helper gets the result first; onPhotoActivityResult then receives every result,
        // whatever the Amazon or helper state.
        if(!Platform.isAmazonApp()&& Platform.gameHelper() != null)
        {
            Platform.gameHelper().activityResult(requestCode, resultCode, data);
        }
        Platform.onPhotoActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showDialog(String pTitle, String pMessage)
    {
        Message msg = new Message();
        // Code 1 marks a plain dialog and 3 marks a confirm dialog; the DialogMessage carries the
        // text, and for a confirm dialog also the option label and listener.
        msg.what = 1;
        msg.obj = new UnityHandler.DialogMessage(pTitle, pMessage);
        mHandler.sendMessage(msg);
    }

    @Override
    public void showEditTextDialog(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pMaxLength, int pCallbackFunc)
    {
    }

    @Override
    public void showConfirmDialog(String pTitle, String pMessage, String pOption, DialogInterface.OnClickListener listener)
    {
        Log.i(TAG, "unityActivity.java showConfirmDialog(), pMessage: " + pMessage);

        Message msg = new Message();
        msg.what = 3;
        msg.obj = new UnityHandler.DialogMessage(pTitle, pMessage, pOption, listener);
        mHandler.sendMessage(msg);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Does nothing until some onCreate has run; after that it tells the Android backup service
     * that app data has changed, so a backup can be scheduled.
     */
    public static void notifyBackup() {
        if(mBackupManager != null)
        {
            Log.d(TAG, "mBackupManager.dataChanged ");
            mBackupManager.dataChanged();
        }
    }
}
