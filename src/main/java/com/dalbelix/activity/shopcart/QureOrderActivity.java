/*
 * Confirms a shopping-cart order before it is placed. Each onResume posts the draft order JSON
 * from the starting intent, with cart ids and the logged-in user id, to a temporary-order
 * endpoint. The reply is parsed into mQureorderBean, and upUi renders the address, one list row
 * per store and the summed total. The nested adapters save what the user enters into three maps,
 * each keyed by store index followed by item index: the store message, the points amount and the
 * points checkbox state. On submit, onClick checks for error items, login and an address;
 * getJsonobject then merges the bean with those maps and postOrder sends the result, which on
 * success broadcasts a cart refresh and opens the payment screen.
 */
package com.dalbelix.activity.shopcart;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.bean.OrderBean;
import com.dalbelix.bean.QureorderBean;
import com.dalbelix.bean.ShopqureBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.dalteza.view.water.WaterButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class QureOrderActivity extends BaseHidesoftActivity {

    /**
     * Filled by upUi from the draft's address field.
     */
    private TextView shipaddress;// 联系地址
    // 名字
    private TextView name;
    /**
     * Submit button; upUi swaps its background when the draft reports error items.
     */
    private WaterButton postorder;
    private TextView countmoney;// 合计
    /**
     * Draft order JSON from the "resultjson" extra, sent again as merInfos on every onResume.
     */
    private String resultjson;
    /**
     * Set only by a successful temporary-order reply and replaced on each reload. While it is
     * null, the submit branch of onClick does nothing.
     */
    private QureorderBean mQureorderBean;
    private ScrollView scrollv;
    /**
     * Store message per row, keyed groupPosition + "" + position. Only item 0 of a store shows the
     * field, so getJsonobject reads key i + "0".
     */
    private Map<String, String> mapliuyan = new HashMap<String, String>();
    /**
     * Points amount typed per item, stored only when it does not exceed that item's available
     * score.
     */
    private Map<String, String> mapjifen = new HashMap<String, String>();
    /**
     * Cart ids from the "mst" extra, forwarded to both requests when non-empty.
     */
    private String carIds;
    /**
     * "yes" or "no" per item, written only on checkbox clicks. A missing key means isScore is left
     * out of the submitted item JSON.
     */
    private Map<String, String> mapjifenopen = new HashMap<String, String>();
    /**
     * Spacer view sized to the status bar height, so content starts below the immersive status
     * bar.
     */
    private View ztlview;

    @Override
    protected void setContentview() {
        setContentView(R.layout.qureorder_ac_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume for analytics session tracking.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initializeViews() {
        // 软键盘弹出时平移布局
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ztlview = findViewById(R.id.ztlview);
        // On KitKat and later the spacer gets the status bar height; below that it keeps its
        // layout size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight());
            ztlview.setLayoutParams(params);
        }
        // Read once here; onResume reuses the field for each reload.
        carIds = getIntent().getStringExtra("mst");
        listview = (ListView) findViewById(R.id.listview);
        scrollv = (ScrollView) findViewById(R.id.scrollv);
        listview.setDividerHeight(1);
        defaultlistview = (ListView) findViewById(R.id.defaultlistview);
        defaultlistview.setDividerHeight(1);
        resultjson = getIntent().getStringExtra("resultjson");
        shipaddress = (TextView) findViewById(R.id.shipaddress);
        name = (TextView) findViewById(R.id.name);
        postorder = (WaterButton) findViewById(R.id.postorder);
        countmoney = (TextView) findViewById(R.id.countmoney);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The draft is fetched again every time the screen comes back into view, including after
        // the login, message or address screens started from here. The three input maps are not
        // cleared between reloads.
        MobclickAgent.onResume(this);
        if (TextUtil.isValidate(resultjson))
            qureOrder(resultjson, carIds);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void initializeonclick() {
        // All four clicks are routed to onClick below.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.xinxi).setOnClickListener(this);
        findViewById(R.id.address).setOnClickListener(this);
        findViewById(R.id.postorder).setOnClickListener(this);
    }

    /**
     * Outer adapter with one row per store (ShopqureBean). Each row holds a nested ListView whose
     * own adapter covers that store's mlist. It starts with a null list and gets data through
     * setList in upUi.
     */
    private BaseListAdapter<ShopqureBean> succadapter = new BaseListAdapter<ShopqureBean>(null) {

        @Override
        public View getView(final int groupPosition, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.qureorder_qure_item, null);
            }
            TextView storename = ViewHolder.get(view, R.id.storename);
            ListView shoplistview = ViewHolder.get(view, R.id.shoplistview);
            shoplistview.setDividerHeight(1);
            // Captured as final so the inner adapter can read the store's postage.
            final ShopqureBean bean = mAdapterDatas.get(groupPosition);
            storename.setText(TextUtil.isValidate(bean.storeName) ? bean.storeName : "");
            // 填充item 信息
            shoplistview.setAdapter(new BaseListAdapter<ShopqureBean.ShouqureGroup>(bean.mlist) {
                @Override
                public View getView(final int position, View view, ViewGroup parent) {
                    if (view == null) {
                        view = getLayoutInflater().inflate(R.layout.qureorder_child_item, null);
                    }
                    ImageView shoppic = ViewHolder.get(view, R.id.shoppic);
                    TextView shopname = ViewHolder.get(view, R.id.shopname);
                    TextView shopdanprice = ViewHolder.get(view, R.id.shopdanprice);
                    TextView shopnum = ViewHolder.get(view, R.id.shopnum);
                    TextView jifenname = ViewHolder.get(view, R.id.jifenname);
                    TextView guigechoice = ViewHolder.get(view, R.id.guigechoice);
                    final EditText inputnumber = ViewHolder.get(view, R.id.inputnumber);
                    final CheckBox openvoice = ViewHolder.get(view, R.id.openvoice);
                    final EditText liuyan = ViewHolder.get(view, R.id.liuyan);
                    final LinearLayout yunfeilin = ViewHolder.get(view, R.id.yunfeilin);
                    final TextView yunfei = ViewHolder.get(view, R.id.yunfei);
                    View yunfeiview = ViewHolder.get(view, R.id.yunfeiview);
                    // 填充 信息
                    if (position == mAdapterDatas.size() - 1) {
                        yunfeilin.setVisibility(View.VISIBLE);
                        yunfei.setVisibility(View.VISIBLE);
                        yunfeiview.setVisibility(View.VISIBLE);
                    } else {
                        yunfeilin.setVisibility(View.GONE);
                        yunfei.setVisibility(View.GONE);
                        yunfeiview.setVisibility(View.GONE);
                    }
                    if (position != 0) {
                        liuyan.setVisibility(View.GONE);
                    } else {
                        liuyan.setVisibility(View.VISIBLE);
                    }

                    final ShopqureBean.ShouqureGroup shouqureGroup = mAdapterDatas.get(position);
                    guigechoice.setText(TextUtil.isValidate(shouqureGroup.speInfo) ? shouqureGroup.speInfo : "");
                    // 运费
                    if (TextUtil.isValidate(bean.postage)) {
                        if (bean.postage.equals("0")) {
                            yunfei.setText("包邮");
                        } else {
                            if (bean.postage.indexOf(".") != -1) {
                                yunfei.setText("￥" + bean.postage);
                            } else {
                                yunfei.setText("￥" + bean.postage + ".00");
                            }
                        }
                    } else {
                        yunfei.setText("包邮");
                    }

                    // 监听
                    liuyan.removeTextChangedListener((TextWatcher) liuyan.getTag());
                    liuyan.setTag(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (TextUtil.isValidate(s.toString())) {
                                // Key example: store 1, item 0 gives "10". Empty text is never
                                // stored, so the last non-empty value remains in the map.
                                mapliuyan.put(groupPosition + "" + position, s.toString());
                            }
                        }
                    });
                    liuyan.addTextChangedListener((TextWatcher) liuyan.getTag());

                    // 监听
                    inputnumber.removeTextChangedListener((TextWatcher) inputnumber.getTag());
                    inputnumber.setTag(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // With score "50", typing "60" compares greater, so a toast is shown
                            // and the field is cleared, while "30" is stored. With no score, any
                            // input is cleared. The cleared text re-enters this method empty and
                            // changes nothing, so it does not loop.
                            if (TextUtil.isValidate(shouqureGroup.score)) {
                                if (TextUtil.isValidate(s.toString())) {
                                    if (new BigDecimal(s.toString()).compareTo(new BigDecimal(shouqureGroup.score)) > 0) {
                                        T.showShort(getApplicationContext(), "输入积分不能高于可用积分！");
                                        inputnumber.setText("");
                                    } else {
                                        mapjifen.put(groupPosition + "" + position, s.toString());
                                    }
                                }
                            } else if (s.length() > 0) {
                                T.showShort(getApplicationContext(), "无可用积分！");
                                inputnumber.setText("");
                            }
                        }
                    });
                    inputnumber.addTextChangedListener((TextWatcher) inputnumber.getTag());
                    // Shows the item's available score, or 0 when it is missing.
                    jifenname.setText(TextUtil.isValidate(shouqureGroup.score) ? "可使用首逛积分"
                            + shouqureGroup.score + "是否使用" : "可使用首逛积分0是否使用");
                    // 默认是true
                    openvoice.setChecked(true);
                    // isChecked is read after the click has toggled it. Unchecking records "yes"
                    // and shows the points input only when isScore is "false"; checking records
                    // "no" and hides the input. Because setChecked(true) runs on every bind, a
                    // rebound row shows checked whatever the map holds.
                    openvoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!openvoice.isChecked()) {
                                mapjifenopen.put(groupPosition + "" + position, "yes");
                                if (TextUtil.isValidate(shouqureGroup.isScore)
                                        && shouqureGroup.isScore.equals("false")) {
                                    inputnumber.setVisibility(View.VISIBLE);
                                } else {
                                    inputnumber.setVisibility(View.GONE);
                                }
                            } else {
                                mapjifenopen.put(groupPosition + "" + position, "no");
                                if (TextUtil.isValidate(shouqureGroup.isScore)
                                        && shouqureGroup.isScore.equals("false")) {
                                    inputnumber.setVisibility(View.GONE);
                                } else {
                                    inputnumber.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    // Concatenating "" turns a null URL into the string "null"; the app icon is
                    // the placeholder.
                    GlideUtils.disPlayimageDrawable(QureOrderActivity.this, shouqureGroup.merUrl + "", shoppic,
                            R.drawable.app_icon);
                    shopname.setText(TextUtil.isValidate(shouqureGroup.merName) ? shouqureGroup.merName : "");
                    // Same formatting as postage: "8" becomes "￥8.00", "8.5" stays "￥8.5", and a
                    // missing price shows "￥0.00".
                    if (TextUtil.isValidate(shouqureGroup.price)) {
                        if (shouqureGroup.price.indexOf(".") != -1) {
                            shopdanprice.setText(TextUtil.isValidate(shouqureGroup.price) ? "￥"
                                    + shouqureGroup.price : "￥0.00");
                        } else {
                            shopdanprice.setText(TextUtil.isValidate(shouqureGroup.price) ? "￥"
                                    + shouqureGroup.price + ".00" : "￥0.00");
                        }
                    } else {
                        shopdanprice.setText("￥0.00");
                    }
                    // Quantity is shown as "x" plus the number, for example "x2".
                    shopnum.setText(TextUtil.isValidate(shouqureGroup.num) ? "x" + shouqureGroup.num : "");
                    return view;
                }
            });
            return view;
        }
    };

    /**
     * Bound in initializeViews; listview receives succadapter in upUi.
     */
    private ListView listview;
    private ListView defaultlistview;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.xinxi:
                // 消息
                startActivity(MessageActivity.class);
                break;
            case R.id.address:
                // 地址管理
                startActivity(ShopAddressActivity.class);
                break;
            case R.id.postorder:
                // 提交订单
                // 说明确认订单有失效商品
                if (mQureorderBean != null && TextUtil.isValidate(mQureorderBean.errorList)) {
                    return;
                }
                // Login requires both a login bean and a non-empty id; otherwise the login screen
                // opens, and onResume reloads the draft on return.
                if ((MyApplication.getmLogingBean() == null)
                        || (MyApplication.getmLogingBean() != null && !TextUtil
                        .isValidate(MyApplication.getmLogingBean().id))) {
                    T.showShort(getApplicationContext(), "亲，请先登录！");
                    startActivity(LogingActivity.class);
                    return;
                }
                // Submitting needs a loaded draft with at least one store and an address id
                // (haId). The address id is sent as daId.
                if (mQureorderBean != null && TextUtil.isValidate(mQureorderBean.sList)) {
                    if (!TextUtil.isValidate(mQureorderBean.haId)) {
                        T.showShort(getApplicationContext(), "收货地址不能为空！");
                        return;
                    }
                    // 获取订单 格式
                    String merInfos = getJsonobject(mQureorderBean, mQureorderBean.haId);
                    if (!TextUtil.isValidate(merInfos)) {
                        T.showShort(getApplicationContext(), "该订单存在失效商品，请重新确认订单！");
                        return;
                    }
                    // 提交订单
                    postOrder(merInfos, MyApplication.getmLogingBean().id,carIds);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds {"bList":[{"infoList":[{num, merId, speIds, isScore, useIntegral}, ...], "message",
     * "storeId"}, ...], "daId": addressId}, leaving out fields that are empty. Keys i + "" + j
     * match the adapter's groupPosition + "" + position because both walk sList and mlist in the
     * same order.
     */
    private String getJsonobject(QureorderBean bean, String addressId) {
        JSONObject out = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // 父节点
        for (int i = 0; i < bean.sList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                // 子节点
                for (int j = 0; j < bean.sList.get(i).mlist.size(); j++) {
                    JSONObject shoparr = new JSONObject();
                    if (TextUtil.isValidate(bean.sList.get(i).mlist.get(j).num)) {
                        shoparr.put("num", bean.sList.get(i).mlist.get(j).num);
                    }
                    if (TextUtil.isValidate(bean.sList.get(i).mlist.get(j).merId)) {
                        shoparr.put("merId", bean.sList.get(i).mlist.get(j).merId);
                    }
                    if (TextUtil.isValidate(bean.sList.get(i).mlist.get(j).speIds)) {
                        shoparr.put("speIds", bean.sList.get(i).mlist.get(j).speIds);
                    }
                    // Present only if the user clicked this item's checkbox.
                    String jifenopen = mapjifenopen.get(i + "" + j);
                    if (TextUtil.isValidate(jifenopen)) {
                        shoparr.put("isScore", jifenopen);
                    }
                    String jifen = mapjifen.get(i + "" + j);
                    if (TextUtil.isValidate(jifen)) {
                        shoparr.put("useIntegral", jifen);
                    }
                    array.put(j, shoparr);
                }
                jsonObject.put("infoList", array);
                // 第一个子节点
                String liuyan = mapliuyan.get(i + "" + 0);
                if (TextUtil.isValidate(liuyan)) {
                    jsonObject.put("message", liuyan);
                }
                if (TextUtil.isValidate(bean.sList.get(i).storeId)) {
                    jsonObject.put("storeId", bean.sList.get(i).storeId);
                }
                jsonArray.put(i, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            out.put("bList", jsonArray);
            out.put("daId", addressId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    /**
     * Created on the UI thread. sendEmptyMessage in upUi defers scrollTo(0, 0) to a later loop
     * pass, after the new adapters have been set, so the view returns to the top.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            scrollv.scrollTo(0, 0);
        }
    };

    // 更新数据
    private void upUi(QureorderBean bean) {
        shipaddress.setText(TextUtil.isValidate(bean.address) ? bean.address : "");
        // With a consignee, the label is the consignee name followed by two spaces and the phone.
        // Without one, the label shows only the phone, or just the prefix.
        name.setText(TextUtil.isValidate(bean.consignee) ? "收货人：" + bean.consignee
                : "收货人：");
        if (TextUtil.isValidate(bean.consignee)) {
            name.append(TextUtil.isValidate(bean.consigneePhone) ? "  "
                    + bean.consigneePhone : "");
        } else {
            name.setText(TextUtil.isValidate(bean.consigneePhone) ? "收货人："
                    + bean.consigneePhone : "收货人：");
        }
        // With an empty store list, the adapter, list and total keep whatever they held before.
        if (TextUtil.isValidate(bean.sList)) {
            listview.setAdapter(succadapter);
            succadapter.setList(bean.sList);
            BigDecimal total = new BigDecimal("0");
            for (int i = 0; i < bean.sList.size(); i++) {
                if (TextUtil.isValidate(bean.sList.get(i).totalPrice)) {
                    BigDecimal bigDecimal = new BigDecimal(bean.sList.get(i).totalPrice);
                    // Store totals are summed at two decimals, for example "12.5" plus "3" gives
                    // 15.50.
                    total = total.add(bigDecimal).setScale(2);
                }
            }
            countmoney.setText(total.toString());
        }
        // Changes the submit button's background and warns; onClick then refuses submission while
        // errorList is non-empty.
        if (TextUtil.isValidate(bean.errorList)) {
            postorder.setBackgroundResource(R.drawable.circle_btn_loging);
            T.showShort(getApplicationContext(), "该订单存在失效商品，请重新确认订单！");
        }
        // Triggers the deferred scroll-to-top in handler.
        handler.sendEmptyMessage(0);
    }

    /**
     * Requests a priced draft from the server. Without a login bean it only opens the login screen
     * and sends nothing.
     */
    private void qureOrder(String merInfos, String carIds) {
        RequestParams params = new RequestParams();
        params.put("merInfos", merInfos);
        if (TextUtil.isValidate(carIds)) {
            params.put("carIds", carIds);
        }
        if (MyApplication.getmLogingBean() == null) {
            T.showShort(getApplicationContext(), "亲，请先登录！");
            startActivity(LogingActivity.class);
        } else {
            params.put("userId", MyApplication.getmLogingBean().id);
            String url = "http://203.0.113.1:8081/souguangApp/orders/temporaryOrder";
            HttpManger.getIns().post(url, params, new JsonHttpResponseHandler() {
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
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // reCode 201 is treated as success; any other code shows the server's
                        // codeTxt.
                        if (response.getInt("reCode") == 201) {
                            Log.i("fistShop", "订单="
                                    + response.getString("data"));
                            // 解析
                            mQureorderBean = JsonParser.deserializeByJson(
                                    response.getString("data"),
                                    QureorderBean.class);
                            // The UI is updated only when parsing produced a bean, so a bad
                            // payload leaves the previous view.
                            if (mQureorderBean != null)
                                upUi(mQureorderBean);
                        } else {
                            T.showShort(getApplicationContext(),
                                    response.getString("codeTxt"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable,
                            errorResponse);
                    // Network or HTTP failure shows a generic retry toast; mQureorderBean is left
                    // unchanged.
                    T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
                }
            });
        }
    }

    /**
     * Submits the final order JSON built by getJsonobject. The loading dialog spans the request
     * through onStart and onFinish.
     */
    private void postOrder(String merInfos, String userId, String carIds) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        if (TextUtil.isValidate(carIds)) {
            params.put("carIds", carIds);
        }
        params.put("merInfos", merInfos);
        String ordernew = "http://203.0.113.1:8081/souguangApp/orders/generateOrder";
        HttpManger.getIns().post(ordernew, params, new JsonHttpResponseHandler() {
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // On reCode 201, an "shopbus" broadcast with the "updata" extra is sent so
                    // listeners can refresh the cart, even if the order data below fails to parse.
                    if (response.getInt("reCode") == 201) {
                        // 更新
                        Intent intent = new Intent();
                        intent.putExtra("updata", "updata");
                        intent.setAction("shopbus");
                        sendBroadcast(intent);
                        T.showShort(getApplicationContext(), "提交订单成功！");
                        // 成功
                        OrderBean mOrderBean = JsonParser.deserializeByJson(
                                response.getString("data"),
                                OrderBean.class);
                        //订单bean
                        if (mOrderBean != null) {
                            // 支付
                            startActivity(new Intent(getApplicationContext(),
                                    QurePayActivity.class).putExtra("orderbean", mOrderBean));
                        } else {
                            T.showShort(getApplicationContext(), "提交订单失败，请重新提交订单！");
                        }
                    } else {
                        // Any other reCode shows the server's codeTxt and stays on this screen.
                        T.showShort(
                                getApplicationContext(),
                                response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
