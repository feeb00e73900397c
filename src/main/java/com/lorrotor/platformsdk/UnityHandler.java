/*
 * Main-thread Handler that turns queued messages carrying a DialogMessage into alert dialogs on
 * the given activity. what 1 shows an informational dialog; what 3 shows a non-cancelable one
 * whose single button runs the supplied listener; other codes are ignored.
 */
package com.lorrotor.platformsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the dialogs the activity queues: message 1 is a plain dialog, message 3 a confirm dialog
 * whose button runs the given listener.
 */
public class UnityHandler extends Handler {
    private final Activity mActivity;

    public UnityHandler(Activity activity) {
        // Bound to the main looper so dialogs are built on the UI thread even when messages come
        // from other threads.
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The cast happens before the code is checked, so every message sent here must carry a
        // DialogMessage or null.
        DialogMessage dm = (DialogMessage) msg.obj;
        switch (msg.what) {
            case 1:
                // A null listener makes OK just dismiss the dialog.
                new AlertDialog.Builder(mActivity)
                        .setTitle(dm.title)
                        .setMessage(dm.message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                break;
            case 3:
                // Not cancelable, so back presses and outside touches can't close it; only the
                // button does, after running the listener.
                new AlertDialog.Builder(mActivity)
                        .setTitle(dm.title)
                        .setMessage(dm.message)
                        .setCancelable(false)
                        .setPositiveButton(dm.buttonText, dm.listener)
                        .show();
                break;
        }
    }

    public static class DialogMessage {
        public final String title;
        public final String message;
        public final String buttonText;
        public final DialogInterface.OnClickListener listener;

        /**
         * For what 1 dialogs; the button text and listener stay null.
         */
        public DialogMessage(String title, String message) {
            this(title, message, null, null);
        }

        public DialogMessage(String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
            this.title = title;
            this.message = message;
            this.buttonText = buttonText;
            this.listener = listener;
        }
    }
}
