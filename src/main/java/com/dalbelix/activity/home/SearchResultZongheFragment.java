/*
 * Shows search results as a pull-to-refresh grid of items with image, name, price and sales count.
 * Like the store list, it takes the search text, category id and a type code from
 * SearchResultActivity. It reloads from page 1 with code 91, appends the next page with 90, and
 * advances pageIndex after each parsed page. During view setup it also registers a receiver for
 * the "changeinfoprice" action; a broadcast with a valid "jiagexiaoliang" extra replaces type and
 * reloads page 1. onDestroyView unregisters that receiver, so each view creation is paired with
 * one registration.
 */
package com.dalbelix.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.bean.ShopListBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dalteza.activity.BaseFragment;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综合搜索界面
 *
 */
public class SearchResultZongheFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {

    private PullToRefreshGridView listview;
    private SearchResultActivity mthis;
    /**
     * Backing list for the adapter: replaced on a fresh load and extended on pull-up.
     */
    private ArrayList<ShopListBean> data = new ArrayList<ShopListBean>();
    /**
     * Host activity set in creatFragmentView; every request and every broadcast reload reads the
     * search text from it.
     */
    private SearchResultActivity activi;
    //type:0综合，1销量，2价格
    private String type;
    private String flid;

    /**
     * Created without data; getdata supplies the list through setList, and rows are recycled
     * through convertView and ViewHolder.
     */
    private BaseListAdapter<ShopListBean> adapter = new BaseListAdapter<ShopListBean>(
            null) {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inFlater.inflate(R.layout.search_result_zonghe_item, null);
            }
            RelativeLayout zonghelin = ViewHolder.get(convertView, R.id.zonghelin);
            ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
            TextView shopname = ViewHolder.get(convertView, R.id.shopname);
            TextView shopprice = ViewHolder.get(convertView, R.id.shopprice);
            TextView xiaoliang = ViewHolder.get(convertView, R.id.xiaoliang);
            final ShopListBean item = mAdapterDatas.get(position);
            // Appending "" turns a null imgUrl into the text "null"; app_icon serves as the
            // placeholder.
            GlideUtils.disPlayimageDrawable(getActivity(), item.imgUrl + "", shoppic, R.drawable.app_icon);
            shopname.setText(TextUtil.isValidate(item.name) ? item.name : "");

            if (TextUtil.isValidate(item.price)) {
                // A price without a decimal point gets ".00", so "8" shows as ￥8.00 and "8.5"
                // stays ￥8.5; a price that TextUtil rejects shows ￥0.00.
                if (item.price.indexOf(".") != -1) {
                    shopprice.setText("￥" + item.price);
                } else {
                    shopprice.setText("￥" + item.price + ".00");
                }
            } else {
                shopprice.setText("￥0.00");
            }

            // Sales that TextUtil rejects show as 销量0.
            xiaoliang.setText(TextUtil.isValidate(item.sales) ? "销量" + item.sales : "销量0");
            // The whole cell opens item detail by mId; onItemClick is empty, so taps are handled
            // only here.
            zonghelin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ShopDetailActivity.class).putExtra("shopid", item.mId));
                }
            });

            return convertView;
        }
    };
    /**
     * Created in registBroadeservice and removed in onDestroyView.
     */
    private ReceiveBroadCast receiveBroadCast;

    @Override
    public void onClick(View v) {

    }

    /**
     * Accepts a new type only when the "jiagexiaoliang" extra passes TextUtil.isValidate;
     * otherwise the broadcast is ignored. An accepted type stays in force until the next one
     * arrives.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("jiagexiaoliang");
            if (TextUtil.isValidate(message)) {
                type = message;
                pageIndex = 1;
                // Resets to page 1 and replaces the list, because rows sorted the old way cannot
                // be mixed with the new order.
                getdata(91, activi.seacontent.getText().toString(), flid, type, pageIndex, pageSize);
            }
        }
    }

    /**
     * Registers on the host activity for the "changeinfoprice" action. It is called from initView,
     * so it runs once per view creation.
     */
    private void registBroadeservice() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("changeinfoprice");
        //注册广播
        getActivity().registerReceiver(receiveBroadCast, filter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in initView, matching that registration to the view's
        // lifetime.
        getActivity().unregisterReceiver(receiveBroadCast);
    }

    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        inFlater = inflater;
        View view = inflater.inflate(R.layout.pullto_gridview_refresh_layout, null);
        // The cast assumes SearchResultActivity hosts this fragment; any other host throws
        // ClassCastException.
        activi = (SearchResultActivity) getActivity();
        initView(view);
        return view;
    }


    private void initView(View view) {
        mthis = (SearchResultActivity) getActivity();
        // Maps resultType 1, 2 and 3 to "0", "1" and "2"; any other value gives "5".
        if (mthis.resultType == 1) {
            type = "0";
        } else if (mthis.resultType == 2) {
            type = "1";
        } else if (mthis.resultType == 3) {
            type = "2";
        } else {
            type = "5";
        }
        flid = mthis.fenleiid;

        listview = (PullToRefreshGridView) view.findViewById(R.id.pulllistview);
        // Sets 10 pixels of spacing between grid cells, both across and down.
        listview.getRefreshableView().setHorizontalSpacing(10);
        listview.getRefreshableView().setVerticalSpacing(10);
        // BOTH enables pull-down to reload page 1 and pull-up to load the next page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(this);
        registBroadeservice();
    }

    @Override
    protected void freshData() {
        pageIndex = 1;
        getdata(91, activi.seacontent.getText().toString(), flid, type, pageIndex, pageSize);
    }

    /**
     * When fresh is 91, the parsed page replaces the list; any other value appends to it.
     */
    private void getdata(final int fresh, String name, String industry, String type, int page, int rows) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("type", type);
        params.put("industry", industry);
        params.put("page", page);
        params.put("rows", rows);

        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/buyerMerchandise/findMerchandiseList", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only the first request shows the blocking dialog; later loads rely on
                        // the pull-to-refresh indicator.
                        if (isFirst) {
                            showLoadingDialog();
                            isFirst = false;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, so the dialog and the spinner are
                        // always cleared.
                        super.onFinish();
                        closeLoadingDialog();
                        listview.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            int reCode = response.getInt("reCode");
                            // Only reCode 201 counts as success; any other code shows the server's
                            // codeTxt.
                            if (reCode == 201) {
                                ShopListBean.ShoplistGroup mShoplistGroup = JsonParser.deserializeByJson(response.getString("data"), ShopListBean.ShoplistGroup.class);
                                if (mShoplistGroup != null) {
                                    if (fresh == 91) {
                                        data = mShoplistGroup.data;
                                    } else {
                                        data.addAll(mShoplistGroup.data);
                                    }
                                    // Advances only after a parsed page: after page 1 loads,
                                    // pageIndex is 2, so the next pull-up requests page 2.
                                    pageIndex = pageIndex + 1;
                                    adapter.setList(data);
                                }
                            } else {
                                T.showShort(getActivity(), response.getString("codeTxt"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        T.showShort(getActivity(), "网络不稳定，请稍后重试！");
                    }
                });

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        pageIndex = 1;
        getdata(91, activi.seacontent.getText().toString(), flid, type, pageIndex, pageSize);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Keeps pageIndex as it is, so the next unseen page is requested and appended.
        getdata(90, activi.seacontent.getText().toString(), flid, type, pageIndex, pageSize);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Public reload from page 1 that uses the current type, including one set by a broadcast.
     */
    public void refreshdata() {
        pageIndex = 1;
        getdata(91, activi.seacontent.getText().toString(), flid, type, pageIndex, pageSize);
    }
}
