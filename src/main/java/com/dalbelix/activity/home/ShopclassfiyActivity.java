/*
 * Shows a two-pane shop category browser: a list of top-level categories beside a three-column
 * grid of subcategories, where tapping a subcategory opens a search screen. At startup getShopfl
 * fetches the whole tree, and upUi fills both adapters and sets the highlighted category. Tapping
 * another category stores its id in clickItem, redraws the list so the highlight moves, and
 * getShopflSearch swaps in that category's grid. clickItem is shared by the click handler, the
 * initial load and the list adapter's getView, which compares each row id against it.
 */
package com.dalbelix.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.SearchfelBean;
import com.dalbelix.bean.ShopfenleiBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城分类
 *
 */
public class ShopclassfiyActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView> {
    private View ztlview;
    private PullToRefreshGridView listview;
    private ShopfenleiBean mShopfenleiBean;
    /**
     * Grid items. Each successful response replaces this list as a whole; nothing is appended to
     * it.
     */
    private ArrayList<ShopfenleiBean.Iclist> data = new ArrayList<ShopfenleiBean.Iclist>();
    /**
     * Category rows for the left list. Only the initial full load in upUi sets them.
     */
    private ArrayList<ShopfenleiBean.Ilist> fldata = new ArrayList<ShopfenleiBean.Ilist>();
    private ListView fenleilist;
    /**
     * Id of the highlighted category. The starting value "-1" matches no row until upUi or a tap
     * overwrites it.
     */
    private String clickItem = "-1";

    @Override
    protected void setContentview() {
        setContentView(R.layout.shopclassfiy_layout);
        SysApplication.getInstance().addActivity(this);
        setImmerseLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);   //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);   //统计时长
    }

    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        // On KitKat and later the placeholder view takes the status bar height, so the content
        // below it starts under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        fenleilist = (ListView) findViewById(R.id.fenleilist);
        fenleilist.setDividerHeight(0);
        fenleilist.setAdapter(flList_adapter);//flList
        fenleilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopfenleiBean.Ilist data = (ShopfenleiBean.Ilist) ((ListView) parent).getAdapter().getItem
                        (position);
                if (data != null && TextUtil.isValidate(data.id)) {
                    // clickItem must be set before the adapter refresh, because getView reads it.
                    // Handing the same fldata list back to the adapter redraws every row with the
                    // new highlight.
                    clickItem = data.id;
                    flList_adapter.setList(fldata);
                    // The grid keeps its old items until the response arrives, and keeps them if
                    // the request fails.
                    getShopflSearch(data.id);
                }
            }
        });

        listview = (PullToRefreshGridView) findViewById(R.id.pulllistview);
        // BOTH enables pull-down and pull-up gestures, but the handlers at the end of the class
        // only end the refresh animation.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(adapter);
        listview.getRefreshableView().setNumColumns(3);
        listview.setOnRefreshListener(this);
        listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopfenleiBean.Iclist data = (ShopfenleiBean.Iclist) ((GridView) parent).getAdapter()
                        .getItem
                        (position);
                if (data != null && TextUtil.isValidate(data.id)) {
                    // The subcategory id reaches SearchResultActivity under the extra key
                    // "fenleiid".
                    startActivity(new Intent(getApplicationContext(), SearchResultActivity.class)
                            .putExtra("fenleiid", data.id));
                }
            }
        });
    }

    /**
     * Grid adapter. It starts with no list and is filled later through setList; each cell shows
     * the item's name and image.
     */
    private BaseListAdapter<ShopfenleiBean.Iclist> adapter = new BaseListAdapter<ShopfenleiBean
            .Iclist>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A cell is inflated only when no recycled view is offered; ViewHolder.get then
                // finds the child views by id on either kind of view.
                convertView = getLayoutInflater().inflate(R.layout.home_gridview_item, null);
            }
            ImageView gridviewpic = ViewHolder.get(convertView, R.id.gridviewpic);
            TextView gridviewtxt = ViewHolder.get(convertView, R.id.gridviewtxt);

            ShopfenleiBean.Iclist mData = mAdapterDatas.get(position);
            gridviewtxt.setText(mData.name);
            // Concatenating with "" always hands the loader a String, even when ingUrl is null.
            // R.drawable.app_icon is passed as the default image.
            GlideUtils.disPlayimageDrawable(ShopclassfiyActivity.this, "" + mData.ingUrl, gridviewpic,
                    R.drawable.app_icon);
            return convertView;
        }
    };

    private BaseListAdapter<ShopfenleiBean.Ilist> flList_adapter = new BaseListAdapter<ShopfenleiBean.Ilist>
            (null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.fl_list_item, null);
            }
            TextView contenttitle = ViewHolder.get(convertView, R.id.contenttitle);

            ShopfenleiBean.Ilist mData = mAdapterDatas.get(position);
            // Only the row whose id equals clickItem gets a white background, and every other row
            // is grey. For example, with clickItem "7" only the row with id "7" turns white.
            if (clickItem.equals(mData.id)) {
                contenttitle.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                contenttitle.setBackgroundColor(getResources().getColor(R.color.hui_eeeeee_xml));
            }
            // Invalid names are shown as empty text, so a recycled row never keeps a previous
            // title.
            contenttitle.setText(TextUtil.isValidate(mData.name) ? mData.name : "");
            return convertView;
        }
    };

    @Override
    protected void initializeData() {
        // Only the full category load runs at startup; after that the grid reloads only when a
        // category is tapped.
        getShopfl();
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.xinxi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.xinxi:
                startActivity(MessageActivity.class);
                break;
        }
    }

    /**
     * Loads the subcategories of one category; Uri.encode escapes the id so it stays one path
     * segment. reCode 201 means success. Any other code shows the server's codeTxt as a toast, and
     * a JSON error is only printed, leaving the grid unchanged.
     */
    private void getShopflSearch(String id) {
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/buyerMerchandise/loadIndustryClassifyForIn/" + Uri.encode(id), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int code = response.getInt("reCode");
                    if (code == 201) {
                        SearchfelBean mSearchfelBean = JsonParser.deserializeByJson(response.getString
                                ("data"), SearchfelBean.class);
                        if (mSearchfelBean != null) {
                            // The field is reassigned before it is handed to the adapter, so the
                            // field and the adapter refer to the same new list.
                            data = mSearchfelBean.icList;
                            adapter.setList(data);
                        }
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Transport failures show a generic "network unstable, try again later" toast and
                // leave the screen as it is.
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }

    /**
     * Loads the full category tree. The loading dialog appears only while isFirst is still true,
     * so only the first request shows it, and onFinish closes it after either success or failure.
     */
    private void getShopfl() {
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/buyerMerchandise/loadMoreIndustryClassify", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (isFirst) {
                    showLoadingDialog();
                    isFirst = false;
                }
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
                    int code = response.getInt("reCode");
                    if (code == 201) {
                        mShopfenleiBean = JsonParser.deserializeByJson(response.getString("data"),
                                ShopfenleiBean.class);
                        if (mShopfenleiBean != null) {
                            // upUi runs only when parsing returns a bean; otherwise both panes
                            // stay as they were.
                            upUi(mShopfenleiBean);
                        }
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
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

    /**
     * Copies both lists and the server's default category id into the fields, then pushes the
     * lists to the adapters. Because clickItem is set before the list adapter gets its rows, the
     * first draw already highlights the default category.
     */
    private void upUi(ShopfenleiBean mShopfenleiBean) {
        fldata = mShopfenleiBean.iList;
        data = mShopfenleiBean.icList;
        clickItem = mShopfenleiBean.id;
        flList_adapter.setList(fldata);
        adapter.setList(data);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // pageIndex goes back to 1, but no request is made here; the refresh indicator is closed
        // at once.
        pageIndex = 1;
        listview.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        listview.onRefreshComplete();
    }
}
