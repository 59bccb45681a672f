/*
 * Shows the user's points-finance summary, with total income, rate and last-period income, fetched
 * from the server. The screen also links to the dynamic and fixed-term finance screens and to the
 * message list. initializeData calls getDataFromNet, and its handler fills three TextViews from a
 * JifenLicaiHomeBean that fastjson parses out of the response's data field. The user id is read
 * once, when the activity object is created, and is appended to the request path.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.bean.JifenLicaiHomeBean;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.T;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JifenlicaiActivity extends BaseActivity {
    TextView tv_licai_type;
    TextView tv_leiji;
    TextView tv_lilv;
    TextView tv_shangqi;
    /**
     * Taken from the login bean at construction time and null when no one is logged in then. A
     * later login does not update it while this instance lives.
     */
    private String uid=MyApplication.getmLogingBean()!=null? MyApplication.getmLogingBean().id:null;
    private JifenLicaiHomeBean jifenLicaiBean;
    private View ztlview;

    @Override
    protected void setContentview() {
        setContentView(R.layout.jifenlicai_ac_layout);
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
        ztlview =findViewById(R.id.ztlview);
        // The status-bar spacer is resized only on KitKat and later; otherwise it keeps its layout
        // height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        tv_licai_type = (TextView) findViewById(R.id.tv_licai_type);
        tv_leiji = (TextView) findViewById(R.id.tv_leiji);
        tv_lilv = (TextView) findViewById(R.id.tv_lilv);
        tv_shangqi = (TextView) findViewById(R.id.tv_shangqi);
    }

    @Override
    protected void initializeData() {
        // Loads the summary as soon as data initialisation starts. The views must already be
        // bound, because the handler writes to them.
        getDataFromNet();
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.im_message).setOnClickListener(this);
        findViewById(R.id.dtlc).setOnClickListener(this);
        findViewById(R.id.dqlc).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.dtlc:
                startActivity(DanymicLicaiActivity.class);
                break;
            case R.id.dqlc:
                startActivity(LicaiActivity.class);
                break;
            case R.id.im_message:
                startActivity(MessageActivity.class);
                break;
        }
    }

    /**
     * Posts with no parameters, because the user id is part of the path. Results arrive on the
     * handler's callbacks and are written straight into the bound TextViews.
     */
    void getDataFromNet() {
        HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/cf/integralFinance/" + uid, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    // The code is compared as a string, so a numeric 201 also matches, since
                    // getString renders it as "201". Any other code shows the server's codeTxt in
                    // a toast.
                    if (response.getString("reCode").equals("201")) {

                        // fastjson maps the data field onto the bean, and the field keeps the last
                        // parsed result.
                        jifenLicaiBean = JSON.parseObject(response.getString("data"), JifenLicaiHomeBean.class);
                        // When parsing yields null, the TextViews keep their previous text.
                        if(jifenLicaiBean!=null){
                            tv_leiji.setText(jifenLicaiBean.getTotalIncome());
                            tv_lilv.setText(jifenLicaiBean.getIncomeRate());
                            tv_shangqi.setText(jifenLicaiBean.getIncome());
                        }
                    }
                    else
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));

                } catch (JSONException e) {
                    // A missing reCode, data or codeTxt key ends here with only a stack trace, and
                    // the views stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "积分理财结束");
                // Closes the dialog opened in onStart. onFinish runs after both success and
                // failure, so the dialog does not stay up.
                closeLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "积分理财开始");
                showLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                // On failure the user gets a long toast, and the summary keeps its previous or
                // layout text.
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
}
