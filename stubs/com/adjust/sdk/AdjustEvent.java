// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): an event
// to track, named by its event token. Adjust.trackEvent keeps it for tests to read.
package com.adjust.sdk;

/**
 * Only the token is kept; the SDK's class also takes revenue and callback parameters.
 */
public class AdjustEvent {
    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public String getEventToken() {
        return eventToken;
    }
}
