/*
 * Lets the user type a remark for another user and submits it to the server. StartActivity passes
 * the target id and a type as extras, initializeData copies them into sid and type, and tapping
 * the right-hand button sends them with the logged-in user's id and the trimmed text. A success
 * code closes the screen; any other code shows the server's message and keeps the screen open so
 * the text can be sent again.
 */
package com.dalbelix.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置好友备注
 */
public class RemarkActivity extends BaseHidesoftActivity {
    private EditText ed_remark;
    //好友id
    private String sid;
    private String type;

    /**
     * The extra keys "sid" and "type" must match the ones read back in initializeData.
     */
    public static void StartActivity(Context context, String sid, String type) {
        Intent intent = new Intent(context, RemarkActivity.class);
        intent.putExtra("sid", sid);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.remark_ac);
        setImmerseLayout();
        // Registering in the plain list means SysApplication.exit() also closes this screen.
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
        // From KitKat on, the ztlview spacer is given the height returned by getStatusBarHeight().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.ztlview).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ed_remark = (EditText) findViewById(R.id.ed_remark);
    }

    @Override
    protected void initializeData() {
        sid = getIntent().getStringExtra("sid");
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.ib_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_right:
                // The text is trimmed before the check, so a remark of only spaces is refused with
                // a toast and no request is sent.
                if (TextUtil.isValidate(ed_remark.getText().toString().trim())) {
                    updateRemark(ed_remark.getText().toString().trim());
                } else {
                    T.showShort(getApplicationContext(), "备注不能为空！");
                }
                break;
            default:
                break;
        }
    }

    //修改备注
    void updateRemark(String remark) {
        RequestParams params = new RequestParams();
        // Needs a logged-in user, since the login bean's id is read with no null check; gid
        // carries the sid extra.
        params.put("uid", MyApplication.getmLogingBean().id);
        params.put("gid", sid);
        params.put("type", type);
        params.put("remark", remark);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/friends/updateRemark", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog opened here is closed in onFinish, which runs after success
                // and failure alike.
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
                    // reCode is compared as the string "201"; only that value counts as success.
                    if (response.getString("reCode").equals("201")) {
                        T.showShort(getApplicationContext(), "设置备注成功");
                        finish();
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
}
