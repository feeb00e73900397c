// Stand-in for the Unity engine's player view (not the real engine: no renderer, no game here).
// It is the view the activity shows, and UnitySendMessage keeps and logs every message the app
// sends to the game, so a run and a test can read what the app answered.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    private boolean running;
    private static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    /** What the game's scripts receive: object, method and text, kept in the order sent. */
    public static void UnitySendMessage(String object, String method, String text) {
        synchronized (messages) {
            messages.add(new String[]{object, method, text});
        }
        Log.i("Unity", "UnitySendMessage " + object + "." + method + "(" + text + ")");
    }

    /** Every message sent so far, as {object, method, text}. */
    public static List<String[]> sentMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /** The texts sent to the given method, in order. */
    public static List<String> sentTexts(String method) {
        List<String> texts = new ArrayList<>();
        for (String[] m : sentMessages()) {
            if (m[1].equals(method)) texts.add(m[2]);
        }
        return texts;
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }

    /** The game runs while the activity is resumed; no engine here, so only the state is kept. */
    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void destroy() {
        running = false;
    }
}
