/*
 * Lists the items of one activity, identified by an id, in a grid and opens a shop's detail screen
 * when an item is tapped. The id arrives as the activityId intent extra. initializeData binds the
 * adapter to the details list and calls requestDetail. The JSON response is parsed into
 * ActivityDetailBean objects, appended to that same list, and notifyDataSetChanged then shows the
 * new rows. Because the adapter and the item-click handler both read that one list instance,
 * positions in the grid match indexes in details. The back and message buttons finish the screen
 * or open MessageActivity.
 */
package com.dalbelix.activity.merchants;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.bean.ActivityDetailBean;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuodongDetailActivity extends BaseHidesoftActivity {

	private ImageButton ib_back, ib_message;
	private PullToRefreshGridView gv_huodong_detail;
	/**
	 * Single backing list shared by the adapter and the item-click handler. Responses are appended
	 * to it rather than replacing it.
	 */
	private List<ActivityDetailBean> details = new ArrayList<ActivityDetailBean>();
	private String id;
	/**
	 * Built with no data. initializeData attaches details through setList before the first
	 * request, and getView reads each row through getDatas.
	 */
	private BaseListAdapter<ActivityDetailBean> detailAdapter = new BaseListAdapter<ActivityDetailBean>(null) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their inflated layout; ViewHolder.get looks up the child views on
			// the row itself.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.huodong_detail, null);
			}
			ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
			TextView shopname = ViewHolder.get(convertView, R.id.shopname);
			TextView shopprice = ViewHolder.get(convertView, R.id.shopprice);
			shopname.setText(getDatas().get(position).getName());
			// The price gets a yuan sign prefix, so a price of 25 renders as ¥25. The image falls
			// back to the app icon drawable.
			shopprice.setText("¥" + getDatas().get(position).getPrice());
			GlideUtils.disPlayimageDrawable(HuodongDetailActivity.this, "" + getDatas().get(position).getImgUrl(),
					shoppic, R.drawable.app_icon);
			return convertView;
		}
	};

	@Override
	protected void setContentview() {
		setContentView(R.layout.huodong_detail_ac);
		setImmerseLayout();
		SysApplication.getInstance().addActivity(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public static void StartActivity(Context context, String id) {
		Intent intent = new Intent(context, HuodongDetailActivity.class);
		intent.putExtra("activityId", id);
		context.startActivity(intent);
	}

	@Override
	protected void initializeViews() {
		// On KitKat and later, the spacer view is sized to the status bar height so content starts
		// below the bar drawn over the immersive layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.ztlview).setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_message = (ImageButton) findViewById(R.id.ib_message);
		gv_huodong_detail = (PullToRefreshGridView) findViewById(R.id.gv_huodong_detail);
		// Pulling is allowed only from the bottom end of the grid.
		gv_huodong_detail.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gv_huodong_detail.setAdapter(detailAdapter);

	}

	@Override
	protected void initializeData() {
		// Without the extra, id keeps its previous value and requestDetail builds its path from
		// that.
		if (getIntent().hasExtra("activityId")) {
			id = getIntent().getStringExtra("activityId");
		}
		detailAdapter.setList(details);
		requestDetail();
	}

	@Override
	protected void initializeonclick() {
		ib_back.setOnClickListener(this);
		ib_message.setOnClickListener(this);
		gv_huodong_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.i("fistShop", "position=" + arg2);
				// arg2 is used directly as the index into details, and the selected item's mid is
				// passed on as the shop id.
				Log.i("fistShop", "shopid=" + details.get(arg2).getMid());
				ShopDetailActivity.StartActivity(HuodongDetailActivity.this, details.get(arg2).getMid());

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_message:
			startActivity(MessageActivity.class);
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches the item list for the current id through HttpManger, with the id as the last path
	 * segment of the request.
	 */
	void requestDetail() {
		Log.i("fistShop", "http://203.0.113.10:8081/souguangApp/activity/getlist/" + id);
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/activity/getlist/" + id, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("fistShop", response.toString());
				try {
					// Only reCode 201 counts as success. The item array sits as a JSON string
					// under data.data and is parsed with fastjson. Any other code shows the
					// server's codeTxt text instead.
					if (response.getString("reCode").equals("201")) {
						details.addAll(
								JSON.parseArray(response.getJSONObject("data").getString("data"), ActivityDetailBean.class));
						detailAdapter.notifyDataSetChanged();
					} else {
						T.showShort(getApplicationContext(), response.getString("codeTxt"));
					}
				} catch (JSONException e) {
					// A missing or mistyped field is only printed, and the list stays as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Network or HTTP failures show a long toast asking the user to retry later.
				T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
			}
		});
	}
}
