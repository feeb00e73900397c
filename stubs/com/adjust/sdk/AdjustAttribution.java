// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): the
// attribution a server would send. Tests build one with the no-arg constructor and fill the fields.
package com.adjust.sdk;

/**
 * Only four fields; the SDK's class also has network, campaign, adgroup and creative.
 */
public class AdjustAttribution {
    public String adid;
    public String trackerToken;
    public String trackerName;
    public String clickLabel;

    public AdjustAttribution() {
    }

    @Override
    public String toString() {
        return "AdjustAttribution{adid=" + adid
                + ", trackerToken=" + trackerToken
                + ", trackerName=" + trackerName
                + ", clickLabel=" + clickLabel + "}";
    }
}
