// Stand-in for the Unity engine's activity (not the real engine): it creates the player view,
// shows it, makes itself UnityPlayer.currentActivity (again on each resume) and forwards its
// lifecycle to the player.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * The engine's activity also passes window focus, configuration changes and key events to the
 * player; this one does not.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlayer.currentActivity = this;
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.destroy();
        super.onDestroy();
    }
}
