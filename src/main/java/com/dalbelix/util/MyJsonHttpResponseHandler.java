/*
 * Wraps an async JSON HTTP callback with screen feedback. The owning screen's loading dialog opens
 * on start and closes on finish, and a JSON failure shows a short network-error toast. The
 * constructor stores the owner in whichever of three typed fields matches, checked in a fixed
 * order. An owner of any other type leaves all three fields null, so these hooks then only call
 * the superclass.
 */
package com.dalbelix.util;

import com.dalteza.activity.BaseActivity;
import com.dalteza.activity.BaseFragment;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

    BaseActivity baseActivity;
    BaseHidesoftActivity baseHidesoftActivity;
    BaseFragment baseFragment;

    /**
     * At most one field is set; the if-else chains in the callbacks rely on this to act on the
     * single stored owner.
     */
    public MyJsonHttpResponseHandler(Object activity) {
        super();
        if (activity instanceof BaseActivity) {
            baseActivity = (BaseActivity) activity;
        } else if (activity instanceof BaseHidesoftActivity) {
            baseHidesoftActivity = (BaseHidesoftActivity) activity;
        } else if (activity instanceof BaseFragment) {
            baseFragment = (BaseFragment) activity;

        }

    }

    public void onStart() {
        super.onStart();
        if (baseActivity != null) {
            baseActivity.showLoadingDialog();
        } else if (baseHidesoftActivity != null) {
            baseHidesoftActivity.showLoadingDialog();
        } else if (baseFragment != null) {
            baseFragment.showLoadingDialog();
        }
    }

    /**
     * Mirrors onStart, so the dialog opened there is closed after either success or failure.
     */
    public void onFinish() {
        super.onFinish();
        if (baseActivity != null) {
            baseActivity.closeLoadingDialog();
        } else if (baseHidesoftActivity != null) {
            baseHidesoftActivity.closeLoadingDialog();
        } else if (baseFragment != null) {
            baseFragment.closeLoadingDialog();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (baseActivity != null) {
            T.showShort(baseActivity, "网络不稳定，请稍后重试！");
        } else if (baseHidesoftActivity != null) {
            T.showShort(baseHidesoftActivity, "网络不稳定，请稍后重试！");
        } else if (baseFragment != null) {
            // A fragment is not a Context, so the toast uses its hosting activity.
            T.showShort(baseFragment.getActivity(), "网络不稳定，请稍后重试！");
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
    }

}
