// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): SDK set-up. The
// application id is read from the app's manifest meta-data "com.facebook.sdk.ApplicationId".
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.applinks.AppLinkData;
import com.facebook.share.widget.ShareDialog;

public final class FacebookSdk {

    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static volatile Context applicationContext;
    private static volatile String applicationId;
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        applicationId = readApplicationId(applicationContext);
        initialized = true;
    }

    private static String readApplicationId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info == null ? null : info.metaData;
            if (meta == null) {
                return null;
            }
            Object value = meta.get(APPLICATION_ID_PROPERTY);
            if (value == null) {
                return null;
            }
            String id = String.valueOf(value).trim();
            return id.isEmpty() ? null : id;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The manifest's application id once sdkInitialize ran, else null. */
    public static String getApplicationId() {
        return applicationId;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Test hook: forgets every piece of state the stand-in keeps in static fields (initialisation, current
     * token and profile, profile trackers, friends and profiles set for the graph, the deferred app link,
     * share dialog overrides, the activated app), so one test does not see another's.
     */
    public static synchronized void resetForTesting() {
        applicationContext = null;
        applicationId = null;
        initialized = false;
        AccessToken.setCurrentAccessToken(null);
        Profile.resetForTesting();
        GraphRequest.clearFriends();
        AppLinkData.setDeferredTargetUri(null);
        ShareDialog.clearCanShowOverrides();
        com.facebook.appevents.AppEventsLogger.resetForTesting();
    }
}
