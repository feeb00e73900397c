// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): asked
// about a deferred deep link (here only when a test calls Adjust.deliverDeferredDeeplink).
// Answer true to let the SDK open the link itself.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
