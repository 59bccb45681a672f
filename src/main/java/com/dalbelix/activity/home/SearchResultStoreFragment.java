/*
 * Shows search results as a pull-to-refresh list of stores, each row holding a nested grid of that
 * store's items. The hosting SearchResultActivity supplies the search text, the category id and a
 * result type, which initView maps once to a request type code. The first load, pull-down and
 * refreshdata all reset pageIndex to 1 and call getdata with 91, so the response replaces the
 * list; pull-up passes 90, so the response is appended. Each parsed page advances pageIndex and is
 * handed to the adapter, and every finished request stops the refresh spinner.
 */
package com.dalbelix.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.activity.merchants.BusinessHomeActivity;
import com.dalbelix.bean.SearchstoreBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseFragment;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultStoreFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {


    private PullToRefreshListView listview;
    /**
     * Holds the host activity cast in initView and is read there for resultType and fenleiid.
     */
    private SearchResultActivity mthis;
    /**
     * Backing list for the adapter: replaced on a fresh load and appended to on pull-up.
     */
    private ArrayList<SearchstoreBean> mdata = new ArrayList<>();
    /**
     * Same host activity as mthis, set in creatFragmentView; every request reads the search text
     * from it.
     */
    private SearchResultActivity activi;
    //type:0综合，1销量，2价格
    private String type;
    /**
     * Category id copied from the activity's fenleiid and sent as the industry parameter.
     */
    private String flid;

    /**
     * Built with no data; getdata supplies the list later through setList. Rows are recycled
     * through convertView, and child views are looked up with ViewHolder.
     */
    private BaseListAdapter<SearchstoreBean> adapter = new BaseListAdapter<SearchstoreBean>(null) {


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // inFlater is assigned in creatFragmentView, so rows can only be built once the
                // fragment view exists.
                convertView = inFlater.inflate(R.layout.searchresult_store_item, null);
            }
            LinearLayout storelin = ViewHolder.get(convertView, R.id.storelin);
            GridView shopgridview = ViewHolder.get(convertView, R.id.shopgridview);
            final ImageView shop_pic = ViewHolder.get(convertView, R.id.shop_pic);
            TextView shop_name = ViewHolder.get(convertView, R.id.shop_name);
            Button shop_gotostore = ViewHolder.get(convertView, R.id.shop_gotostore);
            final SearchstoreBean bean = mAdapterDatas.get(position);
            // Appending "" turns a null image value into the text "null" instead of passing null;
            // app_icon serves as the placeholder.
            GlideUtils.disPlayimageDrawable(getActivity(), bean.img + "", shop_pic, R.drawable.app_icon);
            shop_name.setText(TextUtil.isValidate(bean.name) ? bean.name : "");
            shop_gotostore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the store home page for this row's store id.
                    startActivity(new Intent(getActivity(), BusinessHomeActivity.class).putExtra("storeid", bean.id));
                }
            });

            List<SearchstoreBean.Shopbean> shopbeans = bean.msd;
            storelin.setVisibility(View.VISIBLE);
            // A fresh inner adapter is set on every bind, so a recycled row always shows its
            // current store's items.
            shopgridview.setAdapter(new BaseListAdapter<SearchstoreBean.Shopbean>(shopbeans) {


                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = inFlater.inflate(R.layout.search_result_store_grideview_item, null);
                    }
                    ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
                    TextView shopprice = ViewHolder.get(convertView, R.id.shopprice);
                    final SearchstoreBean.Shopbean shopbean = mAdapterDatas.get(position);
                    GlideUtils.disPlayimageDrawable(getActivity(), shopbean.img + "", shoppic, R.drawable.app_icon);
                    shoppic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping an item image opens its detail page by shopid.
                            startActivity(new Intent(getActivity(), ShopDetailActivity.class).putExtra("shopid", shopbean.id));
                        }
                    });
                    if (TextUtil.isValidate(shopbean.price)) {
                        // A price without a decimal point gets ".00" appended, so "25" shows as
                        // ￥25.00 while "25.5" stays ￥25.5; a price that TextUtil rejects shows
                        // ￥0.00.
                        if (shopbean.price.indexOf(".") != -1) {
                            shopprice.setText("￥" + shopbean.price);
                        } else {
                            shopprice.setText("￥" + shopbean.price + ".00");
                        }
                    } else {
                        shopprice.setText("￥0.00");
                    }

                    return convertView;
                }
            });

            return convertView;
        }
    };


    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // Saved for the adapters, which read inFlater when they inflate rows.
        inFlater = inflater;
        View view = inflater.inflate(R.layout.pull_list_refresh_layout, null);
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

        listview = (PullToRefreshListView) view.findViewById(R.id.pulllistview);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(this);

    }

    @Override
    protected void freshData() {
        pageIndex = 1;
        getdata(91, activi.seacontent.getText().toString(), flid, type, pageIndex, pageSize);
    }

    /**
     * When fresh is 91, the parsed page replaces the list; any other value appends to it. page and
     * rows are sent unchanged as the paging parameters.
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
                        // isFirst limits the blocking loading dialog to the first request; later
                        // loads show only the pull-to-refresh indicator.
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
                        Log.i("fistShop", response.toString());
                        try {
                            int reCode = response.getInt("reCode");
                            // Only reCode 201 is treated as success; any other code shows the
                            // server's codeTxt as a toast.
                            if (reCode == 201) {
                                SearchstoreBean.SearchGroup mSearchGroup = JsonParser.deserializeByJson(response.getString("data"), SearchstoreBean.SearchGroup.class);
                                if (mSearchGroup != null) {
                                    if (fresh == 91) {
                                        mdata = mSearchGroup.data;
                                    } else {
                                        mdata.addAll(mSearchGroup.data);
                                    }
                                    // pageIndex advances only after a parsed page, so a failed
                                    // pull-up asks for the same page again: page 1 loads and
                                    // pageIndex becomes 2, then pull-up requests 2 and pageIndex
                                    // becomes 3.
                                    pageIndex = pageIndex + 1;
                                    adapter.setList(mdata);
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
    public void onClick(View v) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageIndex = 1;
        getdata(91, activi.seacontent.getText().toString(), flid, type, pageIndex, pageSize);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Does not reset pageIndex, so it requests the page after the last one loaded and appends
        // it.
        getdata(90, activi.seacontent.getText().toString(), flid, type, pageIndex, pageSize);
    }

    /**
     * Left empty; row taps are handled by the button and image listeners set in getView.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

    }

    /**
     * Public reload from page 1 with the current search text; flid and type keep the values set in
     * initView.
     */
    public void refreshdata() {
        pageIndex = 1;
        getdata(91, activi.seacontent.getText().toString(), flid, type, pageIndex, pageSize);
    }
}
