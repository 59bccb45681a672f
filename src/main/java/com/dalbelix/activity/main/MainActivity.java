/*
 * Hosts five tab fragments in one container and switches between them by hiding the visible one
 * and showing or adding the next, with `model` tracking which one is shown. During setup it starts
 * a location request, connects to the RongIM server when a login bean exists, and registers
 * receivers for push messages, "LoginSuccess" and "fragmenttype" tab-switch broadcasts. A tab can
 * change from a radio-button click, from a "fragmenttype" broadcast, or on resume when the intent
 * carries a "shopbus" extra. initializeViews must find the radio buttons and register the
 * receivers before initializeData, onClick, the receivers or onDestroy use them.
 */
package com.dalbelix.activity.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.view.NotificationView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.SharePreHelper;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Set;

public class MainActivity extends BaseHidesoftActivity {
    /**
     * The model whose fragment is currently shown; null until the first switchcont call adds the
     * home fragment, then always the last switch target.
     */
    private FragmentModel model = null;
    /**
     * Each tab model is built once in initializeData, and switchcont compares models by reference,
     * so these must stay the same instances for hide/show to work.
     */
    private FragmentModel modehomepage = null;
    private FragmentModel modemerchants = null;
    private FragmentModel modeshequ = null;
    private FragmentModel modebuybus = null;
    private FragmentModel modemy = null;
    private RadioButton homepage;
    private RadioButton merchants;
    private RadioButton shequ;
    private RadioButton buybus;
    private RadioButton my;
    private View ztlview;
    BroadcastReceiver loginReceiver;
    /**
     * Both start at zero and become 1 after the first click on their tab, so the refresh
     * broadcasts in onClick go out only from the second click onward.
     */
    private int mynum = 0;
    private int shopbusnum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);// 重建时不恢复旧的碎片，由 initializeViews 重新加入首页
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.activity_main);
        SysApplication.getInstance().addActivity(this);
        setImmerseLayout();

        // 实例化LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        // 注册监听函数
        mLocationClient.registerLocationListener(mMyLocationListener);
        initLocation();
        // 连服务器
        if (MyApplication.getmLogingBean() != null) {
            connect(MyApplication.getmLogingBean().rongyunToken);
        }
    }

    private LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;

    /**
     * Any IllegalArgumentException thrown by RongIM.connect is printed and swallowed, so the
     * activity keeps running without chat; results arrive on the callback below.
     */
    private void connect(String token) {
        Log.i("fistShop", "开始融云连接");
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    // The saved "loginfostring" preference is cleared only when "loadfirst" holds
                    // a value TextUtil.isValidate accepts; initializeViews writes "two" there.
                    if(TextUtil.isValidate(SharePreHelper.getIns().getShrepreValue("loadfirst",null))){
                        SharePreHelper.getIns().saveShrepreValue("loginfostring","");
                    }
                }

                @Override
                public void onSuccess(String userName) {
                    // The same image-and-camera extension array is applied to both private and
                    // public-service conversations.
                    InputProvider.ExtendProvider[] provider = {
                            new ImageInputProvider(RongContext.getInstance()),
                            new CameraInputProvider(RongContext.getInstance()),

                    };
                    RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
                    RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PUBLIC_SERVICE, provider);

                    // The chat id is "buyer_" plus the login id, the same string later used as the
                    // JPush alias, so id 42 gives "buyer_42" for both; appending "" turns a null
                    // portrait into the text "null" before parsing.
                    RongIM.getInstance().setCurrentUserInfo(new UserInfo("buyer_" + MyApplication.getmLogingBean().id, MyApplication.getmLogingBean().name, Uri.parse(MyApplication.getmLogingBean().headPortrait + "")));
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                            @Override
                            public void onMessageIncreased(int i) {
                            }
                        });
                        // For private conversations each unread-count change is rebroadcast as
                        // "upmyinforong" with the count as a string under "data", then handed to
                        // NotificationView.
                        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                            @Override
                            public void onMessageIncreased(int count) {
                                Intent intent = new Intent();
                                intent.putExtra("data", count + "");
                                intent.setAction("upmyinforong");
                                sendBroadcast(intent);
                                Log.i("fistShop", "unreadCount=" + count);
                                NotificationView.unReadCount(count);
                            }
                        }, Conversation.ConversationType.PRIVATE);
                    }

                    // The alias result callback is empty, so alias failures go unnoticed here.
                    JPushInterface.setAlias(getApplicationContext(), "buyer_" + MyApplication.getmLogingBean().id, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {

                        }
                    });
                    TextUtil.isValidate(SharePreHelper.getIns().getShrepreValue("loadfirst", null));

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Errors are only logged; nothing retries here, but the next "LoginSuccess"
                    // broadcast calls connect again.
                    Log.d("fistShop", "--onError" + errorCode);
                }
            });
        } catch (IllegalArgumentException e) {
            // 捕获IllegalArgumentException异常
            e.printStackTrace();
        }

    }

    // 初始化定位相关
    private void initLocation() {
        // Scan span 0 with the listener stopping the client after a usable fix means one location
        // per activity start.
        LocationClientOption option = new LocationClientOption();
        //设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //返回的定位结果是百度经纬度，默认值gcj02
        option.setCoorType("bd09ll");
        //设置发起定位请求的间隔时间
        option.setScanSpan(0);
        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
        //可选，默认false,设置是否使用gps
        option.setOpenGps(false);
        //可选，默认false,设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setLocationNotify(false);
        //可选，设置是否在stop的时候杀死定位SDK的service进程
        option.setIgnoreKillProcess(false);
        //可选，默认false，设置是否收集CRASH信息，默认收集
        option.SetIgnoreCacheException(false);
        //可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        option.setEnableSimulateGps(false);
        //可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationDescribe(true);
        //可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // GPS, network and offline fixes are stored and stop the client; any other result type
            // stores null and leaves the client running.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                MyApplication.setCurrentLocation(location);
                mLocationClient.stop();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                MyApplication.setCurrentLocation(location);
                mLocationClient.stop();

            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                MyApplication.setCurrentLocation(location);
                mLocationClient.stop();
            } else {
                MyApplication.setCurrentLocation(null);
            }
        }


    }


    /**
     * 动态注册广播
     */
    public void registerMessageReceiver() {
        // The filter priority is 1000, and only MESSAGE_RECEIVED_ACTION reaches MessageReceiver.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);

        // On "LoginSuccess", connect is repeated with the token of whatever login bean is current
        // at that moment.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (MyApplication.getmLogingBean() != null) {
                    connect(MyApplication.getmLogingBean().rongyunToken);
                }
            }
        };
        registerReceiver(loginReceiver, new IntentFilter("LoginSuccess"));
    }

    @Override
    protected void onDestroy() {
        // All three receivers are unregistered together, so registerMessageReceiver and
        // registBroadeservice must both have run, which initializeViews does.
        unregisterReceiver(mMessageReceiver);
        unregisterReceiver(loginReceiver);
        unregisterReceiver(receiveBroadCast);
        super.onDestroy();
    }

    //注册方法
    private void registBroadeservice() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("fragmenttype");
        registerReceiver(receiveBroadCast, filter);

    }

    /**
     * 广播接收
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A "datatype" of "1" to "4" selects home, merchants, shequ or buybus, any other value
            // picks my, and a value TextUtil.isValidate rejects changes nothing.
            String datatype = intent.getStringExtra("datatype");
            String industryId = intent.getStringExtra("industryId");

            if (TextUtil.isValidate(datatype)) {
                if (datatype.equals("1")) {
                    homepage.setSelected(true);
                    merchants.setSelected(false);
                    shequ.setSelected(false);
                    buybus.setSelected(false);
                    my.setSelected(false);
                    switchcont(model, modehomepage);
                } else if (datatype.equals("2")) {
                    merchants.setSelected(true);
                    homepage.setSelected(false);
                    homepage.setChecked(false);
                    shequ.setSelected(false);
                    buybus.setSelected(false);
                    my.setSelected(false);
                    // For "2", the received "industryId" is forwarded in a "ReceiveBroadCastno"
                    // broadcast before the merchants fragment is shown.
                    Intent intent1 = new Intent();
                    intent1.putExtra("industryId", industryId);
                    intent1.setAction("ReceiveBroadCastno");
                    sendBroadcast(intent1);
                    switchcont(model, modemerchants);
                } else if (datatype.equals("3")) {
                    homepage.setSelected(false);
                    merchants.setSelected(false);
                    shequ.setSelected(true);
                    buybus.setSelected(false);
                    my.setSelected(false);
                    switchcont(model, modeshequ);
                } else if (datatype.equals("4")) {
                    homepage.setSelected(false);
                    merchants.setSelected(false);
                    shequ.setSelected(false);
                    buybus.setSelected(true);
                    my.setSelected(false);
                    switchcont(model, modebuybus);
                } else {
                    homepage.setSelected(false);
                    merchants.setSelected(false);
                    shequ.setSelected(false);
                    buybus.setSelected(false);
                    my.setSelected(true);
                    switchcont(model, modemy);
                }
            }
        }
    }

    private ReceiveBroadCast receiveBroadCast;

    @Override
    protected void initializeViews() {
        ztlview= findViewById(R.id.ztlview);
        // From KitKat on, the spacer view is given the status-bar height as its own height; on
        // older versions its layout is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight());
             ztlview.setLayoutParams(para);
        }
        registerMessageReceiver();
        // This "two" value is what onTokenIncorrect checks before clearing "loginfostring".
        SharePreHelper.getIns().saveShrepreValue("loadfirst", "two");
        homepage = (RadioButton) findViewById(R.id.homepage);
        merchants = (RadioButton) findViewById(R.id.merchants);
        shequ = (RadioButton) findViewById(R.id.shequ);
        buybus = (RadioButton) findViewById(R.id.buybus);
        my = (RadioButton) findViewById(R.id.my);
        registBroadeservice();
    }

    @Override
    protected void initializeData() {
        // Each tab fragment is created once here, and with model still null the first switchcont
        // call adds the home fragment instead of hiding anything.
        modehomepage = new FragmentModel(1, new HomepageFragment());
        modemerchants = new FragmentModel(1, new MerchantFragment());
        modeshequ = new FragmentModel(1, new ShequFragment());
        modebuybus = new FragmentModel(1, new BuybusFragment());
        modemy = new FragmentModel(1, new MyFragment());
        homepage.setChecked(true);
        switchcont(model, modehomepage);

    }

    @Override
    protected void onPause() {
        // isForeground is static and public, so other code can read whether this activity is
        // between onResume and onPause.
        isForeground = false;
        super.onPause();
        JPushInterface.onPause(this);
        // umeng友盟统计
        MobclickAgent.onPause(this);
                            }
    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        JPushInterface.onResume(this);
        // umeng友盟统计
        MobclickAgent.onResume(this);
        // onNewIntent replaces the intent, so a relaunch with "shopbus" is seen here; the extra is
        // removed afterwards so later resumes do not switch tabs again.
        shopbus = getIntent().getStringExtra("shopbus");

        if (TextUtil.isValidate(shopbus)) {
            getIntent().removeExtra("shopbus");
            // Only the buybus check and the homepage selection are changed here; the other tabs
            // keep their selected state.
            buybus.setChecked(true);
            homepage.setSelected(false);
            Intent intent = new Intent();
            intent.putExtra("updata", "updata");
            intent.setAction("shopbus");
            sendBroadcast(intent);
            switchcont(model, modebuybus);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, onResume would still read the extras of the intent that first started
        // the activity.
        setIntent(intent);
    }

    @Override
    protected void initializeonclick() {
        homepage.setOnClickListener(this);
        merchants.setOnClickListener(this);
        shequ.setOnClickListener(this);
        buybus.setOnClickListener(this);
        my.setOnClickListener(this);
    }

    private String shopbus;

    @Override
    public void onClick(View v) {
        // Each case marks only its own button as selected before switching, so the tab highlight
        // matches the shown fragment.
        switch (v.getId()) {
            case R.id.homepage:
                homepage.setSelected(true);
                merchants.setSelected(false);
                shequ.setSelected(false);
                buybus.setSelected(false);
                my.setSelected(false);
                switchcont(model, modehomepage);
                break;
            case R.id.merchants:
                homepage.setSelected(false);
                merchants.setSelected(true);
                shequ.setSelected(false);
                buybus.setSelected(false);
                my.setSelected(false);
                switchcont(model, modemerchants);
                break;
            case R.id.shequ:
                homepage.setSelected(false);
                merchants.setSelected(false);
                shequ.setSelected(true);
                buybus.setSelected(false);
                my.setSelected(false);
                switchcont(model, modeshequ);
                break;
            case R.id.buybus:
                homepage.setSelected(false);
                merchants.setSelected(false);
                shequ.setSelected(false);
                buybus.setSelected(true);
                my.setSelected(false);
                if (shopbusnum != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("updata", "updata");
                    intent.setAction("shopbus");
                    sendBroadcast(intent);
                }
                switchcont(model, modebuybus);
                shopbusnum = 1;
                break;
            case R.id.my:
                homepage.setSelected(false);
                merchants.setSelected(false);
                shequ.setSelected(false);
                buybus.setSelected(false);
                my.setSelected(true);
                if (mynum != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("ischange", "1");
                    intent.setAction("changeinfo");
                    sendBroadcast(intent);
                }
                switchcont(model, modemy);
                mynum = 1;
                break;
        }
    }

    /**
     * With oldF null the new fragment is added; with a different model the old one is hidden and
     * the new one is added the first time or shown afterwards; with the same model only model is
     * reassigned. For example, going from home to merchants hides home and adds merchants, and
     * going back hides merchants and shows home. Fragments are never removed, so their state
     * survives tab changes. Every caller passes model as oldF.
     */
    public void switchcont(FragmentModel oldF, FragmentModel newF) {
        if (oldF == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            model = newF;
            ft.add(R.id.container, newF.mFragment).commit();
        } else if (oldF != newF) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (!newF.mFragment.isAdded()) {
                ft.hide(oldF.mFragment).add(R.id.container, newF.mFragment).commit();
            } else {
                ft.hide(oldF.mFragment).show(newF.mFragment).commit();
            }
            model = newF;
        } else {
            model = newF;

        }
    }




    /**
     * For the back key, a confirmation dialog is shown and super is skipped, so the default back
     * handling does not run while the dialog is open.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("提示");
            dialog.setMessage("是否退出首逛？");
            dialog.setCancelable(true);
            // The negative button, labelled "是", carries the exit calls on SysApplication, while
            // the positive "否" button only dismisses.
            dialog.setNegativeButton("是",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            SysApplication.getInstance().exit();
                            SysApplication.getInstance().exitDaohang();
                            SysApplication.getInstance().exitPic();
                            dialog.dismiss();
                        }
                    });

            dialog.setPositiveButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;


        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    public static boolean isForeground = false;

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    /**
     * MESSAGE_RECEIVED_ACTION is the only action this class registers MessageReceiver for, and the
     * KEY_* names are the extra keys that receiver reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits it.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                // With message "hi" and extras "{}", the text becomes "message : hi\nextras :
                // {}\n"; an extras value TextUtil.isValidate rejects leaves only the message line,
                // even when the message is null.
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (TextUtil.isValidate(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                T.showShort(getApplicationContext(), showMsg.toString());
            }
        }
    }
 }
