/*
 * Opens a chat conversation whose target comes from the launching Intent's data URI, and sets the
 * title bar to the other party's name. onCreate reads targetId and saves it in shared preferences.
 * It then registers this activity for RongIM conversation callbacks, builds the layout and picks a
 * buyer or seller profile request from the id's prefix; either response writes hename into the
 * title. Of the behavior callbacks, only portrait clicks and message clicks do anything, and all
 * of them return false.
 */
package com.dalbelix.activity.home.rongchat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalbelix.R;
import com.dalbelix.activity.SuoFangActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.bean.ImageList;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.SharePreHelper;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话界面。
 */
public class ConversationActivity extends BaseHidesoftActivity implements RongIM.ConversationBehaviorListener {
    private TextView acbar_title_on;
    private String mTargetId;
    private View ztlview;
    /**
     * Profile of the other party from the latest successful request; both endpoints are parsed
     * into LogingBean.
     */
    private LogingBean mHerInfoBean;
    /**
     * Title text: the other party's name, or the default "聊天会话" when the name is not valid.
     */
    private String hename;

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);   //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);   //统计时长
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window when the soft keyboard opens instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setImmerseLayout();
        Intent intent = getIntent();

        // Without a data URI there is no target, so the activity closes and returns before
        // setContentView; nothing after this point runs.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }
        mTargetId = intent.getData().getQueryParameter("targetId");
        // targetId is stored in shared preferences under the key "bitmapuser".
        SharePreHelper.getIns().saveShrepreValue("bitmapuser", mTargetId);
        // Routes the IM kit's portrait and message click callbacks to the methods at the end of
        // this class.
        RongIM.setConversationBehaviorListener(this);
        setContentView(R.layout.conversation);
        ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //占位视图高度设为状态栏高度
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        findViewById(R.id.acbar_back_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        if (TextUtil.isValidate(mTargetId)) {
            Log.i("fistShop", "Conversation rid=" + mTargetId);
            // split("_")[1] is the text between the first and second underscore; for example,
            // "buyer_1024" gives "1024". The two checks are independent, so an id containing both
            // markers sends both requests, and the later response sets the title.
            if (mTargetId.contains("buyer_")) {
                getInfo(mTargetId.split("_")[1]);
            }
            if (mTargetId.contains("seller_")) {
                getSellerInfo(mTargetId.split("_")[1]);
            }
        }

    }


    /**
     * Fetches a buyer profile by id. reCode 201 sets the title from the profile name, 501 shows
     * the message and opens the login screen, and any other code only shows a toast. onStart and
     * onFinish just call super.
     */
    private void getInfo(String friendId) {
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/user/loadAppUserInfo/" + Uri.encode(friendId), new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", "statusCode=" + statusCode);
                try {
                    int code = response.getInt("reCode");
                    if (code == 201) {
                        mHerInfoBean = JsonParser.deserializeByJson(response.getString("data"), LogingBean.class);
                        hename = TextUtil.isValidate(mHerInfoBean.name) ? mHerInfoBean.name : "聊天会话";
                        // The guard skips the title update when the title view was not found in
                        // the layout.
                        if (acbar_title_on != null) {
                            acbar_title_on.setText(hename);
                        }
                    } else if (code == 501) {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                        startActivity(LogingActivity.class);
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }

    /**
     * Follows the same flow as getInfo, but calls the seller endpoint and takes the title from
     * storename.
     */
    private void getSellerInfo(String friendId) {
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/seller/getSellerAppUser/" + Uri.encode(friendId), new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int code = response.getInt("reCode");
                    if (code == 201) {
                        mHerInfoBean = JsonParser.deserializeByJson(response.getString("data"), LogingBean.class);
                        // Falls back to the default title when the store name is not valid.
                        hename = TextUtil.isValidate(mHerInfoBean.storename) ? mHerInfoBean.storename : "聊天会话";
                        if (acbar_title_on != null) {
                            acbar_title_on.setText(hename);
                        }
                    } else if (code == 501) {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                        startActivity(LogingActivity.class);
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }


    /**
     * The base class's template hooks are left empty, because all setup runs directly in onCreate.
     */
    @Override
    protected void setContentview() {
    }

    @Override
    protected void initializeViews() {
    }

    @Override
    protected void initializeData() {
    }

    @Override
    protected void initializeonclick() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Shows a toast when the portrait belongs to either of two fixed user ids. Returning false
     * leaves the click to the IM kit's own handling.
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        if (user.getUserId().equals("1") || user.getUserId().equals("KEFU145381852752333")) {
            T.showShort(getApplicationContext(), "我就是机器人小智");
        }
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // Only image messages are handled. The remote URI is wrapped in a one-item ImageList and
        // passed to SuoFangActivity under "PicListBean", with "number" 0 selecting that first
        // image.
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            ArrayList<ImageList> data = new ArrayList<ImageList>();
            ImageList mData = new ImageList();
            mData.imageUrl = imageMessage.getRemoteUri().toString();
            data.add(mData);
            startActivity(new Intent(getApplicationContext(), SuoFangActivity.class).putExtra("PicListBean", data)
                    .putExtra("number", 0));
        }
        // Returns false for every message type, so the kit's own click handling still runs after
        // the viewer opens.
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }
}
