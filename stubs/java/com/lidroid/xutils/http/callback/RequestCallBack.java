/*
 * Stand-in for xUtils 2's RequestCallBack (com.lidroid.xutils.http.callback), which no registry
 * serves: only the members this app overrides, plus onStart. HttpUtils calls them all on the
 * main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** Upload progress in bytes of the request body (isUploading is true). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
