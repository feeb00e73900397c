/*
 * Initializes attribution tracking and Firebase once per app process. onCreate reads the Adjust
 * token, environment and app secret from string resources and configures the SDK. It wires
 * attribution, session and deferred deep-link callbacks into Platform and Unity, then starts
 * Adjust and calls FirebaseSDK.Init. Last, it registers lifecycle callbacks that forward activity
 * resume and pause to Adjust. Nothing is set up in the ProcessPhoenix restart process.
 */
package com.lorrotor.platformsdk;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.unity3d.player.UnityPlayer;

public class TopGameApplication extends Application {

    /**
     * Only resume and pause are forwarded, telling the SDK when the app enters and leaves the
     * foreground; the other callbacks are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Skip initialization in the ProcessPhoenix restart process
        if(ProcessPhoenix.isPhoenixProcess(this.getApplicationContext())) {
            return;
        }

        String appToken = getString(R.string.AdjustAppToken);
        String environment = getString(R.string.AdjustEnv);
        String appSecret = getString(R.string.AdjustAppSecret);
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setSendInBackground(true);

        // config app secret
        String cleanedAppSecret = appSecret.replace("(","").replace(")","").replace(" ","");
        // secretId,info1,info2,info3,info4
        String[] infos = cleanedAppSecret.split(",");
        if (infos.length == 5) {
            long secretId = Long.parseLong(infos[0]);
            long info1 = Long.parseLong(infos[1]);
            long info2 = Long.parseLong(infos[2]);
            long info3 = Long.parseLong(infos[3]);
            long info4 = Long.parseLong(infos[4]);
            config.setAppSecret(secretId, info1, info2, info3, info4);
            // Only the first and last values are logged; the middle three are masked.
            Log.i("platformsdk", "MainApplication adjust appSecret set to: (" + secretId + ",xxx,xxx,xxx," + info4 + ")");
        } else {
            Log.e("platformsdk", "MainApplication adjust appSecret parse failed, R.string.AdjustAppSecret is: [" + appSecret + "]");
        }

        // use China data center
        config.setUrlStrategy("url_strategy_china");

        // Any environment value other than "production" turns on verbose SDK logging.
        if ("production".equals(environment)) {
            config.setLogLevel(LogLevel.SUPRESS);
        } else {
            config.setLogLevel(LogLevel.VERBOSE);
        }

        // event handle
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                Platform.AdjustOnAttributionChanged(adjustAttribution);
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                Platform.AdjustOnFinishedSessionTrackingSucceeded(adjustSessionSuccess);
            }
        });

        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deepLink) {
                // The deferred link is stored on Platform.fbDeepLink and sent to the Unity object
                // KernelEvent. Returning false keeps the SDK from opening the link itself.
                if(deepLink != null)
                {
                    Platform.fbDeepLink = deepLink.toString();

                    Log.d("AC", "DeepLink: Adjust Deferred Data: " + deepLink.toString());
                    UnityPlayer.UnitySendMessage("KernelEvent", "notifyDeepLinkData", deepLink.toString());
                }
                return false;
            }
        });

        config.setFbAppId(getString(R.string.facebook_app_id));
        Adjust.onCreate(config);
        FirebaseSDK.Init(this);

        // Registered after Adjust.onCreate, so onResume and onPause calls reach an SDK that has
        // already been created.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }
}
