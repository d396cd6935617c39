package com.lorvatro.lianairiji.util.http.download.async;

import com.lorvatro.lianairiji.util.http.download.http.HttpException;

public interface OnDataListener {
    Object doInBackground(int requestCode, String parameter) throws HttpException;

    void onSuccess(int requestCode, Object result);

    void onFailure(int requestCode, int state, Object result);
}
