/*
 * Shows the return details of one order. The order id comes from the intent extra "orderId" and
 * the user id from the login bean, and getData sends both as parameters of a GET through
 * HttpManger. A response with reCode 201 has its "data" string parsed into ShouhouDetailBean, and
 * upUi copies the fields into six text views. The handler shows the loading dialog on start and
 * closes it on finish.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.bean.ShouhouDetailBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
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
 * 退货详情页面
 *
 */
public class MyorderdetailShouActivity extends BaseActivity {

    private View ztlview;
    private TextView time;
    private TextView priceone;
    private TextView pricetwo;
    private TextView timetwo;
    /**
     * Read from the intent in initializeViews and sent as the orderId parameter in initializeData.
     * It is null when the extra is absent.
     */
    private String orderId;
    private TextView resouce;
    private TextView shuoming;
    /**
     * Last parsed detail response; a null parse leaves the views as they were.
     */
    private ShouhouDetailBean mShouhouDetailBean;

    @Override
    protected void setContentview() {
        setContentView(R.layout.myorderdetail_shou_ac_layout);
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
        ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        orderId = getIntent().getStringExtra("orderId");
        priceone = (TextView) findViewById(R.id.priceone);
        time = (TextView) findViewById(R.id.time);
        pricetwo = (TextView) findViewById(R.id.pricetwo);
        resouce = (TextView) findViewById(R.id.resouce);
        shuoming = (TextView) findViewById(R.id.shuoming);
        timetwo = (TextView) findViewById(R.id.timetwo);
    }

    @Override
    protected void initializeData() {
        // Needs a login bean, because its id is sent as userId with no null check.
        getData(orderId, MyApplication.getmLogingBean().id);
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.xinxire).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.xinxire:
                startActivity(MessageActivity.class);
                break;
        }
    }

    /**
     * The request runs asynchronously; only the handler callbacks touch the UI.
     */
    private void getData(String orderId, String userId) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("userId", userId);
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/orders/confirmReturnDetails", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onFinish closes the same dialog, so the two calls bracket the request.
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
                            // Only reCode 201 counts as success here. Any other code passes the
                            // response's codeTxt to T.showShort. A missing reCode, data or codeTxt
                            // key throws JSONException, which is caught and printed, and the views
                            // stay unchanged.
                            if (response.getInt("reCode") == 201) {
                                mShouhouDetailBean = JsonParser.deserializeByJson(response.getString("data"), ShouhouDetailBean.class);
                                // A null result from JsonParser skips the UI update.
                                if (mShouhouDetailBean != null) {
                                    upUi(mShouhouDetailBean);
                                }
                            } else {
                                T.showShort(getApplicationContext(), response.getString("codeTxt"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each field falls back when TextUtil.isValidate rejects it: text fields become empty and
     * money becomes "￥0.00". Example: returnMoney "12.50" shows "￥12.50" in both priceone and
     * pricetwo. returnDate likewise fills both time and timetwo.
     */
    protected void upUi(ShouhouDetailBean detailBean) {
        time.setText(TextUtil.isValidate(detailBean.returnDate)?detailBean.returnDate:"");
        priceone.setText(TextUtil.isValidate(detailBean.returnMoney)?"￥"+detailBean.returnMoney:"￥0.00");
        pricetwo.setText(TextUtil.isValidate(detailBean.returnMoney)?"￥"+detailBean.returnMoney:"￥0.00");
        resouce.setText(TextUtil.isValidate(detailBean.returnReason)?detailBean.returnReason:"");
        shuoming.setText(TextUtil.isValidate(detailBean.returnDetails)?detailBean.returnDetails:"");
        timetwo.setText(TextUtil.isValidate(detailBean.returnDate)?detailBean.returnDate:"");
    }
}
