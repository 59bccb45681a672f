/*
 * Shows a notice list from the server beside an embedded RongIM conversation list, and supplies
 * RongIM with user names and avatars. getDataFromNet posts the logged-in uid, replaces noticeBeans
 * with the parsed result and refreshes the adapter. Rows can be swiped to delete locally or tapped
 * to open a screen chosen by the notice type. getUserInfo answers RongIM from the local database
 * and, for ids with a buyer_ or seller_ prefix that are not stored yet, starts a background fetch
 * through getInfo, fetchInfo and commonGet that later caches the result and refreshes RongIM.
 * getDataFromNet dereferences loginDialog, so it only works once initView has run from
 * creatFragmentView.
 */
package com.dalbelix.activity.home;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.my.NoticeActivityActivity;
import com.dalbelix.activity.my.NoticeOrderActivity;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.bean.NoticeBean;
import com.dalbelix.chat.DemoContext;
import com.dalbelix.chat.dao.DBManager;
import com.dalbelix.chat.dao.UserInfos;
import com.dalbelix.chat.dao.UserInfosDao;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.dalbelix.util.LoginDialog;
import com.dalbelix.view.swipermenu.SwipeMenu;
import com.dalbelix.view.swipermenu.SwipeMenuCreator;
import com.dalbelix.view.swipermenu.SwipeMenuItem;
import com.dalbelix.view.swipermenu.SwipeMenuListView;
import com.dalteza.activity.BaseFragment;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.DensityUtil;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements RongIM.UserInfoProvider, RongIM.ConversationListBehaviorListener, RongIM.OnReceiveUnreadCountChangedListener, RongIMClient.OnReceiveMessageListener {

    /**
     * Maps a notice's type string to an icon and a label. Matching uses the constant's name(), so
     * server values must equal friends, orders, sys or activity exactly. orders and sys share one
     * drawable.
     */
    private enum NoticeType {
        friends(R.drawable.message_newguangyou,"好友"),
        orders(R.drawable.message_systemmessage,"订单"),
        sys(R.drawable.message_systemmessage,"系统"),
        activity(R.drawable.message_activity,"活动");

        private NoticeType(int picid, String discription) {
            this.picid = picid;
            this.discription = discription;
        }

        private int picid;
        private String discription;

        public int getPicid() {
            return picid;
        }

        public void setPicid(int picid) {
            this.picid = picid;
        }

        public String getDiscription() {
            return discription;
        }

        public void setDiscription(String discription) {
            this.discription = discription;
        }
    }

    private SwipeMenuListView mListView;
    /**
     * Captured when the fragment is created and null if nobody is logged in then; getDataFromNet
     * reads the id again before each request.
     */
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
    private LoginDialog loginDialog;

    /**
     * Read by the click and swipe handlers by position and handed to the adapter in initView; code
     * that changes it then calls notifyDataSetChanged.
     */
    private List<NoticeBean> noticeBeans = new ArrayList<>();

    /**
     * Created with a null list; initView supplies noticeBeans through setList before any row is
     * drawn.
     */
    private BaseListAdapter<NoticeBean> adapter = new BaseListAdapter<NoticeBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = View.inflate(getActivity().getApplicationContext(), R.layout.message_item_layout, null);
            }
            ImageView messagepic = ViewHolder.get(convertView, R.id.messagepic);
            ImageView isread = ViewHolder.get(convertView, R.id.isread);
            TextView messagename = ViewHolder.get(convertView, R.id.messagename);
            TextView isfriend = ViewHolder.get(convertView, R.id.isfriend);
            TextView time = ViewHolder.get(convertView, R.id.time);
            TextView content = ViewHolder.get(convertView, R.id.content);
            // Sets the label and icon only when the type matches a constant name; a type matching
            // none leaves those views as inflated or as set by the recycled row.
            for (NoticeType noticeType : NoticeType.values()) {
                if (getDatas().get(position).getType().equals(noticeType.name())) {
                    isfriend.setText(noticeType.getDiscription());
                    messagepic.setImageResource(noticeType.getPicid());
                }
            }
            time.setText(getDatas().get(position).getTime());
            // An is_view of 1 counts as read and hides the unread marker; any other value,
            // including 0, shows it.
            if (getDatas().get(position).getIs_view() == 1) {
                isread.setVisibility(View.GONE);
            } else {
                isread.setVisibility(View.VISIBLE);
            }
            content.setText(getDatas().get(position).getContent());
            messagename.setText(getDatas().get(position).getTitle());
            return convertView;
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, null);
        //融云SDK 聊天列表
        ConversationListFragment fragment = (ConversationListFragment) getChildFragmentManager().findFragmentById(R.id.conversationlist);
        // The URI carries one true/false flag for each of four conversation types: private, group,
        // discussion and system. Group is the only one set to true.
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//群组
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();
        fragment.setUri(uri);

        initView(view);
        return view;
    }

    /**
     * Each refresh reloads the notice list from the server.
     */
    @Override
    protected void freshData() {
        getDataFromNet();
    }

    /**
     * Must run before getDataFromNet, because it creates loginDialog and attaches noticeBeans to
     * the adapter.
     */
    void initView(View view) {
        mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
        mListView.setDividerHeight(1);
        mListView.setAdapter(adapter);
        // Each row's swipe menu holds a single red delete item, 70dp wide after DensityUtil's
        // dip-to-pixel conversion.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF8, 0x07, 0x29)));

                DensityUtil mDensityUtil = MyApplication.mDensityUtil;
                deleteItem.setWidth(mDensityUtil.dip2px(70));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(15);
                deleteItem.setTitleColor(getActivity().getResources().getColor(R.color.white));

                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index 0 is the only menu item, delete. It removes the notice from the local list
                // only; no request goes to the server, so the next refresh brings it back if the
                // server still lists it.
                NoticeBean item = noticeBeans.get(position);
                switch (index) {
                    case 0:
                        noticeBeans.remove(position);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        //点击进入详情页
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each type is checked separately and the notice id is passed on. A type matching
                // no constant opens nothing.
                if (noticeBeans.get(position).getType().equals(NoticeType.friends.name())) {
                    NewFriendsActivity.StartActivity(getActivity(), noticeBeans.get(position).getId());
                }
                if (noticeBeans.get(position).getType().equals(NoticeType.sys.name())) {
                    MessagesDetailActivity.StartActivity(getActivity(), noticeBeans.get(position).getId());
                }
                if (noticeBeans.get(position).getType().equals(NoticeType.orders.name())) {
                    NoticeOrderActivity.StartActivity(getActivity(), noticeBeans.get(position).getId());
                }
                if (noticeBeans.get(position).getType().equals(NoticeType.activity.name())) {
                    NoticeActivityActivity.StartActivity(getActivity(), noticeBeans.get(position).getId());
                }
            }
        });

        adapter.setList(noticeBeans);

        //融云 集成自定义数据到会话列表，通知列表
        RongIM.setUserInfoProvider(this, true);
        //设置会话列表界面操作的监听器。
        RongIM.setConversationListBehaviorListener(this);

        /*
        设置消息未读计数的监听器
         */
        if (RongIM.getInstance() != null) {
            // Registered once with no type argument and once for PRIVATE conversations.
            // onMessageIncreased, the callback, has an empty body.
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(this);
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(this,Conversation.ConversationType.PRIVATE);
        }

        //是否登录 判断
        loginDialog = new LoginDialog(getActivity());
        // init runs before the cancel listener and getDialog calls below.
        loginDialog.init();
        //设置dialog取消事件事件监听
        loginDialog.setCancelListener(new LoginDialog.OnCancelListener() {
            @Override
            public void cancel() {
                // Cancelling the login prompt closes the host activity rather than leaving the
                // screen without data.
                getActivity().finish();
            }
        });

        //返回键处理
        loginDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-down of Back is acted on and consumed. The key-up falls through to
                // return false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    getActivity().finish();
                    Log.i("fistShop", "消耗");
                    return true;
                }
                return false;
            }
        });

    }

    //网络请求数据
    void getDataFromNet() {
        // The request is sent only when this returns true. The login bean is dereferenced right
        // after, so uid is taken from the current login.
        if (loginDialog.showDialogIfNoLogin()) {
            uid = MyApplication.getmLogingBean().id;
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            // Posts the uid as a form parameter. A reCode of 201 marks success and the data field
            // holds a JSON array of notices. Any other code shows the server's codeTxt as a toast.
            HttpManger.getIns().post("http://203.0.113.1:8081/souguangApp/notice/list", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop", response.toString());
                    try {
                        if (response.getString("reCode").equals("201")) {
                            // Clearing before addAll makes every refresh replace the list rather
                            // than append duplicates.
                            noticeBeans.clear();
                            noticeBeans.addAll(JSON.parseArray(response.getString("data"), NoticeBean.class));
                            adapter.notifyDataSetChanged();
                        } else {
                            T.showShort(getActivity().getApplicationContext(), response.getString("codeTxt"));
                        }
                    } catch (JSONException e) {
                        // A missing reCode, data or codeTxt key ends up here. The list and adapter
                        // are left as they were.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.i("fistShop", "通知中心结束");
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("fistShop", "通知中心开始");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("fistShop", "网络请求失败，请检查网络错误");
                    T.showLong(getActivity().getApplicationContext(), "网络不稳定，请稍后重试！");
                }
            });
        }
    }


    @Override
    public boolean onReceived(Message message, int i) {
        return false;
    }

    @Override
    public void onMessageIncreased(int i) {
    }

    /**
     * Opens the RongIM chat for the tapped item's type, target id and title. Returning true marks
     * the click as handled by this listener.
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        Log.i("fistShop", "rid=" + uiConversation.getConversationTargetId());
        RongIM.getInstance().startConversation(getActivity(), uiConversation.getConversationType(),
                uiConversation.getConversationTargetId(), uiConversation.getUIConversationTitle());
        return true;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    private UserInfosDao mUserInfosDao;
    private UserInfo userInfo;
    private String customerId;

    /**
     * Called by RongIM for each id it needs to show. The DAO is fetched again on every call. A
     * null id returns null before any lookup. What is returned is whatever DemoContext holds now;
     * data fetched by getInfo reaches RongIM later through refreshUserInfoCache.
     */
    @Override
    public UserInfo getUserInfo(String rongyunId) {
        Log.i("fistShop", "rongyunId=" + rongyunId);
        Log.i("fistShop", "customerId=" + customerId);
        mUserInfosDao = DBManager.getInstance(getActivity()).getDaoSession().getUserInfosDao();

        if (rongyunId == null) {
            return null;
        }
        UserInfos mUserInfos = mUserInfosDao.queryBuilder().where(UserInfosDao.Properties.Userid.eq(rongyunId)).unique();
        // A background fetch starts only for ids missing from the local table that contain buyer_
        // or seller_ anywhere. Other ids are served from DemoContext alone.
        if (mUserInfos == null && (rongyunId.contains("buyer_") || rongyunId.contains("seller_"))) {
            getInfo(rongyunId);
        }
        // For an id equal to customerId, the private conversation with it is removed before the
        // user info is returned.
        if (rongyunId.equals(customerId)) { //客服
            RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, customerId);

        }
        return DemoContext.getInstance().getUserInfoById(rongyunId);
    }

    /**
     * Runs fetchInfo off the main thread and builds the RongIM UserInfo on the main thread in
     * onPostExecute.
     */
    private void getInfo(final String userId) {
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
                // fetchInfo always rebuilds rongyunId as buyer_ or seller_ plus the server id.
                // Since getUserInfo only passes prefixed ids, one of the branches below assigns
                // userInfo. Buyers show name and sellers show storename. An avatar Uri is set only
                // when headPortrait passes TextUtil.isValidate.
                if (mHerInfoBean != null) {
                    Log.i("fistShop", "head=" + mHerInfoBean.headPortrait);
                    if (TextUtil.isValidate(mHerInfoBean.headPortrait)) {
                        if (mHerInfoBean.rongyunId.contains("buyer_")) {
                            userInfo = new UserInfo(mHerInfoBean.rongyunId, mHerInfoBean.name, Uri.parse(mHerInfoBean.headPortrait + ""));
                        } else if (mHerInfoBean.rongyunId.contains("seller_")) {
                            userInfo = new UserInfo(mHerInfoBean.rongyunId, mHerInfoBean.storename, Uri.parse(mHerInfoBean.headPortrait + ""));
                        }
                    } else {
                        if (mHerInfoBean.rongyunId.contains("buyer_")) {
                            userInfo = new UserInfo(mHerInfoBean.rongyunId, mHerInfoBean.name, null);
                        } else if (mHerInfoBean.rongyunId.contains("seller_")) {
                            userInfo = new UserInfo(mHerInfoBean.rongyunId, mHerInfoBean.storename, null);
                        }
                    }
                    // Stores the info with the flag 1 and then refreshes RongIM's cache so lists
                    // already showing this id update.
                    DemoContext.getInstance().insertOrReplaceUserInfo(userInfo, "1");
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                } else {
                    // A null bean means the request or parsing failed in fetchInfo.
                    T.showShort(getActivity(), "获取消息失败");
                }
            }
        }.execute(userId);
    }

    /**
     * Makes a blocking network call, so it must run off the main thread, as getInfo does. The part
     * after the first underscore is used as the server id. For example, buyer_42 becomes
     * loadAppUserInfo/42, and seller_7 becomes getSellerAppUser/7.
     */
    public LogingBean fetchInfo(String rongyunId) {
        LogingBean logingBean = null;
        String result = null;
        Log.i("fistShop", "fetchInfo.rongyunId=" + rongyunId);
        if (rongyunId.contains("buyer_")) {
            result = commonGet("http://203.0.113.1:8081/souguangApp/user/loadAppUserInfo/" + rongyunId.split("_")[1], null);
            Log.i("fistShop", "buyer result=" + result);
        }
        // An id containing both prefixes makes two requests, and the seller result overwrites the
        // buyer one.
        if (rongyunId.contains("seller_")) {
            result = commonGet("http://203.0.113.1:8081/souguangApp/seller/getSellerAppUser/" + rongyunId.split("_")[1], null);
            Log.i("fistShop", "seller result=" + result);
        }
        try {
            // A null result from commonGet, malformed JSON or a missing data field all land in the
            // empty catch, leaving logingBean null.
            JSONObject jsonObject = new JSONObject(result);
            String data = jsonObject.getString("data");
            logingBean = JsonParser.deserializeByJson(data, LogingBean.class);
        } catch (Exception e) {

        }
        // rongyunId comes from the id the server returned, not the one passed in. For example,
        // server id 42 gives buyer_42.
        if (logingBean != null && rongyunId.contains("buyer_")) {
            logingBean.rongyunId = "buyer_" + logingBean.id;
        }
        if (logingBean != null && rongyunId.contains("seller_")) {
            logingBean.rongyunId = "seller_" + logingBean.id;
        }
        return logingBean;
    }


    /**
     * Performs a blocking HTTP GET and returns the body or null. When TextUtil.isValidate accepts
     * params, each pair whose value is not null, empty or the text "null" is appended with its
     * name and value GBK-URL-encoded, followed by an ampersand.
     */
    public static String commonGet(String urlStr, List<BasicNameValuePair> params) {
        HttpURLConnection conn = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String result = "";
        try {
            if (TextUtil.isValidate(params)) {
                urlStr += "?";
                for (NameValuePair param : params) {
                    if ((param.getValue() != null) && !(param.getValue().equals(""))
                            && !(param.getValue().equals("null"))) {
                        urlStr += URLEncoder.encode(param.getName(), "GBK")
                                + "="
                                + URLEncoder.encode(param.getValue(), "GBK")
                                + "&";
                    }
                }
                // Drops the final character: the trailing ampersand, or the lone question mark
                // when every pair was skipped. For example, a=1 and b="" give url?a=1& and then
                // url?a=1.
                urlStr = urlStr.substring(0, urlStr.length() - 1);
            }

            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("accept", "*/*");
            // HttpURLConnection throws here for error statuses of 400 and above. The body is
            // decoded with the default charset.
            isr = new InputStreamReader(conn.getInputStream());
            br = new BufferedReader(isr);
            // 开始读取数据
            String tmp = null;
            while ((tmp = br.readLine()) != null) {
                // Lines are joined without their line breaks. Callers therefore get one line of
                // text, which is enough for the JSON that fetchInfo parses.
                result += tmp;
            }
            // The finally block still closes the reader and disconnects before this value is
            // returned.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, so callers see null for any failure, including timeouts
        // after 10 seconds of connecting or reading.
        return null;
    }
}
