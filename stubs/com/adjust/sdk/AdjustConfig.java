// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): the
// settings the app hands to Adjust.onCreate. Every setting is kept and can be read back.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    private final Context context;
    private final String appToken;
    private final String environment;
    private boolean sendInBackground;
    private long[] appSecret;
    private String urlStrategy;
    private LogLevel logLevel;
    private String fbAppId;
    private OnAttributionChangedListener onAttributionChangedListener;
    private OnSessionTrackingSucceededListener onSessionTrackingSucceededListener;
    private OnDeeplinkResponseListener onDeeplinkResponseListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecret = new long[]{secretId, info1, info2, info3, info4};
    }

    public void setUrlStrategy(String urlStrategy) {
        this.urlStrategy = urlStrategy;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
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
        return context != null && appToken != null && !appToken.isEmpty()
                && environment != null && !environment.isEmpty();
    }

    public Context getContext() { return context; }
    public String getAppToken() { return appToken; }
    public String getEnvironment() { return environment; }
    public boolean isSendInBackground() { return sendInBackground; }
    /** The five numbers given to setAppSecret (a copy), or null when never set. */
    public long[] getAppSecret() { return appSecret == null ? null : appSecret.clone(); }
    public String getUrlStrategy() { return urlStrategy; }
    public LogLevel getLogLevel() { return logLevel; }
    public String getFbAppId() { return fbAppId; }
    public OnAttributionChangedListener getOnAttributionChangedListener() { return onAttributionChangedListener; }
    public OnSessionTrackingSucceededListener getOnSessionTrackingSucceededListener() { return onSessionTrackingSucceededListener; }
    public OnDeeplinkResponseListener getOnDeeplinkResponseListener() { return onDeeplinkResponseListener; }
}
