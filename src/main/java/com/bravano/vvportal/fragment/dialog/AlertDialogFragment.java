/*
 * Dialog fragment with a title, a message and a confirm button, whose texts come from its
 * arguments, plus a cancel button. Before showing it, callers set a Listener and may store values
 * by key. Those values are copied onto the inflated view's tags so the listener can read them from
 * the view it is handed. The listener hears, with the fragment's tag, when the view is created,
 * when confirm is pressed, and when the view is destroyed.
 */
package com.bravano.vvportal.fragment.dialog;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.fangyuan.aiV0bp3.R;

/** A message with a confirm button and a cancel button; the listener hears of it by the fragment's tag. */
public class AlertDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CONFIRM = "confirm";

    public interface Listener {
        void onAlertShow(String tag, View view);

        void onAlertClick(String tag, View view);

        void onAlertDismiss(String tag, View view);
    }

    private Listener listener;
    /** Values set on the alert's view by key, for the listener to read back. */
    private final SparseArray<Object> viewTags = new SparseArray<>();

    /**
     * The texts travel in the arguments Bundle so they survive recreation. The listener and view
     * tags live only in fields.
     */
    public static AlertDialogFragment newInstance(String title, String message, String confirm) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_CONFIRM, confirm);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setViewTag(int key, Object value) {
        viewTags.put(key, value);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert, container, false);
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.tv_alert_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.tv_alert_message)).setText(args.getString(ARG_MESSAGE));
        Button confirm = view.findViewById(R.id.btn_alert_ok);
        confirm.setText(args.getString(ARG_CONFIRM));
        // View.setTag(int, Object) throws unless each key is an app resource id, so setViewTag
        // callers must pass such ids.
        for (int i = 0; i < viewTags.size(); i++) {
            view.setTag(viewTags.keyAt(i), viewTags.valueAt(i));
        }
        // The click is reported before dismissing, while the view is still intact. Cancel
        // dismisses without any click report.
        confirm.setOnClickListener(v -> {
            listener.onAlertClick(getTag(), view);
            dismiss();
        });
        view.findViewById(R.id.btn_alert_cancel).setOnClickListener(v -> dismiss());
        listener.onAlertShow(getTag(), view);
        return view;
    }

    /** Every way the alert goes (its buttons, back, its screen closing) ends here. */
    @Override
    public void onDestroyView() {
        listener.onAlertDismiss(getTag(), getView());
        super.onDestroyView();
    }
}
