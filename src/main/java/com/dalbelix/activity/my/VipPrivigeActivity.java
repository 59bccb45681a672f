/*
 * Shows the membership level explanation list, taken either from a cached copy in the app's
 * private files directory or from a POST request to the server. During data setup, read() returns
 * the cached JSON text. If that cache is missing, too old or unreadable, leverExplain() fetches
 * the list instead, and save() writes the raw data string back to the cache. Both paths append
 * LevelBean objects to levelBeans, which is the same list the adapter holds, and then notify the
 * adapter. Each row matches a bean's first parameter to a Lever constant name to pick its
 * background drawable.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.LevelBean;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.T;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipPrivigeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView acbar_title_on;
    private ListView listview;
    private ArrayList<String> data = new ArrayList<>();
    private View ztlview;
    /**
     * Backing list shared with the adapter through setList; it is filled once per screen, by the
     * cache or by the network.
     */
    private List<LevelBean> levelBeans = new ArrayList<>();

    @Override
    protected void setContentview() {
        setContentView(R.layout.vipprivige_ac_layout);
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
            // On KitKat and later, the spacer view is sized to the status bar height so content
            // starts below the bar in the immersive layout.
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        listview = (ListView) findViewById(R.id.listview);
        listview.setDividerHeight(0);
        listview.setOnItemClickListener(this);
        // The adapter is a field built at construction, so it already exists here even though its
        // list is attached later in initializeData.
        listview.setAdapter(adapter);
    }

    @Override
    protected void initializeData() {
        acbar_title_on.setText("会员等级说明");
        // The adapter keeps this list object, so later addAll calls on levelBeans become visible
        // after notifyDataSetChanged.
        adapter.setList(levelBeans);
        // A null result covers a missing, expired or unreadable cache; otherwise the file is read
        // a second time for parsing.
        if (read() == null) {
            leverExplain();
        } else {
            levelBeans.addAll(JSON.parseArray(read(), LevelBean.class));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Built with a null list; initializeData supplies levelBeans before any data is added.
     */
    private BaseListAdapter<LevelBean> adapter = new BaseListAdapter<LevelBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.vipdengji_item_layout, null);
            }
            RelativeLayout rebg = ViewHolder.get(convertView, R.id.rebg);
            TextView leve = ViewHolder.get(convertView, R.id.leve);
            // Compares the bean's paramOne exactly against each constant name. For example, "gold"
            // picks icon_vip_huangjin and the row shows paramFour. With no match, neither view is
            // set for this position.
            for (Lever lever : Lever.values()) {
                if (getDatas().get(position).getParamOne().equals(lever.name())) {
                    leve.setText(getDatas().get(position).getParamFour());
                    rebg.setBackgroundResource(lever.getSrcid());
                }
            }
            return convertView;
        }
    };

    /**
     * Posts with no parameters. A reCode of "201" means the data field holds the level array,
     * which is appended, cached and shown; any other code shows codeTxt as a short toast.
     */
    void leverExplain() {
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/loadLevelExplain", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        levelBeans.addAll(JSON.parseArray(response.getString("data"), LevelBean.class));
                        save(response.getString("data"));
                        adapter.notifyDataSetChanged();
                        Log.i("fistShop", "levelBeans.size()=" + levelBeans.size());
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
                Log.i("fistShop", "会员等级说明结束");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "会员等级说明开始");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }


    /**
     * Constant names are the strings expected in LevelBean's paramOne, so renaming a constant
     * changes which rows match.
     */
    public enum Lever {
        ordinary(R.drawable.icon_vip_putong),
        silver(R.drawable.icon_vip_baiyin),
        gold(R.drawable.icon_vip_huangjin),
        platinum(R.drawable.icon_vip_bojin),
        masonry(R.drawable.icon_vip_zhuanshi);

        private int srcid;

        public int getSrcid() {
            return srcid;
        }

        Lever(int id) {
            srcid = id;
        }

    }

    /**
     * Writes the raw data string to vip.txt. FileWriter opened without append replaces any earlier
     * content, and the write resets the modification time that read() uses as the cache age.
     */
    void save(String data) {
        File file = getFilesDir();
        if (file.isDirectory()) {
            File nFile = new File(file, "vip.txt");
            Log.i("fistShop", nFile.getAbsolutePath());
            if (!nFile.exists()) {
                try {
                    nFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("fistShop", "创建文件失败！");
                }
            }
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(nFile);
                fileWriter.write(data);
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("fistShop", "文件写入失败");
            }

        }
    }

    /**
     * Returns the cached text, or null when the files directory is not a directory, the file is
     * missing, the file is past the age limit, or reading fails.
     */
    String read() {
        StringBuilder stringBuilder = new StringBuilder();
        File file = getFilesDir();
        if (file.isDirectory()) {
            File nFile = new File(file, "vip.txt");
            if (!nFile.exists()) {
                Log.i("fistShop", "文件不存在");
                return null;
            } else {
                long time = nFile.lastModified();
                Date date = new Date();
                long currenttime = date.getTime();
                Log.i("fistShop", "time="+time);
                Log.i("fistShop", "currenttime="+currenttime);
                // cached data expires after 30 days
                long i = 30L * 60 * 60 * 24 * 1000;
                // The comparison is strictly greater, so a file exactly 2,592,000,000 ms old is
                // still used. A clock set earlier than the file's time gives a negative difference
                // and also keeps the file.
                if((currenttime - time)>i){
                    Log.i("fistShop", ""+(currenttime - time));
                    Log.i("fistShop", "i="+i);
                    Log.i("fistShop", "文件过期");
                    return null;
                }
            }
            try {
                BufferedReader br = new BufferedReader(new FileReader(nFile));
                String line;
                // readLine drops line breaks, so lines are joined with no separator between them.
                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line);
                }
                Log.i("fistShop", "文件内容为：" + stringBuilder.toString());
                return stringBuilder.toString();

            } catch (IOException e) {
                Log.i("fistShop", "文件读取失败");
                e.printStackTrace();
                return null;
            }

        } else {
            return null;
        }
    }

}
