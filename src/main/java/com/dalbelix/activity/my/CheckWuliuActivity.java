/*
 * Shows shipment tracking for an order. The courier code, tracking number and order id from the
 * Intent are sent to the logistics endpoint once, during initializeData. On a 201 reCode the data
 * object is parsed into a CkwuliuBean. Its status, company, number and image fill the header
 * views, and its list of tracking entries replaces the adapter's rows. Each row shows an entry's
 * remark and time; the first row is drawn with the yellow icon and dark text and the others in
 * grey. The message icon opens MessageActivity.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.bean.CkwuliuBean;
import com.dalbelix.bean.OrderDetailBean;
import com.dalbelix.bean.OrderDetailBean.LogisticsVoList;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看物流信息
 */
public class CheckWuliuActivity extends BaseActivity {


    private TextView wlzt, kuaidigongsi, yundanbianhao;
    private ListView listview;
    private ImageView shoppic;
    private View ztlview;
    /**
     * Read from the Intent extras in initializeViews and passed unchanged as the com, no and
     * orderId query parameters.
     */
    private String orderId, com, no;
    private CkwuliuBean mCkwuliuBean;

    @Override
    protected void setContentview() {
        setContentView(R.layout.checkwuliu_ac_layout);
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
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        orderId = getIntent().getStringExtra("orderId");
        com = getIntent().getStringExtra("com");
        no = getIntent().getStringExtra("no");

        wlzt = (TextView) findViewById(R.id.wlzt);
        kuaidigongsi = (TextView) findViewById(R.id.kuaidigongsi);
        yundanbianhao = (TextView) findViewById(R.id.yundanbianhao);
        shoppic = (ImageView) findViewById(R.id.shoppic);
        listview = (ListView) findViewById(R.id.listview);
        listview.setDividerHeight(0);
        // The adapter is a field, so its initializer runs at construction, before this method.
        // That lets it be attached here while it has no rows yet.
        listview.setAdapter(adapter);
    }

    @Override
    protected void initializeData() {

        lookwuliu(com, no, orderId);
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.xinxi).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.xinxi:
                // 跳转到我的消息界面
                startActivity(MessageActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Replaced by the list parsed from the response, and the adapter is given that same list
     * through setList.
     */
    private ArrayList<LogisticsVoList> data = new ArrayList<LogisticsVoList>();// 物流数据源

    /**
     * Created with a null list; it gets its rows from lookwuliu's response through setList.
     */
    private BaseListAdapter<LogisticsVoList> adapter = new BaseListAdapter<OrderDetailBean.LogisticsVoList>(null) {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so both branches below set the icon, the line
            // colour and the title colour, overwriting whatever the row's previous position left.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.ckwl_listview_item, null);
            }
            View line_view = ViewHolder.get(convertView, R.id.line_view);
            TextView title = ViewHolder.get(convertView, R.id.title);
            TextView time = ViewHolder.get(convertView, R.id.time);
            ImageView pic = ViewHolder.get(convertView, R.id.pic);
            LogisticsVoList voList = mAdapterDatas.get(position);

            // A missing remark or time shows as empty text, so a recycled row never keeps the text
            // of another entry.
            title.setText(TextUtil.isValidate(voList.remark) ? voList.remark : "");
            time.setText(TextUtil.isValidate(voList.datetime) ? voList.datetime : "");
            // Row 0 is styled apart with a yellow dot, a white line and a dark title. Every other
            // row gets a grey dot, the divider colour for its line and a grey title.
            if (position == 0) {
                pic.setImageResource(R.drawable.icon_wl_yellcir);
                line_view.setBackgroundColor(getResources().getColor(
                        R.color.white));
                title.setTextColor(getResources().getColor(R.color.txt33));
            } else {
                pic.setImageResource(R.drawable.icon_wl_huicir);
                line_view.setBackgroundColor(getResources().getColor(
                        R.color.lincolor_xml));
                title.setTextColor(getResources().getColor(R.color.txt99));
            }
            return convertView;
        }
    };

    /**
     * 查询物流信息
     */
    private void lookwuliu(String com, String no, String orderId) {
        RequestParams params = new RequestParams();
        params.put("com", com);
        params.put("no", no);
        params.put("orderId", orderId);
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/orders/getLogistics", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // isFirst is cleared on the first start, so only the first request shows
                        // the loading dialog. closeLoadingDialog in onFinish still runs on every
                        // request.
                        if (isFirst) {
                            isFirst = false;
                            showLoadingDialog();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getInt("reCode") == 201) {// 状态码
                                mCkwuliuBean = JsonParser.deserializeByJson(
                                        response.getString("data"), CkwuliuBean.class);
                                if (mCkwuliuBean != null) {
                                    // A status of "0" shows "in transit", and any other non-empty
                                    // value shows "signed for". An empty or missing status clears
                                    // the label.
                                    if (TextUtil.isValidate(mCkwuliuBean.status)) {
                                        if (mCkwuliuBean.status.equals("0")) {
                                            wlzt.setText("运输中");
                                        } else {
                                            wlzt.setText("已签收");
                                        }
                                    } else {
                                        wlzt.setText("");
                                    }

                                    kuaidigongsi.setText(TextUtil
                                            .isValidate(mCkwuliuBean.company) ? mCkwuliuBean.company
                                            : "");
                                    yundanbianhao
                                            .setText(TextUtil
                                                    .isValidate(mCkwuliuBean.no) ? mCkwuliuBean.no
                                                    : "");

                                    GlideUtils.disPlayimageDrawable(CheckWuliuActivity.this, ""
                                            + mCkwuliuBean.imgUrl, shoppic, R.drawable.app_icon);

                                    // The bean's list becomes both the data field and the
                                    // adapter's source, replacing the rows that were there before.
                                    data = mCkwuliuBean.list;
                                    adapter.setList(data);

                                }
                            } else {
                                // A non-201 reCode shows the server's codeTxt. This handler has no
                                // onFailure override, so a network failure only closes the loading
                                // dialog and shows no message.
                                T.showShort(getApplicationContext(),
                                        response.getString("codeTxt"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply only prints a stack trace, and the header and list
                            // keep their previous contents.
                            e.printStackTrace();
                        }
                    }
                });
    }

}
