/*
 * Shows the fixed-term points-finance account: income, total income, available and deposited
 * points, and a chart of rates by date. It also lets the user move available points into a 3, 6, 9
 * or 12 month term. initializeViews binds the views and builds the transfer dialog, and
 * initializeData loads the account into rflicaibean. The tv_zhuanru button opens the dialog, and
 * its confirm button calls licaiin. After a successful transfer, licaiin updates rflicaibean and
 * the point views locally instead of reloading from the server. rflicaibean is the state shared by
 * loading, dialog validation and transfer, and the dialog refuses to act until it has been loaded.
 */
package com.dalbelix.activity.my;

import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.RfLicaiBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.view.MyChartView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicaiActivity extends BaseHidesoftActivity {

    TextView tv_licai_type;
    TextView tv_point;
    TextView tv_shouyi;
    TextView tv_leiji;
    TextView tv_zhuanru;
    MyChartView mychart;
    ImageButton ib_back;
    TextView tv_point_in;
    private TextView tv_point_current;
    Dialog zhuanruDialog;
    private RfLicaiBean rflicaibean;
    /**
     * Read from the login bean once, when the activity object is created, and used in both request
     * paths.
     */
    private String uid = MyApplication.getmLogingBean().id;
    /**
     * Starts at 3 and is set to 3, 6, 9 or 12 by the month buttons in the dialog.
     */
    int months = 3;

    @Override
    protected void setContentview() {
        setContentView(R.layout.licai_ac);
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) findViewById(R.id.ztlview).setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_shouyi = (TextView) findViewById(R.id.tv_licai_price);
        tv_leiji = (TextView) findViewById(R.id.tv_leiji_shouyi);
        tv_zhuanru = (TextView) findViewById(R.id.tv_zhuanru);
        tv_licai_type = (TextView) findViewById(R.id.tv_licai_type);
        tv_point = (TextView) findViewById(R.id.tv_point);
        mychart = (MyChartView) findViewById(R.id.chart);
        tv_point_in = (TextView) findViewById(R.id.tv_point_in);
        // The dialog is built during view setup, so tv_point_current exists before
        // getDataFromNet's handler writes the available points into it.
        initZhuanruDialog();
    }

    /**
     * Builds the transfer dialog once and keeps it for reuse. Its views are looked up in the
     * dialog's own layout, not the activity's. Only tv_point_current is kept in a field; the other
     * views are captured by the listeners as final locals.
     */
    void initZhuanruDialog() {

        zhuanruDialog = new Dialog(this, R.style.CustomDialog);
        zhuanruDialog.setContentView(R.layout.dialog_licai_zhuanru);
        // This label lives inside the dialog but is updated by both network handlers, so the
        // dialog always shows the latest known available points.
        tv_point_current = (TextView) zhuanruDialog.findViewById(R.id.tv_current_point);
        TextView tv_cancel = (TextView) zhuanruDialog.findViewById(R.id.tv_cancel);
        TextView tv_sure_zhuanru = (TextView) zhuanruDialog.findViewById(R.id.tv_sure_zhuanru);
        final RadioButton rb_3 = (RadioButton) zhuanruDialog.findViewById(R.id.rb_3month);
        final RadioButton rb_6 = (RadioButton) zhuanruDialog.findViewById(R.id.rb_6month);
        final RadioButton rb_9 = (RadioButton) zhuanruDialog.findViewById(R.id.rb_9month);
        final RadioButton rb_12 = (RadioButton) zhuanruDialog.findViewById(R.id.rb_12month);
        final EditText ed_zhuanru = (EditText) zhuanruDialog.findViewById(R.id.ed_zhuanru);

        ed_zhuanru.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            // The whole text must be a digit 1-9 followed by any digits; otherwise the field is
            // emptied. For example, "25" stays, while "025", "0" or "2a" clear the input, so the
            // user cannot keep a leading zero.
            @Override
            public void afterTextChanged(Editable s) {
                // only positive integers without leading zeros are kept
                if (!s.toString().matches("^[1-9]\\d*")) {
                    s.clear();
                }
            }
        });


        // Each month button checks itself, unchecks the other three and records its month count.
        // This way at most one of the four stays checked after a click.
        rb_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_3.setChecked(true);
                rb_6.setChecked(false);
                rb_9.setChecked(false);
                rb_12.setChecked(false);
                months = 3;
            }
        });
        rb_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_6.setChecked(false);
                rb_3.setChecked(false);
                rb_9.setChecked(false);
                rb_12.setChecked(true);
                months=12;
            }
        });
        rb_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_6.setChecked(false);
                rb_3.setChecked(false);
                rb_9.setChecked(true);
                rb_12.setChecked(false);
                months=9;
            }
        });
        rb_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_6.setChecked(true);
                rb_3.setChecked(false);
                rb_9.setChecked(false);
                rb_12.setChecked(false);
                months=6;
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhuanruDialog.dismiss();
                // Cancelling only hides the dialog, so the typed points and chosen month remain
                // the next time it opens.
                T.showLong(LicaiActivity.this, "取消");
            }
        });
        tv_sure_zhuanru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the click until the account has loaded, because the comparison below
                // needs getCurrentIntegral.
                if (rflicaibean == null) {
                    return;
                }
                // Checks run in order: valid text, value above zero, then value within available
                // points. For example, with 500 available, entering 600 shows the not-enough
                // toast, while 200 with the 6-month button checked calls licaiin(200, 6) and
                // closes the dialog.
                if(TextUtil.isValidate(ed_zhuanru.getText().toString())){
                    Integer point=Integer.valueOf(ed_zhuanru.getText().toString());
                if(point>0){
                if (point<=rflicaibean.getCurrentIntegral()) {
                    // The month is chosen from the buttons' checked state, not from the months
                    // field. If no button is checked, nothing is sent and the dialog stays open.
                    if (rb_3.isChecked()) {
                        licaiin(Integer.valueOf(ed_zhuanru.getText().toString()),3);
                        zhuanruDialog.dismiss();
                    } else if (rb_6.isChecked()) {
                        licaiin(Integer.valueOf(ed_zhuanru.getText().toString()),6);
                        zhuanruDialog.dismiss();
                    } else if (rb_9.isChecked()) {
                        licaiin(Integer.valueOf(ed_zhuanru.getText().toString()),9);
                        zhuanruDialog.dismiss();
                    } else if (rb_12.isChecked()) {
                        licaiin(Integer.valueOf(ed_zhuanru.getText().toString()), 12);
                        zhuanruDialog.dismiss();
                    }
                }else {
                    T.showShort(LicaiActivity.this,"可用积分不够!");
                }
                }else {
                    T.showShort(LicaiActivity.this, "输入点积分吧！");
                    }
                }else {
                    T.showShort(LicaiActivity.this, "输入点积分吧！");
                }
            }
        });

    }
    @Override
    protected void initializeData() {
        getDataFromNet();
    }

    @Override
    protected void initializeonclick() {
        ib_back.setOnClickListener(this);
        tv_zhuanru.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_zhuanru:
                // Reuses the dialog built in initZhuanruDialog, so its input and month choice
                // persist between openings.
                zhuanruDialog.show();
                break;
        }
    }

    void setRadioButtonClick() {

    }

    /**
     * Fetches the account for uid and fills the labels and the chart. The handler shows no loading
     * dialog, and the screen stays usable while the request runs.
     */
    void getDataFromNet() {
        HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/rf/loadRegularFinancing/" + uid, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    // The code is compared as a string. Any value other than 201 shows the
                    // server's codeTxt instead of filling the views.
                    if (response.getString("reCode").equals("201")) {

                        // Replaces the shared bean. Once this is non-null, the dialog's confirm
                        // button can validate and send transfers.
                        rflicaibean = JSON.parseObject(response.getString("data"), RfLicaiBean.class);
                        if (rflicaibean != null) {

                            tv_leiji.setText(rflicaibean.getTotalIncome());
                            tv_shouyi.setText(rflicaibean.getIncome());
                            // Writes the dialog's available-points label here so it is current
                            // before the user opens the dialog.
                            tv_point_current.setText("可用积分:" + rflicaibean.getCurrentIntegral());
                            tv_point.setText(rflicaibean.getCurrentIntegral()+"");
                            tv_point_in.setText(rflicaibean.getConstantlyIntegral()+"");
                            // Builds parallel lists where the date at index i labels the rate at
                            // index i. For example, a list of two entries gives two dates and two
                            // rates in the same order.
                            ArrayList<String> xRowData = new ArrayList<String>();
                            ArrayList<Double> yRowData = new ArrayList<Double>();
                            // With an empty or invalid list, both arrays stay empty and the check
                            // below leaves the chart untouched.
                            if (TextUtil.isValidate(rflicaibean.getList())) {
                                for (int i = 0; i < rflicaibean.getList().size(); i++) {
                                    xRowData.add(rflicaibean.getList().get(i).getDate());
                                    yRowData.add(rflicaibean.getList().get(i).getIncomeRate());
                                }
                            }
                            if (TextUtil.isValidate(xRowData) && TextUtil.isValidate(yRowData)) {
                                Log.i("fistShop", "xdata=" + xRowData.toString());
                                Log.i("fistShop", "ydata=" + yRowData.toString());
                                // The chart receives the dates as the x labels and the rates as
                                // the y values.
                                mychart.setData(xRowData,yRowData);
                            }

                        }

                    } else
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));

                } catch (JSONException e) {
                    // A missing key in the response ends here with only a stack trace, and no
                    // toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "静态理财结束");

            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "静态理财开始");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
    /**
     * Posts the point amount and month count, with the user id in the path. On code 201 it adjusts
     * the loaded bean by the moved amount. It depends on rflicaibean being non-null, which the
     * dialog's confirm guard ensures before calling it.
     */
    void licaiin(int point,int month){
        RequestParams params=new RequestParams();
        params.put("integral",point);
        params.put("month", month);

        HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/rf/transferIntegral/" + uid, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        T.showShort(LicaiActivity.this, "转入积分成功");
                        // Mirrors the transfer locally. For example, with 500 available and 100
                        // deposited, moving 200 leaves 300 available and 300 deposited, and the
                        // three labels are refreshed from those values.
                        rflicaibean.setCurrentIntegral(rflicaibean.getCurrentIntegral()-point);
                        rflicaibean.setConstantlyIntegral(rflicaibean.getConstantlyIntegral()+point);
                        tv_point_current.setText("可用积分："+ rflicaibean.getCurrentIntegral());
                        tv_point.setText(rflicaibean.getCurrentIntegral()+"");
                        tv_point_in.setText(rflicaibean.getConstantlyIntegral()+"");

                    } else
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));

                } catch (JSONException e) {
                    // A response without reCode or codeTxt only prints the stack trace, and the
                    // local balances are left unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "转入积分结束");

            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "转入积分开始");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                // On failure no balances change, and the user sees a long toast and can retry from
                // the dialog.
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });

    }


    /**
     * Always returns 3, whatever month button is checked.
     */
    int getMonth(){
        return 3;
    }
}
