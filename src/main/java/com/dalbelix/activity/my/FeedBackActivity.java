/*
 * Lets a logged-in user send a free-text feedback message to the shop server. Views are bound in
 * initializeViews, the title is set in initializeData, and the back and right action-bar icons are
 * routed to onClick. A click on the right icon checks for a login bean and then for valid text
 * before postBack sends the message. A loading dialog covers the request, and the screen closes
 * only when the server answers with code 201.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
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

public class FeedBackActivity extends BaseActivity{

    private EditText content;
    private TextView acbar_title_on;
    private View ztlview;
    @Override
    protected void setContentview() {
        setContentView(R.layout.feedback_ac_layout);
        setImmerseLayout();
SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews() {
        // The right icon is the submit action, and it is made visible here only from KitKat on; on
        // older versions it keeps whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) findViewById(R.id.acbar_rightpic_on).setVisibility(View.VISIBLE);
        content= (EditText) findViewById(R.id.content);
        ztlview =findViewById(R.id.ztlview);
        // Sizes the spacer view to the status bar height so content starts below the bar. Unlike
        // the sibling screens, this step is not limited to KitKat and later.
        ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        acbar_title_on= (TextView) findViewById(R.id.acbar_title_on);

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
    protected void initializeData() {
        // Relies on acbar_title_on having been bound in initializeViews before this runs.
        acbar_title_on.setText("意见反馈");
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.acbar_rightpic_on).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       switch(v.getId()){
           case R.id.acbar_back_on:
               finish();
               break;
           case R.id.acbar_rightpic_on:
                   // Login is checked before content, so a logged-out user is sent to
                   // LogingActivity even if the text box is empty.
                   if(MyApplication.getmLogingBean()!=null){
                      if(TextUtil.isValidate(content.getText().toString())){
                          // The text is read again at send time. postBack receives the same string
                          // that passed the TextUtil.isValidate check.
                          postBack(MyApplication.getmLogingBean().id,content.getText().toString());
                      }else{
                              T.showShort(getApplicationContext(),"内容不能为空！");
                      }
                   }else{
                       T.showShort(getApplicationContext(),"亲，请先登录！");
                       startActivity(LogingActivity.class);
                   }
                break;
       }

    }

    private void postBack(String id,String msg) {
        RequestParams param = new RequestParams();
        param.put("userId", id);
        param.put("content", msg);
        // The type is fixed, so every feedback from this screen is tagged as coming from a buyer.
        param.put("type", "buyer");
        HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/feedback/saveFeedBack", param,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shown when the request starts and closed in onFinish, which runs after
                        // both success and failure.
                        showLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        T.showShort(getApplicationContext(),"网络不稳定，请稍后重试！");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // The code is read as an int. Only 201 counts as success, which shows
                            // a thank-you toast and closes the screen.
                            if(response.getInt("reCode") == 201)
                            {
                               T.showShort(getApplicationContext(),"提交成功，感谢您的宝贵意见！");
                                finish();
                            }
                            else{
                                // Any other code shows the server's own codeTxt message, and the
                                // screen stays open so the user can retry.
                                T.showShort(getApplicationContext(),response.getString("codeTxt"));
                            }
                        } catch (JSONException e) {
                            // A response missing reCode or codeTxt only prints the stack trace,
                            // and the user gets no message.
                            e.printStackTrace();
                        }
                    }
                });

    }
}
