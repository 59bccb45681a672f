/*
 * Lets the user pick a city and passes the choice to the rest of the app. The full city list is
 * read from the city.txt asset, tagged with the uppercase first letter of each name's pinyin,
 * sorted, and shown in a lettered list that a side bar can jump through. Typing in the search box
 * filters the same cities into a second list, and a grid shows hot city names fetched from the
 * server. A Baidu location client fills the current-city row. Every pick goes through
 * sendBroadcast, which sends two local broadcasts and stores the choice in
 * MyApplication.choicelocation before the activity finishes.
 */
package com.dalbelix.activity.home;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.CityBean;
import com.dalbelix.jview.sort.CharacterParser;
import com.dalbelix.jview.sort.SideBar;
import com.dalbelix.jview.sort.SortModel;
import com.dalbelix.net.HttpManger;
import com.dalbelix.util.LoginDialog;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationCityActivity extends BaseHidesoftActivity {

    /**
     * Spacer at the top of the layout; on KitKat and later, initializeViews gives it the
     * status-bar height.
     */
    private View ztlview;
    private EditText seacontent;
    private ListView refreshListview;
    private SortAdapter adaptersort;
    private List<SortModel> listData = new ArrayList<SortModel>();
    private String id;
    public static final String ACTION = "com.dalbelix.activity.home.locationCity";
    public static final String ACTION2 = "com.dalbelix.activity.home.locationCity2";
    TextView tv_default_city;
    private ListView lv_search;
    /**
     * Holds every city from the asset file. initializeData replaces it with the pinyin-tagged,
     * sorted copy. The list click handler and the search read this field when the event fires, so
     * they see that replacement.
     */
    private List<CityBean> cityList = new ArrayList<>();
    /**
     * Holds the current search matches. The text watcher refills it in place, and it is the list
     * handed to mAdapter, so it is never reassigned.
     */
    private List<CityBean> mList = new ArrayList<>();
    /**
     * Holds the last accepted fix as strings, kept with address, province, city and district for
     * updateMyAddr to post.
     */
    private String lat;

    private String lng;
    private String address;
    private String province;
    private String city;
    private String district;
    @Override
    protected void setContentview() {
        setContentView(R.layout.location_city_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
        // Location updates start as soon as the layout is set. The first usable fix fills
        // currentLocation and the default-city row.
        initLocation();
    }

    LocationClient mLocationClient = null;
    BDLocationListener myListener = new MyLocationListener();
    /**
     * Stays null until a GPS, network or offline fix arrives. The default-city click does nothing
     * while it is null.
     */
    BDLocation currentLocation;

    @Override
    public void onResume() {
        super.onResume();
        //友盟页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();


        // Pairs with MobclickAgent.onResume, so the page is tracked only between resume and pause.
        MobclickAgent.onPause(this);

    }
    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight()));
        }
        seacontent = (EditText) findViewById(R.id.seacontent);

        // Created with no list; getCount reports 0 until setData supplies one.
        adaptersort = new SortAdapter(this, null);
        tv_default_city = (TextView) findViewById(R.id.tv_default_city);
        refreshListview = (ListView) findViewById(R.id.refreshlist);
        lv_search = (ListView) findViewById(R.id.lv_search);
        gv = (GridView) findViewById(R.id.gv);
        gv.setAdapter(hotAdapter);
        // hotdata starts empty; getHotSearch appends names later and then calls
        // notifyDataSetChanged on hotAdapter.
        hotAdapter.setList(hotdata);
        lv_search.setAdapter(mAdapter);
        mAdapter.setList(mList);
        tv_default_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLocation == null) {
                    return;
                }



                sendBroadcast(currentLocation.getCity(), currentLocation.getLatitude(), currentLocation.getLongitude());
                finish();
            }
        });
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("fistShop", "lag=" + mList.get(position).getLat());
                // Stored coordinates are strings, so each must be a numeric string for
                // Double.valueOf to parse.
                sendBroadcast(mList.get(position).getCityName(), Double.valueOf(mList.get(position).getLat()), Double.valueOf(mList.get(position).getLng()));
                finish();
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hot names can be shorter than full city names, so the first city whose name
                // contains the tapped hot name is chosen. If none matches, nothing is sent and the
                // screen stays open.
                for (CityBean s : cityList) {
                    if (s.getCityName().contains(hotdata.get(position))) {
                        Log.i("fistShop", s.getCityName());
                        sendBroadcast(s.getCityName(), Double.valueOf(s.getLat()), Double.valueOf(s.getLng()));
                        finish();
                        break;
                    }
                }

            }
        });

        refreshListview.setDividerHeight(0);
        // This is still the unsorted list from the field initializer; initializeData later
        // replaces both the field and the adapter's list with the sorted copy.
        adaptersort.setData(cityList);
        refreshListview.setAdapter(adaptersort);
        refreshListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index cityList, which is the same sorted list the adapter shows, so
                // the tapped row and the broadcast city match.
                sendBroadcast(cityList.get(position).getCityName(), Double.valueOf(cityList.get(position).getLat()), Double.valueOf(cityList.get(position).getLng()));

                finish();
            }
        });
        // These must exist before initializeData runs, because it uses both to tag and sort the
        // cities.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adaptersort.getPositionForSection(s.charAt(0));

                // -1 means no city starts with that letter, so the list keeps its current
                // position.
                if (position != -1) {
                    refreshListview.setSelection(position);
                }

            }
        });
        seacontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Filtering runs after every edit, on the trimmed text.
            @Override
            public void afterTextChanged(Editable s) {


                // Old matches are cleared first, so a blank query leaves no stale results behind.
                mList.clear();
                if (TextUtil.isValidate(s.toString().trim())) {

                    lv_search.setVisibility(View.VISIBLE);
                    Matcher matcher;
                    // 输入按普通文本匹配
                    Pattern pattern = Pattern.compile(Pattern.quote(s.toString().trim()));
                    // find() on the quoted pattern is a plain substring test. For example, a
                    // two-character query matches every city name that contains those two
                    // characters in order, anywhere in the name.
                    for (int i = 0; i < cityList.size(); i++) {
                        matcher = pattern.matcher(cityList.get(i).getCityName());
                        if (matcher.find()) {
                            mList.add(cityList.get(i));
                        }

                    }
                    mAdapter.notifyDataSetChanged();
                } else {

                    // A blank query hides the results list.
                    lv_search.setVisibility(View.GONE);
                }

            }
        });
    }

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private TextView dialog;
    private SideBar sideBar;
    GridView gv;

    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.
                Hight_Accuracy);
        // Coordinates come back in Baidu's bd09ll latitude/longitude system, and those values are
        // what get broadcast for the current city.
        option.setCoorType("bd09ll");

        int span = 1000;
        // Requests a fix every 1000 ms. The listener stops the client after the first accepted
        // fix, so scanning continues only while fixes of other types arrive.
        option.setScanSpan(span);

        // Address details are required because the listener reads the city, province, district and
        // address string from the fix.
        option.setIsNeedAddress(true);

        option.setOpenGps(false);

        option.setLocationNotify(true);

        option.setIsNeedLocationDescribe(true);

        option.setIsNeedLocationPoiList(true);

        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(false);


        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // Only these three fix types are accepted. Any other type leaves currentLocation as it
            // was, and the client keeps scanning.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                currentLocation = location;
                mLocationClient.stop();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                currentLocation = location;
                mLocationClient.stop();
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                currentLocation = location;
                mLocationClient.stop();

            }
            // This also runs for a rejected fix once an earlier one was accepted, rewriting the
            // same values.
            if (currentLocation != null) {

                tv_default_city.setText(currentLocation.getCity());
                lng = String.valueOf(currentLocation.getLongitude());
                lat = String.valueOf(currentLocation.getLatitude());

                address = currentLocation.getAddrStr();
                province = currentLocation.getProvince();
                city = currentLocation.getCity();
                district = currentLocation.getDistrict();
            }
        }
    }

    /**
     * Entries tagged "#" sort after every lettered entry; the rest are ordered by their letter
     * string, so "A" comes before "B".
     */
    public class PinyinComparator implements Comparator<CityBean> {

        @Override
        public int compare(CityBean o1, CityBean o2) {
            if (o2.getSortLetters().equals("#")) {
                return -1;
            } else if (o1.getSortLetters().equals("#")) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    }


    /**
     * 为ListView填充数据
     */
    private List<CityBean> mfilledData(ArrayList<CityBean> data) {
        // Builds new beans instead of editing the parsed ones, copying the name, coordinates and
        // area fields and adding the sort letter.
        List<CityBean> mSortList = new ArrayList<CityBean>();

        for (int i = 0; i < data.size(); i++) {
            CityBean sortModel = new CityBean();
            sortModel.setCityName(data.get(i).getCityName());
            sortModel.setLat(data.get(i).getLat());
            sortModel.setLng(data.get(i).getLng());
            sortModel.setAreaName(data.get(i).getAreaName());
            sortModel.setAreaId(data.get(i).getAreaId());
            // 汉字转换成拼音
            if (TextUtil.isValidate(data.get(i).getCityName())) {
                // Takes the first character of the name's pinyin and uppercases it; for example,
                // pinyin starting with "s" gives "S".
                String pinyin = characterParser.getSelling(data.get(i).getCityName()).substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (pinyin.matches("[A-Z]")) {
                    sortModel.setSortLetters(pinyin.toUpperCase());
                } else {
                    // Names whose pinyin starts with anything other than A to Z fall into the "#"
                    // group, as do blank names below.
                    sortModel.setSortLetters("#");
                }
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;

    }


    @Override
    protected void initializeData() {

        try {
            // Lines are joined with no separator before the JSON array parse, so the asset must
            // still be valid JSON once its line breaks are removed.
            InputStream is = getAssets().open("city.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String str;
            while ((str = reader.readLine()) != null) {
                buffer = buffer.append(str);
            }
            cityList.addAll(JSON.parseArray(buffer.toString(), CityBean.class));
        } catch (IOException e) {
            // If the asset cannot be read, cityList stays empty and the tagging, sorting and
            // adapter steps below run on an empty list.
            e.printStackTrace();
        }
        //填充排序数据（按拼音首字母分组）
        cityList = mfilledData((ArrayList<CityBean>) cityList);
        //排序
        Collections.sort(cityList, pinyinComparator);
        //为listview赋值
        adaptersort.setData(cityList);
        // Hot cities are requested only after the local list has been tagged, sorted and handed to
        // the adapter.
        getHotSearch();
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Each row shows a city name. The first row of each letter group shows a letter header, and a
     * divider line appears between rows of the same group.
     */
    public class SortAdapter extends BaseAdapter implements SectionIndexer {
        private List<CityBean> list = null;
        private FragmentActivity mContext;

        public SortAdapter(FragmentActivity mContext, List<CityBean> list) {
            this.mContext = mContext;
            this.list = list;
        }

        public void updateListView(List<CityBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            // A null list, as at construction, counts as empty.
            return TextUtil.isValidate(list) ? list.size() : 0;
        }

        public void setData(List<CityBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup arg2) {
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.friendsfragment_item, null);
            }
            TextView on_username = ViewHolder.get(view, R.id.on_username);
            final View lineview = ViewHolder.get(view, R.id.lineview);
            LinearLayout zimulin = ViewHolder.get(view, R.id.zimulin);
            TextView zimu = ViewHolder.get(view, R.id.zimu);
            CityBean mContent = list.get(position);
            zimu.setText(mContent.getSortLetters());
            // The divider shows on the last row and on rows followed by a city with the same
            // letter. It is hidden before a letter change, where the next header separates the
            // groups.
            if (position == list.size() - 1) {
                lineview.setVisibility(View.VISIBLE);
            } else {
                if (mContent.getSortLetters().equals(list.get(position + 1).getSortLetters())) {
                    lineview.setVisibility(View.VISIBLE);
                } else {
                    lineview.setVisibility(View.GONE);
                }
            }

            // 分组的第一项显示字母标题
            if (position == 0) {
                zimulin.setVisibility(View.VISIBLE);
            } else {
                // A row shows the header when its letter differs from the previous row's; for
                // example, sorted letters A, A, B show headers on rows 0 and 2.
                if (TextUtil.isValidate(list.get(position).getSortLetters()) || TextUtil.isValidate(list.get(position - 1).getSortLetters())) {
                    if (mContent.getSortLetters().equals(list.get(position - 1).getSortLetters())) {
                        zimulin.setVisibility(View.GONE);
                    } else {
                        zimulin.setVisibility(View.VISIBLE);
                    }
                } else {

                    zimulin.setVisibility(View.GONE);
                }
            }
            on_username.setText(TextUtil.isValidate(list.get(position).getCityName()) ? list.get(position).getCityName() : "");
            return view;

        }

        public int getSectionForPosition(int position) {
            // Returns the letter's char code, e.g. 65 for "A", which is the same kind of value
            // getPositionForSection compares against.
            return list.get(position).getSortLetters().charAt(0);
        }

        public int getPositionForSection(int section) {
            // Scans for the first row in that letter group. Sorting keeps each group contiguous,
            // so the first hit is the start of the group.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public Object[] getSections() {
            // No section array is provided; the side bar passes letters straight to
            // getPositionForSection instead.
            return null;
        }
    }


    void updateMyAddr() {
        // Posts only when LoginDialog.initDialog returns true. The values sent are the ones the
        // location listener last wrote, so they stay null until a fix is accepted.
        if (new LoginDialog(LocationCityActivity.this).initDialog()) {
            RequestParams requestParams = new RequestParams();
            //用户ID
            requestParams.put("id", MyApplication.getmLogingBean().id);
            requestParams.put("lng", lng);
            requestParams.put("lat", lat);
            requestParams.put("address", address);
            requestParams.put("province", province);
            requestParams.put("city", city);
            requestParams.put("district", district);
            HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/updateUserPosition/" + id, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The response body is not used; success and failure both leave the screen
                    // unchanged.
                    super.onSuccess(statusCode, headers, response);
                    response.toString();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }
            });
        }
    }

    void sendBroadcast(String city, double lat, double lng) {
        // Both broadcasts go through the local manager, so only receivers registered inside this
        // app get them.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(LocationCityActivity.this);
        Intent mIntent = new Intent();
        // ACTION carries the name and coordinates as the extras "city", "lat" and "lng".
        mIntent.setAction(ACTION);
        mIntent.putExtra("city", city);
        mIntent.putExtra("lat", lat);
        mIntent.putExtra("lng", lng);
        localBroadcastManager.sendBroadcast(mIntent);

        // The app-wide choice is a BDLocation holding only the coordinates and the city; its other
        // address fields stay unset.
        BDLocation location = new BDLocation();
        location.setLatitude(lat);
        location.setLongitude(lng);
        Address.Builder builder = new Address.Builder();
        builder.city(mIntent.getStringExtra("city"));
        location.setAddr(builder.build());

        // This is set after ACTION is sent and before ACTION2, so ACTION2 is sent only once
        // choicelocation holds the new city.
        MyApplication.choicelocation=location;
        Log.i("fistShop",  "lat=" + MyApplication.choicelocation.getLatitude());
        Log.i("fistShop",  "lng=" + MyApplication.choicelocation.getLongitude());
        Log.i("fistShop",  "city="+MyApplication.choicelocation.getCity());
        Intent mIntent2 = new Intent();
        mIntent2.putExtra("city", city);
        mIntent2.putExtra("lat", lat);
        mIntent2.putExtra("lng", lng);
        mIntent2.setAction(ACTION2);
        // ACTION2 repeats the same extras under a second action, so separate receivers can react
        // to the same choice.
        localBroadcastManager.sendBroadcast(mIntent2);
    }


    /**
     * Hot city names in server order, appended by getHotSearch; this is the list hotAdapter
     * displays.
     */
    private ArrayList<String> hotdata = new ArrayList<>();
    /**
     * Each grid cell is a single text view showing the name at its position, and convertView is
     * reused when one is offered.
     */
    private BaseListAdapter<String> hotAdapter = new BaseListAdapter<String>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.hot_search_gv_item, null);
            }
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_hot_search);
            tv_content.setText(getDatas().get(position));
            return convertView;
        }
    };


    /**
     * Search result rows use android.R.id.text1 inside text_list_item to show each match's city
     * name.
     */
    private BaseListAdapter<CityBean> mAdapter = new BaseListAdapter<CityBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.text_list_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getDatas().get(position).getCityName());
            return convertView;
        }
    };


    void getHotSearch() {

        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "city");
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/hot-search/list", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());

                try {
                    // Only reCode "201" counts as success; any other code shows the server's
                    // codeTxt in a short toast.
                    if (response.getString("reCode").equals("201")) {
                        // data.data arrives as a string holding a JSON array, so it has to be
                        // parsed a second time.
                        JSONArray recommendListObject = new JSONArray(response.getJSONObject("data").getString("data"));
                        for (int i = 0; i < recommendListObject.length(); i++) {
                            JSONObject json = recommendListObject.getJSONObject(i);
                            // Keeps only the part before the first comma; for example, a name
                            // "A,B" becomes "A".
                            hotdata.add(json.getString("name").split(",")[0]);
                        }
                        hotAdapter.notifyDataSetChanged();
                    } else {
                        com.dalteza.utils.T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, closing the loading dialog.
                closeLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog appears only for the first request, after which isFirst is
                // cleared.
                if (isFirst) {
                    showLoadingDialog();
                    isFirst = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A network failure shows a long toast with a fixed message.
                com.dalteza.utils.T.showLong(getApplicationContext(),
                        "\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
            }
        });
    }
}
