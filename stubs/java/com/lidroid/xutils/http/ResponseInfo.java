/*
 * Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils.http), which no registry serves: only
 * the member this app reads, the response body in the public field result.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
