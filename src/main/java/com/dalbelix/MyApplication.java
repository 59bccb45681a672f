/*
 * Sets up process-wide services once in onCreate and holds the app's shared static state: the
 * logged-in user, an upload token, the located and chosen positions, and a density helper. Android
 * creates the Application before any activity, so other components can read this state through the
 * static getters once onCreate has run. At startup the login is restored from preferences as JSON,
 * so a stored session survives a restart. setmLogingBean changes only the in-memory value. The
 * nested listener reports a failed panorama key check with a toast.
 */
package com.dalbelix;

import android.app.Application;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.chat.Constant;
import com.dalbelix.chat.DemoContext;
import com.dalbelix.net.JsonParser;
import com.dalteza.utils.DensityUtil;
import com.dalteza.utils.ImageLoaderUtils;
import com.dalteza.utils.SharePreHelper;
import com.dalteza.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;

public class MyApplication extends Application {
    /**
     * Set first in onCreate, so getInst and the key-check toast have a context from then on; it is
     * null before that.
     */
    private static MyApplication mInst;
    /** 当前登录用户，未登录为 null */
    private static LogingBean mLogingBean;
    /** 七牛上传凭证 */
    private static String QITOKEN;
    /** 定位得到的位置 */
    public static BDLocation currentLocation;
    /** 手动选择的城市位置 */
    public static BDLocation choicelocation;
    public static DensityUtil mDensityUtil;
    /** 全景引擎，街景页面用到时创建 */
    public BMapManager mBMapManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mInst = this;
        // Preferences must be initialized here, before the stored login is read further down.
        SharePreHelper.getIns().initialize(this, Constant.SHARED_PREF_NAME);
        mDensityUtil = new DensityUtil();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(ImageLoaderUtils.getDefaultOtherOptions())
                .build());
        SDKInitializer.initialize(this);
        RongIM.init(this);
        DemoContext.init(this);
        JPushInterface.init(this);
        // 恢复上次登录的用户
        String loginfo = SharePreHelper.getIns().getShrepreValue("loginfostring", null);
        if (TextUtil.isValidate(loginfo)) {
            mLogingBean = JsonParser.deserializeByJson(loginfo, LogingBean.class);
        } else {
            mLogingBean = null;
        }
    }

    public static MyApplication getInst() {
        return mInst;
    }

    public static LogingBean getmLogingBean() {
        return mLogingBean;
    }

    public static void setmLogingBean(LogingBean logingBean) {
        mLogingBean = logingBean;
    }

    public static String getQITOKEN() {
        return QITOKEN;
    }

    public static void setQITOKEN(String qiToken) {
        QITOKEN = qiToken;
    }

    public static BDLocation getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(BDLocation location) {
        currentLocation = location;
    }

    /**
     * 全景引擎的 key 校验结果
     */
    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetPermissionState(int error) {
            // Zero is the success code, so only a nonzero error shows the long toast with its
            // code. mInst is the toast context, so this needs onCreate to have run.
            if (error != 0) {
                Toast.makeText(mInst, "全景 key 校验失败，错误码：" + error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
