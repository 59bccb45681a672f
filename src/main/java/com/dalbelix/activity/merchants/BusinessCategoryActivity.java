/*
 * Lists one store's categories in two levels, and tapping a subcategory opens
 * MerchantCategoryActivity for it. StartActivity passes the store id as the "storeId" extra.
 * initializeData reads that id, binds categoryAdapter to busClassifyBeans and fetches the
 * categories. Each list row shows a top-level name above a grid of its subcategories. onResume and
 * onPause report the screen to Umeng analytics.
 */
package com.dalbelix.activity.merchants;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.BusClassifyBean;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCategoryActivity extends BaseHidesoftActivity {

	private ImageButton ib_back;
	private ListView lv_category;
	/**
	 * Backing list for categoryAdapter. requestCategory appends to it and never clears it.
	 */
	private List<BusClassifyBean> busClassifyBeans = new ArrayList<BusClassifyBean>();
	/**
	 * Read from the intent. It is sent with the category request and forwarded to
	 * MerchantCategoryActivity.
	 */
	String storeId;

	@Override
	protected void setContentview() {
		setContentView(R.layout.a_comment);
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

	public static void StartActivity(Context context, String storeId) {
		Intent intent = new Intent(context, BusinessCategoryActivity.class);
		intent.putExtra("storeId", storeId);
		context.startActivity(intent);
	}

	@Override
	protected void initializeViews() {
		// From KitKat on, the placeholder view ztlview is given the status bar's height.
		// LinearLayout params are used, so its parent must be a LinearLayout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View statebar = findViewById(R.id.ztlview);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
			statebar.setLayoutParams(params);
		}
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		lv_category = (ListView) findViewById(R.id.lv_category);
		lv_category.setAdapter(categoryAdapter);
	}

	@Override
	protected void initializeData() {
		storeId = getIntent().getStringExtra("storeId");
		// categoryAdapter is created with a null list. Binding busClassifyBeans here lets the
		// addAll in onSuccess show after notifyDataSetChanged.
		categoryAdapter.setList(busClassifyBeans);
		requestCategory();
	}

	@Override
	protected void initializeonclick() {
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}

	private BaseListAdapter<BusClassifyBean> categoryAdapter = new BaseListAdapter<BusClassifyBean>(
			null) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.bus_category_lv_item, null);
			}
			TextView tv_categoryName1 = ViewHolder.get(convertView,
					R.id.tv_category_name1);
			GridView gv_category = ViewHolder
					.get(convertView, R.id.gv_category);
			// A fresh ScvoAdapter is built on every bind over this row's scvo list, so a recycled
			// row never shows the previous row's subcategories.
			ScvoAdapter mAdapter = new ScvoAdapter(null);
			gv_category.setAdapter(mAdapter);
			mAdapter.setList(getDatas().get(position).getScvo());
			// An invalid name, per TextUtil.isValidate, is shown as an empty string instead.
			tv_categoryName1
					.setText(TextUtil.isValidate(getDatas().get(position)
							.getName()) ? getDatas().get(position).getName()
							: "");
			return convertView;
		}
	};

	/**
	 * Grid adapter for one category's subcategories. It is an inner class so its click handler can
	 * reach storeId and the activity as the context.
	 */
	public class ScvoAdapter extends BaseListAdapter<BusClassifyBean.ScvoBean> {
		public ScvoAdapter(List<BusClassifyBean.ScvoBean> list) {
			super(list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.category_gv_item, null);
			}
			final TextView tv_category_name2 = ViewHolder.get(convertView,
					R.id.tv_category_name2);
			tv_category_name2
					.setText(TextUtil.isValidate(getDatas().get(position)
							.getName()) ? getDatas().get(position).getName()
							: "");
			// The listener is reset on every bind and captures the final position, so a recycled
			// cell opens the subcategory it currently shows.
			tv_category_name2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MerchantCategoryActivity.StartActivity(
							BusinessCategoryActivity.this, storeId,
							getDatas().get(position).getSid(),
							getDatas().get(position).getName());
				}
			});
			return convertView;
		}
	}

	void requestCategory() {
		RequestParams params = new RequestParams();
		params.put("storeId", storeId);
		// userId is added only when a login bean exists. Otherwise the request carries only
		// storeId.
		if (MyApplication.getmLogingBean() != null) {
			params.put("userId", MyApplication.getmLogingBean().id);
		}
		HttpManger.getIns().post(
				"http://203.0.113.10:8081/souguangApp/storeClassify/getStoreClassify",
				params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("fistShop", response.toString());
						try {
							// On reCode "201" the category array is read straight from data and
							// appended. Any other code shows codeTxt as a toast.
							if (response.getString("reCode").equals("201")) {
								busClassifyBeans.addAll(JSON.parseArray(
										response.getString("data"),
										BusClassifyBean.class));
								categoryAdapter.notifyDataSetChanged();
							} else {
								com.dalteza.utils.T.showShort(getApplicationContext(),
										response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.i("fistShop", "获取分类结束");
					}

					@Override
					public void onStart() {
						super.onStart();
						Log.i("fistShop", "获取分类开始");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i("fistShop", "网络请求失败，请检查网络错误");
						// A failed request shows a generic network toast. The list stays as it
						// was, and there is no retry.
						com.dalteza.utils.T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
					}
				});
	}
}
