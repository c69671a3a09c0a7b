package com.tencent.tauth;

/**
 * Stand-in for the Tencent Open SDK's sign-in listener (the QQ sign-in service), which is not
 * served. It holds only the answer the stand-in Tencent gives: the sign-in was not completed.
 */
public interface IUiListener {

    void onCancel();
}
