/*
 * Shows the signed-in user's profile page: avatar, name, account line, signature, a formatted
 * balance and a level icon beside the name, plus entries that open other screens. getMyinfo
 * fetches the user record by the id held in MyApplication, saves the raw JSON under
 * "loginfostring", replaces the shared bean and calls upUi to fill the views. freshData and the
 * "changeinfo" receiver both lead into getMyinfo and open LogingActivity when no bean is held;
 * NotifyChange lets any context send that broadcast. initView has to run first, because it finds
 * the views upUi writes to and registers the receiver that onDestroy removes.
 */
package com.dalbelix.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.my.JifenlicaiActivity;
import com.dalbelix.activity.my.MyWalletActivity;
import com.dalbelix.activity.my.MybrankActivity;
import com.dalbelix.activity.my.MycollectionActivity;
import com.dalbelix.activity.my.MyinfoActivity;
import com.dalbelix.activity.my.MyorderActivity;
import com.dalbelix.activity.my.SignActivity;
import com.dalbelix.activity.my.YueActivity;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.dalbelix.util.LoginDialog;
import com.dalteza.activity.BaseFragment;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.SharePreHelper;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {

    private TextView yueonclick, username, useracc, userintro;
    private ImageView useravder, im_setting;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Last bean parsed by getMyinfo; it stays null until the first response with reCode 201, and
     * upUi is reached only when it is non-null.
     */
    private LogingBean mLogingBean;

    /**
     * Settings, profile header and message centre open directly; the other six entries open only
     * when a fresh LoginDialog's initDialog() returns true, and a new dialog object is built on
     * every click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_setting:
                //设置
                startActivity(MyinfoActivity.class);
                break;
            case R.id.myinfo:
                startActivity(MyinfoActivity.class);
                break;
            case R.id.myqianbao:
                //我的钱包
                if (new LoginDialog(getActivity()).initDialog())
                    startActivity(MyWalletActivity.class);

                break;
            case R.id.myorder:
//            订单
                if (new LoginDialog(getActivity()).initDialog())
                    startActivity(MyorderActivity.class);

                break;
            case R.id.mycollection:
                //收藏
                if (new LoginDialog(getActivity()).initDialog())
                    startActivity(MycollectionActivity.class);

                break;
            case R.id.myyhk:
//            银行卡
                if (new LoginDialog(getActivity()).initDialog())
                    startActivity(MybrankActivity.class);
                break;
            case R.id.myjflc:
                //积分理财
                if (new LoginDialog(getActivity()).initDialog())
                    startActivity(JifenlicaiActivity.class);
                break;
            case R.id.myye:
                //余额
                if (new LoginDialog(getActivity()).initDialog())
                    startActivity(YueActivity.class);

                break;
            case R.id.myyqd:
//                邀请签到
                if (new LoginDialog(getActivity()).initDialog())
                    startActivity(SignActivity.class);

                break;
            case R.id.im_message:
                //消息中心
                startActivity(MessageActivity.class);
                break;
        }
    }

    /**
     * Registered on the activity context rather than a local broadcast manager, so it receives
     * broadcasts sent with Context.sendBroadcast, which is how NotifyChange sends its action.
     */
    private void registBroadeservice() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("changeinfo");//注册监听的消息类型
        getActivity().registerReceiver(receiveBroadCast, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in initView; the receiver field is set only there.
        getActivity().unregisterReceiver(receiveBroadCast);//取消监听
    }

    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the inherited inFlater field; the layout is inflated with no parent, so it takes
        // no layout params from the container.
        this.inFlater = inflater;
        View view = inFlater.inflate(R.layout.my_fragment_layout, null);

        initView(view);
        return view;
    }

    /**
     * Every click id wired here must have a case in onClick or the click does nothing; each call
     * also registers a new receiver.
     */
    private void initView(View view) {

        yueonclick = (TextView) view.findViewById(R.id.yueonclick);
        username = (TextView) view.findViewById(R.id.user_name);
        useracc = (TextView) view.findViewById(R.id.user_acc);
        userintro = (TextView) view.findViewById(R.id.user_nickname);
        useravder = (ImageView) view.findViewById(R.id.userupone);

        view.findViewById(R.id.myqianbao).setOnClickListener(this);
        view.findViewById(R.id.myorder).setOnClickListener(this);
        view.findViewById(R.id.mycollection).setOnClickListener(this);
        view.findViewById(R.id.myyhk).setOnClickListener(this);
        view.findViewById(R.id.myjflc).setOnClickListener(this);
        view.findViewById(R.id.myye).setOnClickListener(this);
        view.findViewById(R.id.myyqd).setOnClickListener(this);
        view.findViewById(R.id.im_message).setOnClickListener(this);

        view.findViewById(R.id.myinfo).setOnClickListener(this);
        view.findViewById(R.id.im_setting).setOnClickListener(this);

        registBroadeservice();
    }

    private void upUi() {

        // Concatenating with "" turns a null headPortrait into the text "null" instead of passing
        // null to GlideUtils.
        GlideUtils.disPlayimageDrawable(getActivity(), mLogingBean.headPortrait + "", useravder, R.drawable.app_icon);
        username.setText(TextUtil.isValidate(mLogingBean.name) ? mLogingBean.name : "");
        useracc.setText(TextUtil.isValidate(mLogingBean.phone) ? "首逛号：" + mLogingBean.phone : "");
        userintro.setText(TextUtil.isValidate(mLogingBean.autograph) ? mLogingBean.autograph : "");
        // Only the presence of a dot is checked: "12" becomes "￥12.00", "12.5" stays "￥12.5", and
        // a value TextUtil.isValidate rejects shows "￥0.00".
        if (TextUtil.isValidate(mLogingBean.overallMoney)) {
            if (mLogingBean.overallMoney.indexOf(".") != -1) {
                //包含.
                yueonclick.setText("￥" + mLogingBean.overallMoney);
            } else {
                //不包含.
                yueonclick.setText("￥" + mLogingBean.overallMoney + ".00");
            }

        } else {
            yueonclick.setText("￥0.00");
        }

        //显示等级图标
        Lever[] levers = Lever.values();
        for (Lever lever : levers) {
            if (lever.name().equals(mLogingBean.buyerLevel) || (mLogingBean.buyerLevel != null && mLogingBean.buyerLevel.contains(lever.discription))) {
                //已匹配等级
                Drawable drawable = getResources().getDrawable(lever.srcid);
                // setCompoundDrawables draws using the drawable's existing bounds, so without this
                // setBounds call the icon would have zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                username.setCompoundDrawables(null, null, drawable, null);

                Log.i("fistShop", "等级图标不显示");
            }

            // Inside the loop, so it logs once per constant, five times for each update.
            Log.i("fistShop", "level=" + mLogingBean.buyerLevel);
        }


    }


    @Override
    protected void freshData() {
        // Same branch as ReceiveBroadCast: refetch when a bean is held, otherwise open the login
        // screen and show a toast.
        if (MyApplication.getmLogingBean() != null)
            getMyinfo(MyApplication.getmLogingBean().id);
        else {
            startActivity(LogingActivity.class);
            T.showShort(getActivity(), "亲，请先登录！");
        }
    }

    private void getMyinfo(String userid) {
        // The user id is appended to the request path; the response handler is the only place
        // mLogingBean and the shared bean are replaced.
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/user/loadAppUserInfo/" + userid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only reCode 201 updates anything; the raw data string is saved before
                    // parsing, and the shared bean takes whatever the parser returns, null
                    // included.
                    if (response.getInt("reCode") == 201) {
                        SharePreHelper.getIns().saveShrepreValue("loginfostring", response.getString("data"));
                        mLogingBean = JsonParser.deserializeByJson(response.getString("data"), LogingBean.class);
                        MyApplication.setmLogingBean(mLogingBean);
                        // The response can arrive after the fragment is detached; isAdded keeps
                        // upUi and the error toast from using a missing activity or resources.
                        if (mLogingBean != null && isAdded()) {
                            upUi();
                        }
                    } else if (isAdded()) {
                        T.showShort(getActivity(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static, so any screen can trigger a refetch in every MyFragment whose receiver is registered
     * for "changeinfo".
     */
    public static void NotifyChange(Context context) {
        Intent intent = new Intent();
        intent.setAction("changeinfo");
        context.sendBroadcast(intent);
    }


    /**
     * Inner (non-static) so it can call getMyinfo and startActivity on the enclosing fragment.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            //接收广播; 同时 更新界面;
            if (MyApplication.getmLogingBean() != null)
                getMyinfo(MyApplication.getmLogingBean().id);
            else {
                startActivity(LogingActivity.class);
                T.showShort(getActivity(), "亲，请先登录！");
            }
        }

    }

    /**
     * Maps each level to its icon and to the Chinese text used for the substring match in upUi;
     * icon numbers do not follow declaration order, for example gold uses ic_leve1.
     */
    public enum Lever{
        ordinary(R.drawable.ic_leve5,"普通"),
        silver(R.drawable.ic_leve4,"白银"),
        gold(R.drawable.ic_leve1,"黄金"),
        platinum(R.drawable.ic_leve3,"铂金"),
        masonry(R.drawable.ic_leve2,"钻石");

        private String discription;
        private int srcid;

        public int getSrcid() {
            return srcid;
        }

        Lever(int srcid,String discription) {
            this.srcid = srcid;
            this.discription = discription;
        }
    }

}
