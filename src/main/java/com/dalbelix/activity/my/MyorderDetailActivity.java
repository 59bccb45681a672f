/*
 * Shows one buyer order's details and lets the buyer act on it according to the order's status.
 * initializeData sends the stored order id to the order-detail endpoint. A reply with reCode 201
 * is parsed into mOrderDetailBean, and upUi fills the text views, builds the summary line, sets
 * the action-button labels and visibility, and hands the order items to the list adapter. onClick
 * later reads those same labels and mOrderDetailBean to decide what each tap does, so the
 * order-dependent branches expect the detail reply to have been handled first. The payment check,
 * shipping reminder, receipt confirmation and deletion are each a separate GET request bracketed
 * by the loading dialog; all but the payment check close the screen when the server answers with
 * reCode 201.
 */
package com.dalbelix.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.community.PublicOrderActivity;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.home.rongchat.ConversationActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.shopcart.QurePayActivity;
import com.dalbelix.bean.MyorderBean;
import com.dalbelix.bean.OrderBean;
import com.dalbelix.bean.OrderDetailBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.dalteza.view.water.WaterButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The button fields sd, sqsh, ckwl and qrsh also act as state: the text that upUi writes into them
 * is what onClick compares to choose an action.
 */
public class MyorderDetailActivity extends BaseActivity {
    private LinearLayout mainlin;
    private WaterButton sd;
    private WaterButton sqsh;
    private WaterButton ckwl;
    private WaterButton qrsh;
    /**
     * Taken from the launching intent's "orderId" extra and sent to the detail, payment, reminder,
     * confirmation and deletion requests; the logistics screen gets the orderId field of the
     * parsed detail instead.
     */
    private String orderId;
    private TextView sendaddress;
    private TextView sendtime;
    private TextView shipname;
    private TextView telephone;
    private TextView myaddress;
    private TextView shijifukuan;
    private TextView yunfei;
    private TextView storename;
    private TextView issend;
    private TextView countprice;
    private TextView liuyan;
    private TextView dingdanbianhao;
    private TextView creattime;
    private TextView paytime;
    private TextView fahuotime;
    private ListView scrolllistview;
    private View ztlview;
    /**
     * Stays null until getData receives reCode 201 with a data payload that deserializes; after
     * that it is read by upUi's callers, by onClick and by every list row.
     */
    private OrderDetailBean mOrderDetailBean;

    @Override
    protected void setContentview() {
        setContentView(R.layout.myorderdetail_ac_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onResume() {
        // MobclickAgent expects each onResume call for an activity to be matched by an onPause
        // call, so these two hooks must stay paired.
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        // From KITKAT (API 19) on, this placeholder view is sized to the status-bar height so the
        // content below it starts clear of the status bar; on older levels it keeps the size given
        // in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        mainlin = (LinearLayout) findViewById(R.id.mainlin);
        sd = (WaterButton) findViewById(R.id.sd);
        sqsh = (WaterButton) findViewById(R.id.sqsh);
        ckwl = (WaterButton) findViewById(R.id.ckwl);
        qrsh = (WaterButton) findViewById(R.id.qrsh);
        // Read once here; if the extra is absent, orderId is null and that null is passed to every
        // request built from it.
        orderId = getIntent().getStringExtra("orderId");
        sendaddress = (TextView) findViewById(R.id.sendaddress);
        sendtime = (TextView) findViewById(R.id.sendtime);
        shipname = (TextView) findViewById(R.id.shipname);
        telephone = (TextView) findViewById(R.id.telephone);
        myaddress = (TextView) findViewById(R.id.myaddress);
        shijifukuan = (TextView) findViewById(R.id.shijifukuan);
        yunfei = (TextView) findViewById(R.id.yunfei);
        storename = (TextView) findViewById(R.id.storename);
        issend = (TextView) findViewById(R.id.issend);
        countprice = (TextView) findViewById(R.id.countprice);
        liuyan = (TextView) findViewById(R.id.liuyan);
        dingdanbianhao = (TextView) findViewById(R.id.dingdanbianhao);
        creattime = (TextView) findViewById(R.id.creattime);
        paytime = (TextView) findViewById(R.id.paytime);
        fahuotime = (TextView) findViewById(R.id.fahuotime);
        scrolllistview = (ListView) findViewById(R.id.scrolllistview);
        scrolllistview.setDividerHeight(1);
        // The adapter field is created by its initializer when the activity is constructed, before
        // any lifecycle callback, so it already exists here although it is declared further down;
        // it holds a null list until upUi supplies the order items.
        scrolllistview.setAdapter(adapter);
    }

    @Override
    protected void initializeData() {
        // Only starts the request; the views are filled asynchronously when the reply arrives.
        getData(orderId);
    }

    /**
     * Copies every displayed field from the parsed detail into the views, falling back to an empty
     * string or to the bare label prefix when TextUtil.isValidate rejects a value. It also
     * configures the action buttons from orderStatus and finally hands the order items to the
     * adapter, whose rows read the same status from mOrderDetailBean.
     */
    private void upUi(OrderDetailBean detailBean) {
        //物流信息
        if (detailBean.logisticsVo != null && TextUtil.isValidate(detailBean.logisticsVo.list)) {
            sendaddress.setText(TextUtil.isValidate(detailBean.logisticsVo.list.get(0).remark) ? detailBean.logisticsVo.list.get(0).remark : "");
            sendtime.setText(TextUtil.isValidate(detailBean.logisticsVo.list.get(0).datetime) ? detailBean.logisticsVo.list.get(0).datetime : "");
        } else {
            sendaddress.setText("");
            sendtime.setText("");
        }

        //收货人信息
        shipname.setText(TextUtil.isValidate(detailBean.deliver) ? "收货人：" + detailBean.deliver : "收货人：");
        telephone.setText(TextUtil.isValidate(detailBean.buyerphone) ? detailBean.buyerphone : "");
        liuyan.setText(TextUtil.isValidate(detailBean.message) ? detailBean.message : "");
        storename.setText(TextUtil.isValidate(detailBean.storeName) ? detailBean.storeName : "");
        myaddress.setText(TextUtil.isValidate(detailBean.address) ? "收货地址：" + detailBean.address : "收货地址：");

        //订单信息
        dingdanbianhao.setText(TextUtil.isValidate(detailBean.expressNum) ? "订单编号：" + detailBean.expressNum : "订单编号：");
        creattime.setText(TextUtil.isValidate(detailBean.createTime) ? "创建时间：" + detailBean.createTime : "创建时间：");
        paytime.setText(TextUtil.isValidate(detailBean.payTime) ? "付款时间：" + detailBean.payTime : "付款时间：");
        fahuotime.setText(TextUtil.isValidate(detailBean.deliveryTime) ? "发货时间：" + detailBean.deliveryTime : "发货时间：");

        // countprice is built in three steps: setText writes the item count, then two appends add
        // the total and the postage. For example, num "3", total "59" and postage "10.5" give
        // "共计3件商品  合计￥59.00(含运费￥10.5)". setText must come first because it resets the text that
        // the appends extend.
        if (TextUtil.isValidate(detailBean.num)) {
            countprice.setText("共计" + detailBean.num + "件商品  ");
        } else {
            countprice.setText("共计0件商品  ");
        }

        // ".00" is added only when the amount has no decimal point at all, so "59" becomes "59.00"
        // while "10.5" stays "10.5" and is not padded to two places.
        if (TextUtil.isValidate(detailBean.total)) {
            if (detailBean.total.indexOf(".") != -1) {
                countprice.append("合计￥" + detailBean.total);
            } else {
                countprice.append("合计￥" + detailBean.total + ".00");
            }
        } else {
            countprice.append("合计￥0.00");
        }

        if (TextUtil.isValidate(detailBean.postage)) {
            if (detailBean.postage.indexOf(".") != -1) {
                countprice.append("(含运费￥" + detailBean.postage + ")");
            } else {
                countprice.append("(含运费￥" + detailBean.postage + ".00)");
            }
        } else {
            countprice.append("(含运费￥0.00)");
        }

        //按钮判断
        if (TextUtil.isValidate(detailBean.orderStatus)) {
            // Each known status sets the header text, shows or hides the logistics row and the
            // sqsh, ckwl and qrsh buttons, and writes the labels that onClick compares. sd itself
            // is never hidden here; only its label changes. A status outside these six matches no
            // branch and leaves the views as the layout or an earlier pass left them.
            if (detailBean.orderStatus.equals("paying")) {
                issend.setText("等待付款");
                findViewById(R.id.ckwllin).setVisibility(View.GONE);
                findViewById(R.id.ckwuliu).setVisibility(View.GONE);
                findViewById(R.id.sqsh).setVisibility(View.GONE);
                findViewById(R.id.ckwl).setVisibility(View.GONE);
                findViewById(R.id.qrsh).setVisibility(View.VISIBLE);
                sd.setText("晒单");
                sqsh.setText("");
                ckwl.setText("");
                qrsh.setText("支付");
            } else if (detailBean.orderStatus.equals("delivery")) {
                issend.setText("等待卖家发货");
                findViewById(R.id.ckwllin).setVisibility(View.GONE);
                findViewById(R.id.ckwuliu).setVisibility(View.GONE);
                findViewById(R.id.sqsh).setVisibility(View.GONE);
                findViewById(R.id.ckwl).setVisibility(View.GONE);
                findViewById(R.id.qrsh).setVisibility(View.VISIBLE);
                sd.setText("晒单");
                sqsh.setText("");
                ckwl.setText("");
                qrsh.setText("提醒发货");
            } else if (detailBean.orderStatus.equals("takeDelivery")) {
                // Only "takeDelivery" gives ckwl the "查看物流" label and sqsh the "申请售后" label, which
                // are the exact labels their click branches require.
                issend.setText("卖家已发货");
                findViewById(R.id.ckwllin).setVisibility(View.VISIBLE);
                findViewById(R.id.ckwuliu).setVisibility(View.VISIBLE);
                findViewById(R.id.sqsh).setVisibility(View.VISIBLE);
                findViewById(R.id.ckwl).setVisibility(View.VISIBLE);
                findViewById(R.id.qrsh).setVisibility(View.VISIBLE);
                sd.setText("晒单");
                sqsh.setText("申请售后");
                ckwl.setText("查看物流");
                qrsh.setText("确认收货");
            } else if (detailBean.orderStatus.equals("sevaluate")) {
                issend.setText("交易成功");
                findViewById(R.id.ckwllin).setVisibility(View.VISIBLE);
                findViewById(R.id.ckwuliu).setVisibility(View.VISIBLE);
                findViewById(R.id.sqsh).setVisibility(View.GONE);
                findViewById(R.id.ckwl).setVisibility(View.GONE);
                findViewById(R.id.qrsh).setVisibility(View.VISIBLE);
                sd.setText("晒单");
                sqsh.setText("");
                ckwl.setText("");
                qrsh.setText("评价");
            } else if (detailBean.orderStatus.equals("completed")) {
                // Differs from "sevaluate" only in clearing sd's label and labelling qrsh "删除订单"
                // instead of "评价".
                issend.setText("交易成功");
                findViewById(R.id.ckwllin).setVisibility(View.VISIBLE);
                findViewById(R.id.ckwuliu).setVisibility(View.VISIBLE);
                findViewById(R.id.sqsh).setVisibility(View.GONE);
                findViewById(R.id.ckwl).setVisibility(View.GONE);
                findViewById(R.id.qrsh).setVisibility(View.VISIBLE);
                sd.setText("");
                sqsh.setText("");
                ckwl.setText("");
                qrsh.setText("删除订单");
            } else if (detailBean.orderStatus.equals("afterSale")) {
                issend.setText("退款成功");
                findViewById(R.id.ckwllin).setVisibility(View.GONE);
                findViewById(R.id.ckwuliu).setVisibility(View.GONE);
                // Hides the whole bottomlin bar, which getData makes visible just before calling
                // upUi; that order is what lets this branch override it. sqsh, ckwl and qrsh are
                // set visible here but all receive empty labels.
                findViewById(R.id.bottomlin).setVisibility(View.GONE);
                findViewById(R.id.sqsh).setVisibility(View.VISIBLE);
                findViewById(R.id.ckwl).setVisibility(View.VISIBLE);
                findViewById(R.id.qrsh).setVisibility(View.VISIBLE);
                sd.setText("");
                sqsh.setText("");
                ckwl.setText("");
                qrsh.setText("");
            }
        } else {
            // With no status, the logistics row and the three buttons are hidden, and only sd
            // keeps a label.
            issend.setText("");
            findViewById(R.id.ckwllin).setVisibility(View.GONE);
            findViewById(R.id.ckwuliu).setVisibility(View.GONE);
            findViewById(R.id.sqsh).setVisibility(View.GONE);
            findViewById(R.id.ckwl).setVisibility(View.GONE);
            findViewById(R.id.qrsh).setVisibility(View.GONE);
            sd.setText("晒单");
            sqsh.setText("");
            ckwl.setText("");
            qrsh.setText("");
        }

        //价格
        if (TextUtil.isValidate(detailBean.postage)) {
            if (detailBean.postage.indexOf(".") != -1) {
                yunfei.setText("￥" + detailBean.postage);
            } else {
                yunfei.setText("￥" + detailBean.postage + ".00");
            }
        } else {
            yunfei.setText("￥0.00");
        }

        if (TextUtil.isValidate(detailBean.total)) {
            if (detailBean.total.indexOf(".") != -1) {
                shijifukuan.setText("￥" + detailBean.total);
            } else {
                shijifukuan.setText("￥" + detailBean.total + ".00");
            }
        } else {
            shijifukuan.setText("￥0.00");
        }

        //商品列表
        adapter.setList(detailBean.orderItems);
    }

    @Override
    protected void initializeonclick() {
        // sqsh, ckwl and qrsh are registered even while hidden; whether a tap does anything is
        // decided by their labels inside onClick.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.xinxi).setOnClickListener(this);
        findViewById(R.id.lxmj).setOnClickListener(this);
        findViewById(R.id.callphone).setOnClickListener(this);
        findViewById(R.id.sd).setOnClickListener(this);
        findViewById(R.id.ckwl).setOnClickListener(this);
        findViewById(R.id.qrsh).setOnClickListener(this);
        findViewById(R.id.ckwllin).setOnClickListener(this);
        findViewById(R.id.sqsh).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The sd, lxmj and callphone branches check mOrderDetailBean for
        // null, while the ckwl, ckwllin and delete branches read its orderStatus directly and so
        // rely on the detail having been loaded.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.xinxi:
                startActivity(MessageActivity.class);
                break;
            case R.id.ckwl:
                // The label is checked first, so ckwl acts only after upUi gave it "查看物流", which
                // happens only for "takeDelivery"; the status test below allows "takeDelivery" and
                // "afterSale".
                if (TextUtil.isValidate(ckwl.getText().toString()) && ckwl.getText().toString().equals("查看物流")) {
                    if ((mOrderDetailBean.orderStatus.equals("takeDelivery")
                            || mOrderDetailBean.orderStatus.equals("afterSale"))) {

                        // The tracking number expressNum and the order id must pass isValidate;
                        // the courier code com is forwarded without a check.
                        if (TextUtil.isValidate(mOrderDetailBean.expressNum)
                                && TextUtil.isValidate(mOrderDetailBean.expressNum)
                                && TextUtil.isValidate(mOrderDetailBean.orderId)) {
                            startActivity(new Intent(getApplicationContext(), CheckWuliuActivity.class)
                                    .putExtra("com", mOrderDetailBean.com)
                                    .putExtra("no", mOrderDetailBean.expressNum)
                                    .putExtra("orderId", mOrderDetailBean.orderId));
                        } else {
                            T.showShort(getApplicationContext(), "亲，订单信息不全！");
                        }
                    }
                }

                break;
            case R.id.qrsh:
                // qrsh carries one of five action labels written by upUi. Each string compared
                // here must match upUi's text exactly, or the tap matches no branch and does
                // nothing.
                if (TextUtil.isValidate(qrsh.getText().toString())) {
                    if (qrsh.getText().toString().equals("支付")) {
                        // The payment check uses the orderId from the intent, not the id in the
                        // parsed detail.
                        postPay(orderId);
                    } else if (qrsh.getText().toString().equals("提醒发货")) {
                        tixingSend(orderId);
                    } else if (qrsh.getText().toString().equals("确认收货")) {
                        // "是" is attached to the dialog's negative-button slot and "否" to the
                        // positive slot, so the attached handler, not the slot name, decides the
                        // outcome.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MyorderDetailActivity.this);
                        dialog.setMessage("确认收货？");
                        dialog.setCancelable(true);
                        dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirmation needs a logged-in user. Without one, the dialog is
                                // not dismissed and the login message is passed to T.showShort
                                // instead.
                                if (MyApplication.getmLogingBean() != null) {
                                    qureShip(orderId, MyApplication.getmLogingBean().id);
                                    dialog.dismiss();
                                } else {
                                    T.showShort(getApplicationContext(), "亲，请先登录！");
                                }
                            }
                        });
                        dialog.setPositiveButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else if (qrsh.getText().toString().equals("评价")) {
                        // The comment screen receives the "orderinfo" extra that launched this
                        // screen, not data from the detail reply; request code 359 is the same one
                        // used to start the after-sale screen.
                        MyorderBean myorderBean = (MyorderBean) getIntent().getSerializableExtra("orderinfo");
                        startActivityForResult(new Intent(getApplicationContext(), SendCommentActivity.class)
                                .putExtra("orderinfo", myorderBean), 359);
                    } else if (qrsh.getText().toString().equals("删除订单")) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MyorderDetailActivity.this);
                        dialog.setTitle("提示");
                        dialog.setMessage("是否删除该订单？");
                        dialog.setCancelable(true);
                        dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed before the login check, and the current
                                // orderStatus is sent with the delete request; without a logged-in
                                // id, the login screen is opened instead.
                                dialog.dismiss();
                                if (MyApplication.getmLogingBean() != null
                                        && TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
                                    delageOrder(orderId, MyApplication.getmLogingBean().id, mOrderDetailBean.orderStatus);
                                } else {
                                    T.showShort(getApplicationContext(), "亲，请先登录!");
                                    startActivity(LogingActivity.class);
                                }
                            }
                        });
                        dialog.setPositiveButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
                break;
            case R.id.ckwllin:
                // Unlike the ckwl branch, there is no label check here. The logistics row is
                // visible only for "takeDelivery", "sevaluate" and "completed", and this test
                // accepts "takeDelivery" and "afterSale", so among the visible states only
                // "takeDelivery" reaches the logistics screen.
                if ((mOrderDetailBean.orderStatus.equals("takeDelivery") || mOrderDetailBean.orderStatus.equals("afterSale"))) {

                    if (TextUtil.isValidate(mOrderDetailBean.expressNum)
                            && TextUtil.isValidate(mOrderDetailBean.expressNum)
                            && TextUtil.isValidate(mOrderDetailBean.orderId)) {
                        startActivity(new Intent(getApplicationContext(), CheckWuliuActivity.class)
                                .putExtra("com", mOrderDetailBean.com)
                                .putExtra("no", mOrderDetailBean.expressNum)
                                .putExtra("orderId", mOrderDetailBean.orderId));
                    } else {
                        T.showShort(getApplicationContext(), "亲，订单信息不全！");
                    }
                }
                break;
            case R.id.sqsh:
                // Only the "申请售后" label, which upUi sets for "takeDelivery", opens the after-sale
                // screen; that screen receives the launching intent's "orderinfo" extra.
                if (sqsh.getText().toString().equals("申请售后")) {
                    startActivityForResult(new Intent(getApplicationContext(), ApplyShouhouActivity.class)
                            .putExtra("orderinfo", getIntent().getSerializableExtra("orderinfo")), 359);
                }
                break;
            case R.id.sd:
                // Opens the show-order screen for the first order item only, using its mId. It
                // requires a label on sd, a loaded detail and an item list that passes isValidate;
                // the per-row buttons cover the other items.
                if (TextUtil.isValidate(sd.getText().toString()) && mOrderDetailBean != null && TextUtil.isValidate(mOrderDetailBean.orderItems)) {
                    startActivity(new Intent(getApplicationContext(), PublicOrderActivity.class)
                            .putExtra("mid", mOrderDetailBean.orderItems.get(0).mId));
                }
                break;
            case R.id.lxmj:
                if (mOrderDetailBean != null && TextUtil.isValidate(mOrderDetailBean.sellerId)) {
                    // Starts ConversationActivity, then asks RongIM for a private conversation
                    // whose target id is "seller_" followed by sellerId (for example, sellerId
                    // "42" gives "seller_42"); the title argument is a fixed string.
                    startActivity(ConversationActivity.class);
                    Log.i("fistShop", "MyorderDetail.rid=" + mOrderDetailBean.sellerId);
                    RongIM.getInstance()
                            .startConversation(this, Conversation.ConversationType.PRIVATE,
                                    "seller_" + mOrderDetailBean.sellerId, "聊天标题");
                }
                break;
            case R.id.callphone:
                // Both the confirmation dialog and the call depend on sellerphone passing
                // isValidate; otherwise the else branch reports that the seller left no number.
                if (mOrderDetailBean != null && TextUtil.isValidate(mOrderDetailBean.sellerphone)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MyorderDetailActivity.this);
                    dialog.setMessage("是否拨打电话？");
                    dialog.setCancelable(true);
                    Log.i("fistShop", "phone=" + mOrderDetailBean.sellerphone);
                    dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // and Android allows it only when the app holds the CALL_PHONE
                            // permission. The number is read from mOrderDetailBean again at the
                            // moment "是" is tapped.
                            intent.setAction("android.intent.action.CALL");
                            intent.setData(Uri.parse("tel:" + mOrderDetailBean.sellerphone));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    T.showShort(getApplicationContext(), "卖家很懒，没有留下电话号码!");
                }
                break;
        }
    }

    /**
     * Row adapter for the order items. It starts with a null list and later receives
     * detailBean.orderItems from upUi, and getView reads items from mAdapterDatas, the list held
     * by the base class. Each row reads mOrderDetailBean to decide whether its own show-order
     * button appears.
     */
    private BaseListAdapter<MyorderBean.OrderItems> adapter = new BaseListAdapter<MyorderBean.OrderItems>(null) {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The row layout is inflated only when no recycled view is offered; otherwise the
            // recycled view is rebound, so every field below has to be set on each call or it
            // would keep a previous item's value.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.orderdetail_item, null);
            }
            ImageView shoppicstore = ViewHolder.get(convertView, R.id.shoppicstore);
            TextView shopname = ViewHolder.get(convertView, R.id.shopname);
            TextView shopdanprice = ViewHolder.get(convertView, R.id.shopdanprice);
            TextView shopnum = ViewHolder.get(convertView, R.id.shopnum);
            TextView guige = ViewHolder.get(convertView, R.id.guige);
            WaterButton sd = ViewHolder.get(convertView, R.id.sd);
            MyorderBean.OrderItems orderItems = mAdapterDatas.get(position);
            guige.setText(TextUtil.isValidate(orderItems.specification) ? orderItems.specification : "");
            // Prefixing "" turns a null imgUrl into the string "null" rather than passing null;
            // app_icon is passed as the fallback drawable.
            GlideUtils.disPlayimageDrawable(MyorderDetailActivity.this, "" + orderItems.imgUrl, shoppicstore, R.drawable.app_icon);
            shopname.setText(TextUtil.isValidate(orderItems.name) ? orderItems.name : "");

            // Row show-order buttons appear only for "sevaluate" and "completed". A status not
            // listed here matches no branch and leaves whatever visibility the recycled or freshly
            // inflated view had.
            if (mOrderDetailBean != null && TextUtil.isValidate(mOrderDetailBean.orderStatus)) {

                if (mOrderDetailBean.orderStatus.equals("paying")) {
                    sd.setVisibility(View.GONE);
                } else if (mOrderDetailBean.orderStatus.equals("delivery")) {
                    sd.setVisibility(View.GONE);
                } else if (mOrderDetailBean.orderStatus.equals("takeDelivery")) {
                    sd.setVisibility(View.GONE);
                } else if (mOrderDetailBean.orderStatus.equals("sevaluate")) {
                    sd.setVisibility(View.VISIBLE);
                } else if (mOrderDetailBean.orderStatus.equals("completed")) {
                    sd.setVisibility(View.VISIBLE);
                } else if (mOrderDetailBean.orderStatus.equals("afterSale")) {
                    sd.setVisibility(View.GONE);
                }
            } else {
                sd.setVisibility(View.GONE);
            }

            // A new listener is set on every bind so it captures this call's position; a recycled
            // row therefore always opens the show-order screen for the item it currently shows.
            sd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), PublicOrderActivity.class)
                            .putExtra("mid", mAdapterDatas.get(position).mId));
                }
            });

            // The unit price uses the same ".00" rule as the totals; for example, "12" is shown as
            // "￥12.00".
            if (TextUtil.isValidate(orderItems.price)) {
                if (orderItems.price.indexOf(".") != -1) {
                    shopdanprice.setText("￥" + orderItems.price);
                } else {
                    shopdanprice.setText("￥" + orderItems.price + ".00");
                }
            } else {
                shopdanprice.setText("￥0.00");
            }

            // The quantity is prefixed with "x", so num "2" shows "x2"; a rejected value shows
            // "x0".
            shopnum.setText(TextUtil.isValidate(orderItems.num) ? "x" + orderItems.num : "x0");
            return convertView;
        }

    };

    /**
     * 删除订单
     */
    private void delageOrder(String orderId, String userId, String status) {
        // Sends the order id, the user id and the orderStatus held when the dialog was confirmed
        // as parameters of a GET request.
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("userId", userId);
        params.put("status", status);
        HttpManger.getIns().get("http://203.0.113.1:8081/souguangApp/orders/deleteOrder", params, new JsonHttpResponseHandler() {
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
                    // Success is read from the body's reCode field, where 201 means done; any
                    // other code shows the server's codeTxt. A missing key throws JSONException,
                    // which is only printed, and the screen stays open.
                    if (response.getInt("reCode") == 201) {
                        T.showShort(getApplicationContext(), "删除订单成功！");
                        MyorderDetailActivity.this.finish();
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
     * 确认收货
     */
    private void qureShip(String orderId, String userId) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("userId", userId);
        // Confirms receipt with the order and user ids. On reCode 201 the screen closes, so the
        // new status is not redrawn here.
        HttpManger.getIns().get("http://203.0.113.1:8081/souguangApp/orders/confirmDelivery", params, new JsonHttpResponseHandler() {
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
                    if (response.getInt("reCode") == 201) {
                        T.showShort(getApplicationContext(), "已确认！");
                        MyorderDetailActivity.this.finish();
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
     * 提醒发货
     */
    private void tixingSend(String orderId) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        // Sends only the order id; a successful reminder also closes the screen.
        HttpManger.getIns().get("http://203.0.113.1:8081/souguangApp/orders/remindSendGood", params, new JsonHttpResponseHandler() {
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
                    if (response.getInt("reCode") == 201) {
                        T.showShort(getApplicationContext(), "已提醒，请耐心等待！");
                        MyorderDetailActivity.this.finish();
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void postPay(String Id) {
        RequestParams params = new RequestParams();
        params.put("id", Id);
        // The payment check sends the order id under the key "id" rather than "orderId"; on
        // success it hands the returned order to QurePayActivity.
        HttpManger.getIns().get("http://203.0.113.1:8081/souguangApp/pay/checkOrderPay", params, new JsonHttpResponseHandler() {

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
                // Of the requests in this class, this is the only one that reacts to a failed JSON
                // request, showing a network message.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("reCode") == 201) {
                        Intent intent = new Intent();
                        intent.putExtra("updata", "updata");
                        intent.setAction("shopbus");
                        // The "shopbus" broadcast with the "updata" extra is sent as soon as
                        // reCode is 201, before the data payload is parsed, so receivers are
                        // notified even if the next step finds no order.
                        sendBroadcast(intent);
                        T.showShort(getApplicationContext(), "提交订单成功！");
                        OrderBean mOrderBean = JsonParser.deserializeByJson(response.getString("data"), OrderBean.class);
                        if (mOrderBean != null) {
                            startActivity(new Intent(getApplicationContext(), QurePayActivity.class)
                                    .putExtra("orderbean", mOrderBean));
                        } else {
                            T.showShort(getApplicationContext(), "提交订单失败，请重新提交订单！");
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
     * 获取订单详情
     */
    private void getData(String orderId) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("type", "buyer");
        // Requires a logged-in user: getmLogingBean() is dereferenced without a check, so it must
        // not return null when this screen loads.
        params.put("userId", MyApplication.getmLogingBean().id);
        HttpManger.getIns().get("http://203.0.113.1:8081/souguangApp/orders/getOrderById", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is shown only when isFirst is set, but onFinish closes it in
                // every case.
                if (isFirst) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());

                try {
                    if (response.getInt("reCode") == 201) {
                        // If reCode is 201 but the data does not deserialize, mOrderDetailBean
                        // stays null and mainlin and bottomlin are left untouched.
                        mOrderDetailBean = JsonParser.deserializeByJson(response.getString("data"), OrderDetailBean.class);
                        if (mOrderDetailBean != null) {
                            mainlin.setVisibility(View.VISIBLE);
                            // bottomlin is made visible before upUi runs so that the "afterSale"
                            // branch can hide it again.
                            findViewById(R.id.bottomlin).setVisibility(View.VISIBLE);
                            upUi(mOrderDetailBean);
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
}
