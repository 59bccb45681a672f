/*
 * Shows one store's merchandise in a pull-up-to-load grid and re-sorts it from three tabs:
 * combined, sales and price, where price toggles between two sort types. freshData reads the store
 * id, binds the adapter to the shared allShops list and loads the first page. A tab click that
 * changes the sort type resets page and allShops before requesting again. A pull-up bumps page and
 * appends the next page to allShops, and a failed load rolls page back.
 */
package com.dalbelix.activity.merchants;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.R;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.bean.StoreMerchandiseBean;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dalteza.activity.BaseFragment;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessAllFragment extends BaseFragment {

	private RadioGroup rg;
	private RadioButton rb_jiage, rb_xiaoliang, rb_zhonghe;

	private ImageView im_nav_indicator;
	private PullToRefreshGridView gv_hotShop;

	/**
	 * Backing list for allshopAdapter once freshData binds it. Each successful response appends to
	 * it, and it is cleared only when the sort type changes.
	 */
	private List<StoreMerchandiseBean> allShops = new ArrayList<StoreMerchandiseBean>();

	/**
	 * Right-hand arrows for the price tab: neutral, ascending and descending.
	 */
	Drawable defaultDrawable, upDrawable, dowmDrawable;
	/**
	 * Price direction toggle. True right after a price click set type 4; it keeps its value while
	 * another tab is selected.
	 */
	boolean flag = false;
	private int type = 0;// 排序类型：0综合 1销量 4/2价格（点击切换）
	private int page = 1;
	private int rows = 20;
	private int oldType = 0;
	/**
	 * True only for the first request after a reset, so that request alone shows the loading
	 * dialog.
	 */
	private boolean isShowLoading=true;
	private String name;
	private String storeid;

	@Override
	protected View creatFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.business_all_fg, null);
		// Kept for allshopAdapter.getView, which inflates grid cells with it.
		inFlater = inflater;
		initView();
		return view;
	}

	@Override
	protected void freshData() {
		// The store id comes from the fragment arguments and is appended to the request URL.
		storeid = getArguments().getString("storeid");
		Log.i("fistShop", "storeid=" + storeid);
		// Binds the adapter to allShops, so later addAll calls followed by notifyDataSetChanged
		// show up in the grid.
		allshopAdapter.setList(allShops);
		requestGetMerchandiseList();
	}

	// 获取指示器移动的距离（屏幕宽度的三分之一）
	private int getTranslaXWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth / 3;
	};

	View view;

	private void initView() {
		rg = (RadioGroup) view.findViewById(R.id.rg);
		rb_jiage = (RadioButton) view.findViewById(R.id.rb_jiage);
		rb_xiaoliang = (RadioButton) view.findViewById(R.id.rb_xiaoliang);
		rb_zhonghe = (RadioButton) view.findViewById(R.id.rb_zonghe);
		im_nav_indicator = (ImageView) view.findViewById(R.id.im_nav_indicator);
		gv_hotShop = (PullToRefreshGridView) view.findViewById(R.id.gv_allshop);
		// Only pulling from the end is enabled, so the grid supports load-more but not pull-down
		// refresh.
		gv_hotShop.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gv_hotShop.setAdapter(allshopAdapter);
		rb_jiage.setOnClickListener(this);
		rb_xiaoliang.setOnClickListener(this);
		rb_zhonghe.setOnClickListener(this);
		gv_hotShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.i("fistShop", "position=" + arg2);
				// The clicked position indexes allShops directly, and the bean's id is passed to
				// the detail screen.
				ShopDetailActivity.StartActivity(getActivity(),allShops.get(arg2).getmId());
			}

		});
		gv_hotShop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is incremented before the request. onFailure decrements it again so the
				// same page is retried.
				page += 1;
				requestGetMerchandiseList();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

			}
		});
		upDrawable = getResources().getDrawable(R.drawable.ic_upanddowm_up);
		// setCompoundDrawables draws with the drawable's own bounds, so each arrow is given its
		// intrinsic minimum size here.
		upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(),
				upDrawable.getMinimumHeight());
		dowmDrawable = getResources().getDrawable(R.drawable.ic_upanddowm_down);
		dowmDrawable.setBounds(0, 0, dowmDrawable.getMinimumWidth(),
				dowmDrawable.getMinimumHeight());
		defaultDrawable = getResources().getDrawable(R.drawable.ic_upanddown);
		defaultDrawable.setBounds(0, 0, defaultDrawable.getMinimumWidth(),
				defaultDrawable.getMinimumHeight());
	}

	private BaseListAdapter<StoreMerchandiseBean> allshopAdapter = new BaseListAdapter<StoreMerchandiseBean>(
			null) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inFlater.inflate(R.layout.all_shop_gv_item, null);
			}
			ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
			TextView shopname = ViewHolder.get(convertView, R.id.shopname);
			TextView shopprice = ViewHolder.get(convertView, R.id.shopprice);
			shopname.setText(getDatas().get(position).getName());
			// Price is shown after a ¥ prefix, and sales after the "销量：" label.
			shopprice.setText("￥" + getDatas().get(position).getPrice());
			TextView xiaoliang=ViewHolder.get(convertView, R.id.xiaoliang);
			xiaoliang.setText("销量："+getDatas().get(position).getSales());
			GlideUtils
					.disPlayimageDrawable(getActivity(), ""
							+ getDatas().get(position).getImgUrl(), shoppic,
							R.drawable.app_icon);
			return convertView;
		}

	};

	@Override
	public void onClick(View v) {
		// Every click first resets the price arrow to neutral. The price case then replaces it
		// with the up or down arrow.
		rb_jiage.setCompoundDrawables(null, null, defaultDrawable, null);
		switch (v.getId()) {
		case R.id.rb_zonghe:
			oldType = type;
			type = 0;
			rb_jiage.setChecked(false);
			im_nav_indicator.animate().translationX(0).setDuration(100)
					.start();
			// Clicking the already selected tab only replays the indicator animation. A new sort
			// type clears the list and reloads from page 1 with the dialog.
			if (oldType != type) {
				page = 1;
				isShowLoading = true;
				allShops.clear();
				allshopAdapter.notifyDataSetChanged();
				requestGetMerchandiseList();
			}
			break;
		case R.id.rb_xiaoliang:
			oldType = type;
			type = 1;
			rb_jiage.setChecked(false);
			im_nav_indicator.animate().translationX(getTranslaXWidth())
					.setDuration(100).start();
			if (oldType != type) {
				page = 1;
				isShowLoading = true;
				allShops.clear();
				allshopAdapter.notifyDataSetChanged();
				requestGetMerchandiseList();
			}
			break;
		case R.id.rb_jiage:
			rb_zhonghe.setChecked(false);
			rb_xiaoliang.setChecked(false);
			oldType = type;
			im_nav_indicator.animate().translationX(2 * getTranslaXWidth())
					.setDuration(100).start();
			// Alternates 4 and 2. The first price click gives 4 with the up arrow, the next gives
			// 2 with the down arrow. Because flag survives tab switches, going price(4), sales,
			// price yields 2. Type always differs from oldType here, so every price click reloads.
			if (!flag) {
				rb_jiage.setCompoundDrawables(null, null, upDrawable, null);
				type = 4;
				flag = true;
			} else {
				rb_jiage.setCompoundDrawables(null, null, dowmDrawable, null);
				type = 2;
				flag = false;
			}
			if (oldType != type) {
				page = 1;
				isShowLoading=true;
				allShops.clear();
				allshopAdapter.notifyDataSetChanged();
				requestGetMerchandiseList();
			}
			break;
		}
	}

	void requestGetMerchandiseList() {
		RequestParams params = new RequestParams();
		// name is sent as it is held in the field. Type, page and rows select the sort and the
		// page window.
		params.put("name", name);
		params.put("type", type);
		params.put("page", page);
		params.put("rows", rows);
		HttpManger
				.getIns()
				.post("http://203.0.113.10:8081/souguangApp/store/getMerchandiseList/" + storeid, params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Log.i("fistShop", response.toString());
								try {
									// A reCode of "201" is the success branch. Items sit in
									// data.data and are appended to allShops, so pages accumulate.
									if (response.getString("reCode").equals(
											"201")) {
										allShops.addAll(JSON.parseArray(
												response.getJSONObject("data")
														.getString("data"),
												StoreMerchandiseBean.class));
										Log.i("fistShop", "allshops.size()="
												+ allShops.size());
										allshopAdapter.notifyDataSetChanged();
									} else if (getContext() != null) {
										com.dalteza.utils.T.showShort(getContext()
												.getApplicationContext(),
												response.getString("codeTxt"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFinish() {
								super.onFinish();
								Log.i("fistShop", "获取店铺商品结束");
								// Runs after both success and failure, so the pull-up spinner and
								// the loading dialog are always dismissed.
								gv_hotShop.onRefreshComplete();
								closeLoadingDialog();
							}

							@Override
							public void onStart() {
								super.onStart();
								Log.i("fistShop", "获取店铺商品开始");
								// Resetting the flag here means later pull-up pages load without
								// the dialog until a tab change sets it again.
								if (isShowLoading) {
									showLoadingDialog();
									isShowLoading=false;
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Log.i("fistShop", "网络请求失败，请检查网络错误");
								if (getContext() != null) {
									com.dalteza.utils.T.showLong(getContext()
											.getApplicationContext(), "网络不稳定，请稍后重试！");
								}
								// 下一页没取到，下次上拉仍取这一页
								if (page > 1) {
									page--;
								}
							}
						});
	}
}
