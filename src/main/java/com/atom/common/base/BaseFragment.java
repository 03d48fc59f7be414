package com.atom.common.base;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * Base of the debug screens. It inflates the binding, then calls initData, initListener and
 * initObserver in that order. mBind is public so extensions in other files can reach it; it is
 * null while no view exists.
 */
public abstract class BaseFragment<VB extends ViewBinding> extends Fragment {
    public VB mBind;
    private AlertDialog loadingDialog;

    protected abstract VB onCreateViewBinding(LayoutInflater inflater, ViewGroup container);

    public abstract void initData();

    public abstract void initListener();

    public abstract void initObserver();

    /** True lets touches on the screen's empty parts reach the views below it. */
    public boolean isClickThrough() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBind = onCreateViewBinding(inflater, container);
        mBind.getRoot().setClickable(!isClickThrough());
        return mBind.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initListener();
        initObserver();
    }

    public void showLoadingDialog(String msg) {
        dismissLoadingDialog();
        loadingDialog = new AlertDialog.Builder(requireContext()).setMessage(msg).setCancelable(false).show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        super.onDestroyView();
        mBind = null;
    }
}
