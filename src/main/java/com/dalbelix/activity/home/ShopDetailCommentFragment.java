/*
 * Shows a paged list of shop comments inside ShopDetailActivity. It starts from the "bean3"
 * argument, then reloads from the server 12 rows at a time. getData fills the list: a load with
 * flag 91 replaces mdata, and any other flag appends to it. Each parsed page advances the shared
 * pageIndex, so the next pull-up asks for the following page. Liking a comment, a comment
 * broadcast, freshData and pull-down all reset pageIndex to 1 and reload. The scroll and touch
 * listeners toggle the host's updownscrollview pull-down, so the outer view can only be pulled
 * when the list is at its top or empty.
 */
package com.dalbelix.activity.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.SuoFangActivity;
import com.dalbelix.bean.ImageList;
import com.dalbelix.bean.McList;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailCommentFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView listview;
    private ArrayList<McList> mdata = new ArrayList<McList>();
    private ShopDetailActivity shopDetailActivity;
    private String shopid;
    /**
     * Registered in initView and unregistered in onDestroy; any broadcast on the filtered action
     * restarts paging at page 1, rebuilding the list from the first page.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到评论广播后刷新数据
            pageIndex = 1;
            getData(91, pageIndex, 12, shopid);
        }
    };
    /**
     * Rows are looked up through ViewHolder on a recycled convertView, so every text, icon, rating
     * and listener is reassigned on each bind rather than trusting what the view showed before.
     */
    private BaseListAdapter<McList> adapter = new BaseListAdapter<McList>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inFlater.inflate(R.layout.shopdetail_comment_layout, null);
            }
            ImageView userpic = ViewHolder.get(convertView, R.id.userpic);
            final ImageView zanpic1 = ViewHolder.get(convertView, R.id.zanpic1);
            TextView username = ViewHolder.get(convertView, R.id.username);
            TextView time = ViewHolder.get(convertView, R.id.time);
            TextView content = ViewHolder.get(convertView, R.id.content);
            TextView huifu = ViewHolder.get(convertView, R.id.huifu);
            final TextView zan = ViewHolder.get(convertView, R.id.zan);
            RatingBar ratingbar = ViewHolder.get(convertView, R.id.ratingbar);
            GridView picgridview = ViewHolder.get(convertView, R.id.picgridview);
            // mydata is final so the click listeners below capture this row's comment, not
            // whatever the recycled view is bound to later.
            final McList mydata = mAdapterDatas.get(position);
            GlideUtils.disPlayimageDrawable(getActivity(), mydata.headUrl + "", userpic, R.drawable.app_icon);
            username.setText((TextUtil.isValidate(mydata.userName)) ? mydata.userName : "");
            time.setText((TextUtil.isValidate(mydata.date)) ? mydata.date : "");
            content.setText((TextUtil.isValidate(mydata.comments)) ? mydata.comments : "");
            // Counts are wrapped in parentheses, e.g. childCount "3" becomes "(3)"; a value
            // isValidate rejects shows "(0)".
            huifu.setText((TextUtil.isValidate(mydata.childCount)) ? "(" + mydata.childCount + ")" : "(0)");
            zan.setText((TextUtil.isValidate(mydata.laudCount)) ? "(" + mydata.laudCount + ")" : "(0)");
            zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like request is sent only when LoginDialog.initDialog() returns true;
                    // the label and the icon below share this handler, so tapping either likes the
                    // comment.
                    if (new com.dalbelix.util.LoginDialog(getActivity()).initDialog()) dianzan(mydata.mId, MyApplication.getmLogingBean().id);
                }
            });
            //赞
            zanpic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (new com.dalbelix.util.LoginDialog(getActivity()).initDialog()) dianzan(mydata.mId, MyApplication.getmLogingBean().id);
                }
            });

            // Only the exact string "true" selects icon_yizan; "false", any other text or a
            // rejected value falls back to icon_zan. Every branch sets an icon, so a recycled row
            // never keeps the previous one.
            if (TextUtil.isValidate(mydata.isLaud)) {
                if (mydata.isLaud.equals("true")) {
                    zanpic1.setImageResource(R.drawable.icon_yizan);
                } else {
                    zanpic1.setImageResource(R.drawable.icon_zan);
                }
            } else {
                zanpic1.setImageResource(R.drawable.icon_zan);
            }
            // The rating defaults to 0 when isValidate rejects star; otherwise, e.g., "4.5" parses
            // to 4.5f.
            float star=0.0f;
            if(TextUtil.isValidate(mydata.star)){
                star= Float.parseFloat(mydata.star);
            }
            ratingbar.setRating(star);
            // A new image adapter is built on every bind from this comment's merpList.
            picgridview.setAdapter(new BaseListAdapter<ImageList>(mydata.merpList) {

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = inFlater.inflate(R.layout.shopdetail_comment_gridview_item, null);
                    }
                    ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
                    final ImageList imageBeanposition = mAdapterDatas.get(position);
                    GlideUtils.disPlayimageDrawable(getActivity(), imageBeanposition.imageUrl + "", shoppic, R.drawable.app_icon);
                    shoppic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The "number" extra is the image index, e.g. tapping the third
                            // picture sends 2, alongside the whole merpList.
                            startActivity(new Intent(getActivity(), SuoFangActivity.class).putExtra("PicListBean", mydata.merpList).putExtra("number", position));
                        }
                    });
                    return convertView;
                }
            });

            huifu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens CommentActivity with this comment's mId, gated on initDialog() like
                    // the like buttons.
                    if (new com.dalbelix.util.LoginDialog(getActivity()).initDialog()) startActivity(new Intent(getActivity(), CommentActivity.class).putExtra("commentid", mydata.mId));
                }
            });
            return convertView;
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inFlater must be set before the adapter inflates rows, so it is assigned before initView
        // attaches the adapter.
        inFlater = inflater;
        View view = inflater.inflate(R.layout.pull_list_refresh_layout, null);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        // The cast ties this fragment to ShopDetailActivity, whose updownscrollview every listener
        // here drives.
        shopDetailActivity = (ShopDetailActivity) getActivity();
        // Exceptions are swallowed; if the first read throws, mdata keeps its initial empty list
        // and shopid stays null.
        try {
            mdata = (ArrayList<McList>) getArguments().getSerializable("bean3");
            shopid = getArguments().getString("shopid");
        } catch (Exception e) {
        }

        listview = (PullToRefreshListView) view.findViewById(R.id.pulllistview);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断是否滚动到顶部
                        Log.i("ygang", "YYY>" + listview.getRefreshableView().getFirstVisiblePosition() + "");
                        // Position 0 or 1 counts as the top of the refreshable list, and only then
                        // may the outer updownscrollview pull down; e.g. first visible 4 disables
                        // it.
                        if (listview.getRefreshableView().getFirstVisiblePosition() <= 1) {
                            shopDetailActivity.updownscrollview.setCanPullDown(true);
                        } else {
                            shopDetailActivity.updownscrollview.setCanPullDown(false);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        //activity的滑动事件处理
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With data, parent pull-down is turned off and returning false lets the list
                // handle the touch; when empty, pull-down is turned on and returning true consumes
                // the touch so the list itself does not react.
                if (TextUtil.isValidate(mdata)) {
                    //有数据的情况
                    shopDetailActivity.updownscrollview.setCanPullDown(false);
                    return false;

                } else {
                    //为空的情况
                    shopDetailActivity.updownscrollview.setCanPullDown(true);
                    return true;
                }
                }
        });
        // Only pull-up is enabled, so the gesture appends the next page through onPullUpToRefresh.
        listview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        listview.setAdapter(adapter);
        listview.getRefreshableView().setDividerHeight(1);
        // Shows the argument-provided comments at once, before any network load.
        adapter.setList(mdata);
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(this);
        // The receiver is registered on the activity here, so onDestroy must unregister it to
        // balance the pair.
        IntentFilter filter = new IntentFilter("com.dalbelix.activity.home.CommentActivity");
        getActivity().registerReceiver(mBroadcast, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initView; without this it stays attached to the
        // activity.
        getActivity().unregisterReceiver(mBroadcast);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void freshData() {
        // Restarts at page 1 with the replace flag.
        pageIndex = 1;
        getData(91, pageIndex, 12, shopid);
    }

    /**
     * A fresh value of 91 replaces mdata with the returned page; any other value, such as 90 from
     * pull-up, appends. page and rows go as query parameters, and id is appended to the path.
     */
    private void getData(final int fresh, int page, int rows, String id) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("rows", rows);
        // userId is sent only when a logged-in bean exists; anonymous requests omit it.
        if (MyApplication.getmLogingBean() != null) {
            params.put("userId", MyApplication.getmLogingBean().id);
        }
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/buyerMerchandise/loadMoreMerComment/" + id, params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the refresh indicator stops either way.
                listview.onRefreshComplete();//关闭刷新
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // reCode 201 is treated as success; any other code passes codeTxt to
                    // T.showShort.
                    if (response.getInt("reCode") == 201) {
                        McList.McListgroup mMcListgroup = JsonParser.deserializeByJson(response.getString("data"), McList.McListgroup.class);
                        if (mMcListgroup != null) {
                            if (fresh == 91) {
                                mdata = mMcListgroup.data;
                            } else {
                                mdata.addAll(mMcListgroup.data);
                            }
                            // pageIndex advances only after a parsed page, so a failed or rejected
                            // request retries the same page on the next pull-up. For example, a
                            // fresh load of page 1 sets it to 2; pull-up then fetches page 2 and
                            // sets it to 3.
                            pageIndex++;//成功加一
                            // Re-evaluates the parent's pull-down with the same rule as the touch
                            // listener: an empty result lets the outer view pull down.
                            if (TextUtil.isValidate(mdata)) {
                                //有数据的情况
                                shopDetailActivity.updownscrollview.setCanPullDown(false);
                            } else {
                                //为空的情况
                                shopDetailActivity.updownscrollview.setCanPullDown(true);
                            }
                            // setList is called for appends too, because a fresh load replaces the
                            // mdata reference the adapter held.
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

    //点赞
    private void dianzan(String mId, String userId) {
        // Sends a like for comment mId by userId; the loading dialog opened in onStart is closed
        // in onFinish whatever the outcome.
        RequestParams params = new RequestParams();
        params.put("mId", mId); //评论id
        params.put("userId", userId);
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/buyerMerchandise/addMerLaud", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("reCode") == 201) {
                        T.showShort(getActivity(), "操作成功！");
                        // On success the list is reloaded from page 1, which fetches the updated
                        // laudCount and isLaud for each row.
                        pageIndex = 1;
                        getData(91, pageIndex, 12, shopid);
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
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1 and replaces the list, the same as freshData.
        pageIndex = 1;
        getData(91, pageIndex, 12, shopid);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Uses the current pageIndex with flag 90, so the returned page is appended to mdata.
        getData(90, pageIndex, 12, shopid);
    }
}
