/*
 * Lists friend requests on top of NoticeListActivity, typed on FriendSearchBean, and lets the user
 * accept them. Each row shows the requester's avatar, name and a status text; tapping the status
 * of a request not yet accepted posts the current uid with the requester's uid and type. On
 * success the same bean is marked as a friend and the list is refreshed, so the row then reads 已添加
 * and further taps do nothing.
 */
package com.dalbelix.activity.home;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.bean.FriendSearchBean;
import com.dalbelix.net.HttpManger;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的逛友（好友请求列表）
 */
public class NewFriendsActivity extends NoticeListActivity<FriendSearchBean> {

    /**
     * The id is passed as the "id" extra and is not read in this class.
     */
    public static void StartActivity(Context context, String id) {
        Intent intent = new Intent(context, NewFriendsActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    protected BaseListAdapter<FriendSearchBean> adapter() {
        return friendAdapter;
    }

    protected int layout() {
        return R.layout.new_friends;
    }

    protected int listId() {
        return R.id.lv_new_friends;
    }

    protected String title() {
        return "新的逛友";
    }

    protected String url() {
        return "http://203.0.113.10:8081/souguangApp/notice/friends-list";
    }

    protected Class<FriendSearchBean> beanClass() {
        return FriendSearchBean.class;
    }

    private BaseListAdapter<FriendSearchBean> friendAdapter = new BaseListAdapter<FriendSearchBean>(null) {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.new_friends_lv_item, null);
            }
            ImageView im_head = ViewHolder.get(convertView, R.id.im_head);
            TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
            TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
            // Concatenating with "" turns a null avatar URL into the text null rather than passing
            // null on.
            GlideUtils.disPlayimageDrawable(NewFriendsActivity.this, getDatas().get(position).getHead() + "", im_head, R.drawable.app_icon);
            tv_name.setText(getDatas().get(position).getName());
            // Only 0 shows the accept text; any other value reads as already added.
            if (getDatas().get(position).getIsFriends() == 0) {
                tv_status.setText("接受");//0表示还不是好友，1是好友
            } else {
                tv_status.setText("已添加");
            }
            tv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is repeated at tap time, not fixed at draw time, so a row accepted
                    // after it was drawn ignores later taps.
                    if (getDatas().get(position).getIsFriends() == 0) {
                        acceptFriend(getDatas().get(position));
                    }
                }
            });
            return convertView;
        }
    };

    /**
     * 接受好友请求
     */
    void acceptFriend(final FriendSearchBean bean) {
        // bean is final so the callback can flip isFriends on the very object the adapter shows,
        // which is why notifyDataSetChanged alone updates the row.
        RequestParams params = new RequestParams();
        // uid is not declared in this class.
        params.put("uid", uid);
        params.put("gid", bean.getUid());
        params.put("type", bean.getType());
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/friends/accept", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    // Only the string "201" counts as accepted; any other code shows the server's
                    // codeTxt and leaves the row as it was.
                    if (response.getString("reCode").equals("201")) {
                        bean.setIsFriends(1);
                        friendAdapter.notifyDataSetChanged();
                        com.dalteza.utils.T.showShort(getApplicationContext(), "已添加为好友");
                    } else {
                        com.dalteza.utils.T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    // A reply without reCode or codeTxt is only logged, with no message to the
                    // user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                com.dalteza.utils.T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
}
