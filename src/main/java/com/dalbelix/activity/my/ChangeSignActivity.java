/*
 * Edits one profile text, either the nickname or the personal signature, chosen by the type extra;
 * the current value arrives in the mcontent extra. initializeViews reads the extras, and
 * initializeData shows the matching EditText prefilled with the cursor at the end. The right
 * title-bar button checks the input and the login state in onClick before changeinfo posts the new
 * value. On a 201 reCode the activity sets RESULT_OK and finishes, so a caller that started it for
 * a result can reload the profile.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改昵称或个性签名
 */
public class ChangeSignActivity extends BaseActivity {


    private TextView acbar_title_on;
    private EditText content, contentnickname;
    /**
     * Both come from the launching Intent. A type of "nickname" selects nickname editing and any
     * other non-empty value selects the signature; a missing type leaves the layout's default
     * title and visibility.
     */
    private String mcontent, type;
    private View ztlview;

    @Override
    protected void setContentview() {
        setContentView(R.layout.changesign_ac_layout);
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
        mcontent = getIntent().getStringExtra("mcontent");
        type = getIntent().getStringExtra("type");
        // The right title-bar button, made visible here, acts as the save button.
        findViewById(R.id.acbar_rightpic_on).setVisibility(View.VISIBLE);
        content = (EditText) findViewById(R.id.content);
        contentnickname = (EditText) findViewById(R.id.contentnickname);
        ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);

    }

    @Override
    protected void initializeData() {

        // Without a valid type nothing is set up here, and the save button then only reports that
        // the type is empty.
        if (TextUtil.isValidate(type)) {
            if (type.equals("nickname")) {
                acbar_title_on.setText("昵称");
                findViewById(R.id.contentnickname).setVisibility(View.VISIBLE);
                findViewById(R.id.content).setVisibility(View.GONE);
                if (TextUtil.isValidate(mcontent)) {
                    contentnickname.setText(mcontent);
                    // Setting the selection to the text length puts the cursor after the prefilled
                    // value, for example after the fourth character of a four-character nickname.
                    contentnickname.setSelection(mcontent.length());
                }
            } else {
                acbar_title_on.setText("个性签名");
                findViewById(R.id.contentnickname).setVisibility(View.GONE);
                findViewById(R.id.content).setVisibility(View.VISIBLE);
                if (TextUtil.isValidate(mcontent)) {
                    content.setText(mcontent);
                    content.setSelection(mcontent.length());
                }
            }
        }


    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.acbar_rightpic_on).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
            case R.id.acbar_rightpic_on:
                if (TextUtil.isValidate(type)) {
                    if (type.equals("nickname")) {
                        // Empty input is rejected before anything else. Accepted text is sent as
                        // typed, with no trimming.
                        if (!TextUtil.isValidate(contentnickname.getText().toString())) {
                            T.showShort(getApplicationContext(), "亲，输入内容不能为空！");
                            return;
                        }
                        // Login is checked at the moment of the tap. Without a logged-in user a
                        // toast asks for login and LogingActivity opens, while this screen stays
                        // open underneath.
                        if (MyApplication.getmLogingBean() != null)
                            changeinfo(MyApplication.getmLogingBean().id, "name", contentnickname.getText().toString());
                        else {
                            T.showShort(getApplicationContext(), "亲，请先登录！");
                            startActivity(LogingActivity.class);
                        }
                    } else {
                        if (!TextUtil.isValidate(content.getText().toString())) {
                            T.showShort(getApplicationContext(), "亲，输入内容不能为空！");
                            return;
                        }
                        if (MyApplication.getmLogingBean() != null)
                            changeinfo(MyApplication.getmLogingBean().id, "autograph", content.getText().toString());
                        else {
                            T.showShort(getApplicationContext(), "亲，请先登录！");
                            startActivity(LogingActivity.class);
                        }
                    }
                } else {
                    T.showShort(getApplicationContext(), "类型为空！");
                }

                break;
            default:
                break;
        }
    }

    /**
     * The key picks the profile field on the server and userId goes in the URL path. A 201 reCode
     * means the change was saved.
     */
    private void changeinfo(String userId, String key, String value) {
        RequestParams params = new RequestParams();
        params.put("key", key);// name：昵称，autograph：个性签名
        params.put("value", value);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/updateAppUserInfo/" + userId, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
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
                    if (response.getInt("reCode") == 201) {// 状态码
                        T.showShort(getApplicationContext(), "修改成功！");
                        // RESULT_OK is set only on success, so leaving by the back button or after
                        // a failure gives the caller Android's default RESULT_CANCELED.
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    // A malformed reply only prints a stack trace; the screen stays open with no
                    // message.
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
