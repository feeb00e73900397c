// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): SDK set-up. The
// application id is read from the app's manifest meta-data "com.facebook.sdk.ApplicationId".
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {

    private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationId = readApplicationId(context);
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

    /** The manifest's application id once sdkInitialize ran, else null. */
    public static String getApplicationId() {
        // Before sdkInitialize this returns null, whereas the SDK throws
        // FacebookSdkNotInitializedException.
        return applicationId;
    }
}
