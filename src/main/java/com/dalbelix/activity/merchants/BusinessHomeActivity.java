/*
 * Shows one store's home page: a header with the store's name, address, fan count, logo, banner
 * and a favourite toggle, above a container that swaps among three tab fragments. The store id
 * arrives in the launching intent; it is handed to each fragment as an argument and used to
 * request the store details, whose reply refreshView writes into the header and passes on as an
 * activity list to the home fragment. Tab clicks slide an indicator by a third of the screen
 * width, switch fragments with hide/show so each keeps its state, and animate the header band's
 * height. The favourite label's selected flag doubles as the stored favourite state that decides
 * whether a tap adds or removes.
 */
package com.dalbelix.activity.merchants;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.home.SearchActivity;
import com.dalbelix.activity.main.FragmentModel;
import com.dalbelix.bean.StoreDetailBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.util.LoginDialog;
import com.dalbelix.view.MyLineLayout;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家主页
 */
public class BusinessHomeActivity extends BaseHidesoftActivity {
    private ImageButton ib_back;
    private ImageButton ib_category;
    private ImageView im_message;
    private EditText ed_search;
    private RelativeLayout rl_bg;
    private LinearLayout ll_addr;
    private ImageView im_logo;
    private ImageView im_call;
    private FrameLayout fl_container;
    private TextView tv_name;
    private TextView tv_fannum;
    private TextView tv_colleage;
    private TextView tv_addr;
    private RadioGroup rg_nav;
    private RadioButton rb_all;
    private RadioButton rb_home;
    private RadioButton rb_huodong;
    private ImageView im_nav_indicator;
    private LinearLayout ll_bg;
    private ImageView im_topurl;
    /**
     * Set only when the intent carries the "storeid" extra; otherwise it stays null and is still
     * sent to the fragments and the details request.
     */
    private String storeid;
    /**
     * The fragment model currently shown; null until the first switchcont call, which treats null
     * as "nothing to hide yet".
     */
    private FragmentModel model = null;
    private FragmentModel modeHome = null;
    private FragmentModel modeAll = null;
    private FragmentModel modeHuodong = null;
    /**
     * Starts at 1000 but is replaced by the band's measured height on the first click, before any
     * tab can collapse it; the home tab animates back to this value.
     */
    private int businessHeght = 1000;      //商家首页高度
    /**
     * Assigned only when the loaded details hold a valid phone, so the call button's check sees
     * null until then.
     */
    private String phone;
    /**
     * Guards the one-time height measurement in onClick; it is never reset.
     */
    private boolean flag = false;
    /**
     * Null until the details request succeeds; onClick's address case checks for that before
     * reading it.
     */
    private StoreDetailBean storeDetailBean;
    /**
     * Captured when the activity object is built, null if nobody is logged in; collect refreshes
     * it after its login check, removeCollect uses it as it stands.
     */
    private String uid = (MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null);
    private String collectType = "store";

    @Override
    protected void setContentview() {
        setContentView(R.layout.business_home_ac);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an instance already on the back stack, finishing
     * the activities above it, instead of stacking a new one.
     */
    public static void StartActivity(Context context, String storeid) {
        Intent intent = new Intent(context, BusinessHomeActivity.class);
        intent.putExtra("storeid", storeid);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Reads from the bean filled by requestStoreDetail, so it only has data once that reply has
     * arrived.
     */
    public List<StoreDetailBean.ActivityBean> getActivity() {
        return storeDetailBean.getActivity();
    }


    @Override
    protected void initializeViews() {
        if (getIntent().hasExtra("storeid"))
            storeid = getIntent().getStringExtra("storeid");
        // From KitKat on, a spacer view is sized to the status bar height so the header sits below
        // the status bar under the immersive layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.ztlview).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_category = (ImageButton) findViewById(R.id.ib_category);
        im_message = (ImageView) findViewById(R.id.im_message);
        ed_search = (EditText) findViewById(R.id.ed_search);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_business);
        ll_addr = (LinearLayout) findViewById(R.id.ll_addr);
        im_logo = (ImageView) findViewById(R.id.im_logo);
        im_call = (ImageView) findViewById(R.id.im_call);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_fannum = (TextView) findViewById(R.id.tv_fannum);
        tv_colleage = (TextView) findViewById(R.id.tv_colleage);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        rg_nav = (RadioGroup) findViewById(R.id.rg_nav_content);
        rb_all = (RadioButton) findViewById(R.id.rb_all);
        rb_home = (RadioButton) findViewById(R.id.rb_home);
        rb_huodong = (RadioButton) findViewById(R.id.rb_huodong);
        im_nav_indicator = (ImageView) findViewById(R.id.im_nav_indicator);
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        im_topurl = (ImageView) findViewById(R.id.topurl);
        modeHome = new FragmentModel(1, new BusinessHomeFragment());
        modeAll = new FragmentModel(1, new BusinessAllFragment());
        modeHuodong = new FragmentModel(1, new BusinessHuodongFragment());
        // Checks the home tab on first setup so the radio state matches the home fragment added
        // below.
        if (model == null)
            rb_home.setChecked(true);

        // One bundle instance is shared by all three fragments; each reads the store id from it.
        Bundle bundle = new Bundle();
        bundle.putString("storeid", storeid);
        modeAll.mFragment.setArguments(bundle);
        modeHome.mFragment.setArguments(bundle);
        modeHuodong.mFragment.setArguments(bundle);
        // With model still null, switchcont just adds the home fragment and records it as current.
        switchcont(model, modeHome);
    }

    @Override
    protected void initializeData() {
        requestStoreDetail();
    }

    @Override
    protected void initializeonclick() {
        ib_back.setOnClickListener(this);
        ib_category.setOnClickListener(this);
        im_message.setOnClickListener(this);
        im_call.setOnClickListener(this);
        rb_all.setOnClickListener(this);
        rb_home.setOnClickListener(this);
        rb_huodong.setOnClickListener(this);
        tv_colleage.setOnClickListener(this);
        tv_addr.setOnClickListener(this);
        ed_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Measured on the first click because by then layout has run and the band still has its
        // full height; for example a band of 480 px is what the home tab later restores.
        if (!flag) {
            businessHeght = ll_bg.getHeight();
            flag = true;
        }
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ed_search:
                SearchActivity.StartActivity(this, 1, storeid);
                break;
            case R.id.ib_category:
                if (TextUtil.isValidate(storeid))
                    BusinessCategoryActivity.StartActivity(this, storeid);
                break;
            // The selected flag is set by refreshView and by the add/remove handlers, so it
            // mirrors the last known server state.
            case R.id.tv_colleage:
                if (tv_colleage.isSelected())
                    removeCollect(storeid, collectType);
                else
                    collect(storeid, collectType);
                break;
            case R.id.tv_addr:
                if (storeDetailBean == null)
                    break;
                // Both coordinates are needed to open the map screen; with either missing only a
                // toast is shown.
                if (storeDetailBean.getLat() != null && storeDetailBean.getLng() != null) {
                    Log.i("fistShop", "lat=" + storeDetailBean.getLat() + "lng=" + storeDetailBean.getLng());
                    BusinessLocationActivity.StartActivity(this, storeDetailBean.getLat(), storeDetailBean.getLng(), storeDetailBean.getName());
                } else
                    T.showShort(this, "对不起，商家没有提供详细的地理位置");
                break;
            case R.id.im_call:
                if (TextUtil.isValidate(phone)) {
                    // ACTION_CALL places the call directly instead of opening the dialler.
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(phoneIntent);
                } else
                    T.showShort(this, "对不起，商家暂未提供电话！");
                break;
            case R.id.rb_home:
                // Home is tab zero, so the indicator returns to x = 0 and the band regains its
                // measured height.
                im_nav_indicator.animate().translationX(0).setDuration(100).start();
                switchcont(model, modeHome);
                setBusinessAnimator(businessHeght);
                break;
            case R.id.rb_all:
                switchcont(model, modeAll);
                // The second tab sits one third of the screen across; on a 1080 px wide screen the
                // indicator moves to 360 and the band animates to 0.
                im_nav_indicator.animate().translationX(getTranslaXWidth()).setDuration(100).start();
                setBusinessAnimator(0);
                break;
            case R.id.rb_huodong:
                // Third tab is two steps across; on a 1080 px screen that is 720.
                im_nav_indicator.animate().translationX(getTranslaXWidth() * 2).setDuration(100).start();
                switchcont(model, modeHuodong);
                setBusinessAnimator(0);
                break;
            case R.id.im_message:
                startActivity(MessageActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void setBusinessAnimator(int height) {
        // With a single target value, ObjectAnimator takes the start value from the wrapper's
        // "height" getter and animates its setter to the target over 100 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(new MyLineLayout(ll_bg), "height", height).setDuration(100);
        objectAnimator.start();
    }

    //设置指示线宽度
    private void initViewLin() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams cursor_Params = im_nav_indicator.getLayoutParams();
        cursor_Params.width = dm.widthPixels / 3;
        im_nav_indicator.setLayoutParams(cursor_Params);
    }

    //线的位移距离
    private int getTranslaXWidth() {
        // Integer division drops the remainder, so 1080 px gives 360 and 1081 px also gives 360.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels / 3;
    }

    /**
     * 切换fragment
     * @param oldF
     * @param newF
     */
    public void switchcont(FragmentModel oldF, FragmentModel newF) {
        // First call: there is nothing to hide, so the new fragment is only added and becomes
        // current.
        if (oldF == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            model = newF;
            transaction.add(R.id.fl_container, newF.mFragment).commit();
            return;
        }
        // Re-selecting the current tab skips the transaction entirely.
        if (oldF != newF) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A fragment is added on its first visit only; afterwards it is shown again, so its
            // views and loaded data survive tab switches.
            if (!newF.mFragment.isAdded()) {

                transaction.hide(oldF.mFragment).add(R.id.fl_container, newF.mFragment).commit();
            } else {
                transaction.hide(oldF.mFragment).show(newF.mFragment).commit();
            }
        }
        // Always records the new model, even when it equals the old one.
        model = newF;
    }

    /**
     * 收藏
     * @param sourceid 商品或商家的id
     * @param collectType 收藏类型
     */
    void collect(final String sourceid, final String collectType) {
        // The request is sent only when initDialog returns true; otherwise nothing happens.
        if (new LoginDialog(this).initDialog()) {
            // Re-read after the login check so the URL carries the current user's id rather than
            // the one captured when the activity was created.
            uid = MyApplication.getmLogingBean().id;
            Log.i("fistShop", "收藏");
            RequestParams params = new RequestParams();
            params.put("sourceId", sourceid);
            params.put("collectType", collectType);
            Log.i("fistShop", "sourceId=" + sourceid + "\ncollectType=" + collectType);

            Log.i("fistShop", "http://203.0.113.10:8081/souguangApp/collectCommon/add/" + uid);
            // The user id is part of the path, while the item id and collection type go as form
            // parameters.
            HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/collectCommon/add/" + uid, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop", "数据成功返回:" + response.toString());
                    try {
                        // The server signals success with reCode "201"; any other code shows its
                        // codeTxt message.
                        if (response.getString("reCode").equals("201")) {
                            if (response.getString("reCode").equals("201")) {
                                T.showShort(getApplicationContext(), "收藏成功");
                                // A yellow "collected" label with the selected flag set makes the
                                // next tap call removeCollect.
                                tv_colleage.setTextColor(getResources().getColor(R.color.yellow_xml));
                                tv_colleage.setText("已收藏");
                                tv_colleage.setSelected(true);
                                Log.i("fistShop", "收藏店铺成功");
                            } else {
                                T.showShort(getApplicationContext(), response.getString("codeTxt"));
                                Log.i("fistShop", "收藏店铺失败");
                            }
                        } else
                            T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.i("fistShop", "添加收藏结束");
                    closeLoadingDialog();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("fistShop", "添加收藏开始");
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
    }

    /**
     * 取消收藏
     * @param sourceid
     * @param collectType
     */
    void removeCollect(final String sourceid, final String collectType) {
        // Same login gate as collect; removal posts to the delete endpoint with the same
        // parameters.
        if (new LoginDialog(this).initDialog()) {
            RequestParams params = new RequestParams();
            params.put("sourceId", sourceid);
            params.put("collectType", collectType);
            HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/collectCommon/delete/" + uid, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop", "数据成功返回:" + response.toString());
                    try {
                        // Success returns the label to white "collect" text and clears the
                        // selected flag, so the next tap adds again.
                        if (response.getString("reCode").equals("201")) {
                            T.showShort(getApplicationContext(), "取消收藏成功");
                            tv_colleage.setTextColor(getResources().getColor(android.R.color.white));
                            tv_colleage.setText("收藏");
                            tv_colleage.setSelected(false);
                        } else
                            T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.i("fistShop", "删除收藏结束");
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("fistShop", "删除收藏开始");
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

    /**
     * 获取商家数据
     */
    void requestStoreDetail() {
        // The user id goes with the request; the reply's collection flag then sets the favourite
        // label in refreshView.
        RequestParams params = new RequestParams();
        params.put("userId", uid);
        Log.i("fistShop", "http://203.0.113.10:8081/souguangApp/store/details/" + storeid);
        Log.i("fistShop", "userId=" + uid);
        // The store id is part of the path; a null id is concatenated as is.
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/store/details/" + storeid, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        Log.i("fistShop", "数据成功返回:" + response.toString());
                        // The "data" member holds the store as a JSON string, which fastjson maps
                        // onto StoreDetailBean before the header is refreshed.
                        storeDetailBean = JSON.parseObject(response.getString("data"), StoreDetailBean.class);
                        refreshView();
                    } else
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "商品详情结束");
                closeLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "商品详情开始");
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

    /**
     * 刷新界面
     */
    void refreshView() {
        // Name and address are replaced only when valid, so the layout's own text stays otherwise.
        if (TextUtil.isValidate(storeDetailBean.getName()))
            tv_name.setText(storeDetailBean.getName());
        if (TextUtil.isValidate(storeDetailBean.getAddress()))
            tv_addr.setText(storeDetailBean.getAddress());
        // The fan count is always written, whatever the reply holds.
        tv_fannum.setText("粉丝数：" + storeDetailBean.getCount());
        // The server's collection flag sets colour, text and selected state together, matching
        // what collect and removeCollect set.
        if (storeDetailBean.isIsCollection()) {
            tv_colleage.setTextColor(getResources().getColor(R.color.yellow_xml));
            tv_colleage.setText("已收藏");
            tv_colleage.setSelected(true);
        } else {
            tv_colleage.setTextColor(getResources().getColor(android.R.color.white));
            tv_colleage.setText("收藏");
            tv_colleage.setSelected(false);
        }
        // phone is only assigned here, so the call button stays disabled in effect until a valid
        // number arrives.
        if (TextUtil.isValidate(storeDetailBean.getPhone()))
            phone = storeDetailBean.getPhone();
        // The banner is loaded only for a valid URL, while the logo is always requested, with the
        // app icon used as its fallback image.
        if (TextUtil.isValidate(storeDetailBean.getTopUrl()))
            GlideUtils.disPlayimageDrawable(this, "" + storeDetailBean.getTopUrl(), im_topurl, R.drawable.app_icon);
        GlideUtils.disPlayimageDrawable(this, "" + storeDetailBean.getImgUrl(), im_logo, R.drawable.app_icon);
        ((BusinessHomeFragment) modeHome.mFragment).setActivityList(storeDetailBean.getActivity());
    }
}
