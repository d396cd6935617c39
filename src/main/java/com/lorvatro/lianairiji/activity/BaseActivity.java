/*
 * Base for screens that make server calls. onCreate prepares mContext and the SealHttpAction. A
 * subclass picks a request code, starts it with request, and answers it by overriding
 * doInBackground, onSuccess and onFailure, which do nothing here.
 */
package com.lorvatro.lianairiji.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.async.AsyncTaskManager;
import com.lorvatro.lianairiji.util.http.download.async.OnDataListener;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;

public class BaseActivity extends AppCompatActivity implements OnDataListener {
    protected Context mContext;
    protected SealHttpAction action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Subclasses call this action from doInBackground, so their requests depend on onCreate
        // having run first.
        action = new SealHttpAction(this);
    }

    /** Runs doInBackground(requestCode) off the main thread, then onSuccess or onFailure on it. */
    public void request(int requestCode) {
        AsyncTaskManager.request(requestCode, null, this);
    }

    @Override
    public Object doInBackground(int requestCode, String parameter) throws HttpException {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
    }
}
