/*
 * Catches uncaught exceptions process-wide and builds a text report of app, player, device and
 * stack details. The report is uploaded through CrashHandlerTask, once per distinct message, and
 * the exception then goes to whatever default handler was installed before this one. The singleton
 * from getInstance needs init first: that call installs it, remembers the earlier handler and
 * creates the HTTP client. uncaughtException writes the report into the static errorContent, and
 * that field is the only thing it hands the upload task.
 */
package com.lorrotor.platformsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.DefaultHttpClient;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Holds the latest report. CrashHandlerTask reads it when its background work runs, not when
     * the task is queued, so a report written in between replaces it.
     */
    public static String errorContent = "";

    public static Boolean needRestartGame = false;
    private static CrashHandler _instance = null;
    public static synchronized CrashHandler getInstance()
    {
        // Lazily created on the first call. The method is synchronized so that concurrent first
        // calls share one instance.
        if (_instance != null)
            return _instance;
        else
            _instance = new CrashHandler();

        return _instance;
    }

    private CrashHandler()
    {
    }

    /**
     * Must run before any report is uploaded, because it creates the shared HTTP client that
     * CrashHandlerTask uses. The previous default handler is kept and gets every exception after
     * this one, so the process still ends.
     */
    public void init(Context context)
    {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself means a second init call does not make this handler its own successor,
        // which would loop inside handOn.
        if (current != this)
            defaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);

        CrashHandlerTask.client = new DefaultHttpClient();
    }

    public void uncaughtException(Thread thread, Throwable ex)
    {
        String errorInfo = "";
        try
        {
            String errorMsg = ex.getMessage();
            // Type-3 UUID built from the MD5 of the message bytes and used as the preference key.
            // A null message makes getBytes throw, so the catch below skips both the duplicate
            // check and all device details, and the report holds only the stack.
            String md5ID = UUID.nameUUIDFromBytes(errorMsg.getBytes()).toString();

            SharedPreferences settings = Platform.getSharedPreferences("uncaughtException");
            String savedID = settings.getString(md5ID, "");

            // report each distinct message only once
            if (!savedID.equals(""))
            {
                Log.d("ac", "Exception has got yet: " + errorMsg);
                handOn(thread, ex);
                return;
            }
            else
            {
                // The message is recorded before the upload is tried, so a report that fails to
                // send still counts as seen and is not sent again on the next crash with the same
                // message.
                SharedPreferences.Editor editor = Platform.getSharedPreferences("uncaughtException").edit();
                editor.putString(md5ID, errorMsg);
                editor.commit();
            }

            String name = Platform.getApplicationName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int appCode = pi.versionCode;
            String appVersionName = pi.versionName;

            if (Platform.isAmazonApp())
                name += " (Amazon)";

            // If any later step throws (package lookup, activity or window access), errorInfo
            // keeps the lines already appended, because the catch only logs.
            errorInfo += "\nUTC Time: " + new Date().toGMTString();
            errorInfo += "\nGame: " + name;
            errorInfo += "\nVersion: " + Platform.clientVersion();
            errorInfo += "\nApp Version: " + appVersionName;
            errorInfo += "\nObb Version: " + appCode;
            errorInfo += "\nPlayerID: " + LoginDataStorage.userId;
            errorInfo += "\nServerID: " + LoginDataStorage.serverId;
            
            errorInfo += "\nDevice Type: " + Build.MODEL + " - " + Build.DEVICE + " - " + Build.MANUFACTURER;
            errorInfo += "\nOS Version: " + Build.DISPLAY + " SDK " + Build.VERSION.SDK_INT;

            // device resolution info
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = Platform.activity().getWindowManager();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            float density = displayMetrics.density;
            int densityDPI = displayMetrics.densityDpi;
            errorInfo += "\nResolution: " + width + "x" + height + ", DPI: " + densityDPI + ", Density: " + String.format("%.2f", density);

            // Reads every declared field of Build. A field that throws when read, or whose value
            // is null, ends the loop through the catch, and the lines gathered so far are kept.
            Field[] buildField = Build.class.getDeclaredFields();
            int length = buildField.length;
            for (int i = 0; i < length; ++i)
            {
                Field field = buildField[i];
                field.setAccessible(true);
                errorInfo += "\n" + field.getName() + ":" + field.get(null).toString();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        // Appended outside the try, so the stack is reported even when gathering details failed.
        errorInfo += "\nStack:\n" + getErrorInfo(ex);
        Log.d("ac", "uncaughtException: " + errorInfo);

        errorContent = errorInfo;
        // The upload is queued before handOn, so the marker that handOn puts on the serial
        // executor lands behind it.
        sendExceptionMsg();
        handOn(thread, ex);
    }

    /**
     * Hands the exception to the previous default handler, which ends the process. The report goes
     * on AsyncTask's serial executor, so a task queued after it waits (3 s at most) for the upload.
     */
    private void handOn(Thread thread, Throwable ex)
    {
        CountDownLatch sent = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        try {
            sent.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
    }

    public static void sendExceptionMsg()
    {
        (new CrashHandlerTask()).execute(new String[0]);
    }

    /**
     * Full printStackTrace output, including any causes, returned as one string.
     */
    private String getErrorInfo(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        pw.close();
        return writer.toString();
    }
}
