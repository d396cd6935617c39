/*
 * Callback pair for one request, told apart by a string request code.
 */
package com.lorvatro.lianairiji.util.http.download;

public interface OnDataListener {
    void onSuccess(String requestCode, Object result);

    void onFailure(String requestCode);
}
