/*
 * Both public methods use builder, which sets the message and adds a title and an icon only when
 * they are given. Each method then adds its buttons and returns the created dialog for the caller
 * to show.
 */
package com.dalvivo.cocoarsdk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds dialogs without showing them. A null title means no title; the last argument (an icon
 * resource, -1 for none) is -1 at every call site.
 */
public class DialogUtil {

    public static Dialog createConfirmDialog(Context context, String title, String message, String positiveText,
                                             String negativeText, DialogInterface.OnClickListener onPositive,
                                             DialogInterface.OnClickListener onNegative, int icon) {
        // A null listener still gives a button; pressing it just dismisses the dialog.
        return builder(context, title, message, icon)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .create();
    }

    public static Dialog createMessageDialog(Context context, String title, String message, String buttonText,
                                             DialogInterface.OnClickListener onButton, int icon) {
        return builder(context, title, message, icon)
                .setPositiveButton(buttonText, onButton)
                .create();
    }

    private static AlertDialog.Builder builder(Context context, String title, String message, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        // An empty title string is not null, so it is still passed on.
        if (title != null) {
            builder.setTitle(title);
        }
        // Any other value, including 0, is passed to setIcon as a resource id.
        if (icon != -1) {
            builder.setIcon(icon);
        }
        return builder;
    }
}
