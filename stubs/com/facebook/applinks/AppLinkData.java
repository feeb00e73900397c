// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): deferred app links.
// With no server, the deferred link is the one a test set with setDeferredTargetUri.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static volatile Uri deferredTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Test hook: the deferred link fetchDeferredAppLinkData answers with (null: none). It stays until changed. */
    public static void setDeferredTargetUri(Uri uri) {
        deferredTargetUri = uri;
    }

    /**
     * Answers the handler on the main looper: with the link set by setDeferredTargetUri, or null when none was
     * set or no application id is given.
     */
    public static void fetchDeferredAppLinkData(Context context, String applicationId,
                                                final CompletionHandler completionHandler) {
        // Answers from the test-set value with no server query, and on the main looper; the real
        // SDK queries Facebook's servers and answers on a background thread.
        Uri uri = deferredTargetUri;
        final AppLinkData answer = (applicationId == null || uri == null) ? null : new AppLinkData(uri);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(answer);
            }
        });
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
