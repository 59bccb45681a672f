/*
 * Shows one community post with its thread of replies, and lets the signed-in user reply to the
 * post or to a single reply, and toggle a like on the post. The post and show-order ids arrive in
 * the launching intent. requestCmtyDetail posts the post id and user id to the server; on a "201"
 * result it parses the data into replayBean, and refreashView fills the header views and appends
 * the nested replies to the list the adapter shows. Tapping a reply stores its source id in rid
 * and forces the keyboard open. The send button then posts a reply to that id, or a plain comment
 * if rid is empty. Pulling down clears the list and repeats the detail request.
 */
package com.dalbelix.activity.community;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.bean.ShowOrderReplyBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.util.LoginDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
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
 * Screen for a post's reply thread; it is its own click listener, and onClick handles back,
 * messages, send and like.
 */
public class ReplyDetailActivity extends BaseHidesoftActivity {
    private ImageButton ib_back;
    ImageView im_message;
    private Button bt_send;
    private EditText ed_reply;
    private PullToRefreshListView lv_reply;
    /**
     * Holds the reply rows shown; the same list object is handed to the adapter, so clearing or
     * appending to it changes what the list view shows once setList runs again.
     */
    private List<ShowOrderReplyBean.CcListBean> replies = new ArrayList<>();
    private ImageButton ib_zan;
    private LinearLayout ll_root;
    private TextView tv_content;
    private TextView tv_time;
    private TextView tv_name;
    private TextView tv_zannum;
    private ImageView avder;
    /**
     * Parsed detail response; stays null until the first successful detail request, which is why
     * the like handler checks it.
     */
    private  ShowOrderReplyBean replayBean;
    /**
     * Read once when the activity is built and again in onResume, so a login finished on another
     * screen is picked up before the next request.
     */
    private  String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
    private  String cid ="";
    private  String sid="";
    /**
     * Source id of the tapped reply; when set, the next send targets that reply instead of the
     * post itself.
     */
    private String rid;

    /**
     * Builds each reply row, reusing a recycled view when one is passed in and looking up child
     * views through ViewHolder.
     */
    private BaseListAdapter<ShowOrderReplyBean.CcListBean> replyAdapter = new BaseListAdapter<ShowOrderReplyBean.CcListBean>(null) {
        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {
            if (contentView == null) {
                contentView = getLayoutInflater().inflate(R.layout.reply_detail_lv_item2, null);
            }
            TextView tv_name = ViewHolder.get(contentView, R.id.tv_name);
            TextView tv_time = ViewHolder.get(contentView, R.id.tv_time);
            TextView tv_content = ViewHolder.get(contentView, R.id.tv_reply_content);
            ImageView im_avder = ViewHolder.get(contentView, R.id.avder);
            tv_name.setText(getDatas().get(position).getSourceName());
            tv_time.setText(getDatas().get(position).getDate());
            // A row with both a reply-to name and a source id reads as a reply to that person,
            // with the name in yellow; otherwise only the contents are shown.
            if (TextUtil.isValidate(getDatas().get(position).getReplyName())&& TextUtil.isValidate(getDatas().get(position).getSourceId())){
                // Both name and contents are HTML-escaped before Html.fromHtml, so user text is
                // shown as written and only the font tag is treated as markup.
                String html = "回复"+"<font color=\"#F8C622\">"+ TextUtils.htmlEncode(getDatas().get(position).getReplyName())+"</font>"+TextUtils.htmlEncode(String.valueOf(getDatas().get(position).getContents()));
                tv_content.setText(Html.fromHtml(html));
            } else {
                tv_content.setText(getDatas().get(position).getContents());
            }

            // Appending an empty string turns a null head URL into the text "null" instead of
            // passing null; the app icon is the placeholder.
            GlideUtils.disPlayimageDrawable(ReplyDetailActivity.this, getDatas().get(position).getSourceHead() + "", im_avder, R.drawable.app_icon);
            return contentView;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.reply_detail_ac);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);

    }

    /**
     * Entry point for other screens; cid is the post id and sid the show-order id, and both are
     * read back in initializeData.
     */
    public static void StartActivity(Context context, String cid, String sid) {
        Intent intent = new Intent(context, ReplyDetailActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("sid", sid);
        context.startActivity(intent);
    }

    @Override
    protected void initializeViews() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        im_message = (ImageView) findViewById(R.id.im_message);
        bt_send = (Button) findViewById(R.id.bt_send);
        ed_reply = (EditText) findViewById(R.id.ed_reply);
        lv_reply = (PullToRefreshListView) findViewById(R.id.lv_reply);
        ib_zan = (ImageButton) findViewById(R.id.ib_zan);
        // Only pull-down is enabled, so onPullUpToRefresh below is never triggered.
        lv_reply.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_reply.setAdapter(replyAdapter);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_zannum = (TextView) findViewById(R.id.tv_zannum);
        avder = (ImageView) findViewById(R.id.avder);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);

        lv_reply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("fistShop","position="+position);
                 // One is subtracted because the pull-to-refresh list reports positions with one
                 // slot before the first reply; tapping the first reply (position 1) reads replies
                 // index 0.
                 rid = replies.get(position-1).getSourceId();
                showinput();
            }
        });

        lv_reply.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The list is cleared before the request because refreashView appends the returned
                // replies instead of replacing them; without this each refresh would duplicate the
                // thread.
                replies.clear();
                requestCmtyDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });
    }
     /**
      * Copies replayBean into the header views and appends its nested replies; it must run only
      * after replayBean is set, which requestCmtyDetail ensures by calling it on success.
      */
     void refreashView(){
         // An isPraise of 0 means not liked; any other value shows the like button as selected.
         if (replayBean.getIsPraise()==0){
             ib_zan.setSelected(false);
         } else {
             ib_zan.setSelected(true);
         }
         // Name, time and contents are set only when valid, so an empty field keeps whatever the
         // view already showed.
         if (TextUtil.isValidate(replayBean.getUname())){
             tv_name.setText(replayBean.getUname());//名字
         }
         if (TextUtil.isValidate(replayBean.getDate())){
             tv_time.setText(replayBean.getDate());//时间
         }
         if (TextUtil.isValidate(replayBean.getContents())){
             tv_content.setText(replayBean.getContents());//内容
         }
         tv_zannum.setText(replayBean.getPraise()+"");//赞数量
         GlideUtils.disPlayimageDrawable(this, replayBean.getUhead() + "", avder, R.drawable.app_icon);//头像
         // Appends rather than replaces; callers that reload must clear replies first, as the
         // pull-down handler does.
         replies.addAll(replayBean.getCcList());
         Log.i("fistShop","list.size()="+replies.size());
         replyAdapter.setList(replies);
    }

    @Override
    protected void initializeData() {
        // Missing extras leave cid and sid as empty strings, which later fail the validity checks
        // on send.
        if (getIntent().hasExtra("cid")){
            cid = getIntent().getStringExtra("cid");//帖子id
        }
        if (getIntent().hasExtra("sid")){
            sid = getIntent().getStringExtra("sid");//晒单id
        }
        // The request is asynchronous, so setList below first shows the still-empty list and the
        // rows appear when refreashView runs.
        requestCmtyDetail();
        replyAdapter.setList(replies);

    }

    @Override
    protected void initializeonclick() {
        ib_back.setOnClickListener(this);
        bt_send.setOnClickListener(this);
        im_message.setOnClickListener(this);
        ib_zan.setOnClickListener(this);
        // Watches the root layout's bottom edge to detect the soft keyboard: a drop of more than
        // 100 px means it opened, a rise of more than 100 px means it closed. For example, a
        // bottom going from 1000 to 1800 rises by 800 and counts as closed.
        ll_root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Zero bottoms are ignored because the first layout pass has no earlier size to
                // compare.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > 100)) {
                    Log.i("fistShop", "监听到软键盘弹起...");
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > 100)) {
                    Log.i("fistShop", "监听到软件盘关闭...");
                    // After the keyboard closes, rid is cleared after 300 ms, so a later send goes
                    // to the post unless another reply is tapped. A new Timer is created for each
                    // close.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            rid =null;
                        }
                    }, 300); // 延时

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
            case R.id.im_message:
                startActivity(MessageActivity.class);
                break;
            case R.id.bt_send:
                // initDialog returning true is treated as the user being logged in; otherwise
                // nothing is sent.
                if (new LoginDialog(this).initDialog()) {
                    Log.i("fistShop", "cid=" + cid+"\nsid="+sid);
                    if (TextUtil.isValidate(ed_reply.getText().toString())) {
                        // With sid, cid and rid all valid the text goes to the tapped reply; with
                        // only sid and cid valid it goes to the post. If sid or cid is invalid, no
                        // request is made.
                        if (TextUtil.isValidate(sid)&&TextUtil.isValidate(rid) && TextUtil.isValidate(cid)) {
                            addCmty(sid,cid,rid,ed_reply.getText().toString());
                        }else if ((TextUtil.isValidate(sid)&& TextUtil.isValidate(cid))){
                            addCmty(sid,cid, null,ed_reply.getText().toString());//回复帖子
                        }
                    } else {
                        T.showShort(getApplicationContext(), "说点什么吧.");
                    }
                }
                break;
            case R.id.ib_zan:
                // Needs a loaded post; sid is passed as null, so the like targets the post id from
                // the parsed response.
                if (replayBean != null && new LoginDialog(this).initDialog()) {
                    praise(null,replayBean.getCid(),new ShowOrderActivity.IPraise() {
                        @Override
                        public void networkRrturn(boolean isSuccess, String returen) {
                            if (isSuccess) {
                                T.showShort(ReplyDetailActivity.this, returen);
                                Log.i("fistShop", returen);
                                // On success only the button's selected state flips; the count in
                                // tv_zannum is left as it was.
                                if (ib_zan.isSelected()) {
                                    ib_zan.setSelected(false);
                                }else {
                                    ib_zan.setSelected(true);
                                }
                            }
                        }
                    });
                }
                break;
        }
    }
    /**
     * Fetches the post detail for cid as seen by uid; the result reaches the screen through
     * refreashView, and onFinish ends the pull-to-refresh spinner whether the request succeeded or
     * failed.
     */
    void requestCmtyDetail() {
        Log.i("fistShop", "获取晒单评论详情");
        RequestParams params = new RequestParams();
        params.put("cid", cid);//帖子id
        params.put("uid", uid);//用户id
        Log.i("fistShop", "http://203.0.113.10:8081/souguangApp/community/detail");
        Log.i("fistShop","cid="+cid+"\n"+"uid="+uid);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/community/cmtyDetail", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    String  reCode = response.getString("reCode");
                    // The server's "201" reCode marks success; any other code shows the server's
                    // codeTxt message.
                    if (reCode.equals("201")) {
                        Log.i("fistShop", "数据成功返回:" + response.toString());
                        // Only the "data" field is parsed into the bean; a JSONException from a
                        // missing key is caught and only printed.
                        replayBean =  JSON.parseObject(response.getString("data"), ShowOrderReplyBean.class);
                        if (TextUtil.isEmpty(replayBean)){
                            Log.i("fistShop", "replayben="+replayBean.getCid());
                        }
                        refreashView();  //设置界面数据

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
                // Runs after both success and failure, so the refresh indicator never stays stuck.
                lv_reply.onRefreshComplete();
                Log.i("fistShop", "晒单评论详情结束");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "晒单评论详情开始");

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
     * 点赞
     *
     * @param sid
     * @param cid         帖子id
     * @param iPraise
     */
    void praise(String sid,String cid,final ShowOrderActivity.IPraise iPraise) {
        // Re-checks login even though the like handler already did, so the method stands on its
        // own for any caller.
        if (new LoginDialog(this).initDialog()) {
            Log.i("fistShop", "点赞");
            RequestParams params = new RequestParams();
            params.put("uid", uid);//用户id
            params.put("sid", sid);//晒单id
            params.put("cid", cid);//帖子id
            Log.i("fistShop", "sid=" + sid + "\n" + "cid=" + cid + "\n" + "uid=" + uid);
            Log.i("fistShop", "http://203.0.113.10:8081/souguangApp/community/praiseAdd");
            // The callback receives true with the server's data text on "201", false with data
            // text on other codes, and false with a fixed message on network failure.
            HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/community/praiseAdd", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop", response.toString());
                    try {
                        String  reCode = response.getString("reCode");
                        if (reCode.equals("201")) {
                            Log.i("fistShop", "数据成功返回:" + response.toString());
                            iPraise.networkRrturn(true, response.getString("data"));
                        } else {
                            T.showShort(getApplicationContext(), response.getString("codeTxt"));
                            // On a non-success code the data field is still read; if it is
                            // missing, the JSONException is caught and the callback is not called.
                            iPraise.networkRrturn(false, response.getString("data"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    Log.i("fistShop", "点赞结束");
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("fistShop", "点赞开始");

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("fistShop", "网络请求失败，请检查网络错误");
                    T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
                    iPraise.networkRrturn(false, "网络错误");

                }
            });
        }
    }
    /**
     * 评论一个帖子
     * @param sid     晒单id
     * @param cid     社区帖子id
     * @param rid     回复id
     * @param content 评论内容
     */
    void addCmty(String sid,String cid,String rid,String content){
        // Posts a comment; rid may be null for a comment on the post itself. On success the input
        // box is cleared, but the list is not reloaded.
        if (new LoginDialog(this).initDialog()) {

            RequestParams params = new RequestParams();
            params.put("sid", sid);//晒单id
            params.put("uid", uid);//用户id
            params.put("cid", cid);//帖子id
            // rid is sent as the id of the reply being answered; null means the comment is on the
            // post.
            params.put("rid", rid);//回复 的id
            params.put("content", content);//评论内容
            Log.i("fistShop", "http://203.0.113.10:8081/souguangApp/community/cmtyAdd"+"?sid="+sid+"uid="+uid+"cid="+cid+"rid="+rid+"content="+content);
            HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/community/cmtyAdd", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop", response.toString());
                    try {
                        String  reCode = response.getString("reCode");
                        if (reCode.equals("201")) {
                            Log.i("fistShop", "数据成功返回:" + response.toString());
                            T.showShort(ReplyDetailActivity.this,"发送成功");
                            // Clearing the input only on success keeps the typed text after a
                            // failure so it can be sent again.
                            ed_reply.setText("");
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
                    Log.i("fistShop", "评论结束");
                    // rid is cleared after every send attempt, success or failure, so the next
                    // send goes to the post unless a reply is tapped again.
                    ReplyDetailActivity.this.rid =null;
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("fistShop", "评论开始");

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
     * 强制弹出软键盘
     */
    public void showinput( ) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
       // SHOW_FORCED opens the keyboard even without a focused text field, so tapping a reply
       // leads straight to typing into ed_reply.
       imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

}
