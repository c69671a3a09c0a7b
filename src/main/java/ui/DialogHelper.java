package ui;

import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.fragment.dialog.AlertDialogHelper;
import com.bravano.vvportal.fragment.dialog.PayDialogFragment;

import bean.AroPayInfo;
import cn.fangyuan.aiV0bp3.R;

public class DialogHelper {

    private static final String TAG_PAY = "FRAG_PAY";

    /**
     * Shows the pay dialog for a record under the tag "FRAG_PAY", unless one is showing. The
     * dialog shows the record's title and price; the other details go with the order.
     */
    public static void showPayDialog(FragmentManager fm, int aroId, int contentType, int bookId, String title,
                                     int aroType, String cover, String url, String aroTitle,
                                     PayDialogFragment.Callback callback, AroPayInfo payInfo, String aroKey,
                                     String extra, String couponId, int count, boolean needLimitFree,
                                     boolean fromOrder, String orderId) {
        if (fm.findFragmentByTag(TAG_PAY) != null) {
            return;
        }
        String price = payInfo == null ? null : payInfo.price;
        PayDialogFragment.newInstance(aroId, title, price, callback).show(fm, TAG_PAY);
    }

    /**
     * Offers to sign the account out of its other devices. The alert's view carries the sign-in
     * details for the listener's release login.
     */
    public static void showKickMember(Resources res, FragmentManager fm, String tag,
                                      AlertDialogFragment.Listener listener, String account, String password,
                                      int userType, String token) {
        if (AlertDialogHelper.isShowing(tag)) {
            return;
        }
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(res.getString(R.string.kick_member_title),
                res.getString(R.string.kick_member_message, account), res.getString(R.string.kick_member_confirm));
        dialog.setListener(listener);
        dialog.setViewTag(R.id.release_device_login_account, account);
        dialog.setViewTag(R.id.release_device_login_password, password);
        dialog.setViewTag(R.id.release_device_login_token, token);
        dialog.setViewTag(R.id.release_device_user_type, userType);
        dialog.show(fm, tag);
    }
}
