// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): the share dialog. show
// starts the stand-in share screen (com.facebook.FacebookActivity) for result with request code 64207; the
// result comes back through the activity's onActivityResult -> CallbackManager.onActivityResult:
// RESULT_OK -> onSuccess (post id from EXTRA_POST_ID), RESULT_OK with EXTRA_ERROR -> onError,
// RESULT_CANCELED -> onCancel, any other code -> onError.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareDialog {

    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    /** Result extra: the new post's id (String, optional). */
    public static final String EXTRA_POST_ID = "com.facebook.share.EXTRA_POST_ID";
    /** Result extra: an error message (String); with it the share reports onError. */
    public static final String EXTRA_ERROR = "com.facebook.share.EXTRA_ERROR";
    /** Request extras on the started Intent. */
    public static final String EXTRA_CONTENT_TYPE = "com.facebook.share.EXTRA_CONTENT_TYPE"; // "link" or "video"
    public static final String EXTRA_CONTENT_URL = "com.facebook.share.EXTRA_CONTENT_URL";   // link: String
    public static final String EXTRA_VIDEO_URI = "com.facebook.share.EXTRA_VIDEO_URI";       // video: String
    public static final String EXTRA_HASHTAG = "com.facebook.share.EXTRA_HASHTAG";           // String, optional
    public static final String EXTRA_MODE = "com.facebook.share.EXTRA_MODE";                 // Mode name

    private static final Map<Class<?>, Boolean> canShowOverrides = new ConcurrentHashMap<>();

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        this.activity = activity;
    }

    /** Link and video content can be shown unless a test said otherwise with setCanShow. */
    public static boolean canShow(Class<?> contentType) {
        if (contentType == null) {
            return false;
        }
        Boolean override = canShowOverrides.get(contentType);
        if (override != null) {
            return override;
        }
        return ShareLinkContent.class.isAssignableFrom(contentType)
                || ShareVideoContent.class.isAssignableFrom(contentType);
    }

    /** Test hook: makes canShow(contentType) answer canShow (e.g. false for "the app is not installed"). */
    public static void setCanShow(Class<?> contentType, boolean canShow) {
        canShowOverrides.put(contentType, canShow);
    }

    /** Test hook: drops every setCanShow answer. */
    public static void clearCanShowOverrides() {
        canShowOverrides.clear();
    }

    public static void show(Activity activity, ShareContent content) {
        new ShareDialog(activity).show(content);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerHandler(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        deliver(resultCode, data, callback);
                        return true;
                    }
                });
    }

    static void deliver(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        if (callback == null) {
            return;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (resultCode == Activity.RESULT_CANCELED && error == null) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && error == null) {
            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
        } else {
            callback.onError(new FacebookException(error != null ? error
                    : "Share failed with result code " + resultCode));
        }
    }

    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    /**
     * Starts the share screen for result (request code 64207). Content that cannot be shared (null, a link
     * without URL, a video without local file URI, or a kind canShow refuses) is reported to the registered
     * callback's onError instead, or thrown when no callback is registered.
     */
    public void show(ShareContent content, Mode mode) {
        String problem = null;
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
        intent.putExtra(EXTRA_MODE, (mode == null ? Mode.AUTOMATIC : mode).name());
        if (content == null) {
            problem = "Must provide non-null content to share";
        } else if (!canShow(content.getClass())) {
            problem = "Cannot show " + content.getClass().getSimpleName();
        } else if (content instanceof ShareLinkContent) {
            Uri url = ((ShareLinkContent) content).getContentUrl();
            if (url == null) {
                problem = "Link content needs a content URL";
            } else {
                intent.putExtra(EXTRA_CONTENT_TYPE, "link");
                intent.putExtra(EXTRA_CONTENT_URL, url.toString());
            }
        } else if (content instanceof ShareVideoContent) {
            ShareVideoContent video = (ShareVideoContent) content;
            Uri local = video.getVideo() == null ? null : video.getVideo().getLocalUrl();
            if (local == null) {
                problem = "Video content needs a video with a local URL";
            } else {
                intent.putExtra(EXTRA_CONTENT_TYPE, "video");
                intent.putExtra(EXTRA_VIDEO_URI, local.toString());
            }
        } else {
            problem = "Unsupported content " + content.getClass().getName();
        }
        if (problem != null) {
            if (callback != null) {
                callback.onError(new FacebookException(problem));
                return;
            }
            throw new FacebookException(problem);
        }
        ShareHashtag hashtag = content.getShareHashtag();
        if (hashtag != null && hashtag.getHashtag() != null) {
            intent.putExtra(EXTRA_HASHTAG, hashtag.getHashtag());
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
