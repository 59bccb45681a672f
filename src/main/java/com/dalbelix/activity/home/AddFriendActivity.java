/*
 * Searches for users by keyword and sends friend requests to them. A keyboard search action clears
 * the old results and calls searchFriends, which posts the keyword and current user id; on success
 * the parsed FriendSearchBean results are added to friendsSearchs and the adapter is notified.
 * Each result row shows whether the user is already a friend, and tapping the status of a
 * non-friend calls addFriends for that row. Both requests run only when the LoginDialog check
 * passes. The header also links to a QR-code screen and a phone-contacts screen.
 */
package com.dalbelix.activity.home;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.FriendSearchBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.util.LoginDialog;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity {
     /**
      * Search results shown by the adapter; cleared before each new search and filled from the
      * search response.
      */
     private List<FriendSearchBean>friendsSearchs=new ArrayList<>();
     private TextView acbar_title_on;
     private View ztlview;
     private ListView lv;
     private EditText ed_name;
     /**
      * Read once when the activity object is built, so a login bean must already exist then; a
      * later login change is not picked up by this screen.
      */
     private String uid= MyApplication.getmLogingBean().id;
    /**
     * Created with a null list; initializeViews hands it friendsSearchs through setList.
     */
    private BaseListAdapter<FriendSearchBean> adapter=new BaseListAdapter<FriendSearchBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView= getLayoutInflater().inflate(R.layout.search_friends_lv_item,null);
            }
            TextView tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_status= (TextView) convertView.findViewById(R.id.tv_status);
            ImageView im_head= (ImageView) convertView.findViewById(R.id.im_head);
            tv_name.setText(getDatas().get(position).getName());
            // The ""+ concatenation turns a null head into the text "null" rather than passing
            // null on.
            GlideUtils.disPlayimageDrawable(AddFriendActivity.this,""+getDatas().get(position).getHead(),im_head,R.drawable.app_icon);

            // isFriends 0 means not yet a friend and shows the add label; any other value shows
            // the already-friends label.
            if(getDatas().get(position).getIsFriends()==0){
               tv_status.setText("加为好友");//0表示不是好友，1是好友
            }else{
               tv_status.setText("已为好友");
           }
            Log.i("fistShop","path="+getDatas().get(position).getHead());
            // The listener reads the row's data at tap time, so it acts on whatever entry sits at
            // this position when tapped. Only isFriends 0 sends a request; other rows ignore the
            // tap.
            tv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getDatas().get(position).getIsFriends()==0){
                        addFriends(getDatas().get(position).getUid(),getDatas().get(position).getType());
                    }
                }
            });
            return convertView;
        }
    };
    @Override
    protected void setContentview() {
        setContentView(R.layout.addfriend_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }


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

    @Override
    protected void initializeViews() {
        ztlview= findViewById(R.id.ztlview);
        // From KitKat on, the spacer view is sized to the status bar height so content starts
        // below the status bar under the immersive layout.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
         acbar_title_on= (TextView) findViewById(R.id.acbar_title_on);
         ed_name= (EditText) findViewById(R.id.ed_name);
         lv= (ListView) findViewById(R.id.lv);
         lv.setAdapter(adapter);
         adapter.setList(friendsSearchs);
    }

    @Override
    protected void initializeData() {
         acbar_title_on.setText("添加好友");
    }

    @Override
    protected void initializeonclick() {
             findViewById(R.id.acbar_back_on).setOnClickListener(this);
             findViewById(R.id.erweimalin).setOnClickListener(this);
        findViewById(R.id.addphone).setOnClickListener(this);
        ed_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search; other editor actions fall
                // through to return false.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){

                    if(TextUtil.isValidate(ed_name.getText().toString())){
                        lv.setVisibility(View.VISIBLE);
                        // Old results are cleared and the view refreshed before the request, so
                        // new results are not added after the previous search's rows.
                        friendsSearchs.clear();
                        adapter.notifyDataSetChanged();
                        searchFriends(ed_name.getText().toString(),uid);

                    }else{
                        com.dalteza.utils.T.showLong(AddFriendActivity.this,"添加点搜索内容吧");
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // for the action still runs.
                return false;
            }
        });
        ed_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is hidden whenever the text fails TextUtil.isValidate, so erasing the
                // keyword hides stale results without clearing them.
                if(!TextUtil.isValidate(ed_name.getText().toString())){
                    lv.setVisibility(View.GONE);
                }else{
                    lv.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.acbar_back_on:
               finish();
                break;
            case R.id.erweimalin:
                startActivity(ErweimaActivity.class);
                break;
            case R.id.addphone:
                startActivity(PhoneTxlActivity.class);
                break;
        }
    }

    /**
     * Posts the keyword, the user id and a fixed type of "buyer"; results are added to
     * friendsSearchs and shown through the adapter.
     */
    void searchFriends(String key, String uid) {
        // If the LoginDialog check returns false, nothing is sent and the result list stays as the
        // caller left it.
        if (new LoginDialog(this).initDialog()) {
            RequestParams params = new RequestParams();
            params.put("key", key);
            params.put("uid", uid);
            params.put("type","buyer");
            HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/friends/search", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop",response.toString());
                    try {
                        // Only reCode "201" counts as success; any other code shows the server's
                        // codeTxt message and adds nothing.
                        if (response.getString("reCode").equals("201")) {
                            // The results are a JSON array held as a string under data.data,
                            // parsed with fastjson into FriendSearchBean objects.
                            friendsSearchs.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"),FriendSearchBean.class));
                           adapter.notifyDataSetChanged();
                        } else {
                            com.dalteza.utils.T.showShort(getApplicationContext(), response.getString("codeTxt"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.i("fistShop","搜索好友结束");
                    // The loading dialog is closed on every finish, whether or not onStart showed
                    // it.
                    closeLoadingDialog();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("fistShop","搜索好友开始");
                    // The loading dialog is shown only while the inherited isFirst flag is true.
                    if(isFirst){
                        showLoadingDialog();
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
    /**
     * Sends a request from the current user (uid) to the user gid, passing the row's type; the
     * result is reported only by a short message.
     */
    void addFriends(String gid,String type) {
        if (new LoginDialog(this).initDialog()) {
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            params.put("gid", gid);
            params.put("type",type);
            HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/friends/add", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop",response.toString());
                    try {
                        if (response.getString("reCode").equals("201")) {
                            // Success is only reported; the row's isFriends value is not changed
                            // here, so the row keeps its add label.
                            com.dalteza.utils.T.showShort(getApplicationContext(), "发送成功");
                        } else {
                            com.dalteza.utils.T.showShort(getApplicationContext(), response.getString("codeTxt"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.i("fistShop","添加好友结束");
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("fistShop","添加好友开始");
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
}
