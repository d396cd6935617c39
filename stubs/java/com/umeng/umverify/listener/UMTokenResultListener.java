/*
 * Stand-in for UMVerify's UMTokenResultListener (com.umeng.umverify.listener), a one-key sign-in
 * service that cannot be had here: only the members this app implements. Both get the result as
 * a JSON string that UMTokenRet.fromJson reads.
 */
package com.umeng.umverify.listener;

public interface UMTokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
