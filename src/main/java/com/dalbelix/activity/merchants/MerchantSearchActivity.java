/*
 * Lets the user search merchants by typing a keyword, tapping a past search, or tapping a
 * server-supplied hot search term. Each choice opens MerchantActivity with the keyword, either by
 * a direct intent or through its StartActivityByName helper, depending on the launch type. Past
 * keywords are kept as one comma-terminated string in a private app file named by SHARENAME.
 * initializeData reads that file and mirrors it, newest first, into historyList for the list view.
 * save and clear keep the string, the list and the file in step.
 */
package com.dalbelix.activity.merchants;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * historyString is the on-disk form, oldest first, each entry followed by a comma, such as
 * "tea,pizza,". historyList is the displayed form, newest first, with a clear-history label row
 * appended whenever it is not empty.
 */
public class MerchantSearchActivity extends BaseHidesoftActivity {
    private EditText seacontent;
    private ListView search_history;
    private GridView gv;
    private ArrayList<String> data = new ArrayList<String>();
    private static final String SHARENAME = "merchant_search";
    private List<String> historyList;
    private String historyString = "";
    private String storeid;
    /**
     * Launch mode read from the "type" extra. 1 reuses an existing MerchantActivity through
     * CLEAR_TOP and SINGLE_TOP, 0 starts one by name, and any other value opens nothing on
     * selection.
     */
    private int type = 0;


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


    /**
     * Spacer that is given the status bar's height on KitKat and later, so the immersive layout
     * does not draw content under the status bar.
     */
    private View ztlview;
    public static void StartActivity(Context context, int type) {
        Intent intent = new Intent(context, MerchantSearchActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.search_ac_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    /**
     * Variant that also passes a store id extra. Nothing in this class reads that extra back into
     * the storeid field.
     */
    public static void StartActivity(Context context, int type, String storeid) {
        Intent intent = new Intent(context, MerchantSearchActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("storeid", storeid);
        context.startActivity(intent);
    }

    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        seacontent = (EditText) findViewById(R.id.seacontent);
        gv = (GridView) findViewById(R.id.gv);
        // hotAdapter and hotdata are built by field initializers at construction, so both exist
        // here. The adapter shares the hotdata list itself, so later additions only need
        // notifyDataSetChanged.
        gv.setAdapter(hotAdapter);
        hotAdapter.setList(hotdata);
        seacontent.setHint("搜索商家");
        seacontent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action is handled. Blank input is rejected before
                // anything is saved. Returning false in every case leaves the editor's default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtil.isValidate(seacontent.getText().toString().trim())) {
                        return false;
                    }
                    String keyword = seacontent.getText().toString().trim();

                    // The keyword is stored in history before navigating, so it shows up if the
                    // user comes back to this screen.
                    save(keyword);
                    if (type == 1) {
                        Intent intent = new Intent(MerchantSearchActivity.this, MerchantActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("name", keyword);
                        startActivity(intent);
                    } else if (type == 0) {
                        MerchantActivity.StartActivityByName(MerchantSearchActivity.this, keyword);
                    }

                }
                return false;
            }
        });

        search_history = (ListView) findViewById(R.id.search_history);
        search_history.setDividerHeight(0);
        search_history.setAdapter(adapter);
        search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 1) {
                    Intent intent = new Intent(MerchantSearchActivity.this, MerchantActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The position indexes historyList directly because the adapter was given that
                    // same list in initializeData.
                    intent.putExtra("name", historyList.get(position));
                    startActivity(intent);
                } else if (type == 0) {
                    MerchantActivity.StartActivityByName(MerchantSearchActivity.this, historyList.get(position));
                }

            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 1) {
                    Intent intent = new Intent(MerchantSearchActivity.this, MerchantActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("name", hotdata.get(position));
                    startActivity(intent);
                } else if (type == 0) {
                    MerchantActivity.StartActivityByName(MerchantSearchActivity.this, hotdata.get(position));
                }
            }
        });
    }

    private String[] histroy;

    @Override
    protected void initializeData() {
        // type must be set before any listener fires. The listeners only read it when an item or
        // key is actually used.
        type = getIntent().getIntExtra("type", 0);
        // read fills historyString from the file and leaves it unchanged when the file does not
        // exist yet, as on first run.
        read();
        historyList = new ArrayList<String>();
        adapter.setList(historyList);
        if (TextUtil.isValidate(historyString)) {
            // Example: "pizza,tea," splits into ["pizza","tea"], because split drops trailing
            // empty strings. The loop walks backwards to give ["tea","pizza"], with the newest
            // entry first. The label row then makes three rows.
            histroy = historyString.split(",");
            for (int i = histroy.length - 1; i >= 0; i--) {
                historyList.add(histroy[i]);
            }
            if (historyList.size() > 0) {
                historyList.add("清楚搜索记录");
            }
            Log.i("fistShop","history.size()="+historyList.size());
            adapter.notifyDataSetChanged();
        }
        // Runs once per activity start, so hotdata starts empty and the response fills it without
        // duplicates.
        getHotSearch();
    }



    @Override
    protected void initializeonclick() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.im_message).setOnClickListener(this);
    }




    private ArrayList<String> hotdata = new ArrayList<String>();
    private BaseListAdapter<String> hotAdapter = new BaseListAdapter<String>(null){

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
     * History rows share one layout. The row whose position equals the last index of the list
     * shows only the clear control, and every other row shows only the keyword content.
     */
    private BaseListAdapter<String> adapter = new BaseListAdapter<String>(null){

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.search_history_item, null);
            }
            LinearLayout contentlin = ViewHolder.get(convertView, R.id.contentlin);
            TextView title = ViewHolder.get(convertView, R.id.title);
            TextView clear_history = ViewHolder.get(convertView, R.id.clear_history);
            View bottom_lin = ViewHolder.get(convertView,R.id.bottom_lin);
            // the last row is the "clear history" entry
            if (position != mAdapterDatas.size() - 1) {
                contentlin.setVisibility(View.VISIBLE);
                clear_history.setVisibility(View.GONE);
            } else {
                contentlin.setVisibility(View.GONE);
                clear_history.setVisibility(View.VISIBLE);
            }

            clear_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empties the shared list in place, which removes the label row as well. It
                    // then truncates the file through clear() so the next read finds no history.
                    historyList.clear();
                    notifyDataSetChanged();
                    MerchantSearchActivity.this.clear();
                }
            });

            title.setText(getDatas().get(position));
            return convertView;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.im_message:
                startActivity(MessageActivity.class);
                break;

            default:
                break;
        }
    }

    /**
     * The duplicate check runs against historyList, which also holds the label row, so an existing
     * keyword is neither re-added nor moved to the top. New keywords go to the front of the list
     * and the end of the string, which keeps the two orders reversed as initializeData expects.
     */
    void save(String hostory) {
        for (String s : historyList) {
            if (s.equals(hostory)) {
                return;
            }
        }
        historyString += hostory + ",";
        historyList.add(0, hostory);
        // A size of 1 means the list was empty before this insert. Only then is the label row
        // added, so the list never holds two label rows.
        if (historyList.size() == 1) {
            historyList.add("清楚搜索记录");
        }
        adapter.notifyDataSetChanged();
        try {
            // MODE_PRIVATE truncates the file, so the whole accumulated historyString is rewritten
            // each time rather than appended.
            FileOutputStream fo = openFileOutput(SHARENAME, MODE_PRIVATE);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fo));
            try {
                bufferedWriter.write(historyString);
                bufferedWriter.close();
                fo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    void clear() {
        historyString = "";
        try {
            // Opening with MODE_PRIVATE and closing without writing leaves an empty file. read
            // then yields "", and initializeData skips building history.
            FileOutputStream fo = openFileOutput(SHARENAME, MODE_PRIVATE);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fo));
            try {
                bufferedWriter.close();
                fo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    void read() {

        Log.i("fistShop", "读取文件开始");
        try {
            FileInputStream fi = openFileInput(SHARENAME);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fi));
            StringBuilder stringBuffer = new StringBuilder();
            try {
                String s = "";
                // Every line is concatenated without separators. save writes a single line, so the
                // comma-separated string comes back unchanged.
                while ((s = bufferedReader.readLine()) != null) {
                    stringBuffer.append(s);
                }
                Log.i("fistShop", stringBuffer.toString());
                historyString = stringBuffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("fistShop", "io异常");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("fistShop", "文件没有找到。");
        }
    }

    void getHotSearch() {
        RequestParams params = new RequestParams();
        params.put("type", "goods");
        HttpManger.getIns().post("http://203.0.113.1:8081/souguangApp/hot-search/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(i, headers, jsonObject);
                Log.i("fistShop", jsonObject.toString());
                try {
                    // Success is the string "201". The hot terms arrive as a JSON array encoded as
                    // a string under data.data, so the string is parsed again and each element's
                    // "name" is added to the adapter's list.
                    if (jsonObject.getString("reCode").equals("201")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("data"));
                        for (int j = 0; j < jsonArray.length(); j++) {
                            hotdata.add(jsonArray.getJSONObject(j).getString("name"));
                        }
                        hotAdapter.notifyDataSetChanged();
                    } else {
                        T.showShort(getApplicationContext(), jsonObject.getString("codeTxt"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "热门搜索结束");
                closeLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "热门搜索开始");
                // isFirst limits the loading dialog to the first request that starts here.
                // onFinish closes the dialog whether the request succeeded or failed.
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
