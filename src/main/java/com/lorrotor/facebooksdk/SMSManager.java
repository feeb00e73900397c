package com.lorrotor.facebooksdk;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SMSManager {
    Handler mainLoopHandler;
    Handler cancelHandle;
    Runnable cancelRunnable;
    private static SMSManager _sms;
    private boolean _is_regist = false;
    private ContentObserver _smsObserver;
    private static final String TAG = "SMSM";

    public static SMSManager getInstance() {
        if(_sms == null)
            _sms = new SMSManager();
        return _sms;
    }

    public void Send(String content) {
        Init();

        try {
            // A new send restarts the one timeout, so a failure is reported once, 60 s after the
            // last send.
            cancelHandle.removeCallbacks(cancelRunnable);
            cancelHandle.postDelayed(cancelRunnable, 60000);

            Uri smsToUri = Uri.parse("smsto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
            it.putExtra("sms_body", content);
            UnityPlayer.currentActivity.startActivity(it);
        } catch (Exception e) {
            Log.e(TAG, "sms:" + e.toString());
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so Init must run on a thread that has
     * one.
     */
    private void Init() {
        if(_is_regist) return;

        cancelHandle = new Handler(Looper.getMainLooper());
        cancelRunnable = new Runnable() {
            @Override
            public void run() {

                SMSManager.getInstance().UnInit();

                FacebookManager.OnShareSMSResult(false);
            }
        };

        _is_regist = true;

        _smsObserver = new SMSObserver(new Handler());
        UnityPlayer.currentActivity.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, _smsObserver);
    }

    private void UnInit() {
        if(!_is_regist) return;

        _is_regist = false;

        UnityPlayer.currentActivity.getContentResolver().unregisterContentObserver(_smsObserver);
        _smsObserver = null;
    }

    class SMSObserver extends ContentObserver {

        public SMSObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.e(TAG, "onChange: " + uri.toString() );

            // Cancelling the timeout first stops a false report from following this true one.
            cancelHandle.removeCallbacks(cancelRunnable);

            SMSManager.getInstance().UnInit();

            // The result is posted to the main looper, so OnShareSMSResult runs there whichever
            // thread delivered the change.
            mainLoopHandler = new Handler(UnityPlayer.currentActivity.getApplicationContext().getMainLooper());
            mainLoopHandler.post(new Runnable() {
                @Override
                public void run() {
                    FacebookManager.OnShareSMSResult(true);
                }
            });

            super.onChange(selfChange, uri);
        }
    };
}
