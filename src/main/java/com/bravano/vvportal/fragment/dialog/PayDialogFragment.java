/*
 * Non-cancelable dialog that shows a record's title and price from its arguments. On the pay
 * button it asks the app server whether the record is now paid for, sending the record id, the
 * current user's account and the token from the host's data holder. The query runs on a background
 * scheduler and is answered on the main thread. A paid answer posts a PaySuccessEvent and then
 * calls onPayDialogDismiss. An unpaid one shows a toast, and a failed or unreadable answer reports
 * a network error.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravano.vvportal.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import api.RequestWorker;
import api.ResponseParser;
import cn.fangyuan.aiV0bp3.R;
import common.PaySuccessEvent;
import holder.DataHolderFragment;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import scheduler.SchedulerHelper;

/** Offers a record for sale: its title and price, a pay button and a close button. */
public class PayDialogFragment extends DialogFragment {

    /** Preference key of the flag that lets a user skip paying. */
    public static final String PAY_SKIP_KEY = "skip_pay";

    private static final String ARG_ARO_ID = "aroId";
    private static final String ARG_TITLE = "title";
    private static final String ARG_PRICE = "price";

    public interface Callback {
        void onNetworkError();

        void onPayDialogDismiss();

        void showErrorToast(int messageRes);

        DataHolderFragment getTokenDataHolder();
    }

    private Callback callback;
    private Disposable request;

    public static PayDialogFragment newInstance(int aroId, String title, String price, Callback callback) {
        PayDialogFragment fragment = new PayDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ARO_ID, aroId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_PRICE, price);
        fragment.setArguments(args);
        // The callback passed here is held only in a field. onAttach falls back to the hosting
        // context when it is null.
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (callback == null && context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not cancel it; closing is left to the callback.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pay, container, false);
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.tv_pay_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.tv_pay_price)).setText(args.getString(ARG_PRICE));
        view.findViewById(R.id.btn_pay).setOnClickListener(v -> pay());
        view.findViewById(R.id.btn_pay_close).setOnClickListener(v -> callback.onPayDialogDismiss());
        return view;
    }

    private void pay() {
        // While a query is in flight, further presses do nothing. Once it has answered or been
        // disposed, a new one may start.
        if (request != null && !request.isDisposed()) {
            return;
        }
        DataHolderFragment holder = callback.getTokenDataHolder();
        int aroId = requireArguments().getInt(ARG_ARO_ID);
        request = RequestWorker.requestPayStatus(aroId, BaseApplication.instance.getAppUser().account,
                        holder == null ? null : holder.token)
                .subscribeOn(SchedulerHelper.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((res, err) -> onPayStatus(aroId, err == null ? ResponseParser.parsePaid(res) : null));
    }

    private void onPayStatus(int aroId, Boolean paid) {
        if (paid == null) {
            callback.onNetworkError();
        } else if (paid) {
            EventBus.getDefault().post(new PaySuccessEvent(aroId));
            callback.onPayDialogDismiss();
        } else {
            callback.showErrorToast(R.string.pay_not_paid);
        }
    }

    @Override
    public void onDestroyView() {
        if (request != null) {
            // Disposing drops an answer that arrives after the view is gone, so the callback and
            // toasts are not touched then.
            request.dispose();
        }
        super.onDestroyView();
    }
}
