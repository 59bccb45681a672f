/*
 * Shows a merchant's position on a Baidu map and offers street view or an external map app for it.
 * StartActivity packs lat, lng and name into the intent, and initializeData reads them back and,
 * only when both coordinates are present, centres the map on the point at zoom 18 with a business
 * marker. Click handling finishes the screen, opens the street-view activity with the coordinates,
 * or hands a geo URI to any app that can view it. The MapView is told about resume, pause and
 * destroy by the matching activity callbacks, alongside MobclickAgent session tracking.
 */
package com.dalbelix.activity.merchants;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.umeng.analytics.MobclickAgent;

public class BusinessLocationActivity extends BaseHidesoftActivity{
    BaiduMap bmap;
    MapView bmapView;
    private ImageButton ib_back;
    TextView tv_jiejing,tv_local_map;
    /**
     * Boxed so that the street-view click can tell when no coordinates were delivered (null).
     */
    Double lat, lng;
    String name;

    public static void StartActivity(Context context, double lat, double lng, String name) {
        Intent intent = new Intent(context, BusinessLocationActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void setContentview() {
        // The Baidu map SDK has to be initialised before setContentView inflates the layout that
        // holds the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.bus_location_ac);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KITKAT and above, sizes the placeholder view to the status bar height so content
            // sits below the immersive status bar.
            findViewById(R.id.ztlview).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_jiejing = (TextView) findViewById(R.id.tv_jiejing);
        tv_local_map = (TextView) findViewById(R.id.tv_local_map);
        bmapView = (MapView) findViewById(R.id.bmapView);
        bmap = bmapView.getMap();
        bmapView.showZoomControls(false);
        // Hides the built-in zoom buttons and moves the map logo to the top right.
        bmapView.setLogoPosition(LogoPosition.logoPostionRightTop);
    }

    @Override
    protected void initializeData() {
        // Only when both coordinates are present is the map centred and marked; without them it
        // keeps its default view.
        if ( getIntent().hasExtra("lat")&&getIntent().hasExtra("lng")) {
            // The 0 defaults are never used here, because hasExtra was checked first.
            lat = getIntent().getDoubleExtra("lat",0);
            lng = getIntent().getDoubleExtra("lng",0);
            name = getIntent().getStringExtra("name");
            Log.i("fistShop","lat="+lat+"lng="+lng);
            // Relies on initializeViews having already set bmap.
            addBusiness(lat, lng);
        }
    }

    @Override
    protected void initializeonclick() {
        ib_back.setOnClickListener(this);
        tv_jiejing.setOnClickListener(this);
        tv_local_map.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_jiejing:
                // Opens street view only when coordinates were delivered.
                if(lng!=null&&lat!=null) {
                    BusiniessjiejingActivity.StartActivity(this, lat, lng);
                }
                break;
            case R.id.tv_local_map:
                // Treats 0,0 as "no location provided" and shows the message instead of launching
                // a map app.
                if(lat == 0&&lng==0){
                    T.showShort(this, "对不起，商家没有提供位置");
                    break;
                }
                // Builds a geo URI with the name as the query, e.g. lat 30.5, lng 114.3 and name
                // Shop give geo:30.5,114.3?q=Shop, which any installed map app can handle through
                // ACTION_VIEW.
                Uri mUri = Uri.parse("geo:"+lat+","+lng+"?q="+name);
                Intent mIntent= new Intent(Intent.ACTION_VIEW,mUri);
                startActivity(mIntent);
                break;
        }
    }

    /**
     * Centres the map on the given point at zoom 18, then drops the ic_map_business marker on the
     * same point.
     */
    private void addBusiness(double latitude, double longitude) {
        //定义地图中心
        LatLng cenpt = new LatLng(latitude, longitude);
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)
                .zoom(18)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        bmap.setMapStatus(mMapStatusUpdate);
        LatLng point = new LatLng(latitude, longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_business);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        bmap.addOverlay(option);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed together with the activity so it releases its map resources.
        bmapView.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        bmapView.onPause();
        // The MapView pause and the MobclickAgent pause pair with the resume calls in onResume.
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        bmapView.onResume();

        MobclickAgent.onResume(this);

    }

    /**
     * Turns on the my-location layer and feeds it the fix's coordinates, with the fix radius as
     * accuracy and a fixed heading of 100 degrees.
     */
    private void openLocation(BDLocation location) {
        //开启定位图层
        bmap.setMyLocationEnabled(true);
        //构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                        // 此处设置方向信息，顺时针0-360
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        //设置定位数据
        bmap.setMyLocationData(locData);
        //自定义定位图标
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_my_loc_samll);
        //设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker);
        // FOLLOWING mode keeps the map centred on the fix, and the custom ic_my_loc_samll icon
        // replaces the default marker.
        bmap.setMyLocationConfigeration(config);
    }
}
