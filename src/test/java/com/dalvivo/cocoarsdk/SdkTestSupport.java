package com.dalvivo.cocoarsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravano.vvportal.ar.ARScanActivity;
import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.COCOARSDKInitCallback;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the SDK's tests share: waiting for background work, hearing init results, reading what the SDK
 * told the engine stand-in, and a scan screen that also notes the codes the SDK reports to it.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Runs the main looper (its clock too) until the condition holds, at most 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An init callback that adds each code it hears to the list, 0 for success. */
    public static COCOARSDKInitCallback recordingInto(List<Integer> heard) {
        return new COCOARSDKInitCallback() {
            @Override
            public void onSuccess() {
                heard.add(0);
            }

            @Override
            public void onFailure(int code) {
                heard.add(code);
            }
        };
    }

    /** Where the SDK's servers serve ARO files. */
    public static String served(String path) {
        return COCOARSDK.getServer_url().replace("/v1/", "/files/") + path;
    }

    /** The argument of the last message sent to the engine with this method, or null. */
    public static String sent(String method) {
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String[] m = UnityPlayer.messages.get(i);
                if (m[1].equals(method)) {
                    return m[2];
                }
            }
        }
        return null;
    }

    /** The app's scan screen, noting every code and ARO request the SDK hands it. */
    public static class RecordingScanActivity extends ARScanActivity {
        public final List<Integer> codes = new ArrayList<>();
        public final List<String> messages = new ArrayList<>();
        public final List<String> requests = new ArrayList<>();
        public final List<String> loaded = new ArrayList<>();
        /** Progress may come from a download thread. */
        public final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        /** False: ARO requests are only noted, not sent. */
        public boolean fetch = true;

        @Override
        public void onFARGetAroInfo(String aroId, String markerId, String targetId, String parentAroId, String suffix) {
            requests.add(aroId + "|" + markerId + "|" + targetId + "|" + parentAroId + "|" + suffix);
            if (fetch) {
                super.onFARGetAroInfo(aroId, markerId, targetId, parentAroId, suffix);
            }
        }

        @Override
        public void onCOCOARScanAroFail(int code, String msg) {
            codes.add(code);
            messages.add(msg);
            super.onCOCOARScanAroFail(code, msg);
        }

        @Override
        protected void onCOCOARGetAroError(int errorCode) {
            codes.add(errorCode);
            super.onCOCOARGetAroError(errorCode);
        }

        @Override
        protected void onCOCOARDownloadProgress(int value) {
            progress.add(value);
            super.onCOCOARDownloadProgress(value);
        }

        @Override
        protected void onCOCOARDownloadAroSuccess(AroInfo aroInfo) {
            loaded.add(aroInfo.aroId);
            super.onCOCOARDownloadAroSuccess(aroInfo);
        }

        @Override
        protected void onCOCOARDownloadAroError(int errorCode) {
            codes.add(errorCode);
            super.onCOCOARDownloadAroError(errorCode);
        }
    }
}
