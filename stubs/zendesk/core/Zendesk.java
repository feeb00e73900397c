// Stand-in for the Zendesk support SDK core (not the real SDK, no server here): keeps the desk URL
// from init, counts as initialised once init ran, and keeps the identity requests are made as.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String zendeskUrl;
    private boolean initialized;
    private Identity identity;

    /**
     * The SDK keeps the application id and client id too; this stub drops them.
     */
    public synchronized void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
        this.initialized = true;
    }

    public synchronized void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public synchronized Identity getIdentity() {
        return identity;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized String getZendeskUrl() {
        return zendeskUrl;
    }

    /** Test hook: forgets the settings. */
    public synchronized void resetForTest() {
        zendeskUrl = null;
        initialized = false;
        identity = null;
    }
}
