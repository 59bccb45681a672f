/*
 * Shows a product's rich-text detail in a WebView inside ShopDetailActivity. The HTML arrives as
 * the "bean1" fragment argument. A style rule is put in front of it so images fit the width, and
 * the result is loaded as a data string. The fragment also turns on pull-down on the host
 * activity's scroll view.
 */
package com.dalbelix.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalbelix.R;
import com.dalteza.activity.BaseFragment;
import com.dalteza.utils.TextUtil;

/**
 * 商品详情-图文详情
 */
public class ShopDetailPicdetailFragment extends BaseFragment {
    private WebView webview;
    private ShopDetailActivity shopDetailActivity;
    private String detail;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inFlater = inflater;
        View view = inflater.inflate(R.layout.shopdetail_picdetail_layout, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        shopDetailActivity = (ShopDetailActivity) getActivity();
        if (getArguments() != null) {
            detail = getArguments().getString("bean1");
        }
        shopDetailActivity.updownscrollview.setCanPullDown(true);
        webview = (WebView) view.findViewById(R.id.webview);
        // 图片宽度不超过屏幕
        String html = "<style>img{max-width:100%;height:auto;}</style>"
                + (TextUtil.isValidate(detail) ? detail : "");
        webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    protected void freshData() {

    }
}
