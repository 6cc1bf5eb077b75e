package com.ralmeren.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.huawei.common.base.AllBaseActivity;

/**
 * Base of the app's fragments: mContext is the host activity from onAttach on, and the wait
 * dialog is the host's.
 */
public class BaseFragment extends Fragment {

    protected Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    public void showWaitDialog() {
        if (getActivity() instanceof AllBaseActivity) {
            ((AllBaseActivity) getActivity()).showWaitDialog();
        }
    }

    public void dismissWaitDialog() {
        if (getActivity() instanceof AllBaseActivity) {
            ((AllBaseActivity) getActivity()).dismissWaitDialog();
        }
    }
}
