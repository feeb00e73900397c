/*
 * Connects a Unity game to the Facebook SDK for login, profile and friend queries, deep links and
 * sharing, and sends the outcomes back to Unity through UnitySendMessage calls on the KernelEvent
 * object. onCreate must run first. It stores the tracker, initializes the SDK and app events, and
 * creates the one CallbackManager that both the login callback and the share-dialog callback
 * register on. It then handles the launch intent and any deferred app link. The host activity must
 * forward onActivityResult here, which offers each result to Twitter, then to the share-more
 * request code, then to that CallbackManager. All state is static, so the object from getInstance
 * holds none.
 */
package com.lorrotor.facebooksdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookManager {

    /**
     * Name of the Unity object that receives every UnitySendMessage in this class; the second
     * argument picks the method on it.
     */
    private static final String callBackObject = "KernelEvent";

    private static AppEventsLogger logger;
    private static ShareDialog shareDialog;
    private static CallbackManager facebookCallbackManager;

    private static final int SHARE_MORE_REQUEST_CODE = 882;
    private static FacebookManager instance;
    private static ITracker _tracker;
    /**
     * Last deep-link string handed to DealDeepLink, stored even when it is then rejected; stays
     * empty until a link arrives.
     */
    public static String DeepLinkData = "";

    public static FacebookManager getInstance() {
        if(instance == null)
            instance = new FacebookManager();

        return instance;
    }

    /**
     * Order matters: TwitterManager gets the first claim, then the share-more chooser, then the
     * SDK; returns false when none claims the result or onCreate has not created the manager.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if(TwitterManager.onActivityResult(requestCode, resultCode, data))
            return true;

        // Reports "0" to OnShareMore for any resultCode, since OnShareMoreResult ignores its
        // argument.
        if(requestCode == SHARE_MORE_REQUEST_CODE) {
            OnShareMoreResult(true);
            return true;
        }

        if(facebookCallbackManager == null)
            return false;

        Log.d("Facebook", "FacebookManager onActivityResult(" + requestCode + "," + resultCode + "," + data);
        return facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void onCreate(Activity activity, ITracker tracker) {

        _tracker = tracker;
        // The logger is created once across repeated onCreate calls, while the tracker is replaced
        // on each call.
        if (logger == null) {
            logger = AppEventsLogger.newLogger(activity);
        }

        TwitterManager.Init(activity.getApplication(), activity);

        if(localApplication == null) {
            localApplication = (Application)activity.getApplicationContext();
        }

        if (localApplication != null)
        {
            FacebookSdk.sdkInitialize(localApplication);
        }

        // Anything thrown while setting up the callbacks is caught and ignored, which can leave
        // facebookCallbackManager or shareDialog null; InitApplink still runs afterwards.
        try {
            AppEventsLogger.activateApp(localApplication);
            // in unity ,you should register a object to receive login message from android native ,so  you can always receive the login message both of success or failure
            facebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(facebookCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onCancel() {
                            // "on cancel" message is sent to unity
                            // like this  -> ""
                            Log.d("Facebook", "onCancel");
                            // Cancel and error both send an empty string, so Unity receives the
                            // same payload for either.
                            UnityPlayer.UnitySendMessage(callBackObject, "FacebookLoginResult", "");
                        }

                        @Override
                        public void onError(FacebookException e) {
                            // "on error" message is sent to unity
                            // like this  -> ""
                            Log.d("Facebook", "onError: " + e.toString());
                            UnityPlayer.UnitySendMessage(callBackObject, "FacebookLoginResult", "");
                        }

                        @Override
                        public void onSuccess(final LoginResult loginResult) {
                            Log.d("Facebook", "onSuccess: " + loginResult.toString());
                            Profile profile = Profile.getCurrentProfile();

                            // When no profile is cached yet, a fetch is started and a tracker
                            // waits for it; stopTracking on the first change makes the tracker
                            // report only once.
                            if (profile == null) {
                                Profile.fetchProfileForCurrentAccessToken();
                                ProfileTracker profileTracker = new ProfileTracker() {
                                    @Override
                                    protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                                        stopTracking();
                                        Log.d("Facebook", "onCurrentProfileChanged: ");
                                        UnityPlayer.UnitySendMessage(callBackObject, "FacebookLoginResult", AccessToken.getCurrentAccessToken().getUserId()+ "@#@" + AccessToken.getCurrentAccessToken().getToken() + "@#@" + newProfile.getName());
                                    }
                                };
                                profileTracker.startTracking();
                            } else {
                                // The success payload joins user id, token and name with "@#@",
                                // for example "42@#@abc@#@Ann", which Unity splits on that
                                // separator.
                                UnityPlayer.UnitySendMessage(callBackObject, "FacebookLoginResult", AccessToken.getCurrentAccessToken().getUserId() + "@#@" + AccessToken.getCurrentAccessToken().getToken() + "@#@" + profile.getName());
                            }
                        }
                    });

            // Only the video branch of shareToFacebook uses this instance, so only that branch
            // reports OnShareVideo: "0" for success, "1" for cancel, "2" for error.
            shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("shareResult", "onSuccess: ");
                    UnityPlayer.UnitySendMessage(callBackObject,"OnShareVideo", "0");
                }

                @Override
                public void onCancel() {
                    Log.d("shareResult", "onCancel: ");
                    UnityPlayer.UnitySendMessage(callBackObject,"OnShareVideo", "1");
                }

                @Override
                public void onError(com.facebook.FacebookException error) {
                    Log.d("shareResult", "onError: ");
                    UnityPlayer.UnitySendMessage(callBackObject,"OnShareVideo", "2");
                }
            });
        }
        catch (Exception ex)
        {

        }

        InitApplink(activity);
    }

    public static void login() {
        //logout before you login
        try {
            // Logging out first clears any current session so each call starts a fresh login; a
            // failed logout is ignored. The result arrives through the callback registered in
            // onCreate.
            LoginManager.getInstance().logOut();
        }
        catch(Exception ex)
        {

        }
        LoginManager.getInstance().logInWithReadPermissions(UnityPlayer.currentActivity, Arrays.asList("public_profile"));
    }
    public static void LogOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    public static void QueryFriends() {
        // Without a token, Unity gets no QueryFriendResult at all.
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.d("QueryFriends", "QueryFriends:  accessToken  is error ");
            return ;
        }
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + AccessToken.getCurrentAccessToken().getUserId() + "/friends",

                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The whole response goes to Unity as its toString text, whether the
                        // request succeeded or failed.
                        UnityPlayer.UnitySendMessage(callBackObject, "QueryFriendResult", response.toString());
                        Log.i("QueryFriends", response.toString());
                    }
                }
        );
        request.executeAsync();
    }

    public static void GetFBUserInfo() {
        // Both a token and a cached profile are needed; otherwise only a log line is written and
        // Unity gets no reply.
        boolean hasToken = AccessToken.getCurrentAccessToken()!=null;
        Profile _profile = Profile.getCurrentProfile();
        if(hasToken == true && _profile != null) {
            JSONObject jb;

            // The avatar URI is requested at 150 by 150 and added under "picture"; if the put
            // fails, the profile JSON is still sent without it.
            String avatarUrl = _profile.getProfilePictureUri(150,150).toString();
			jb = _profile.toJSONObject();
            try {
                if(!avatarUrl.isEmpty()) {
                    jb.put("picture", avatarUrl);
                }else {
                    Log.d("GetFBUserInfo", "GetFBUserInfo:    avatar is null");
                }
            }catch(Exception e) {
                Log.d("GetFBUserInfo", "GetFBUserInfo:    user avatar is error");
            }
            UnityPlayer.UnitySendMessage(callBackObject, "FacebookUserInfoResult",jb.toString());
        }else {
            Log.d("GetFBUserInfo","Get facebook userinfo error -----");
        }
    }


    /**
     * Only launch URIs whose text contains "facebookad" count as deep links; intents without data
     * are ignored.
     */
    private static void ProcessIntent(Activity activity) {
        Uri appLinkData = activity.getIntent().getData();

        if(appLinkData == null) return;

        String dataString = appLinkData.toString();

        if(!dataString.contains("facebookad")) return;

        DealDeepLink(dataString);
    }

    /**
     * Set once in onCreate from the activity's application context; the share fallback uses it for
     * toasts and for starting activities.
     */
    private static Application localApplication;
    private static void InitApplink(Activity activity) {
        ProcessIntent(activity);

        // The deferred result arrives later on a callback, and a null result or a missing target
        // URI is dropped. Both this path and ProcessIntent can call DealDeepLink, so DeepLinkData
        // keeps whichever came last.
        AppLinkData.fetchDeferredAppLinkData(
                activity,
                FacebookSdk.getApplicationId(),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if(appLinkData == null) return;
                        if(appLinkData.getTargetUri() == null) return;

                        String dataString = appLinkData.getTargetUri().toString();

                        Log(String.format("Facebook Deferred DealDeepLink:%s", dataString));

                        DealDeepLink(dataString);
                    }
                });

    }

    private static void DealDeepLink(String dataString) {
        Log(String.format("111 Facebook Deferred DealDeepLink:%s", dataString));
        DeepLinkData = dataString;
        if(dataString == null || dataString == "") return;

        int spParamId = dataString.indexOf('?');
        if(spParamId <= 0) {
            Log(String.format("DealDeepLink cant find sp params:%s", dataString));
            return;
        }

        // The query is not parsed; the tracker gets only eventType "Normal" and the whole link
        // under "Source". The tracker is set in onCreate before InitApplink runs.
        Map<String, String> dict = new HashMap<String, String>();
        String eventType = "Normal";
        dict.put("eventType", eventType);
        dict.put("Source", dataString);

        Log("DealDeepLink Pixel Log:_tracker.LogPixel");
        _tracker.LogPixel(eventType, dict);
    }



    /**
     * When isVideo is 0, url is shared as a link through the static ShareDialog.show, and nothing
     * happens if that dialog cannot show. Any other value shares the local file at videoPath.
     */
    public static void shareToFacebook(String url,String text,int isVideo,String videoPath)
    {
        if(isVideo == 0) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                Log.d("myLog", "shareToFacebook: ture");
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url)) //content is url
                        .build();
                ShareDialog.show(UnityPlayer.currentActivity, content);
            }
        }else {
            if(ShareDialog.canShow(ShareVideoContent.class)){

                Log.d("myLog", videoPath);
                File file = new File(videoPath);
                if (file.exists()) {
                    //如果文件存在，就获得文件的URI
                    Uri uri = Uri.fromFile(file);
                    Log.d("myLog", "存在视频文件");
                    ShareVideo shareVideo = new ShareVideo.Builder()
                            .setLocalUrl(uri)
                            .build();
                    ShareVideoContent content = new ShareVideoContent.Builder()
                            .setVideo(shareVideo)
                            .setShareHashtag(new ShareHashtag.Builder().setHashtag(text + "\n#" + url).build())
                            .build();
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

                }
                else{
                    Log.d("myLog", "不存在视频文件无法分享");
                }

            }
            else{
                // Reached when the video dialog cannot show: after the toast, the app's launch
                // intent is started if the package manager has one.
                Toast.makeText(localApplication, "FaceBook App needs to be installed or updated", Toast.LENGTH_LONG).show();
                try {
                    PackageManager packageManager = localApplication.getPackageManager();
                    PackageInfo info = packageManager.getPackageInfo("com.facebook.katana", 0);

                    Uri uri = null;
                    if(info.versionCode >= 3002850)
                    {
                        String facebookUrl = "https://www.facebook.com/";
                        uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                    }
                    else{
                       uri = Uri.parse("fb://page/");
                    }

                    Intent intent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
                    if (intent != null) {
                        localApplication.startActivity(intent);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // When the package is not installed, the web page opens instead; NEW_TASK is
                    // needed because the activity is started from the Application context, not an
                    // Activity.
                    try {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        localApplication.startActivity(intent);
                    }catch (Exception ex)
                    {
                        Toast.makeText(localApplication, "Facebook is disabled", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * The arguments are reordered: (videoPath, text, url) becomes shareToFacebook(url, text, 1,
     * videoPath).
     */
    public static void ShareVideo(String videoPath, String text, String url) {
        shareToFacebook(url, text, 1, videoPath);
    }

    public static void ShareToSMS(String content) {
        SMSManager.getInstance().Send(content);
    }

    public static void ShareToTwitter(String url) {
        TwitterManager.ShareUrl(url);
    }

    public static void ShareVideoToTwitter(String path, String text, String content) {
        TwitterManager.ShareVideo(path, text, content);
    }

    public static void ShareToMore(String text) {
        Intent sendIntent  = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started for a result with SHARE_MORE_REQUEST_CODE so that onActivityResult can report
        // OnShareMore once the chooser returns.
        UnityPlayer.currentActivity.startActivityForResult(Intent.createChooser(sendIntent, ""), SHARE_MORE_REQUEST_CODE);
    }

    /**
     * true sends "0" and false sends "1"; SMSManager calls this from its observer or from its
     * timeout.
     */
    public static void OnShareSMSResult(boolean result) {
        Log.e("SMSD", String.format("OnShareSMSResult: %s", result));

        if(result)
            UnityPlayer.UnitySendMessage(callBackObject, "OnShareSMS", "0");
        else
            UnityPlayer.UnitySendMessage(callBackObject, "OnShareSMS", "1");
    }

    private static void OnShareMoreResult(boolean result) {
        UnityPlayer.UnitySendMessage(callBackObject, "OnShareMore", "0");
    }

    private static void Log(String log) {
        Log.d("fbmgr", log);
    }
}
