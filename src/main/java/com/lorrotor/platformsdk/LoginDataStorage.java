/*
 * Static, process-wide holder for login state: URLs and device identifiers set by other code and
 * the answer of the last login. getDeviceId and setDevideId keep one device id across launches in
 * two places, a private preferences entry and a hidden file at the external storage root named
 * after the package. Reads try preferences first, then the file, and fall back to the in-memory
 * uuid. The file helpers log and swallow every error, so a storage failure only yields an empty
 * result.
 */
package com.lorrotor.platformsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The login data the app keeps for the current process: the login URLs handed over by the game,
 * the device identifiers and what the last login answered. The device id is also kept across
 * launches, in preferences and in a file on the SD card.
 */
public class LoginDataStorage {
    static final String TAG = "ac_login";
    public static final int LOGIN_STATE_SUCCESS = 1;
    private static final String PREFS = "uuid";
    private static final String KEY_DEVICE_ID = "device_id";

    public static String deviceLoginURL = "";
    public static String gameCenterCheckURL = "";
    public static String gameCenterBindURL = "";
    public static String googleAccountLoginURL = "";

    public static String googlePlayID = "";
    public static String uuid = "";
    public static String imei = "";
    public static String androidID = "";
    public static String deviceID = "";
    public static String pixelUUID = "";

    public static String userId = "";
    public static String serverId = "";
    public static String serverIP = "";
    public static String serverPort = "";
    public static long userRegTime;
    public static int loginState;
    public static String loginError = "";
    public static String loginResponse = "";
    public static String isEnableLog = "";
    public static String isNewbie = "";
    public static boolean needRestartGame;

    /** The device id kept by setDevideId, read from preferences or the SD card file; else the login's uuid. */
    public static String getDeviceId() {
        String kept = "";
        Context context = Platform.getContext();
        // Without a context no storage can be reached, and the in-memory uuid is returned.
        if (context != null) {
            kept = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, "");
            // The file is read only when preferences hold nothing and external storage is mounted.
            if (kept.length() == 0 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                kept = readStringFromFile(new File(getSDCardFileName()));
            }
        }
        // An empty kept id counts as none.
        return kept.length() > 0 ? kept : uuid;
    }

    /** Keeps the device id across launches; an empty id forgets it. */
    public static void setDevideId(Context context, String id) {
        deviceID = id;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_DEVICE_ID, id);
        // commit writes synchronously, so the preference is stored before the file write begins.
        editor.commit();
        // An empty id is stored in preferences but never written to the file, and nothing is
        // written when external storage isn't mounted.
        if (id.length() > 0 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            writeStringTofile(new File(getSDCardFileName()), id);
        }
    }

    public static String getSDCardFileName() {
        // The leading dot makes it a hidden file; each package name gets its own file.
        return new File(Environment.getExternalStorageDirectory(), "." + Platform.getAndroidPackageName() + ".deviceid").getAbsolutePath();
    }

    /** The file's text, or "" when it can't be read. */
    public static String readStringFromFile(File file) {
        try {
            if (file.isFile()) {
                // Trimmed so a trailing newline in the file doesn't become part of the id.
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            Log.d(TAG, "readStringFromFile " + file + ": " + e);
        }
        return "";
    }

    public static void writeStringTofile(File file, String text) {
        // Replaces earlier contents; failures are only logged, so the caller can't tell a write
        // failed.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.d(TAG, "writeStringTofile " + file + ": " + e);
        }
    }

    /** The display size as "widthxheight". */
    public static String getResolution() {
        // Needs Platform.getContext to be set; unlike getEnv there is no null check.
        DisplayMetrics dm = Platform.getContext().getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** The environment the app runs in (the AdjustEnv resource); "" while no context is known. */
    public static String getEnv() {
        Context context = Platform.getContext();
        return context == null ? "" : context.getString(R.string.AdjustEnv);
    }
}
