/*
 * Shows one community post in detail and lets the user like, collect, report, share and comment on
 * it, paging through its comments. initializeData reads the post id from the launching intent and
 * requests the detail. Its response fills showOrderDetailBean, and refreshView copies that bean
 * into the header views and seeds the shared comments list with the first comments. Later pages,
 * and the reload after a sent comment, come from refreshComment, which appends to the same list
 * that commentAdapter draws. Every request posts RequestParams, treats a "reCode" of "201" as
 * success and otherwise toasts the server's "codeTxt". The cid field carries the comment being
 * replied to from a row's reply counter to the send button.
 */
package com.dalbelix.activity.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.SuoFangActivity;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.bean.ImageList;
import com.dalbelix.bean.ShowOrderDetailBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.util.LoginDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.dalteza.view.ActionSheetDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one post; each view registered in initializeonclick passes this activity as its click
 * listener, so those taps arrive in onClick.
 */
public class ShowOrderActivity extends BaseHidesoftActivity {

    private ImageView avder;
    private TextView tv_name;
    private TextView tv_zannum;
    private TextView tv_time;
    private RelativeLayout rl_link;
    private ImageView im_shopPic;
    private TextView tv_price;
    private TextView tv_shopName;
    private ImageView im_pic1;
    private ImageView im_pic2;
    private ImageView im_pic3;
    private TextView tv_content;
    private ImageButton ib_back;
    private ImageView ib_love;
    private ImageButton ib_share;
    private ListView lv_reply;
    ImageView im_message;
    private EditText ed_reply;
    private Button bt_send;
    private ImageButton ib_zan;

    /**
     * Share panel, built once in initPop and opened or closed by the share button.
     */
    private PopupWindow sharePop;
    private LinearLayout ll_root;
    private PullToRefreshScrollView prsv;
    /**
     * Id of the logged-in user, or null when nobody is logged in; read at construction and again
     * in onResume.
     */
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
    /**
     * Source type sent with both collect and removeCollect.
     */
    private String collectType = "post";
    /**
     * Post id taken from the launching intent; it is the source id of every request on this
     * screen.
     */
    private String showOrderId = "";
    /**
     * Parsed detail of the post; null until requestShowOrderDetail succeeds, which is why the like
     * and avatar handlers check it before use.
     */
    private ShowOrderDetailBean showOrderDetailBean;
    /**
     * Comment page number, starting at 1 and sent with rows as the page size; pull-up raises it
     * before refreshComment, and a failed request lowers it again.
     */
    private int page = 1;
    private int rows = 10;
    /**
     * Id of the comment a reply targets; null or empty means a top-level comment. It is set from a
     * row's reply counter and cleared after a send finishes or 300 ms after the keyboard closes.
     */
    private String cid = "";
    private ImageView im_police;

    /**
     * Launches this screen for one post; the extra key must match the one initializeData reads.
     */
    public static void StartActivity(String showOrderId, Context context) {
        Intent intent = new Intent(context, ShowOrderActivity.class);
        intent.putExtra("showOrderId", showOrderId);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again here so that a login made on another screen reaches the requests sent after
        // returning.
        uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.show_order_ac);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);

    }

    @Override
    protected void initializeViews() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_love = (ImageView) findViewById(R.id.ib_love);
        ib_share = (ImageButton) findViewById(R.id.ib_share);
        im_message = (ImageView) findViewById(R.id.im_message);
        avder = (ImageView) findViewById(R.id.avder);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_zannum = (TextView) findViewById(R.id.tv_zannum);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rl_link = (RelativeLayout) findViewById(R.id.rl_link);

        im_shopPic = (ImageView) findViewById(R.id.im_link_pic);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_shopName = (TextView) findViewById(R.id.tv_link_name);
        tv_content = (TextView) findViewById(R.id.tv_content);

        im_pic1 = (ImageView) findViewById(R.id.im_pic1);
        im_pic2 = (ImageView) findViewById(R.id.im_pic2);
        im_pic3 = (ImageView) findViewById(R.id.im_pic3);
        lv_reply = (ListView) findViewById(R.id.lv_comment);
        // commentAdapter is a field initializer, so it already exists here even though it is
        // declared near the end of the class; field initializers run during construction, before
        // any lifecycle callback.
        lv_reply.setAdapter(commentAdapter);
        ed_reply = (EditText) findViewById(R.id.ed_reply);
        bt_send = (Button) findViewById(R.id.bt_send);
        ib_zan = (ImageButton) findViewById(R.id.ib_zan);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        im_police = (ImageView) findViewById(R.id.im_police);

        prsv = (PullToRefreshScrollView) findViewById(R.id.prsv);
        // Only pulling past the end of the scroll view starts a refresh, and that pull loads the
        // next comment page.
        prsv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        prsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Starts over from page 1; the list is emptied and redrawn before the request, so
                // page 1 replaces the shown rows instead of repeating them.
                comments.clear();
                commentAdapter.notifyDataSetChanged();
                page=1;
                refreshComment();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Advances before requesting; onFailure in refreshComment steps back on failure.
                // Example: showing page 1, a pull asks for page 2; if that fails page returns to
                // 1, and the next pull asks for 2 again.
                page=page+1;
                Log.i("fistShop","page="+page);
                refreshComment();
            }
        });
        lv_reply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position indexes comments directly, so the list and the adapter rows must
                // keep the same order.
                ReplyDetailActivity.StartActivity(ShowOrderActivity.this, comments.get(position).getId(),showOrderId);
            }
        });
        initPop();
    }

    /**
     * Copies showOrderDetailBean into the header views and appends the post's first comments; it
     * is only called from the detail request's success path, after the bean is parsed. Text fields
     * are set only when TextUtil.isValidate accepts the value, so a rejected value leaves the
     * view's previous text.
     */
    void refreshView() {
        if (TextUtil.isValidate(showOrderDetailBean.getUname())) {
            tv_name.setText(showOrderDetailBean.getUname());
        }
        // String concatenation turns a null URL into the text "null" instead of passing null; the
        // app icon is given as the placeholder image.
        GlideUtils.disPlayimageDrawable(this, showOrderDetailBean.getUhead() + "", avder, R.drawable.app_icon);
        if (TextUtil.isValidate(showOrderDetailBean.getContent())) {
            tv_content.setText(showOrderDetailBean.getContent());
        }


        // The product link card appears only when id, name and image URL all pass isValidate;
        // otherwise it is hidden, and the price is shown behind a yuan sign.
        if (TextUtil.isValidate(showOrderDetailBean.getMid()) && TextUtil.isValidate(showOrderDetailBean.getMname()) && TextUtil.isValidate(showOrderDetailBean.getMurl())) {
            rl_link.setVisibility(View.VISIBLE);
            GlideUtils.disPlayimageDrawable(this, showOrderDetailBean.getMurl() + "", im_shopPic, R.drawable.app_icon);
            tv_shopName.setText(showOrderDetailBean.getMname());
            tv_price.setText("¥" + showOrderDetailBean.getUprice());
        } else {
            rl_link.setVisibility(View.GONE);

        }

        // All three thumbnails are hidden first and then shown one per picture, up to three. With
        // two pictures, im_pic1 and im_pic2 appear and im_pic3 stays gone; pictures past the third
        // get no thumbnail but still reach the viewer through getImageList.
        im_pic1.setVisibility(View.GONE);
        im_pic2.setVisibility(View.GONE);
        im_pic3.setVisibility(View.GONE);
        if (TextUtil.isValidate(showOrderDetailBean.getPicList())) {
            if (showOrderDetailBean.getPicList().size() >= 1) {
                im_pic1.setVisibility(View.VISIBLE);
                GlideUtils.disPlayimageDrawable(this, showOrderDetailBean.getPicList().get(0) + "", im_pic1, R.drawable.app_icon);
            }
            if (showOrderDetailBean.getPicList().size() >= 2) {
                im_pic2.setVisibility(View.VISIBLE);
                GlideUtils.disPlayimageDrawable(this, showOrderDetailBean.getPicList().get(1) + "", im_pic2, R.drawable.app_icon);
            }
            if (showOrderDetailBean.getPicList().size() >= 3) {
                im_pic3.setVisibility(View.VISIBLE);
                GlideUtils.disPlayimageDrawable(this, showOrderDetailBean.getPicList().get(2) + "", im_pic3, R.drawable.app_icon);
            }
        }

        // Seeds the shared list with the comments delivered inside the detail response; later
        // pages from refreshComment are appended after these.
        comments.addAll(showOrderDetailBean.getScList());

        if (TextUtil.isValidate(showOrderDetailBean.getContent())) {
            tv_content.setText(showOrderDetailBean.getContent());
        }

        commentAdapter.notifyDataSetChanged();
        if (TextUtil.isValidate(showOrderDetailBean.getDate())) {
            tv_time.setText(showOrderDetailBean.getDate());
        }
        // An isPraise of 0 means not liked; any other value shows the like button selected.
        if (showOrderDetailBean.getIsPraise() == 0) {
            ib_zan.setSelected(false);
        } else {
            ib_zan.setSelected(true);
        }
        if (TextUtil.isValidate(showOrderDetailBean.getThumb())) {
            tv_zannum.setText(showOrderDetailBean.getThumb());
        }
        // The heart's selection mirrors isCollect, and the heart handler in onClick reads that
        // selection to choose between adding and removing.
        if (showOrderDetailBean.getIsCollect()) {
            ib_love.setSelected(true);
        } else {
            ib_love.setSelected(false);
        }
    }

    /**
     * Builds the share popup once: full width, content height, and closed by touches outside it.
     */
    private void initPop() {

        View shareView = getLayoutInflater().inflate(R.layout.pw_share, null);
        sharePop = new PopupWindow(this);
        sharePop.setContentView(shareView);
        sharePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sharePop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePop.setOutsideTouchable(true);


        // A background drawable is set because older platform versions only let an
        // outside-touchable PopupWindow close when it has one.
        sharePop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));


    }

    @Override
    protected void initializeData() {
        // Read before requestShowOrderDetail, which sends this value as "id".
        showOrderId = getIntent().getStringExtra("showOrderId");
        // Hands the adapter the list that refreshView and refreshComment append to, so their
        // notifyDataSetChanged calls show the additions.
        commentAdapter.setList(comments);
        requestShowOrderDetail();
    }

    @Override
    protected void initializeonclick() {
        ib_back.setOnClickListener(this);
        ib_love.setOnClickListener(this);
        im_message.setOnClickListener(this);
        ib_share.setOnClickListener(this);
        avder.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        rl_link.setOnClickListener(this);
        im_shopPic.setOnClickListener(this);
        im_pic1.setOnClickListener(this);
        im_pic2.setOnClickListener(this);
        im_pic3.setOnClickListener(this);
        ed_reply.setOnClickListener(this);
        bt_send.setOnClickListener(this);
        ib_zan.setOnClickListener(this);
        im_police.setOnClickListener(this);
        // Watches the root layout's bottom edge to tell when the soft keyboard opens or closes. A
        // change of more than 100 pixels counts: bottom going from 1800 to 1000 means shown, and
        // 1000 back to 1800 means hidden. An old or new bottom of 0, as on a first layout pass, is
        // ignored.
        ll_root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > 100) {
                    // soft keyboard shown
                } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > 100) {
                    // soft keyboard hidden: forget the comment being replied to
                    Timer timer = new Timer();
                    // The task runs on the Timer's own thread after 300 ms; a reply not sent
                    // before the keyboard is dismissed falls back to a top-level comment.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            cid = null;
                        }
                    }, 300);

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;

            case R.id.ib_share:
                // The same button opens and closes the panel, which is anchored to the bottom of
                // the window.
                if (sharePop.isShowing()) {
                    sharePop.dismiss();
                } else {
                    sharePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.avder:
                // The author's profile opens only when the detail is loaded and has a valid user
                // id.
                if (showOrderDetailBean != null && TextUtil.isValidate(showOrderDetailBean.getUid())) {
                    ShopFriendInfoActivity.StartActivity(this, showOrderDetailBean.getUid(), "buyer");
                }
                break;

            case R.id.im_pic1:
                // Each thumbnail opens the picture viewer on the whole picture list, starting at
                // that thumbnail's index.
                SuoFangActivity.StartActivity(getImageList(), 0, this);
                break;
            case R.id.im_pic2:
                SuoFangActivity.StartActivity(getImageList(), 1, this);
                break;
            case R.id.im_pic3:
                SuoFangActivity.StartActivity(getImageList(), 2, this);
                break;
            case R.id.im_message:
                startActivity(MessageActivity.class);
                break;
            case R.id.bt_send:
                // Sends only when initDialog returns true and the text passes isValidate; a valid
                // cid sends the text as a reply to that comment, otherwise it goes as a top-level
                // comment.
                if (new LoginDialog(this).initDialog() && TextUtil.isValidate(ed_reply.getText().toString())) {
                    if (TextUtil.isValidate(cid)) {
                        Log.i("fistShop", "cid有效");
                        addCmty(showOrderId, cid, null, ed_reply.getText().toString());
                    } else {
                        addCmty(showOrderId, null, null, ed_reply.getText().toString());
                    }
                }
                break;
            case R.id.ib_zan:
                if (showOrderDetailBean == null) {
                    break;
                }
                // Likes or unlikes the post itself, with the post id as sid and cid null. On
                // success the local state flips from the button's current selection, not from the
                // server reply; thumb is a decimal string, so "12" becomes "13" on a like and "11"
                // on an unlike.
                praise(showOrderId, null, new IPraise() {
                    @Override
                    public void networkRrturn(boolean success, String s) {
                        if (success) {
                            T.showShort(ShowOrderActivity.this, s);
                            Log.i("fistShop", s);
                            if (ib_zan.isSelected()) {
                                ib_zan.setSelected(false);
                                showOrderDetailBean.setThumb((Integer.valueOf(showOrderDetailBean.getThumb()) - 1) + "");
                                showOrderDetailBean.setIsPraise(0);
                            } else {
                                ib_zan.setSelected(true);
                                showOrderDetailBean.setThumb((Integer.valueOf(showOrderDetailBean.getThumb()) + 1) + "");
                                showOrderDetailBean.setIsPraise(1);
                            }
                            tv_zannum.setText(showOrderDetailBean.getThumb());

                        }
                    }
                });
                break;
            case R.id.ib_love:
                // A selected heart removes the post from the collection and an unselected one adds
                // it; each success path then updates the selection.
                if (ib_love.isSelected()) {
                    removeCollect(showOrderId, collectType);
                } else {
                    collect(showOrderId, collectType);
                }

                break;

            case R.id.im_police:

                // Opens the report sheet; every item shares reportItemListener, which sends the
                // tapped label as the complaint text.
                new ActionSheetDialog(this)
                        .builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem(ShowOrderActivity.Police.disu.dis, ActionSheetDialog.SheetItemColor.Blue, reportItemListener)
                        .addSheetItem(ShowOrderActivity.Police.baoli.dis, ActionSheetDialog.SheetItemColor.Blue, reportItemListener)
                        .addSheetItem(ShowOrderActivity.Police.yaoyan.dis, ActionSheetDialog.SheetItemColor.Blue, reportItemListener)
                        .addSheetItem(ShowOrderActivity.Police.weifan.dis, ActionSheetDialog.SheetItemColor.Blue, reportItemListener)
                        .addSheetItem(ShowOrderActivity.Police.nicheng.dis, ActionSheetDialog.SheetItemColor.Blue, reportItemListener)
                        .addSheetItem(ShowOrderActivity.Police.other.dis, ActionSheetDialog.SheetItemColor.Blue, reportItemListener)
                        .show();


                break;
            case R.id.im_link_pic:
                ShopDetailActivity.StartActivity(this,showOrderDetailBean.getMid());
                break;

            default:
                break;
        }

    }

    /**
     * Sends a complaint only when the tapped label equals the dis value of a Police constant; the
     * comparison is exact, so sheet labels must be taken from those values.
     */
    private ActionSheetDialog.OnSheetItemClickListener reportItemListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which, String itemName) {
            for (Police p : Police.values()) {
                if (p.dis.equals(itemName)) {
                    tousu(itemName);
                }
            }

        }

    };


    /**
     * Files a complaint about this post, tagged as a community complaint with the post id as its
     * source and the label as its content. The loading dialog covers the request from onStart to
     * onFinish.
     */
    void tousu(String content) {
        if (new LoginDialog(this).initDialog()) {
            RequestParams request = new RequestParams();
            request.put("userId", uid);
            request.put("complainType", "community");
            request.put("soureId", showOrderId);
            request.put("content", content);
            HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/complain/savecComplain", request, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop", response.toString());
                    try {
                        // "201" is the success code for every request on this screen; any other
                        // code shows the server's message text.
                        if (response.getString("reCode").equals("201")) {
                            T.showShort(ShowOrderActivity.this, "举报成功");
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
                    Log.i("fistShop", "举报结束");
                    closeLoadingDialog();

                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("fistShop", "举报开始");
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
     * Report reasons; each constant carries its display label in dis, which serves as both the
     * sheet item text and the complaint content.
     */
    public enum Police {

        disu("低俗骚扰"),
        baoli("暴力色情"),
        renshen("人身攻击"),
        guanggao("广告"),
        yaoyan("谣言及虚假信息"),
        weifan("违反法律法规"),
        nicheng("昵称头像违规"),
        other("其他");

        public String dis;

        Police(String dis) {
            this.dis = dis;
        }


    }

    /**
     * Adds this post to the user's collection, with the user id in the URL path rather than in the
     * form. On success it sends the local broadcast used after each successful change on this
     * screen, selects the heart and records isCollect on the bean.
     */
    void collect(String sourceid, String collectType) {
        if (new LoginDialog(this).initDialog()) {
            Log.i("fistShop", "收藏");

            RequestParams request = new RequestParams();
            request.put("sourceId", sourceid);
            request.put("collectType", collectType);

            HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/collectCommon/add/" + uid, request, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getString("reCode").equals("201")) {
                            Intent intent = new Intent();
                            // Any receiver registered locally for this action string is notified;
                            // the same action is sent after the other successful requests here.
                            intent.setAction("com.dalbelix.activity.community.PublicOrderActivity");
                            LocalBroadcastManager.getInstance(ShowOrderActivity.this).sendBroadcast(intent);

                            ib_love.setSelected(true);
                            showOrderDetailBean.setIsCollect(true);
                            T.showShort(getApplicationContext(), "收藏成功");
                        } else {
                            T.showShort(getApplicationContext(), response.getString("codeTxt"));
                            Log.i("fistShop", "收藏失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    closeLoadingDialog();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
                }
            });
        }
    }

    /**
     * Counterpart of collect; it shows no loading dialog, and on success it clears the heart and
     * isCollect.
     */
    void removeCollect(String sourceid, String collectType) {
        if (new LoginDialog(this).initDialog()) {
            RequestParams request = new RequestParams();
            request.put("sourceId", sourceid);
            request.put("collectType", collectType);

            HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/collectCommon/delete/" + uid, request, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    try {
                        if (response.getString("reCode").equals("201")) {

                            Intent intent = new Intent();
                            intent.setAction("com.dalbelix.activity.community.PublicOrderActivity");
                            LocalBroadcastManager.getInstance(ShowOrderActivity.this).sendBroadcast(intent);

                            T.showShort(getApplicationContext(), "取消收藏成功");
                            ib_love.setSelected(false);
                            showOrderDetailBean.setIsCollect(false);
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
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
                }
            });
        }
    }

    /**
     * Fetches the post detail without a login check, so uid may be null in this request; the
     * success path parses "data" into showOrderDetailBean and calls refreshView.
     */
    void requestShowOrderDetail() {

        RequestParams request = new RequestParams();
        request.put("id", showOrderId);
        request.put("uid", uid);

        HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/community/detail", request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only this branch sets the bean; on any other code it stays null, and the
                    // like and avatar handlers then do nothing.
                    if (response.getString("reCode").equals("201")) {
                        showOrderDetailBean = JSON.parseObject(response.getString("data"), ShowOrderDetailBean.class);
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
                closeLoadingDialog();

            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }

    /**
     * Loads one page of comments and appends it to comments. The caller decides whether to clear
     * first: a sent comment clears the list and resets page to 1, while a pull-up keeps the list
     * and advances page.
     */
    void refreshComment() {
        RequestParams request = new RequestParams();
        request.put("id", showOrderId);
        request.put("uid", uid);
        request.put("page", page);
        request.put("rows", rows);

        HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/community/cmtyList", request, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {

                        Intent intent = new Intent();
                        intent.setAction("com.dalbelix.activity.community.PublicOrderActivity");
                        // Even a page load sends the shared refresh broadcast, just as the change
                        // requests do.
                        LocalBroadcastManager.getInstance(ShowOrderActivity.this).sendBroadcast(intent);


                        // The comments sit in a "data" array inside the response's "data" object,
                        // and each one is parsed into ScListBean.
                        comments.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), ShowOrderDetailBean.ScListBean.class));


                        commentAdapter.notifyDataSetChanged();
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
                // Ends the pull indicator whether the request succeeded or failed, since onFinish
                // follows both.
                prsv.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
                //下一页没取到，下次上拉仍取这一页
                if (page > 1) {
                    page--;
                }
            }
        });
    }


    /**
     * Shared comment rows, filled by refreshView and refreshComment and read by position in the
     * row click and the row handlers.
     */
    private List<ShowOrderDetailBean.ScListBean> comments = new ArrayList<>();
    /**
     * Created with a null list; initializeData supplies comments through setList.
     */
    private BaseListAdapter<ShowOrderDetailBean.ScListBean> commentAdapter = new BaseListAdapter<ShowOrderDetailBean
            .ScListBean>(null) {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, so every view that can be shown or hidden is
            // reset below before this row's data is applied.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.show_order_reply_item, null);
            }

            TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
            TextView tv_zannum = ViewHolder.get(convertView, R.id.tv_zannum);
            TextView tv_replynum = ViewHolder.get(convertView, R.id.tv_replynum);
            TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);

            TextView tv_content1 = ViewHolder.get(convertView, R.id.tv_content1);
            TextView tv_content2 = ViewHolder.get(convertView, R.id.tv_content2);
            TextView tv_more = ViewHolder.get(convertView, R.id.tv_more);

            ImageView im_avder = ViewHolder.get(convertView, R.id.avder);
            LinearLayout ll_reply1 = ViewHolder.get(convertView, R.id.ll_reply1);
            LinearLayout ll_reply2 = ViewHolder.get(convertView, R.id.ll_reply2);

            tv_name.setText(getDatas().get(position).getUname() + ":");
            tv_time.setText(getDatas().get(position).getDate());
            tv_content.setText(getDatas().get(position).getContents());

            // A recycled row that once showed two replies would otherwise keep them visible for a
            // comment with none.
            ll_reply1.setVisibility(View.GONE);
            ll_reply2.setVisibility(View.GONE);
            tv_content.setText(getDatas().get(position).getContents());

            tv_more.setVisibility(View.GONE);

            // Shows at most two sub-replies under the comment, and any further replies only reveal
            // the more marker. Example: a comment with four replies shows the first two plus
            // tv_more.
            if (TextUtil.isValidate(getDatas().get(position).getCcList())) {
                if (getDatas().get(position).getCcList().size() > 0) {
                    ll_reply1.setVisibility(View.VISIBLE);
                    // Without a reply target name, the line reads as the colored author and a
                    // colon, then the text. With a target name, it reads as the author, the reply
                    // word, the colored target and a colon, then the text. Html.fromHtml turns the
                    // font tags into colored spans.
                    if (!TextUtil.isValidate(getDatas().get(position).getCcList().get(0).getReplyName())) {
                        String sourceName = "<font color=\"#F8C622\">" + getDatas().get(position).getCcList().get(0).getSourceName() + ":" + "</font>";
                        tv_content1.setText(Html.fromHtml(sourceName + getDatas().get(position).getCcList().get(0).getContents()));
                    } else {
                        String sourceName = "<font color=\"#F8C622\">" + getDatas().get(position).getCcList().get(0).getSourceName() + "</font>";
                        String replyWord = "回复";
                        String replyName = "<font color=\"#F8C622\">" + getDatas().get(position).getCcList().get(0).getReplyName() + ":" + "</font>";
                        tv_content1.setText(Html.fromHtml(sourceName + replyWord + replyName + getDatas().get(position).getCcList().get(0).getContents()));
                    }
                }
                if (getDatas().get(position).getCcList().size() > 1) {
                    ll_reply2.setVisibility(View.VISIBLE);
                    if (!TextUtil.isValidate(getDatas().get(position).getCcList().get(1).getReplyName())) {
                        String sourceName = "<font color=\"#F8C622\">" + getDatas().get(position).getCcList().get(1).getSourceName() + ":" + "</font>";
                        tv_content2.setText(Html.fromHtml(sourceName + getDatas().get(position).getCcList().get(1).getContents()));
                    } else {
                        String sourceName = "<font color=\"#F8C622\">" + getDatas().get(position).getCcList().get(1).getSourceName() + "</font>";
                        String replyWord = "回复";
                        String replyName = "<font color=\"#F8C622\">" + getDatas().get(position).getCcList().get(1).getReplyName() + ":" + "</font>";
                        tv_content2.setText(Html.fromHtml(sourceName + replyWord + replyName + getDatas().get(position).getCcList().get(1).getContents()));
                    }
                }
                if (getDatas().get(position).getCcList().size() > 2) {
                    tv_more.setVisibility(View.VISIBLE);
                }
            }


            GlideUtils.disPlayimageDrawable(ShowOrderActivity.this, getDatas().get(position).getUhead() + "", im_avder, R.drawable.app_icon);
            // Counts are shown in parentheses, so 5 likes shows "(5)".
            tv_zannum.setText("(" + getDatas().get(position).getPraise() + ")");
            tv_replynum.setText("(" + getDatas().get(position).getComNum() + ")");

            tv_content.setText(getDatas().get(position).getContents());

            if (getDatas().get(position).getIsPraise() == 0) {
                tv_zannum.setSelected(false);
            } else {
                tv_zannum.setSelected(true);
            }
            // Likes or unlikes this comment, with sid null and the comment id as cid. On success
            // the row's isPraise and count flip locally, for example from unliked with 4 to liked
            // with 5, and notifyDataSetChanged redraws. The listener keeps the position captured
            // at bind time.
            tv_zannum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praise(null, getDatas().get(position).getId(), new IPraise() {
                        @Override
                        public void networkRrturn(boolean success, String s) {
                            if (success) {
                                T.showShort(ShowOrderActivity.this, s);
                                if (getDatas().get(position).getIsPraise() == 0) {
                                    getDatas().get(position).setIsPraise(1);
                                    getDatas().get(position).setPraise(getDatas().get(position).getPraise() + 1);
                                } else {
                                    getDatas().get(position).setIsPraise(0);
                                    getDatas().get(position).setPraise(getDatas().get(position).getPraise() - 1);
                                }
                                notifyDataSetChanged();

                            }
                        }
                    });
                }
            });
            // Makes this comment the reply target and toggles the keyboard; the send button then
            // posts with this cid until a send finishes or the keyboard closes.
            tv_replynum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cid = getDatas().get(position).getId();
                    Log.i("fistShop", "cid=" + cid);
                    showinput();
                }
            });

            return convertView;
        }
    };

    /**
     * Posts a like toggle for either a post through sid or a comment through cid, with the other
     * passed as null. The callback receives true with the server's "data" text on success, false
     * with that text on any other code, and false with a fixed message on network failure. Nothing
     * is called back when initDialog returns false.
     */
    void praise(String sid, final String cid, final IPraise iPraise) {
        if (new LoginDialog(this).initDialog()) {
            RequestParams request = new RequestParams();
            request.put("uid", uid);
            request.put("sid", sid);
            request.put("cid", cid);

            HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/community/praiseAdd", request, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop", response.toString());
                    try {
                        if (response.getString("reCode").equals("201")) {
                            LocalBroadcastManager lbManager =
                                    LocalBroadcastManager.getInstance(ShowOrderActivity.this);
                            Intent intent = new Intent();
                            intent.setAction("com.dalbelix.activity.community.PublicOrderActivity");
                            lbManager.sendBroadcast(intent);
                            iPraise.networkRrturn(true, response.getString("data"));
                        } else {
                            T.showShort(getApplicationContext(), response.getString("codeTxt"));
                            iPraise.networkRrturn(false, response.getString("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
                    iPraise.networkRrturn(false, "网络错误");
                }
            });
        }
    }

    /**
     * Posts a comment on post sid: a null cid makes it top-level, otherwise it replies to that
     * comment, and both callers here pass rid as null. On success it clears the input and reloads
     * the comments from page 1.
     */
    void addCmty(String sid, String cid, String rid, final String content) {

        if (new LoginDialog(this).initDialog()) {
            RequestParams request = new RequestParams();
            request.put("sid", sid);
            request.put("uid", uid);
            request.put("cid", cid);
            request.put("rid", rid);
            request.put("content", content);

            HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/community/cmtyAdd", request, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getString("reCode").equals("201")) {
                            LocalBroadcastManager lbManager =
                                    LocalBroadcastManager.getInstance(ShowOrderActivity.this);
                            Intent intent = new Intent();
                            intent.setAction("com.dalbelix.activity.community.PublicOrderActivity");
                            lbManager.sendBroadcast(intent);
                            T.showShort(ShowOrderActivity.this, "发送成功");
                            ed_reply.setText("");
                            // Clearing and resetting before the reload shows the new comment in
                            // the server's order without repeating pages that were already loaded.
                            comments.clear();
                            page=1;
                            refreshComment();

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
                    // Clears the reply target after every attempt, since onFinish follows both
                    // success and failure; the field is reached through ShowOrderActivity.this
                    // because the cid parameter hides it.
                    ShowOrderActivity.this.cid = null;
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");

                }
            });
        }

    }

    //显示虚拟键盘
    public void showinput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so if the keyboard is already open this call
        // closes it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Wraps each picture URL of the post in an ImageList, in order, for the picture viewer; it
     * needs showOrderDetailBean and its picture list to be non-null.
     */
    List<ImageList> getImageList() {
        List<ImageList> imageLists = new ArrayList<>();
        ImageList imageList = new ImageList();

        for (int i = 0; i < showOrderDetailBean.getPicList().size(); i++) {
            imageList = new ImageList();
            imageList.imageUrl = showOrderDetailBean.getPicList().get(i);
            imageLists.add(imageList);
        }
        return imageLists;
    }

    /**
     * Result callback for praise; the implementations in this class change local like state only
     * when success is true.
     */
    public interface IPraise {
        void networkRrturn(boolean success, String s);
    }
}
