/*
 * Shows the Rong IM conversation list and also supplies user profiles and handles clicks for it.
 * Setup runs through the base-class hooks: setContentview sets the layout, initializeViews
 * registers this activity with RongIM, and initializeData points the embedded list fragment at a
 * conversation-list URI. When RongIM asks for a profile, getUserInfo looks it up in the local
 * database under a "buyer_"-prefixed id. On a miss it starts a background HTTP fetch, and the
 * result is stored and pushed into RongIM's cache. The immediate answer always comes from
 * DemoContext, so a freshly fetched profile appears only after that cache refresh.
 */
package com.dalbelix.activity.home.rongchat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalbelix.R;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.chat.DemoContext;
import com.dalbelix.chat.dao.DBManager;
import com.dalbelix.chat.dao.UserInfos;
import com.dalbelix.chat.dao.UserInfosDao;
import com.dalbelix.net.JsonParser;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 融云消息会话
 *
 */

public class ConversationListActivity extends BaseActivity implements View.OnClickListener, RongIM.UserInfoProvider,
        RongIM.ConversationListBehaviorListener, RongIM.OnReceiveUnreadCountChangedListener, RongIMClient.OnReceiveMessageListener {

    private TextView acbar_title_on;
    private View ztlview;
    /**
     * Reassigned on every getUserInfo call rather than once at startup.
     */
    private UserInfosDao mUserInfosDao;
    /**
     * Holds the profile built by the most recent successful fetch; written only in onPostExecute
     * on the UI thread.
     */
    private UserInfo userInfo;
    /**
     * Compared with the requested id in getUserInfo; on a match, that private conversation is
     * removed.
     */
    private String customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void onResume() {

        super.onResume();
        // Paired with the pause calls in onPause so the push and analytics SDKs see each visible
        // period.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {

        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);

    }


    @Override
    protected void initializeViews() {

        ztlview = findViewById(R.id.ztlview);
        // On KitKat and later, the placeholder view is sized to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        acbar_title_on.setText("私信");


        // The true flag asks RongIM to cache the profiles this provider returns, so getUserInfo is
        // not called for every row redraw.
        RongIM.setUserInfoProvider(this, true);
        RongIM.setConversationListBehaviorListener(this);
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(this);
            // Registers the same listener a second time, this time limited to private
            // conversations.
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(this, Conversation.ConversationType.PRIVATE);
        }

    }


    @Override
    protected void initializeData() {
        enterFragment();
    }

    private void enterFragment() {
        // The fragment comes from the layout, so setContentview must have run first.
        ConversationListFragment fragment = (ConversationListFragment) getSupportFragmentManager().findFragmentById(R.id.conversationlist);

        // Each type parameter set to "false" lists those conversations one by one. Groups use
        // "true", so they are folded into a single aggregated entry.
        Uri uri = Uri.parse("rong://" + this.getApplicationInfo().packageName).buildUpon().appendPath("conversationlist")
                .appendQueryParameter(io.rong.imlib.model.Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话是否聚合显示
                .appendQueryParameter(io.rong.imlib.model.Conversation.ConversationType.GROUP.getName(), "true") // 群组
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();


        fragment.setUri(uri);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_menu_left:
                finish();
                break;

            default:
                break;
        }

    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public boolean onReceived(Message message, int left) {
        // Returning false leaves RongIM's default handling of the incoming message in place.
        return false;
    }

    @Override
    public void onMessageIncreased(int i) {

    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        Log.i("fistShop", "rid=" + uiConversation.getConversationTargetId());
        // Opens the chat directly, using the list row's type, target id and title.
        RongIM.getInstance().startConversation(this, uiConversation.getConversationType(), uiConversation.getConversationTargetId(), uiConversation.getUIConversationTitle());
        // Returning true consumes the click, so RongIM does not open the conversation a second
        // time.
        return true;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        // False keeps RongIM's default long-press menu.
        return false;
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        mUserInfosDao = DBManager.getInstance(this).getDaoSession().getUserInfosDao();
        // A null id is rejected before any prefixing, so the string work below never sees null.
        if (userId == null) {
            return null;
        }
        // For example, "123" is queried as "buyer_123", while "buyer_123" is queried unchanged.
        UserInfos userInfos = mUserInfosDao.queryBuilder().where(UserInfosDao.Properties.Userid.eq(userId.indexOf("buyer_") != -1 ? userId : "buyer_" + userId)).unique();
        if (userInfos == null) {
            // The fetch wants the bare id, so "buyer_123" is split on "_" and "123" is sent.
            if (userId.indexOf("buyer_") != -1) {
                String[] split = userId.split("_");
                getInfo(split[1]);
            } else {
                getInfo(userId);
            }

        }

        if (userId.equals(customerId)) {
            RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, customerId);
        }
        // The returned profile comes from DemoContext whether or not the database had a row. While
        // a fetch is still running this may be empty until refreshUserInfoCache updates RongIM.
        if (userId.indexOf("buyer_") != -1) {
            return DemoContext.getInstance().getUserInfoById(userId);
        } else {
            return DemoContext.getInstance().getUserInfoById("buyer_" + userId);
        }

    }


    private void getInfo(String id) {

        // The fetch runs off the UI thread, and onPostExecute runs back on it, where the UI may be
        // touched.
        new AsyncTask<String, Void, LogingBean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected LogingBean doInBackground(String... params) {
                return fetchInfo(params[0]);
            }

            @Override
            protected void onPostExecute(LogingBean mHerInfoBean) {
                super.onPostExecute(mHerInfoBean);
                if (mHerInfoBean != null) {

                    // An avatar URI is set only when headPortrait passes isValidate; otherwise the
                    // profile has no portrait.
                    if (TextUtil.isValidate(mHerInfoBean.headPortrait)) {
                        userInfo = new UserInfo("buyer_" + mHerInfoBean.id, mHerInfoBean.name, Uri.parse(mHerInfoBean.headPortrait + ""));
                    } else {
                        userInfo = new UserInfo("buyer_" + mHerInfoBean.id, mHerInfoBean.name, null);
                    }
                    // The profile is stored in DemoContext first, so later getUserInfo calls find
                    // it, then RongIM's cache is refreshed so visible rows redraw.
                    DemoContext.getInstance().insertOrReplaceUserInfo(userInfo, "1");
                    RongIM.getInstance().refreshUserInfoCache(userInfo);


                } else {
                    // A null bean, from either a network or a parse failure, only produces a
                    // toast; nothing is retried.
                    T.showShort(getApplicationContext(), "获取消息失败");
                }
            }

        }.execute(id);
    }

    public LogingBean fetchInfo(String id) {

        // commonGet returns null on failure. Parsing that, or a body without "data", throws here
        // and is swallowed, so the method then returns null.
        String result = commonGet("http://203.0.113.10:8081/souguangApp/user/loadAppUserInfo/" + id, null);
        LogingBean logingBean = null;
        String data = "";
        try {
            JSONObject object = new JSONObject(result);
            data = object.getString("data");
            logingBean = JsonParser.deserializeByJson(data, LogingBean.class);
        } catch (Exception e) {
        }
        return logingBean;

    }

    public static String commonGet(String url, List<BasicNameValuePair> list) {
        HttpURLConnection conn = null;
        InputStreamReader in = null;
        BufferedReader buffer = null;
        String result = "";
        try {
            if (TextUtil.isValidate(list)) {
                url += "?";
                for (NameValuePair p : list) {
                    // Parameters whose value is null, empty or the literal text "null" are left
                    // out of the query.
                    if (p.getValue() != null && !p.getValue().equals("") && !p.getValue().equals("null")) {
                        // Names and values are percent-encoded as GBK bytes rather than UTF-8.
                        url += URLEncoder.encode(p.getName(), "GBK") + "=" + URLEncoder.encode(p.getValue(), "GBK")
                                + "&";
                    }
                }
                // Removes the trailing '&', or the lone '?' if no parameter was kept. For example,
                // [a=1, b=""] becomes "…?a=1&" and then "…?a=1".
                url = url.substring(0, url.length() - 1);
            }
            URL urlGet = new URL(url);
            conn = (HttpURLConnection) urlGet.openConnection();
            conn.setDoInput(true);
            // Both connecting and reading give up after 10 seconds; a timeout ends in the catch
            // and a null return.
            conn.setConnectTimeout(10000);// 超时时间
            conn.setReadTimeout(10000);
            conn.setRequestProperty("accept", "*/*");
            in = new InputStreamReader(conn.getInputStream());
            buffer = new BufferedReader(in);
            String line;
            // readLine drops the line breaks, so a multi-line body is joined into a single string.
            while ((line = buffer.readLine()) != null) {
                result += line;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs after both the success return and an exception, closing the reader
            // chain and then dropping the connection.
            try {
                if (buffer != null)
                    buffer.close();
                if (in != null)
                    in.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // request failed
        return null;
    }

    @Override
    protected void setContentview() {

        // Must run before initializeViews, because the views and fragment looked up there come
        // from this layout.
        setContentView(R.layout.conversation_list);
    }

    @Override
    protected void initializeonclick() {

        // The left menu button finishes the activity through onClick.
        findViewById(R.id.ac_menu_left).setOnClickListener(this);
    }


}
