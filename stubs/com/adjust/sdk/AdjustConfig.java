// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): the
// settings the app hands to Adjust.onCreate. The context, app token, app secret and listeners are
// kept; the other settings (send in background, URL strategy, log level, Facebook app id) are
// accepted and ignored, as there is no server to send to and no SDK log.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    private final Context context;
    private final String appToken;
    private final String environment;
    private long[] appSecret;
    private OnAttributionChangedListener onAttributionChangedListener;
    private OnSessionTrackingSucceededListener onSessionTrackingSucceededListener;
    private OnDeeplinkResponseListener onDeeplinkResponseListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setSendInBackground(boolean sendInBackground) {
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecret = new long[]{secretId, info1, info2, info3, info4};
    }

    public void setUrlStrategy(String urlStrategy) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public void setFbAppId(String fbAppId) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        this.onSessionTrackingSucceededListener = listener;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        this.onDeeplinkResponseListener = listener;
    }

    /** True when there is a context, an app token and an environment. */
    public boolean isValid() {
        // Any non-empty token and environment pass here; the Adjust SDK also requires a
        // 12-character app token and an environment of sandbox or production.
        return context != null && appToken != null && !appToken.isEmpty()
                && environment != null && !environment.isEmpty();
    }

    public Context getContext() { return context; }
    public String getAppToken() { return appToken; }
    /** The five numbers given to setAppSecret (a copy), or null when never set. */
    public long[] getAppSecret() { return appSecret == null ? null : appSecret.clone(); }
    public OnAttributionChangedListener getOnAttributionChangedListener() { return onAttributionChangedListener; }
    public OnSessionTrackingSucceededListener getOnSessionTrackingSucceededListener() { return onSessionTrackingSucceededListener; }
    public OnDeeplinkResponseListener getOnDeeplinkResponseListener() { return onDeeplinkResponseListener; }
}
