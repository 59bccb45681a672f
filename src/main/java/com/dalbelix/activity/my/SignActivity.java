/*
 * Shows a horizontal strip of daily check-in cells and lets the user check in for today.
 * initializeData hands signLists to the adapter, then getSign posts to the server. On reCode
 * "201", getSign parses the reply into signinfobean and labels each server entry with a month/day
 * counted back from today, so index 2 is today. It then appends three unsigned future days and
 * shows the day total. Tapping cell 2 calls sign, which posts the check-in, updates the total and
 * the points on entry 2, then reports through ISign so the cell is marked signed. Both requests
 * run only when LoginDialog.initDialog returns true.
 */
package com.dalbelix.activity.my;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.bean.SignInfoBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.util.LoginDialog;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.dalteza.view.HorizontalListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */

public class SignActivity extends BaseActivity {

    /**
     * Status-bar spacer; initializeViews sets its height to the status bar height on KitKat and
     * later.
     */
    private View ztlview;
    /**
     * Read once when the activity object is built and appended to both request URLs, so a later
     * change of the logged-in bean is not seen here.
     */
    private String uid = MyApplication.getInst().getmLogingBean().id;
    private HorizontalListView horizlistview;
    /**
     * Backing list shared with the adapter through setList. getSign appends server entries first
     * and then three future days, so positions line up with the date offsets: with three server
     * entries, positions 0–2 are two days ago through today and 3–5 are the next three days.
     */
    private List<SignInfoBean.SignListBean> signLists = new ArrayList<>();
    /**
     * Renders each day cell and starts a check-in when the cell for today is tapped; its data is
     * the list given in initializeData.
     */
    @SuppressLint("NewApi")
    private BaseListAdapter<SignInfoBean.SignListBean> adapter = new BaseListAdapter<SignInfoBean.SignListBean>(null) {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled view; the ViewHolder lookups then run on
            // either a new or a reused view.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sign_list_item, null);
            }
            LinearLayout ll_bg = ViewHolder.get(convertView, R.id.ll_bg);
            TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
            tv_time.setText(getDatas().get(position).getDateTime());
            // Signed cells show the signed background and their points, e.g. num 5 gives "5积分".
            // Unsigned cells at positions 0–2 use sign_bg and later positions use sign_unsign;
            // both clear the points text so a recycled view shows none.
            if (getDatas().get(position).isIsSign()) {
                ll_bg.setBackgroundResource(R.drawable.signed_bg);
                tv_num.setText(getDatas().get(position).getNum() + "积分");
            } else if (position < 3) {
                ll_bg.setBackgroundResource(R.drawable.sign_bg);
                tv_num.setText("");
            } else if (position >= 3) {
                ll_bg.setBackgroundResource(R.drawable.sign_unsign);
                tv_num.setText("");
            }
            // A listener is set on every bind so it captures the current position. Only position
            // 2, which getSign labels with today's date, sends a check-in; taps on other cells do
            // nothing.
            ll_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 2) {

                        sign(new ISign() {
                            @Override
                            public void success(boolean isSuccess) {
                                if (isSuccess) {
                                    // The bean at adapter position 2 is the same object that
                                    // sign() has just given its points to, because getSign adds
                                    // the parsed beans themselves to the list. After this refresh
                                    // the cell shows the signed background and "N积分".
                                    getDatas().get(position).setIsSign(true);
                                    notifyDataSetChanged();
                                }

                            }
                        });
                    }
                }
            });
            return convertView;
        }
    };

    @Override
    protected void setContentview() {
        setContentView(R.layout.sign_ac_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics page tracking; the onResume call must stay paired with
        // MobclickAgent.onPause below so each visit is recorded as one session.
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
        // Below KitKat the spacer keeps its layout height, because the status-bar height is
        // applied only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        horizlistview = (HorizontalListView) findViewById(R.id.piclist);
        horizlistview.setAdapter(adapter);
        // Must be assigned before any getSign or sign reply arrives, since both replies write the
        // day total into it.
        tv_all_time = (TextView) findViewById(R.id.tv_all_time);

    }

    /**
     * Null until a getSign reply with reCode "201" is parsed; sign() reads its day and its list
     * entry 2, so it depends on that reply having arrived first.
     */
    private SignInfoBean signinfobean;
    private TextView tv_all_time;


    @Override
    protected void initializeData() {
        // The list is attached before the request starts, so the entries appended in the reply
        // reach the adapter through notifyDataSetChanged without a second setList.
        adapter.setList(signLists);
        getSign();
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.im_message).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.im_message:
                startActivity(MessageActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * Posts a check-in for uid and reports the result through iSign: true only when reCode is
     * "201", false on any other code or on network failure. A JSONException only prints a stack
     * trace and calls neither branch.
     */
    void sign(final ISign iSign) {
        //登录，签到。
        if (new LoginDialog(this).initDialog()) {

            HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/sign/add/" + uid, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop", response.toString());
                    try {
                        if (response.getString("reCode").equals("201")) {
                            T.showShort(getApplicationContext(), "签到成功：积分+" + response.getJSONObject("data").getInt("num"));
                            // Shows the server's day total plus one rather than fetching it again;
                            // signinfobean's own day value is left as it was.
                            tv_all_time.setText((signinfobean.getDay() + 1) + "");
                            // Index 2 is today's entry, so today's cell shows the points returned
                            // in data.num.
                            signinfobean.getSignList().get(2).setNum(response.getJSONObject("data").getInt("num"));
                            adapter.notifyDataSetChanged();
                            iSign.success(true);
                        } else {
                            T.showShort(getApplicationContext(), response.getString("codeTxt"));
                            iSign.success(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.i("fistShop", "签到结束");
                    closeLoadingDialog();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("fistShop", "签到开始");
                    // Shows the loading dialog only while the inherited isFirst flag is set and
                    // clears it, so later check-ins run without the dialog; onFinish still calls
                    // closeLoadingDialog each time.
                    if (isFirst) {
                        showLoadingDialog();
                        isFirst = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("fistShop", "网络请求失败，请检查网络错误");
                    T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
                    iSign.success(false);
                }
            });

        }
    }

    void refreshView() {


    }

    /**
     * Fetches the check-in summary for uid, then builds the list the adapter shows from the server
     * entries plus three future days, and sets the day total.
     */
    void getSign() {
        if (new LoginDialog(this).initDialog()) {

            HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/sign/getSign/" + uid, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("fistShop", response.toString());
                    try {
                        if (response.getString("reCode").equals("201")) {
                            // fastjson maps the "data" string onto SignInfoBean; the list entries
                            // keep their sign flag and points as parsed, and only dateTime is
                            // filled in below.
                            signinfobean = JSON.parseObject(response.getString("data"), SignInfoBean.class);

                            if (TextUtil.isValidate(signinfobean.getSignList())) {
                                for (int i = 0; i < signinfobean.getSignList().size(); i++) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(new Date());
                                    // Entry i is dated i−2 days from today. For example, if today
                                    // is March 10, entries 0, 1 and 2 get "3/8", "3/9" and "3/10".
                                    // Calendar.add carries across months, so on March 1 in a
                                    // non-leap year entry 0 gets "2/27".
                                    calendar.add(Calendar.DAY_OF_MONTH, (i - 2));
                                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                                    // Calendar.MONTH counts from zero, hence the +1 in the label.
                                    int month = calendar.get(Calendar.MONTH) + 1;
                                    SignInfoBean.SignListBean bean = signinfobean.getSignList().get(i);
                                    bean.setDateTime(month + "/" + day);
                                    signLists.add(bean);
                                }
                                // 添加以后三天的时间，但未签到的bean
                                for (int i = 1; i <= 3; i++) {
                                    // Future days 1–3 after today are local beans that are never
                                    // signed, so they always take the sign_unsign background when
                                    // they sit at position 3 or later.
                                    SignInfoBean.SignListBean bean = new SignInfoBean.SignListBean();
                                    bean.setIsSign(false);
                                    Date currDate = new Date();
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(new Date());
                                    calendar.add(Calendar.DAY_OF_MONTH, i);
                                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                                    int month = calendar.get(Calendar.MONTH) + 1;
                                    bean.setDateTime(month + "/" + day);
                                    signLists.add(bean);
                                }

                                Log.i("fistShop", "size()=" + signLists.size());
                                adapter.notifyDataSetChanged();
                            }
                            // The total is set even when the list fails the isValidate check, in
                            // which case no cells are added.
                            tv_all_time.setText(signinfobean.getDay() + "");

                        } else {
                            T.showShort(getApplicationContext(), response.getString("codeTxt"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.i("fistShop", "获取签到信息结束");
                    closeLoadingDialog();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("fistShop", "获取签到信息开始");
                    // Unlike sign(), this always shows the loading dialog; onFinish closes it on
                    // success and on failure alike.
                    showLoadingDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("fistShop", "网络请求失败，请检查网络错误");
                    T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
                }
            });


        }
    }

    /**
     * Callback from sign() to the tapped cell so the cell updates only after the server has
     * accepted the check-in.
     */
    public interface ISign {
        void success(boolean isSuccess);
    }
}
