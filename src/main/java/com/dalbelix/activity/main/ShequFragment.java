/*
 * Shows a paged community feed in a pull-to-refresh list: pulling down reloads from page 1, and
 * pulling up fetches the next page. requestCommunityList posts uid, page and rows; on reCode "201"
 * it appends the parsed posts to communityBeans and notifies communityAdapter, which shares that
 * same list once freshData hands it over. A local broadcast with the PublicOrderActivity action
 * resets to page 1 and reloads; its receiver is registered in initView and removed in onDestroy.
 * The top buttons open the search, message and publish screens, and tapping a row opens that
 * post's detail by its singleid.
 */
package com.dalbelix.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.community.PublicOrderActivity;
import com.dalbelix.activity.community.ShowOrderActivity;
import com.dalbelix.activity.community.ShowOrderSearchActivity;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.bean.CommunityBean;
import com.dalbelix.net.HttpManger;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShequFragment extends BaseFragment {

    private ImageButton ib_photo;
    private ImageButton ib_search;
    private ImageView im_message;
    private PullToRefreshListView lv_community;
    private MBroadcastReceiver broadcastReceiver;

    /**
     * The one list the adapter reads after freshData calls setList; it is cleared for page 1 and
     * appended to for later pages.
     */
    private List<CommunityBean> communityBeans = new ArrayList<>();
    /**
     * Captured once when the fragment is constructed; if no bean was held then, the requests send
     * a null uid for this fragment's whole life.
     */
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
    /**
     * page is 1-based and is the value read when a request is built; rows is the fixed page size.
     */
    private int page = 1, rows = 10;
    /**
     * Lets onStart show the loading dialog for the first request only; pulls rely on the list's
     * own refresh indicator.
     */
    private boolean isFirst = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //进入查询页面
            case R.id.ib_search:
                startActivity(ShowOrderSearchActivity.class);
                break;
            case R.id.im_message:
                startActivity(MessageActivity.class);
                break;
            case R.id.ib_photo:
                startActivity(PublicOrderActivity.class);
                break;
        }
    }

    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inFlater = inflater;
        View view = this.inFlater.inflate(R.layout.shequ_fragment_layout, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ib_photo = (ImageButton) view.findViewById(R.id.ib_photo);
        ib_search = (ImageButton) view.findViewById(R.id.ib_search);
        im_message = (ImageView) view.findViewById(R.id.im_message);

        lv_community = (PullToRefreshListView) view.findViewById(R.id.lv_community);
        lv_community.getRefreshableView().setDividerHeight(1);
        // BOTH enables both gestures, each routed to the matching method of OnRefreshListener2.
        lv_community.setMode(PullToRefreshBase.Mode.BOTH);

        //下拉刷新、上拉加载
        lv_community.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                //下拉刷新
                page = 1;
                // Emptied before the request; onSuccess clears again for page 1, which also covers
                // reloads that start elsewhere.
                communityBeans.clear();
                requestCommunityList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                //上拉加载
                page++;
                requestCommunityList();
            }
        });


        im_message.setOnClickListener(this);
        ib_search.setOnClickListener(this);
        ib_photo.setOnClickListener(this);
        // Set while the adapter still has the null list from its constructor; freshData supplies
        // communityBeans.
        lv_community.setAdapter(communityAdapter);
        lv_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {//设置点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入晒单详情页面
                //由于第一条不是数据，所以要position-1
                Log.i("fistShop", "position=" + position);
                // The list's first row is not a post, so a tap at position 1 maps to
                // communityBeans.get(0).
                ShowOrderActivity.StartActivity(communityBeans.get(position - 1).getSingleid(), getActivity());
            }
        });

        broadcastReceiver = new MBroadcastReceiver();
        //注册广播，监听来自PublicOrderActivity发布了新帖子时发出的广播
        registerReceiver();
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent through it inside this process with this
     * exact action string.
     */
    void registerReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalbelix.activity.community.PublicOrderActivity");
        lbm.registerReceiver(broadcastReceiver, intentFilter);
    }

    void unRegisterReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void freshData() {
        // Hands over the same list object, so later clear, addAll and notifyDataSetChanged calls
        // update the rows without another setList.
        communityAdapter.setList(communityBeans);
        requestCommunityList();
    }

    @Override
    public void onDestroy() {
        // Removes the receiver before the base class tears down, while getActivity() is still
        // available for LocalBroadcastManager.
        unRegisterReceiver();
        super.onDestroy();
    }

    void requestCommunityList() {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("page", page);
        params.put("rows", rows);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/community/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    // reCode is read with getString, so both a numeric 201 and the string "201"
                    // match this check.
                    if (response.getString("reCode").equals("201")) {
                        // The broadcast receiver resets page without clearing, so this clear is
                        // what makes a reload replace the posts instead of appending duplicates.
                        if (page == 1) {
                            communityBeans.clear();
                        }
                        // The posts sit in a "data" string nested inside the outer "data" object.
                        communityBeans.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), CommunityBean.class));
                        communityAdapter.notifyDataSetChanged();
                    } else {
                        T.showShort(getActivity().getApplicationContext(), response.getString("codeTxt"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                lv_community.onRefreshComplete();

                closeLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                //只在第一次加载
                if (isFirst) {
                    showLoadingDialog();
                    isFirst = false;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showLong(getContext().getApplicationContext(), "网络不稳定，请稍后重试！");
            }

        });
    }

    /**
     * Built with a null list that freshData replaces; rows are reused through convertView, and
     * their child views are looked up through ViewHolder.
     */
    private BaseListAdapter<CommunityBean> communityAdapter = new BaseListAdapter<CommunityBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inFlater.inflate(R.layout.community_lv_item, null);
            }

            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
            TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
            TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
            TextView tv_zannum = ViewHolder.get(convertView, R.id.tv_zannum);
            TextView tv_replunum = ViewHolder.get(convertView, R.id.tv_replynum);

            ImageView im_avder = ViewHolder.get(convertView, R.id.avder);
            ImageView im_pic1 = ViewHolder.get(convertView, R.id.im_pic1);
            ImageView im_pic2 = ViewHolder.get(convertView, R.id.im_pic2);
            ImageView im_pic3 = ViewHolder.get(convertView, R.id.im_pic3);

            tv_time.setText(getDatas().get(position).getDate());
            tv_name.setText(getDatas().get(position).getAppuserName());

            // Comment and like counts are shown in parentheses, for example "(3)".
            tv_replunum.setText("(" + getDatas().get(position).getComment() + ")");
            tv_zannum.setText("(" + getDatas().get(position).getThumb() + ")");
            tv_content.setText(getDatas().get(position).getContent());


            // Adding "" turns a null avatar URL into the text "null" before it reaches GlideUtils.
            GlideUtils.disPlayimageDrawable(getActivity(), getDatas().get(position).getAppuserUrl() + "", im_avder, R.drawable.app_icon);

            // Reused rows keep the visibility from their last post, so all three images are hidden
            // first; with two URLs, pic1 and pic2 show and pic3 stays hidden, and any URLs past
            // the third are ignored.
            im_pic1.setVisibility(View.GONE);
            im_pic2.setVisibility(View.GONE);
            im_pic3.setVisibility(View.GONE);
            if (TextUtil.isValidate(getDatas().get(position).getUrl())) {
                if (getDatas().get(position).getUrl().size() >= 1) {
                    im_pic1.setVisibility(View.VISIBLE);
                    GlideUtils.disPlayimageDrawable(getActivity(), getDatas().get(position).getUrl().get(0) + "", im_pic1, R.drawable.app_icon);
                }

                if (getDatas().get(position).getUrl().size() >= 2) {
                    im_pic2.setVisibility(View.VISIBLE);
                    GlideUtils.disPlayimageDrawable(getActivity(), getDatas().get(position).getUrl().get(1) + "", im_pic2, R.drawable.app_icon);
                }

                if (getDatas().get(position).getUrl().size() >= 3) {
                    im_pic3.setVisibility(View.VISIBLE);
                    GlideUtils.disPlayimageDrawable(getActivity(), getDatas().get(position).getUrl().get(2) + "", im_pic3, R.drawable.app_icon);
                }

            }
            return convertView;
        }
    };

    //私有的广播接收类
    private class MBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到广播后，重新开始社区的帖子，以展示最新发布的帖子
            page = 1;
            requestCommunityList();
        }
    }
}
