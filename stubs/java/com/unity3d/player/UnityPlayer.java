package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (unity-classes.jar), which is not served. It holds
 * only the members the SDK uses, records every UnitySendMessage so a test can read what the SDK
 * told the engine, and calls nothing back: a test plays the engine through the activity's public
 * onUnity* and send* methods.
 */
public class UnityPlayer extends FrameLayout {

    /** Every message sent, oldest first, as {gameObject, method, argument}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    public static Activity currentActivity;

    private boolean paused;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        messages.add(new String[]{gameObject, method, arg});
    }

    public boolean injectEvent(KeyEvent event) {
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        return true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** Unlike the engine, which ends the process in kill(), this only leaves the view paused. */
    public void quit() {
        paused = true;
        kill();
    }

    protected void kill() {
    }
}
