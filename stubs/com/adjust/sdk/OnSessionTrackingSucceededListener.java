// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): told when
// a session was tracked (here only when a test calls Adjust.deliverSessionSuccess).
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess);
}
