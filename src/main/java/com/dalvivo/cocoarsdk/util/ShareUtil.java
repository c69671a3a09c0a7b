package com.dalvivo.cocoarsdk.util;

import android.app.Activity;
import android.content.Intent;

import com.dalvivo.cocoarsdk.constants.FARConstants;

public class ShareUtil {

    /**
     * Opens a chooser for the text. The caller waits for the result with request code
     * FARConstants.REQUEST_CODE_SHARE before it allows another share.
     */
    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivityForResult(Intent.createChooser(intent, null), FARConstants.REQUEST_CODE_SHARE);
    }
}
