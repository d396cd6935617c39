/*
 * Each instance creates one SealHttpAction in onCreateView, and subclasses use it from
 * doInBackground. request hands a request code to AsyncTaskManager with this fragment as the
 * OnDataListener. The three listener methods default to returning no result and ignoring both
 * outcomes.
 */
package com.lorvatro.lianairiji.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.async.AsyncTaskManager;
import com.lorvatro.lianairiji.util.http.download.async.OnDataListener;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;

/** Inflates getLayoutId(), then initView(); initData() runs the first time the fragment resumes. */
public abstract class BaseAsyncLazyFragment extends Fragment implements OnDataListener {
    protected SealHttpAction action;
    private View rootView;
    private boolean dataLoaded;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action is recreated on every onCreateView, so it is ready before initView and
        // initData run.
        action = new SealHttpAction(getActivity());
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // dataLoaded lasts for the fragment instance. A recreated view runs initView again but not
        // initData.
        if (!dataLoaded) {
            dataLoaded = true;
            initData();
        }
    }

    protected <T extends View> T findView(int id) {
        // This works only after onCreateView has set rootView; an earlier call throws a
        // NullPointerException.
        return rootView.findViewById(id);
    }

    public void request(int requestCode) {
        // The parameter is always null, so doInBackground gets null for requests sent from here.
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
