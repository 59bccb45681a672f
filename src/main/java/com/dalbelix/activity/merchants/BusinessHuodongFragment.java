/*
 * Lists a store's activities as picture rows in a pull-to-refresh list and opens the activity
 * detail on tap. freshData reads storeid from the arguments and calls requestStoreActivities,
 * which posts page and rows, and each successful page is appended to huodongs and handed to
 * huodongAdapter again. A pull-up increments page before requesting, a failed request steps it
 * back so the same page is asked for again, and onFinish always ends the refresh animation.
 */
package com.dalbelix.activity.merchants;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.R;
import com.dalbelix.bean.StoreActivityBean;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseFragment;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessHuodongFragment extends BaseFragment {
    private PullToRefreshListView lv_huodong;
    /**
     * Every activity fetched so far, across all pages; the adapter and the click handler both
     * index into it.
     */
    private List<StoreActivityBean> huodongs = new ArrayList<>();

    /**
     * page is the 1-based page number sent to the server and rows is the page size of 10.
     */
    private int page = 1, rows = 10;
    private String storeid = "1";

    @Override
    public void onClick(View v) {

    }


    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_huodong_fg, null);
        this.inFlater = inflater;
        lv_huodong = (PullToRefreshListView) view.findViewById(R.id.lv_huodong);
        // Only pull-up is enabled, and it is the only way later pages are loaded.
        lv_huodong.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv_huodong.getRefreshableView().setAdapter(huodongAdapter);
        lv_huodong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("fistShop", "positong=" + position);
                // Subtracts one because the code treats the list's first position as a header, so
                // tapped position 1 maps to huodongs index 0.
                HuodongDetailActivity.StartActivity(getActivity(), huodongs.get(position - 1).getId());
            }
        });

        lv_huodong.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Advances to the next page before requesting it; onFailure undoes this increment.
                page++;
                requestStoreActivities();


            }
        });
        return view;
    }

    /**
     * Reuses convertView and loads only the activity picture, with app_icon as the placeholder.
     */
    private BaseListAdapter<StoreActivityBean> huodongAdapter = new BaseListAdapter<StoreActivityBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inFlater.inflate(R.layout.only_pic_item2, null);

            }
            ImageView imageView = ViewHolder.get(convertView, R.id.pic);
            GlideUtils.disPlayimageDrawable(getActivity(), getDatas().get(position).getImageurl() + "", imageView, R.drawable.app_icon);
            return convertView;
        }
    };


    @Override
    protected void freshData() {
        // Requires the fragment arguments to carry "storeid"; it sets the store used in the
        // request path.
        storeid = getArguments().getString("storeid");
        Log.i("fistShop", "storeid=" + storeid);
        requestStoreActivities();

    }

    void requestStoreActivities() {
        Log.i("fistShop", "商品活动");
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("rows", rows);
        // The store id is appended to the request path, while page and rows go as post parameters.
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/store/getActivity/" + storeid, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    // reCode "201" is the success code; any other code passes codeTxt to
                    // T.showShort when the fragment is still attached.
                    if (response.getString("reCode").equals("201")) {
                        // The array sits under data.data and is appended, so earlier pages remain
                        // in the list.
                        huodongs.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), StoreActivityBean.class));
                        Log.i("fistShop", "huodong.size()=" + huodongs.size());
                        // Hands the whole accumulated list to the adapter again after each page.
                        huodongAdapter.setList(huodongs);
                    } else if (getActivity() != null) {
                        T.showShort(getActivity().getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "获取店铺活动结束");
                // Runs after both success and failure, so the pull-up indicator is always
                // released.
                lv_huodong.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "获取店铺活动开始");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                if (getActivity() != null) {
                    T.showLong(getActivity().getApplicationContext(), "网络不稳定，请稍后重试！");
                }
                //下一页没取到，下次上拉仍取这一页
                if (page > 1) {
                    page--;
                }

            }
        });
    }


}
