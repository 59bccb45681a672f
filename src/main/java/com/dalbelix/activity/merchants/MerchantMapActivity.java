/*
 * Shows merchants of one category on a Baidu map around the user's current position. Startup
 * builds the map view, reads the category from the launching intent and starts a location client.
 * The first usable fix is drawn as the user's marker, stops location updates and triggers a POST
 * whose result becomes one marker per merchant. Tapping a marker opens an info window and
 * remembers that merchant in toMerchantMapBean, which the navigation button turns into a geo link
 * for an external map app. currentLoaction is written by the listener and read by the GPS button.
 */
package com.dalbelix.activity.merchants;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.MerchantMapBean;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMapActivity extends BaseHidesoftActivity {
    /**
     * bmap is taken from this view in initializeViews; every marker, info window and location
     * layer goes through it.
     */
    MapView bmapView;
    BaiduMap bmap;
    TextView tv_category;
    LocationClient mLocationClient = null;
    BDLocationListener myListener = new MyLocationListener();
    /**
     * Last fix delivered by the listener; it stays null until the first callback, so the GPS
     * button does nothing before then.
     */
    BDLocation currentLoaction;
    ImageView im_gps;
    private String classIfyId;//数据分类Id
    /**
     * Merchant of the most recently shown info window; null until one is shown, which the
     * navigation button checks.
     */
    private MerchantMapBean toMerchantMapBean;
    private String className;
    TextView tv_local_map;
    /**
     * 当前城市地点位置
     */
    private Double lat;
    private Double lng;

    /**
     * Filled from each successful server response; entries are only ever appended, never removed.
     */
    private List<MerchantMapBean> mapbeans = new ArrayList<>();

    @Override
    protected void setContentview() {
        // The layout inflates a MapView, which needs the SDK initialised with a context first.
        SDKInitializer.initialize(getApplicationContext());//此处在setContentView之前
        setContentView(R.layout.merchant_map);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    /**
     * classIfyId is later sent to the server as the category filter, and className becomes the
     * header text.
     */
    public static void StartActivity(Context context, String classIfyId, String className) {
        Intent intent = new Intent(context, MerchantMapActivity.class);
        intent.putExtra("classIfyId", classIfyId);
        intent.putExtra("className", className);
        context.startActivity(intent);
    }

    @Override
    protected void initializeViews() {
        bmapView = (MapView) findViewById(R.id.bmapView);
        tv_category = (TextView) findViewById(R.id.tv_category);
        im_gps = (ImageView) findViewById(R.id.im_gps);
        tv_local_map = (TextView) findViewById(R.id.tv_local_map);
        // Hides the built-in zoom buttons and moves the map logo to the top right corner.
        bmapView.showZoomControls(false);
        bmapView.setLogoPosition(LogoPosition.logoPostionRightTop);
        bmap = bmapView.getMap();

    }

    @Override
    protected void initializeData() {
        // Without the extra, classIfyId stays null and the header keeps its layout text; the
        // location lookup still starts.
        if (getIntent().hasExtra("classIfyId")) {
            classIfyId = getIntent().getStringExtra("classIfyId");
            className = getIntent().getStringExtra("className");
            // Uses tv_category, so initializeViews must have run before this.
            tv_category.setText(className);
        }

        initLocation();
    }

    @Override
    protected void initializeonclick() {
        tv_category.setOnClickListener(this);
        im_gps.setOnClickListener(this);
        tv_local_map.setOnClickListener(this);
    }

    /**
     * Turns on the my-location layer, feeds it the fix's coordinates and accuracy radius, and uses
     * FOLLOWING mode so the map centres on that point with the custom icon.
     */
    private void openLocation(BDLocation location) {
        bmap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        bmap.setMyLocationData(locData);

        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_my_loc_samll);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker);
        bmap.setMyLocationConfigeration(config);
    }


    /**
     * 设置相关配置参数
     */
    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Requesting bd09ll makes the fix line up with BaiduMap markers without any coordinate
        // conversion.
        option.setCoorType("bd09ll");
        // 可选，默认gcj02，设置返回的定位结果坐标系
        option.setIsNeedAddress(true);
		/*
         * 可选，设置是否需要地址信息，默认不需要
		 */
        option.setOpenGps(true);
		/*
		 * 可选，默认false,设置是否使用gps
		 */
        option.setLocationNotify(true);
		/*
		 * 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		 */
        option.setIsNeedLocationDescribe(true);
		/*
		 * 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation
		 * .getLocationDescribe里得到，结果类似于“在北京天安门附近”
		 */
        option.setIsNeedLocationPoiList(true);
		/*
		 * 可选，默认false，设置是否需要POI结果，可以在BDLocation
		 * .getPoiList里得到
		 */
        option.setIgnoreKillProcess(false);
		/*
		 * 可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程。
		 * 设置是否在stop的时候杀死这个进程，默认杀死
		 */
        option.SetIgnoreCacheException(false);
		/*
		 * 可选，默认false，设置是否收集CRASH信息，默认收集
		 */
        option.setEnableSimulateGps(false);
		/*
		 * 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		 */
        mLocationClient.setLocOption(option);
        // Fixes arrive asynchronously through myListener, which was registered above.
        mLocationClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_local_map:
                // The external map can only open after a merchant has been chosen through an info
                // window.
                if (toMerchantMapBean == null) {
                    T.showShort(this, "请选择一个商店");
                    return;
                }
                //通过geo链接在地图应用中展示商店位置
                Uri mUri = Uri.parse("geo:" + toMerchantMapBean.getLat() + "," + toMerchantMapBean.getLng() + "?q=" + toMerchantMapBean.getName());
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                startActivity(mIntent);
                break;
            case R.id.tv_category:
                // The category header doubles as a back button.
                finish();
                break;
            case R.id.im_gps:
                T.showShort(this, "定位");
                // Re-centres the map on the stored fix rather than requesting a new one.
                if (currentLoaction != null)
                    openLocation(currentLoaction);
                break;
            default:
                break;
        }

    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix is drawn before it is checked, so even a zero fix updates the my-location
            // layer.
            openLocation(location);
            currentLoaction = location;
            // 经度当前经度的值，纬度是当前纬度的值
            if (currentLoaction.getLongitude() == 0 || currentLoaction.getLatitude() == 0) {
                T.showShort(MerchantMapActivity.this, "无法获取你的位置信息");
            } else {
                // Stopping here means stores are requested once, for the first usable fix only.
                mLocationClient.stop();//停止系统实时更新用户的当前位置信息
                // Longitude is passed first, then latitude, matching findStoreForMap's parameter
                // order.
                findStoreForMap(currentLoaction.getLongitude(), currentLoaction.getLatitude(), classIfyId);
            }


        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView must receive the activity's lifecycle calls; onDestroy releases it, and
        // stopping the client ends location updates.
        bmapView.onDestroy();
        mLocationClient.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Map pause and resume are paired with the analytics agent's calls so each session is
        // timed between them.
        bmapView.onPause();
//友盟第一次统计调用方法
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bmapView.onResume();
        //友盟的第二个调用方法
        MobclickAgent.onResume(this);
    }

    /**
     * 添加商家地址
     */
    private void addBusiness(MerchantMapBean merchantMapBean) {
        // Both coordinates go through Double.valueOf, so they must hold numeric values.
        LatLng point = new LatLng(Double.valueOf(merchantMapBean.getLat()), Double.valueOf(merchantMapBean.getLng()));
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_business);
        Bundle bundle = new Bundle();
        // The bean travels in the marker's extra Bundle so showInfoWindow can recover it from the
        // tapped marker.
        bundle.putSerializable("mapbean", merchantMapBean);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).extraInfo(bundle);
        Marker marker = (Marker) bmap.addOverlay(option);
        // The map keeps a single marker click listener, so each call replaces it; a tap closes any
        // open window, shows the tapped marker's one, and returning true marks the click as
        // handled.
        bmap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                bmap.hideInfoWindow();
                showInfoWindow(marker);
                return true;
            }
        });

    }

    /**
     * Adds the same kind of marker as addBusiness but opens its info window at once; it does not
     * set the click listener.
     */
    void addBusinessAndShowInfo(MerchantMapBean merchantMapBean) {
        LatLng point = new LatLng(Double.valueOf(merchantMapBean.getLat()), Double.valueOf(merchantMapBean.getLng()));
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_business);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mapbean", merchantMapBean);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).extraInfo(bundle);
        Marker marker = (Marker) bmap.addOverlay(option);
        showInfoWindow(marker);

    }

    /**
     * 在标记点上方显示商家信息窗口
     *
     * @param marker
     */
    private void showInfoWindow(Marker marker) {
        // A fresh view is inflated for every window, since InfoWindow wraps a concrete view.
        View view = getLayoutInflater().inflate(R.layout.mapinfoview, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_addr);
        ImageView im_head = (ImageView) view.findViewById(R.id.im_head);
        final MerchantMapBean mapBean = (MerchantMapBean) marker.getExtraInfo().getSerializable("mapbean");
        // This is the one place the navigation target changes, so the last window shown decides
        // where the map button goes.
        toMerchantMapBean = mapBean;//作为跳转到地图应用的参数
        tv_name.setText(mapBean.getName());
        tv_address.setText(mapBean.getAddress());
        // The "" + concatenation turns a null image URL into the string "null" before it reaches
        // GlideUtils.
        GlideUtils.disPlayimageDrawable(this, "" + mapBean.getImgUrl(), im_head, R.drawable.app_icon);
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到商店主页
                BusinessHomeActivity.StartActivity(MerchantMapActivity.this, mapBean.getId());

            }
        });
        LatLng pt = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        // InfoWindow takes the view, the anchor point at the marker and a vertical offset, here
        // -105.
        InfoWindow mInfoWindow = new InfoWindow(view, pt, -105);
        bmap.showInfoWindow(mInfoWindow);

    }

    /**
     * 根据当前经纬度获取商店 展示在地图上
     *
     * @param lng
     * @param lat
     * @param classIfyId //分类Id
     */
    void findStoreForMap(double lng, double lat, String classIfyId) {
        String url = "http://203.0.113.10:8081/shopApp/buyerIndex/findStoreForMap";
        RequestParams params = new RequestParams();
        params.put("classIfyId", classIfyId);
        // Coordinates are sent as the lng and lat form fields alongside the category id.
        params.put("lng", Double.valueOf(lng));
        params.put("lat", Double.valueOf(lat));
        HttpManger.getIns().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    // Only reCode "201" counts as success; any other code shows the server's
                    // codeTxt text, and a missing key throws JSONException into the catch below.
                    if (response.getString("reCode").equals("201")) {
                        // fastjson parses the data field as a JSON array of MerchantMapBean.
                        mapbeans.addAll(JSON.parseArray(response.getString("data"), MerchantMapBean.class));
                        for (int i = 0; i < mapbeans.size(); i++) {
                            addBusiness(mapbeans.get(i));
                        }
                        // When TextUtil.isValidate accepts the list, the first merchant gets
                        // another marker with its window opened, so one merchant is selected
                        // without a tap.
                        if (TextUtil.isValidate(mapbeans)) {
                            addBusinessAndShowInfo(mapbeans.get(0));
                        }
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "获取10km范围内的商家结束");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "获取10km范围内的商家开始");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Network or HTTP failures show a retry message; the location client is already
                // stopped, so stores are not requested again in this activity.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });

    }


}
