/*
 * Shows the phone's contacts as an alphabetically grouped list and marks which numbers the server
 * matches to users. initializeData reads contacts into SortModel rows, each with a normalized
 * number and an index letter. It sorts them with PinyinComparator and hands the list to
 * SorttxlAdapter. It then posts all the numbers as one comma-joined string; the reply updates
 * matching rows in place, and the adapter is refreshed. The SideBar letter strip scrolls the list
 * to the first row under the touched letter.
 */
package com.dalbelix.activity.home;

import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.jview.sort.CharacterParser;
import com.dalbelix.jview.sort.PinyinComparator;
import com.dalbelix.jview.sort.SideBar;
import com.dalbelix.jview.sort.SortModel;
import com.dalbelix.jview.sort.SorttxlAdapter;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机通讯录：好友 / 已注册（添加好友）/ 未注册（邀请）
 */
public class PhoneTxlActivity extends BaseActivity {

    private View ztlview;
    private TextView acbar_title_on;
    private ListView phonelist;
    private SideBar sideBar;
    private TextView dialog;
    private SorttxlAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Same list object the adapter holds after setData, so matchUsers can update its models and
     * then just notify the adapter.
     */
    private List<SortModel> listData = new ArrayList<SortModel>();
    /**
     * Taken from the global login bean when the activity object is created; null if no one is
     * logged in at that moment.
     */
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;

    @Override
    protected void setContentview() {
        setContentView(R.layout.phonetxl_act_layout);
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
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        phonelist = (ListView) findViewById(R.id.phonelist);
        phonelist.setDividerHeight(0);
        // Starts with no data; initializeData supplies the list through setData.
        adapter = new SorttxlAdapter(this, null);
        phonelist.setAdapter(adapter);
        characterParser = CharacterParser.getInstance();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        // The SideBar shows the touched letter in this TextView.
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no row has that letter, and the list then
                // stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    phonelist.setSelection(position);
                }
            }
        });
    }

    @Override
    protected void initializeData() {
        acbar_title_on.setText("手机通讯录");
        // readContacts returns an empty list rather than null when the provider query gives no
        // cursor.
        listData = readContacts();
        Collections.sort(listData, new PinyinComparator());
        adapter.setData(listData);
        // The server lookup is skipped when TextUtil.isValidate rejects the contact list.
        if (TextUtil.isValidate(listData)) {
            matchUsers();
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

    // 读取手机联系人，按拼音首字母设置分类
    private List<SortModel> readContacts() {
        List<SortModel> list = new ArrayList<SortModel>();
        // Phone.CONTENT_URI yields one row per phone number, so a contact with two numbers becomes
        // two list entries. The name is column 0 and the number column 1, in projection order.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            String phone = cursor.getString(1);
            // Rows with an unusable number are dropped before any other work.
            if (!TextUtil.isValidate(phone)) {
                continue;
            }
            // Keeps digits only, then drops a leading 86 when exactly 13 digits remain. For
            // example, "+86 139 0000 0000" becomes "8613900000000" and then "13900000000"; a
            // number without that prefix is kept as is.
            phone = phone.replaceAll("[^0-9]", "");
            if (phone.startsWith("86") && phone.length() == 13) {
                phone = phone.substring(2);
            }
            SortModel model = new SortModel();
            model.setName(cursor.getString(0));
            model.setPhone(phone);
            // A name that fails TextUtil.isValidate gets an empty sort string, which the next line
            // turns into "#".
            String sortString = TextUtil.isValidate(model.getName()) ? characterParser.getSelling(model.getName()) : "";
            sortString = sortString.length() > 0 ? sortString.substring(0, 1).toUpperCase() : "#";
            // Only a single letter A to Z is used as the index letter. If the converted name
            // starts with a digit such as "7", the row is filed under "#".
            model.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
            list.add(model);
        }
        // The early return above happens only when there is no cursor, so every opened cursor is
        // closed here.
        cursor.close();
        return list;
    }

    // 查询哪些号码已注册、已是好友
    void matchUsers() {
        // Example: numbers 13900000000 and 13800000000 are sent as "13900000000,13800000000". Each
        // row adds its number once, so a number held by two rows appears twice.
        StringBuilder phones = new StringBuilder();
        for (SortModel model : listData) {
            if (phones.length() > 0) {
                phones.append(",");
            }
            phones.append(model.getPhone());
        }
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("phones", phones.toString());
        // Each element of the reply's data array is read for phone, uid and isFriends.
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/friends/contacts", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        JSONArray users = response.getJSONArray("data");
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject user = users.getJSONObject(i);
                            // Every row with that number is updated, with no early exit, so the
                            // same number saved under two names is marked on both rows.
                            for (SortModel model : listData) {
                                if (model.getPhone().equals(user.optString("phone"))) {
                                    // A matched row gets make 1, the server's uid as gid, and
                                    // isFriends, which optInt turns into 0 when missing.
                                    model.setMake(1);
                                    model.setGid(user.optString("uid"));
                                    model.setIsFriends(user.optInt("isFriends"));
                                }
                            }
                        }
                        // Rows were changed in place, so notifying the adapter is enough to redraw
                        // them.
                        adapter.notifyDataSetChanged();
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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

            // Only failures with a JSON object body show this toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
}
