/*
 * Shows a profile page for the user whose id arrives as the "sid" extra: a buyer or a seller,
 * chosen by the "type" extra, and for non-sellers a paged list of their posts under the header.
 * initializeData reads both extras, binds the shared post list to the adapter, then starts two
 * requests: perInfo loads the profile and perInfoSingle loads the first page. perInfo's success
 * fills either perInfoBean or sellerInfoBean and calls refreshView, which sets the labels, the
 * level icon and which friend buttons are visible. Pulling at the bottom of the scroll view raises
 * page and appends the next batch, and the buttons route through onClick to the add, delete,
 * remark and chat actions, each using whichever bean has loaded.
 */
package com.dalbelix.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.PerInfoBean;
import com.dalbelix.bean.PerInfoSingleBean;
import com.dalbelix.bean.SellerInfoBean;
import com.dalbelix.bean.UseType;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.DensityUtil;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.dalteza.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家的首页信息
 */

public class ShopFriendInfoActivity extends BaseHidesoftActivity {
    private TextView tv_name, tv_fsId;
    private ImageButton ib_back, ib_next, ib_delete;
    private ImageView im_level;
    private CircleImageView avder;//头像
    private Button bt_add_friends, bt_send_message;
    private ListView lv_public;
    private TextView tv_sign;
    /**
     * Its pull mode is set in initializeViews; both refresh callbacks end in perInfoSingle, whose
     * onFinish completes the pull.
     */
    private PullToRefreshScrollView prsv;
    //个人中心信息
    private PerInfoBean perInfoBean;
    //商家个人信息
    private SellerInfoBean sellerInfoBean;
    //登陆者的个人id
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
    //传过来的个人中心id
    private String sid = "";
    /**
     * Compared against UseType.buyer and UseType.seller names (and the literal "seller" in
     * perInfo) to pick the endpoint, the bean to parse and the refreshView branch, and sent to the
     * server with each friend request.
     */
    private String type;
    //数据页码
    private int page = 1;
    /**
     * Page size sent with every post request; page starts at 1, so the second pull-up asks for
     * rows 11 to 20.
     */
    private int rows = 10;
    /**
     * The adapter holds this same list after setList in initializeData, so responses append here
     * and only need notifyDataSetChanged to show.
     */
    private List<PerInfoSingleBean> perInfoSingleBeans = new ArrayList<>();

    /**
     * Maps level names from the server to drawables; refreshView compares the profile's level
     * string with each constant's name exactly, so an unknown or differently cased value leaves
     * the level image as the layout set it.
     */
    public enum Lever {
        ordinary(R.drawable.ic_leve5), silver(R.drawable.ic_leve4), gold(R.drawable.ic_leve1), platinum(R.drawable.ic_leve3), masonry(R.drawable.ic_leve2);

        private int srcid;

        public int getSrcid() {
            return srcid;
        }

        Lever(int srcid) {
            this.srcid = srcid;
        }
    }

    /**
     * Created with a null list; initializeData calls setList before any request is sent, so
     * getDatas returns perInfoSingleBeans by the time rows are drawn.
     */
    private BaseListAdapter<PerInfoSingleBean> publicinfoAdapter = new BaseListAdapter<PerInfoSingleBean>(null) {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.public_info_lv_item, null);
            }
            TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
            ImageView im_pic1 = ViewHolder.get(convertView, R.id.im_pic1);
            ImageView im_pic2 = ViewHolder.get(convertView, R.id.im_pic2);
            ImageView im_pic3 = ViewHolder.get(convertView, R.id.im_pic3);
            tv_content.setText(getDatas().get(position).getContent());
            // All three images are hidden first because a recycled row may still show pictures
            // from an earlier post; each one is then shown only if the URL list has that index and
            // the entry passes TextUtil.isValidate. A post with two URLs shows pic1 and pic2 and
            // leaves pic3 hidden; URLs past the third are never shown.
            im_pic1.setVisibility(View.GONE);
            im_pic2.setVisibility(View.GONE);
            im_pic3.setVisibility(View.GONE);
            if (TextUtil.isValidate(getDatas().get(position).getUrl())) {
                if (getDatas().get(position).getUrl().size() > 0 && (TextUtil.isValidate(getDatas().get(position).getUrl().get(0)))) {
                    im_pic1.setVisibility(View.VISIBLE);
                    GlideUtils.disPlayimageDrawable(ShopFriendInfoActivity.this, "" + getDatas().get(position).getUrl().get(0), im_pic1, R.drawable.app_icon);
                }
                if (getDatas().get(position).getUrl().size() > 1 && (TextUtil.isValidate(getDatas().get(position).getUrl().get(1)))) {
                    im_pic2.setVisibility(View.VISIBLE);
                    GlideUtils.disPlayimageDrawable(ShopFriendInfoActivity.this, "" + getDatas().get(position).getUrl().get(1), im_pic2, R.drawable.app_icon);
                }
                if (getDatas().get(position).getUrl().size() > 2 && (TextUtil.isValidate(getDatas().get(position).getUrl().get(2)))) {
                    im_pic3.setVisibility(View.VISIBLE);
                    GlideUtils.disPlayimageDrawable(ShopFriendInfoActivity.this, "" + getDatas().get(position).getUrl().get(2), im_pic3, R.drawable.app_icon);
                }
            }
            return convertView;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * sid is the profile owner's id and type should be a UseType name, since perInfo and
     * perInfoSingle compare it with buyer and seller.
     */
    public static void StartActivity(Context context, String sid, String type) {
        Intent intent = new Intent(context, ShopFriendInfoActivity.class);
        intent.putExtra("sid", sid);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.shop_friend_info_ac);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the placeholder view is sized to the status bar height so content
            // set by setImmerseLayout starts below the status bar.
            findViewById(R.id.ztlview).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_delete = (ImageButton) findViewById(R.id.ib_delete);
        ib_next = (ImageButton) findViewById(R.id.ib_next);
        bt_add_friends = (Button) findViewById(R.id.bt_add_friends);
        bt_send_message = (Button) findViewById(R.id.bt_send_message);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sign = (TextView) findViewById(R.id.tv_sign_content);
        tv_fsId = (TextView) findViewById(R.id.tv_fsId);
        im_level = (ImageView) findViewById(R.id.im_level);
        lv_public = (ListView) findViewById(R.id.lv_public);
        avder = (CircleImageView) findViewById(R.id.avder);
        // refreshView sets this label's text but never changes its visibility, so it stays hidden.
        tv_fsId.setVisibility(View.GONE);
        prsv = (PullToRefreshScrollView) findViewById(R.id.prsv);
        // PULL_FROM_END enables only the gesture at the bottom of the page, which loads the next
        // page of posts.
        prsv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Keeps the list from taking focus inside the scroll view, which could otherwise scroll
        // the page down to the list when it fills.
        lv_public.setFocusable(false);
        prsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resets to the first page and clears the rows before refetching, so old posts are
                // not left above the fresh ones.
                page = 1;
                perInfoSingleBeans.clear();
                publicinfoAdapter.notifyDataSetChanged();
                perInfoSingle();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page is raised before the request; onFailure lowers it again, so if page 2
                // fails page returns to 1 and the next pull asks for page 2 again.
                page = page + 1;
                perInfoSingle();
            }
        });
        //设置边框颜色与宽度
        //设置头像边框
        avder.setBorderWidth(DensityUtil.dip2px(2));
        avder.setBorderColor(getResources().getColor(R.color.yellow_xml));
        // The adapter is attached here, but its list is supplied later in initializeData.
        lv_public.setAdapter(publicinfoAdapter);
    }

    @Override
    protected void initializeonclick() {
        ib_back.setOnClickListener(this);
        ib_delete.setOnClickListener(this);
        ib_next.setOnClickListener(this);
        bt_add_friends.setOnClickListener(this);
        bt_send_message.setOnClickListener(this);
        avder.setOnClickListener(this);
        lv_public.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("fistShop", "position=" + position);
                // position indexes perInfoSingleBeans, the adapter's own list, and the post's
                // single id opens ShowOrderActivity.
                ShowOrderActivity.StartActivity(perInfoSingleBeans.get(position).getSingleid(), ShopFriendInfoActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_delete://删除好友
                // Delete and add both try perInfoBean first and then sellerInfoBean; perInfo fills
                // only the one matching type, and neither exists until that request succeeds,
                // hence the fallback toast.
                if (perInfoBean != null) {
                    delFriends(perInfoBean.getUid());
                } else if (sellerInfoBean != null) {
                    delFriends(sellerInfoBean.getUid());
                } else {
                    T.showShort(this, "无法获取个人信息");
                }
                break;
            case R.id.ib_next:
                // Remarks are refused on your own profile and when the loaded bean reports "0" for
                // friendship, the same not-a-friend value refreshView uses; if no bean has loaded
                // yet, the checks pass and RemarkActivity opens.
                if (sid.equals(uid)) {
                    T.showShort(this, "对不起，不能给自己设置备注哦");
                    return;
                }
                if (perInfoBean != null) {
                    if (perInfoBean.getIsFriend().equals("0")) {
                        T.showShort(this, "对不起，对方不是你的好友，请先添加");
                        return;
                    }
                }
                if (sellerInfoBean != null) {
                    if (sellerInfoBean.getIsFriends().equals("0")) {
                        T.showShort(this, "对不起，对方不是你的好友，请先添加");
                        return;
                    }
                }

                RemarkActivity.StartActivity(this, sid, type);
                break;
            case R.id.bt_add_friends://添加好友
                if (perInfoBean != null) {
                    addFriends(perInfoBean.getUid());
                } else if (sellerInfoBean != null) {
                    addFriends(sellerInfoBean.getUid());
                } else {
                    T.showShort(this, "无法获取个人信息");
                }
                break;
            case R.id.bt_send_message://聊天
                // A chat needs a RongIM instance; the private chat targets the loaded bean's rid,
                // with the user name or seller name as the title.
                if (RongIM.getInstance() != null) {
                    if (perInfoBean != null) {
                        RongIM.getInstance().startPrivateChat(this, perInfoBean.getRid(), perInfoBean.getUname());
                    }
                    if (sellerInfoBean != null) {
                        RongIM.getInstance().startPrivateChat(this, sellerInfoBean.getRid(), sellerInfoBean.getName());
                    }
                } else {
                    Log.i("fistShop", "无法获取融云连接");
                    T.showShort(this, "聊天连接已中断");
                }
                break;
        }
    }

    @Override
    protected void initializeData() {
        // Both extras are optional: without them sid stays "" and type stays null.
        if (getIntent().hasExtra("sid")) {
            sid = getIntent().getStringExtra("sid");
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
        // Bound before any request starts so that the first page appended by perInfoSingle appears
        // in the list.
        publicinfoAdapter.setList(perInfoSingleBeans);
        perInfo();
        perInfoSingle();
    }

    //请求信息
    void perInfoSingle() {
        // Posts are fetched only for non-seller profiles; for a seller this method sends nothing.
        if (!type.equals(UseType.seller.name())) {
            RequestParams params = new RequestParams();
            params.put("uid", sid);
            params.put("page", page);
            params.put("rows", rows);
            HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/community/perInfoSingle", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop", response.toString());
                    try {
                        // Success is the body's reCode "201", not the HTTP status; any other code
                        // shows the server's codeTxt. The post array sits under data.data.
                        if (response.getString("reCode").equals("201")) {
                            Log.i("fistShop", "数据成功返回:" + response.toString());
                            // Appends rather than replaces, so page 2 follows page 1; pull-down
                            // clears the list first when a reset is wanted.
                            perInfoSingleBeans.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), PerInfoSingleBean.class));
                            publicinfoAdapter.notifyDataSetChanged();
                        } else {
                            T.showShort(getApplicationContext(), response.getString("codeTxt"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.i("fistShop", "逛友个人信息评论结束");
                    // onFinish runs after both success and failure, so the pull indicator and the
                    // loading dialog are always released.
                    prsv.onRefreshComplete();
                    closeLoadingDialog();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("fistShop", "逛友个人信息评论开始");
                    // The dialog shows only while isFirst is true and the flag is then cleared, so
                    // later page loads show just the pull indicator.
                    if (isFirst) {
                        showLoadingDialog();
                        isFirst = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("fistShop", "网络请求失败，请检查网络错误");
                    T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
                    //下一页没取到，下次上拉仍取这一页
                    if (page > 1) {
                        page--;
                    }
                }
            });
        }
    }

    void perInfo() {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("sid", sid);
        params.put("type", type);
        // The endpoint depends on type: "seller" and "buyer" each have their own profile URL.
        String url = null;
        if (type.equals("seller")) {
            url = "http://203.0.113.10:8081/souguangApp/friends/qryPerInfo";
        } else if (type.equals("buyer")) {
            url = "http://203.0.113.10:8081/souguangApp/community/perInfo";
        }
        HttpManger.getIns().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        Log.i("fistShop", "数据成功返回:" + response.toString());
                        // The parsed class follows type, and refreshView reads the bean for the
                        // same type, so the two checks must stay in step.
                        if (type.equals(UseType.buyer.name())) {
                            perInfoBean = JSON.parseObject(response.getString("data"), PerInfoBean.class);
                        } else if (type.equals(UseType.seller.name())) {
                            sellerInfoBean = JSON.parseObject(response.getString("data"), SellerInfoBean.class);
                        }
                        // Called only after the bean for the current type has been parsed, which
                        // refreshView needs before it reads its fields.
                        refreshView();
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "逛友个人信息结束");
                // perInfoSingle closes the same dialog in its onFinish, so whichever request ends
                // first hides it.
                closeLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "逛友个人信息开始");
                // Shown on every profile request, unlike perInfoSingle, which shows it only on its
                // first run.
                showLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }

    void refreshView() {
        if (type.equals(UseType.buyer.name())) {
            tv_fsId.setText("首逛号：" + perInfoBean.getUnumber());
            tv_name.setText(perInfoBean.getUname());
            if (TextUtil.isValidate(perInfoBean.getAutograph())) {
                tv_sign.setText("签名：" + perInfoBean.getAutograph());
            } else {
                tv_sign.setText("签名：");
            }
            // The match is exact on enum names; for example a level of "gold" sets ic_leve1.
            for (int i = 0; i < Lever.values().length; i++) {
                if (Lever.values()[i].name().equals(perInfoBean.getUlevel())) {
                    im_level.setImageResource(Lever.values()[i].getSrcid());
                }
            }
            if (TextUtil.isValidate(perInfoBean.getIsFriend())) {

                // "0" means not a friend: delete and message hide and add shows; any other
                // non-empty value counts as a friend. An empty value leaves all three buttons as
                // the layout set them.
                if (perInfoBean.getIsFriend().equals("0")) {
                    ib_delete.setVisibility(View.GONE);
                    bt_add_friends.setVisibility(View.VISIBLE);
                    bt_send_message.setVisibility(View.GONE);
                } else {
                    ib_delete.setVisibility(View.VISIBLE);
                    bt_add_friends.setVisibility(View.GONE);
                    bt_send_message.setVisibility(View.VISIBLE);
                }
            }

            // Runs after the friendship branch on purpose: on your own profile all three buttons
            // hide whatever isFriend says.
            if (sid.equals(uid)) {
                bt_add_friends.setVisibility(View.GONE);
                bt_send_message.setVisibility(View.GONE);
                ib_delete.setVisibility(View.GONE);
            }
            GlideUtils.disPlayimageDrawable(this, "" + perInfoBean.getUhead(), avder, R.drawable.app_icon);
        } else if (type.equals(UseType.seller.name())) {
            tv_fsId.setText("首逛号：" + sellerInfoBean.getNumber());
            tv_name.setText(sellerInfoBean.getName());
            if (TextUtil.isValidate(sellerInfoBean.getAutograph())) {
                tv_sign.setText("签名：" + sellerInfoBean.getAutograph());
            } else {
                tv_sign.setText("签名：");
            }
            for (int i = 0; i < Lever.values().length; i++) {
                if (Lever.values()[i].name().equals(sellerInfoBean.getLevel())) {
                    im_level.setImageResource(Lever.values()[i].getSrcid());
                }
            }
            if (TextUtil.isValidate(sellerInfoBean.getIsFriends())) {
                // The seller branch does not switch bt_send_message with friendship, so the
                // message button keeps its layout visibility unless this is your own profile.
                if (sellerInfoBean.getIsFriends().equals("0")) {
                    ib_delete.setVisibility(View.GONE);
                    bt_add_friends.setVisibility(View.VISIBLE);
                } else {
                    ib_delete.setVisibility(View.VISIBLE);
                    bt_add_friends.setVisibility(View.GONE);
                }
            }

            if (sid.equals(uid)) {
                bt_add_friends.setVisibility(View.GONE);
                bt_send_message.setVisibility(View.GONE);
                ib_delete.setVisibility(View.GONE);
            }
            GlideUtils.disPlayimageDrawable(this, "" + sellerInfoBean.getHead(), avder, R.drawable.app_icon);
        }
        // Scrolls back to the top once the header is filled, since the list above may already have
        // moved the scroll view.
        prsv.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
    }


    //添加好友
    void addFriends(final String gid) {
        // An id that fails TextUtil.isValidate stops here with a toast, and no request is sent.
        if (!TextUtil.isValidate(gid)) {
            T.showShort(this, "无法获取个人中心id");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("gid", gid);
        params.put("type", type);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/friends/add", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        T.showShort(getApplicationContext(), "发送成功");
                        // Success hides only the add button so it cannot be sent twice from this
                        // page; delete and message keep their state until refreshView runs again.
                        bt_add_friends.setVisibility(View.GONE);
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "添加好友结束");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "添加好友开始");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });

    }

    //删除好友
    void delFriends(String gid) {
        if (!TextUtil.isValidate(gid)) {
            T.showShort(this, "无法获取个人中心id");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("gid", gid);
        params.put("type", type);
        // utype is always the buyer name, whatever type holds.
        params.put("utype", UseType.buyer.name());

        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/friends/del", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        T.showShort(getApplicationContext(), "删除好友成功");
                        // Puts the buttons in the same state refreshView gives a profile whose
                        // friendship value is "0".
                        ib_delete.setVisibility(View.GONE);
                        bt_add_friends.setVisibility(View.VISIBLE);
                        bt_send_message.setVisibility(View.GONE);
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "删除好友结束");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "删除好友开始");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });

    }

}
