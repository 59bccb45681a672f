/*
 * Shows one news article fetched from the server. StartActvity passes the article id as the
 * "newsid" extra; initializeData sets the bar title, reads the id and sends a GET request with it.
 * On success the title, time and view count fill the text views and the article body, given as
 * HTML text, is rendered in the WebView; otherwise a toast shows the server's message or a network
 * error.
 */
package com.dalbelix.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.T;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情
 */
public class NewsDetaliActivity extends BaseActivity {

    private View ztlview;
    private TextView acbar_title_on;
    private TextView title;
    private TextView time;
    private TextView read;
    private WebView webview;
    /**
     * Set only from the intent extra; null if the screen is started without it.
     */
    private String newsid;

    public static void StartActvity(Context context, String newsid) {
        Intent intent = new Intent(context, NewsDetaliActivity.class);
        intent.putExtra("newsid", newsid);
        context.startActivity(intent);
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.news_detail_layout);
        setImmerseLayout();
        // Registered in the plain list so SysApplication.exit() closes it.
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
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        read = (TextView) findViewById(R.id.read);
        webview = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initializeData() {
        acbar_title_on.setText("新闻详情");
        newsid = getIntent().getStringExtra("newsid");
        // The id is sent as given, with no check, so a missing extra still produces a request.
        getNewsDetail(newsid);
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

    /**
     * 新闻详情
     */
    private void getNewsDetail(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/classify/detail", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog shown here is closed in onFinish after both success and failure.
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Unlike the string comparisons elsewhere, reCode is read with getInt, which
                    // accepts either a number or a numeric string, so 201 and "201" both count as
                    // success.
                    if (response.getInt("reCode") == 201) {
                        JSONObject data = response.getJSONObject("data");
                        // optString gives an empty string for a missing field, so an absent title
                        // or time shows blank instead of throwing; views falls back to "0", e.g.
                        // views 57 gives 阅读 57 and no views field gives 阅读 0.
                        title.setText(data.optString("title"));
                        time.setText(data.optString("time"));
                        read.setText("阅读 " + data.optString("views", "0"));
                        webview.loadDataWithBaseURL(null, data.optString("content"), "text/html", "utf-8", null);
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    // Only reCode, data and codeTxt can throw here; a missing data object is
                    // logged and leaves the page empty.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
}
