// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): the share dialog. show
// starts the stand-in share screen (com.facebook.FacebookActivity) for result with request code 64207; the
// result comes back through the activity's onActivityResult -> CallbackManager.onActivityResult:
// RESULT_OK -> onSuccess, RESULT_CANCELED -> onCancel, any other code -> onError.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideoContent;

public class ShareDialog {

    /**
     * Only AUTOMATIC here; the real enum also has NATIVE, WEB and FEED.
     */
    public enum Mode { AUTOMATIC }

    /** Request extras on the started Intent. */
    public static final String EXTRA_CONTENT_URL = "com.facebook.share.EXTRA_CONTENT_URL";   // link: String
    public static final String EXTRA_VIDEO_URI = "com.facebook.share.EXTRA_VIDEO_URI";       // video: String
    public static final String EXTRA_HASHTAG = "com.facebook.share.EXTRA_HASHTAG";           // String, optional

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Link and video content can be shown. */
    public static boolean canShow(Class<?> contentType) {
        // Answers by content type alone; the real dialog also checks whether the Facebook app or
        // the web fallback can show that content.
        return ShareLinkContent.class.isAssignableFrom(contentType)
                || ShareVideoContent.class.isAssignableFrom(contentType);
    }

    public static void show(Activity activity, ShareContent content) {
        new ShareDialog(activity).show(content, Mode.AUTOMATIC);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerHandler(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result());
                        } else {
                            callback.onError(new FacebookException("Share failed with result code " + resultCode));
                        }
                        return true;
                    }
                });
    }

    /** Starts the share screen for result (request code 64207) with the link URL or the video's local URI. */
    public void show(ShareContent content, Mode mode) {
        // The mode argument is not read; the real dialog picks native, web or feed presentation by
        // it.
        Intent intent = new Intent(activity, FacebookActivity.class);
        if (content instanceof ShareLinkContent) {
            intent.putExtra(EXTRA_CONTENT_URL, ((ShareLinkContent) content).getContentUrl().toString());
        } else {
            intent.putExtra(EXTRA_VIDEO_URI, ((ShareVideoContent) content).getVideo().getLocalUrl().toString());
        }
        ShareHashtag hashtag = content.getShareHashtag();
        if (hashtag != null) {
            intent.putExtra(EXTRA_HASHTAG, hashtag.getHashtag());
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
