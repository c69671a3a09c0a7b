/*
 * UnityPlayer subclass that only replaces the protected kill() with an empty body.
 */
package com.dalvivo.cocoarsdk.scan.view;

import android.content.ContextWrapper;

import com.unity3d.player.UnityPlayer;

public class mUnityplayer extends UnityPlayer {

    public mUnityplayer(ContextWrapper contextWrapper) {
        super(contextWrapper);
    }

    @Override
    protected void kill() {
    }

}
