/*
 * Pays a scanned payee using the logged-in user's balance and/or points, after a password prompt.
 * The payee comes from a ScanPayBean serialized into the "bunddd" bundle extra, and its id is
 * appended to the order URL. A text watcher keeps the price field in money format. The confirm
 * button checks that something was entered, that the user passes LoginDialog, and that the amounts
 * fit the user's balance and points. Only then does a full-screen popup collect the password and
 * call updataOrder.
 */
package com.dalbelix.activity.merchants;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.my.NewPayPwdActivity;
import com.dalbelix.bean.ScanPayBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.util.LoginDialog;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.view.water.WaterButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanPayActivity extends BaseHidesoftActivity{


    ImageButton ib_back;
    TextView tv_customerId;
    EditText ed_point;
    EditText ed_price;
    TextView tv_name;
    WaterButton bt_sure;
    ScanPayBean scanPayBean;
    /**
     * Payee id from the scanned bean. It is used as the final path segment of the order request
     * and stays null if no bundle was passed.
     */
    String id;
    Dialog payDialog;

    @Override
    protected void setContentview() {
        setContentView(R.layout.scan_success_ac);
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

    private View ztlview;
    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        Bundle bundle =  getIntent().getBundleExtra("bunddd");
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_customerId = (TextView) findViewById(R.id.tv_customerid);
        ed_price = (EditText) findViewById(R.id.ed_price);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ed_point = (EditText) findViewById(R.id.ed_point);
        bt_sure = (WaterButton) findViewById(R.id.bt_sure);
        if(bundle!=null){
            scanPayBean = (ScanPayBean) bundle.getSerializable("scanPayBean");
            id = scanPayBean.getId();
            tv_customerId.setText(TextUtil.isValidate(scanPayBean.getPhone()) ? scanPayBean.getPhone() : "");
        }

        // Calling setText from this watcher fires it again. That second pass sees an
        // already-conforming value and changes nothing, so the recursion stops.
        ed_price.addTextChangedListener(new TextWatcher() {//（输入的不能  .12  .和 012格式，只能输入 0.01或者12  12.结尾不做处理）
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().contains(".")){
                    // Keeps at most two digits after the point. Example: "12.345" has the point at
                    // index 2 and 6-1-2 = 3 decimals, so it becomes subSequence(0,5) = "12.34"
                    // with the cursor at the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        ed_price.setText(s);
                        ed_price.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", and the cursor moves past both characters.
                if(s.toString().trim().substring(0).equals(".")){
                    s= "0"+s;
                    ed_price.setText(s);
                    ed_price.setSelection(2);
                }
                // A leading zero may only be followed by a point. "05" is cut back to "0", while
                // "0.5" is kept.
                if(s.toString().startsWith("0")&&s.toString().trim().length()>1){
                    if(!s.toString().substring(1,2).equals(".")){
                        ed_price.setText(s.subSequence(0, 1));
                        ed_price.setSelection(1);
                    }}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The hints show the available points and balance, and only when a login bean exists.
        if(MyApplication.getmLogingBean() !=null){
        ed_point.setHint("可用积分为："+MyApplication.getmLogingBean().currentIntegral);
        ed_price.setHint("可用余额为："+MyApplication.getmLogingBean().noWithdrawMoney+"元");}
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void initializeonclick() {

        bt_sure.setOnClickListener(this);
        ib_back.setOnClickListener(this);
    }
    boolean jinflag;
    boolean pointflag;
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_sure:
                // An empty price, or a zero spelled "0", "0." or "0.0", counts as no cash amount.
                // Any non-empty points text counts as a points amount. At least one of the two is
                // required.
                if(!TextUtil.isValidate(ed_price.getText().toString())){
                    jinflag = false;
                } else if((ed_price.getText().toString().equals("0"))||(ed_price.getText().toString().equals("0."))||(ed_price.getText().toString().equals("0.0"))||ed_price.getText().toString().equals("0.0")){
                    jinflag = false;
                }else{
                    jinflag = true;
                }
                if(!TextUtil.isValidate(ed_point.getText().toString())){
                    pointflag = false;
                }else{
                    pointflag = true;
                }
                if(!jinflag&&!pointflag) {
                    T.showShort(this, "请输入金额或积分");
                    return;
                }


                // The balance checks and the password popup run only when initDialog returns true.
                // The checks read the login bean and parse both fields as doubles.
                if ( new  LoginDialog(this).initDialog()) {
                    if(pointflag&&Double.valueOf(MyApplication.getmLogingBean().currentIntegral)<Double.valueOf(ed_point.getText().toString().trim())){
                        T.showShort(this, "积分不够");
                        return;
                    }
                    if(jinflag&&Double.valueOf(MyApplication.getmLogingBean().noWithdrawMoney)<Double.valueOf(ed_price.getText().toString().trim())){
                        T.showShort(this, "余额不够，请充值");
                        return;
                    }

                    View popview = getLayoutInflater().inflate(R.layout.yue_pay_popwindow_layout, null);
                    final PopupWindow popupWindow = new PopupWindow(popview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // A non-null background together with outside-touchable lets a tap outside the
                    // popup dismiss it.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    final EditText password = (EditText) popview.findViewById(R.id.password);
                    popview.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    popview.findViewById(R.id.queren).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(TextUtil.isValidate(password.getText().toString())){
                                // Both fields are sent as typed, so a field the user left empty
                                // goes out as an empty string. The popup closes right after the
                                // request is started.
                                updataOrder(MyApplication.getmLogingBean().id,ed_point.getText().toString(),ed_price.getText().toString(),password.getText().toString());
                                popupWindow.dismiss();
                            } else {
                                T.showShort(getApplicationContext(),"亲，密码不能为空！");
                            }

                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the user id, points, price and password to the order endpoint for this payee. A
     * loading dialog is shown from onStart until onFinish.
     */
    void updataOrder(String userId,String totalScore,String price,String password){
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("totalScore", totalScore);
        params.put("price", price);
        params.put("password",password);
        HttpManger.getIns().post("http://203.0.113.1:8081/souguangApp/ordersReplace/add/" + id, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(i, headers, jsonObject);
                Log.i("fistShop", jsonObject.toString());
                try {
                    // "201" means the payment succeeded. Code 1009, read with getInt, which also
                    // accepts a numeric string, shows the server message and opens
                    // NewPayPwdActivity. Any other code only shows codeTxt.
                    if (jsonObject.getString("reCode").equals("201")) {
                        T.showShort(getApplicationContext(),"支付成功！");
                    } else if (jsonObject.getInt("reCode") == 1009){
                        T.showShort(getApplicationContext(), jsonObject.getString("codeTxt"));
                        startActivity(NewPayPwdActivity.class);
                    } else {
                        T.showShort(getApplicationContext(), jsonObject.getString("codeTxt"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();

                showLoadingDialog();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");

            }
        });
    }
}
