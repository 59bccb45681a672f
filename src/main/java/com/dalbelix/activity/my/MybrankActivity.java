/*
 * Lists the user's bank cards and lets a long press delete one after confirmation. When the screen
 * is opened with a "tixian" extra, a tap picks a card and sends it back in a broadcast. The list
 * is loaded in initializeData and is cleared and reloaded on pull-down and in onNewIntent.
 * Deletion posts the card id and user id, and on success removes the matching cards from the local
 * list instead of reloading. Both requests share the isFirst flag, so only the first request this
 * activity makes shows the blocking loading dialog.
 */
package com.dalbelix.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.BankCartListBean;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MybrankActivity extends BaseActivity {

    private PullToRefreshListView listview;
    private View ztlview;
    /**
     * Backing list for the adapter. It is cleared before each reload because getDataFromNet
     * appends to it.
     */
    private List<BankCartListBean> bankCartListBeans = new ArrayList<>();
    /**
     * Captured once at construction and sent as userId with both the list request and the delete
     * request.
     */
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;


    private BaseListAdapter<BankCartListBean> adapter = new BaseListAdapter<BankCartListBean>(null) {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mybrank_aclist_item, null);
            }
            LinearLayout linonclick = ViewHolder.get(convertView, R.id.linonclick);
            ImageView brank_pic = ViewHolder.get(convertView, R.id.brank_pic);
            TextView brank_name = ViewHolder.get(convertView, R.id.brank_name);
            TextView brank_type = ViewHolder.get(convertView, R.id.brank_type);
            TextView brank_number = ViewHolder.get(convertView, R.id.brank_number);
            // The click and long-click handlers capture this row's position. A recycled view gets
            // new listeners bound to its new position on each getView call.
            linonclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BankCartListBean bankCartListBean = getDatas().get(position);
                    // A tap acts only when TextUtil.isValidate accepts the "tixian" extra the
                    // screen was opened with and the row has a card. The chosen card is then sent
                    // under "ischange" in a "changeinfo" broadcast and this screen closes;
                    // otherwise the tap does nothing.
                    if (TextUtil.isValidate(getIntent().getStringExtra("tixian")) && bankCartListBean != null) {
                        Intent intent = new Intent();
                        intent.putExtra("ischange", bankCartListBean);
                        intent.setAction("changeinfo");
                        sendBroadcast(intent);
                        finish();//若是跳转到这个页面就跳转到修改页面

                    }
                }
            });
            // A long press asks for confirmation before deleting the card at this position,
            // passing that card's id.
            linonclick.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.i("fistShop", "position=" + position);
                    initDialog(getDatas().get(position).getId());
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
            GlideUtils.disPlayimageDrawable(MybrankActivity.this, "" + getDatas().get(position).getBankUrl(), brank_pic, R.drawable.app_icon);
            brank_name.setText(getDatas().get(position).getBankName());
            // Masks all but the last four characters, so a card number "6222021234567890" shows as
            // "**** **** **** 7890". A number that fails TextUtil.isValidate leaves the label
            // empty.
            brank_number.setText(TextUtil.isValidate(getDatas().get(position).getCardNumber()) ? "**** **** **** " + getDatas().get(position).getCardNumber().substring(getDatas().get(position).getCardNumber().length() - 4, getDatas().get(position).getCardNumber().length()) : "");
            return convertView;
        }
    };

    @Override
    protected void setContentview() {
        setContentView(R.layout.mybrank_ac_layout);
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
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        listview = (PullToRefreshListView) findViewById(R.id.pulllistview);
        // Only pull-down is enabled, because the list request sends no paging parameters; the
        // empty onPullUpToRefresh goes with a mode that is not used here.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview.setAdapter(adapter);
        adapter.setList(bankCartListBeans);

        // Pull-down clears the list and fetches it again; clearing first keeps the appended
        // response from duplicating cards.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                bankCartListBeans.clear();
                adapter.notifyDataSetChanged();
                getDataFromNet();


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {


            }
        });
    }

    @Override
    protected void initializeData() {
        // Initial load when the activity is set up. Later reloads come from pull-down and
        // onNewIntent.
        getDataFromNet();
    }


    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.acbar_rightpic_on).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on://返回
                finish();
                break;
            case R.id.acbar_rightpic_on://跳转到添加卡的界面
                startActivity(AddBrankActivity.class);
                break;
        }
    }


    //初始化警告
    void initDialog(final String id) {

        // Confirmation dialog for deleting the card with this id. Only the positive button calls
        // delectCard; the negative button just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("你确定要删除这张银行卡吗？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {//确定删除银行卡
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delectCard(id);
            }
        });


        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * When this instance receives a new intent, the card list is cleared and fetched again, so the
     * list shown matches the server's current list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("fistShop", "intent");
        bankCartListBeans.clear();
        adapter.notifyDataSetChanged();
        getDataFromNet();
    }

    /**
     * Posts userId and appends the returned array to bankCartListBeans. Success is a reCode of
     * "201"; any other code shows codeTxt as a toast.
     */
    void getDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("userId", uid);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/bankCard/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        bankCartListBeans.addAll(JSON.parseArray(response.getString("data"), BankCartListBean.class));
                        // Hands the filled list to the adapter again so the appended cards are
                        // shown.
                        adapter.setList(bankCartListBeans);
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
                // Runs after success or failure, closing any loading dialog and stopping the
                // pull-down indicator.
                closeLoadingDialog();
                listview.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                // isFirst is shared with delectCard, so whichever request runs first is the only
                // one that shows the loading dialog.
                if (isFirst) {
                    showLoadingDialog();
                    isFirst = false;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });



    }
    //删除银行卡
    void delectCard(final String id) {
        // Posts the card id together with the user id. On success the card is removed locally
        // instead of by refetching the list.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("userId", uid);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/bankCard/delect", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        T.showLong(MybrankActivity.this, "删除成功");
                        // Removes every entry whose id equals the deleted id. The index steps back
                        // after each removal so the element that shifts into slot i is still
                        // checked. For ids [A, B, A] with A deleted: i=0 removes A, i goes to -1
                        // and then 0 and keeps B, and i=1 removes the second A, leaving [B].
                        for (int i = 0; i < bankCartListBeans.size(); i++) {
                            BankCartListBean b = bankCartListBeans.get(i);
                            if (b.getId().equals(id)) {
                                bankCartListBeans.remove(b);
                                i--;
                            }
                        }
                        adapter.notifyDataSetChanged();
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
                // Only closes the loading dialog, since deletion is not started from the
                // pull-to-refresh list.
                closeLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shares isFirst with getDataFromNet, so a delete shows the dialog only if no list
                // request has run yet.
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

            }
        });
    }
}
