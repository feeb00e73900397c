/*
 * Receives the tweet composer's result broadcasts and passes a success, failure or cancel action
 * to TwitterManager, which reports it to Unity; other actions are ignored. It must be registered
 * for these actions for ShareUrl results to reach Unity.
 */
package com.lorrotor.facebooksdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TwitterReceiver extends BroadcastReceiver {
    private final static String TAG = "twitter";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            //post succ
            long tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");
            Log.d(TAG, String.format("onReceive succ %s", tweetId));
            TwitterManager.OnTweetReceiverCallback("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            //post faild
            Intent retry = intent.getExtras().getParcelable("EXTRA_RETRY_INTENT");
            Log.d(TAG, String.format("onReceive faild"));
            TwitterManager.OnTweetReceiverCallback("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            //post cancel
            Log.d(TAG, String.format("onReceive cancel"));
            TwitterManager.OnTweetReceiverCallback("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL");
        }
    }
}
