/*
 * Shared base for the app's fragments that builds the content view only once per fragment instance
 * and returns the same cached view on later onCreateView calls. The first call stores the
 * inflater, creates a JsonRequest with this fragment as its callback, then runs createView,
 * initData and initViews in that order. Subclasses can therefore use the views in initData and
 * initViews. The fragment also holds at most one loading dialog through showLoading and
 * dismissLoading.
 */
package com.quamevio.dejiaassistant.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevio.dejiaassistant.activity.BaseActivity;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.http.JsonRequest;
import com.quamevio.dejiaassistant.callback.RequestCallback;

/**
 * 基类Fragment
 */
public abstract class BaseFragment extends Fragment implements RequestCallback {

    protected LayoutInflater inflater;
    protected BaseActivity activity;
    protected JsonRequest presenter;
    protected View rootView;
    private Dialog loadingDialog = null;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a BaseActivity, otherwise this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            this.inflater = inflater;
            presenter = new JsonRequest(this);
            rootView = createView();
            initData();
            initViews();
        }
        return rootView;
    }

    /**
     * Unchecked cast to whatever type the caller assigns the result to, so a mismatched view type
     * fails with ClassCastException at the call site.
     */
    protected <T> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * Empty defaults, so subclasses override only the reply callbacks they need.
     */
    @Override
    public void onFailure(int cmd, String message) {
    }

    @Override
    public void onSuccess(int cmd, String message, Object data) {
    }

    abstract protected View createView();

    abstract protected void initData();

    abstract protected void initViews();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root from its old parent so the same view can be returned and
        // attached again by the next onCreateView.
        if (rootView != null) {
            ViewGroup group = (ViewGroup) rootView.getParent();
            group.removeView(rootView);
        }
        dismissLoading();
    }

    /**
     * 显示进度条
     */
    public void showLoading(String msg) {
        // Builds a new dialog only when none is showing, so repeated calls don't stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogFactory.getInstance().showProgress(getActivity(), msg);
        }
    }

    /**
     * 显示进度条
     */
    public void showLoading(String msg, boolean cancelable) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogFactory.getInstance().showProgress(getActivity(), msg);
            loadingDialog.setCancelable(cancelable);
        }
    }

    /**
     * 隐藏进度条
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared so the next showLoading creates a fresh dialog.
            loadingDialog = null;
        }
    }

}
