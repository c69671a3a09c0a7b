package com.unity3d.player;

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
 * only the members the SDK uses and records every UnitySendMessage, so a test can read what the
 * SDK told the engine. It renders nothing and calls nothing back: a test plays the engine through
 * the activity's public onUnity* and send* methods. Its lifecycle calls have nothing to do.
 */
public class UnityPlayer extends FrameLayout {

    /** Every message sent, oldest first, as {gameObject, method, argument}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        messages.add(new String[]{gameObject, method, arg});
    }

    /** The engine takes every input event. */
    public boolean injectEvent(KeyEvent event) {
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        return true;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** The engine ends the process here (through kill()); the stand-in only calls kill(). */
    public void quit() {
        kill();
    }

    protected void kill() {
    }
}
