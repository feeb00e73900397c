// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): what a
// server would answer to a tracked session. Tests build one and set adid.
package com.adjust.sdk;

/**
 * Only adid; the SDK's class also has message, timestamp and jsonResponse.
 */
public class AdjustSessionSuccess {
    public String adid;

    public AdjustSessionSuccess() {
    }

    @Override
    public String toString() {
        return "AdjustSessionSuccess{adid=" + adid + "}";
    }
}
