// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): told when
// an attribution arrives (here only when a test calls Adjust.deliverAttribution).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
