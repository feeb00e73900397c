// Stand-in for the Zendesk support SDK core (not the real SDK, no server here): keeps the desk
// settings from init and the identity. It counts as initialised when init got a context and a
// non-empty url, application id and client id.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private Context context;
    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private Identity identity;
    private boolean initialized;

    public synchronized void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        Context appContext = context == null ? null : context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
        this.initialized = context != null && notEmpty(zendeskUrl) && notEmpty(applicationId)
                && notEmpty(oauthClientId);
    }

    public synchronized void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized Identity getIdentity() {
        return identity;
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized String getZendeskUrl() {
        return zendeskUrl;
    }

    public synchronized String getApplicationId() {
        return applicationId;
    }

    public synchronized String getOauthClientId() {
        return oauthClientId;
    }

    /** Test hook: forgets settings and identity. */
    public synchronized void resetForTest() {
        context = null;
        zendeskUrl = null;
        applicationId = null;
        oauthClientId = null;
        identity = null;
        initialized = false;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
