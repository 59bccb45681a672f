/*
 * Shows the user's income records as a list of horizontal bars, with a popup filter that switches
 * between three periods. initializeData fills the filter labels and loads period 0. Picking a
 * label clears the list and requests again, using the label's position as type. Each successful
 * reply appends the parsed records, recomputes the minimum, maximum and range over the list, and
 * refreshes shoyiAdapter, which scales every bar from those values.
 */
package com.dalbelix.activity.my;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.ShouyiDetailBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.view.SingleItemView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.DensityUtil;
import com.dalteza.utils.T;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ShouYiDetailActivity
 * @Description: 收益明细
 */
public class ShouYiDetailActivity extends BaseHidesoftActivity {
	/**
	 * Adapter for the filter popup. Each row is a SingleItemView, reused when recycled, and the
	 * label text goes into its R.id.tv_sort_name child.
	 */
	private class AllAdapter extends BaseListAdapter<String> {
		public AllAdapter(List<String> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new SingleItemView(ShouYiDetailActivity.this);
			}
			TextView tv_sortName = (TextView) convertView.findViewById(R.id.tv_sort_name);
			tv_sortName.setText(getDatas().get(position));
			return convertView;
		}
	};

	ImageButton ib_back;
	TextView tv_saixuan;
	TextView tv_licai_type;
	TextView tv_shouyi;

	PopupWindow pop_saixuan;
	ListView lv_saixuan;
	ListView lv_income;
	AllAdapter saixuanAdapter;
	List<String> saixuans = new ArrayList<>();
	/**
	 * Read when the activity object is constructed, so a logged-in bean must already exist; a null
	 * bean makes construction throw a NullPointerException.
	 */
	private String uid = MyApplication.getmLogingBean().id;
	/**
	 * page and rows are sent unchanged with every request, so each filter asks for page 1 with 100
	 * rows.
	 */
	int page = 1;
	int rows = 100;
	int type = 0;
	/**
	 * These hold the minimum, maximum and range of the parsed income rates. They are recomputed
	 * after each successful reply and read by shoyiAdapter when sizing bars.
	 */
	double maxValue;
	double minValue;
	double absValue;

	List<ShouyiDetailBean> shouyiDetailBeans = new ArrayList<>();
	/**
	 * Both arrays have five entries and are indexed by position % 5. Row colors therefore repeat
	 * every five rows, and the same index picks a bar color and its matching date background.
	 */
	int[] colors = { R.color.column_yellow, R.color.column_green, R.color.column_blue, R.color.column_gray,
			R.color.column_red };
	int[] colorbuttoms = { R.color.column_yellow_bottom, R.color.column_green_bottom, R.color.column_blue_bottom,
			R.color.column_gray_bottom, R.color.column_red_bottom };

	/**
	 * Starts with a null list; initializeData then sets shouyiDetailBeans as its list, which later
	 * requests fill in place.
	 */
	private BaseListAdapter<ShouyiDetailBean> shoyiAdapter = new BaseListAdapter<ShouyiDetailBean>(null) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.shouyi_detail_lv_item, null);
			}
			TextView time = ViewHolder.get(convertView, R.id.time);
			TextView income = ViewHolder.get(convertView, R.id.tv_income);
			LinearLayout ll = ViewHolder.get(convertView, R.id.ll_root);
			time.setText(getDatas().get(position).getDate());
			time.setBackgroundColor(getResources().getColor(colorbuttoms[position % 5]));
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			// getIncomeRate holds text parsed with Double.valueOf, so a non-numeric rate throws
			// NumberFormatException. The pattern prints two decimals, so 3.456 becomes 3.46.
			income.setText(decimalFormat.format(Double.valueOf(getDatas().get(position).getIncomeRate())));
			// 所有收益相同时按最小宽度显示
			double ratio = absValue == 0 ? 0 : (Double.valueOf(getDatas().get(position).getIncomeRate()) - minValue) / absValue;
			// Width runs from 65dp at the minimum rate (ratio 0) to screen width minus 90dp at the
			// maximum (ratio 1). Take rates 1, 2 and 3 at density 3: min is 1 and range is 2, so
			// rate 2 gives ratio 0.5. With a screen width of 1000px that is 0.5 × (1000 − 270 −
			// 195) + 195 = 462.5, cast down to 462px.
			income.getLayoutParams().width = (int) (ratio
					* (getScreenWidth() - DensityUtil.dip2px(90) - DensityUtil.dip2px(65)) + DensityUtil.dip2px(65));
			income.setBackgroundColor(getResources().getColor(colors[position % 5]));
			// The width was changed on the existing LayoutParams object rather than through
			// setLayoutParams, so a layout pass is requested explicitly.
			ll.requestLayout();
			return convertView;
		}
	};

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
	protected void setContentview() {
		setContentView(R.layout.shouyi_detail_ac);
		setImmerseLayout();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void initializeViews() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.ztlview).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getStatusBarHeight()));
		}
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_saixuan = (TextView) findViewById(R.id.tv_saixuan);
		tv_licai_type = (TextView) findViewById(R.id.tv_licai_type);
		tv_shouyi = (TextView) findViewById(R.id.tv_licai_price);
		lv_income = (ListView) findViewById(R.id.lv);
		initpw();
	}

	@Override
	protected void initializeData() {
		saixuans.add("累计收益");
		saixuans.add("近一周收益");
		saixuans.add("近一月收益");
		// Label positions 0, 1 and 2 double as the type sent to the server, and the initial load
		// of type 0 matches the first label. saixuanAdapter is created in initpw, so this must run
		// after initializeViews.
		saixuanAdapter.setList(saixuans);
		lv_income.setAdapter(shoyiAdapter);
		shoyiAdapter.setList(shouyiDetailBeans);
		getDataFromNet(0);
	}

	/**
	 * @Description: 初始化筛选pop
	 */
	private void initpw() {
		View v = getLayoutInflater().inflate(R.layout.shouyi_saiyuan, null);
		lv_saixuan = (ListView) v.findViewById(R.id.lv_saixuan);
		saixuanAdapter = new AllAdapter(null);
		lv_saixuan.setAdapter(saixuanAdapter);
		lv_saixuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				tv_licai_type.setText(saixuans.get(position));
				// onSuccess appends to this list, so it is emptied first; otherwise the previous
				// filter's rows would remain. The notify also blanks the visible list while the
				// new request runs.
				shouyiDetailBeans.clear();
				shoyiAdapter.notifyDataSetChanged();

				getDataFromNet(position);

				pop_saixuan.dismiss();
			}
		});
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_saixuan.dismiss();
			}
		});
		pop_saixuan = new PopupWindow(this);
		pop_saixuan.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop_saixuan.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pop_saixuan.setContentView(v);
		pop_saixuan.setOutsideTouchable(true);
		pop_saixuan.setFocusable(true);
		pop_saixuan.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pw_bg)));
		// Whether the popup closes by an item pick, a background tap or an outside touch, this
		// restores the header label that onClick changed when opening it.
		pop_saixuan.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				tv_saixuan.setText("筛选");
			}
		});
	}

	@Override
	protected void initializeonclick() {
		ib_back.setOnClickListener(this);
		tv_saixuan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_saixuan:
			tv_saixuan.setText("完成");
			pop_saixuan.showAsDropDown(tv_saixuan, 0, DensityUtil.dip2px(1));

			break;
		default:
			break;
		}
	}

	/**
	 * @Description: 通过网络请求数据
	 */
	void getDataFromNet(int type) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("page", page);
		params.put("rows", rows);
		HttpManger.getIns().post("http://203.0.113.10:8081/demoApp/cf/incomeDetail/" + uid, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("fistShop", response.toString());
				try {
					// reCode is read with getString, which also turns a numeric 201 into the
					// string "201".
					if (response.getString("reCode").equals("201")) {
						// The records sit in a data array nested inside the data object; fastjson
						// parses them, and they are appended to the shared list.
						shouyiDetailBeans.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"),
								ShouyiDetailBean.class));
						// The scan covers the whole list. On an empty reply the previous min, max
						// and range are kept, and no row reads them because none are shown.
						if (!shouyiDetailBeans.isEmpty()) {
							maxValue = Double.valueOf(shouyiDetailBeans.get(0).getIncomeRate());
							minValue = Double.valueOf(shouyiDetailBeans.get(0).getIncomeRate());
							for (int i = 0; i < shouyiDetailBeans.size(); i++) {
								if (maxValue < Double.valueOf(shouyiDetailBeans.get(i).getIncomeRate())) {
									maxValue = Double.valueOf(shouyiDetailBeans.get(i).getIncomeRate());
								}
								if (minValue > Double.valueOf(shouyiDetailBeans.get(i).getIncomeRate())) {
									minValue = Double.valueOf(shouyiDetailBeans.get(i).getIncomeRate());
								}
							}
							// When all rates are equal the range is zero, and the adapter then
							// draws every bar at the 65dp minimum.
							absValue = maxValue - minValue;
						}

						shoyiAdapter.notifyDataSetChanged();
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
				Log.i("fistShop", "获取收益明细结束");
				// onFinish follows either outcome, so the dialog opened in onStart is closed after
				// both success and failure.
				closeLoadingDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				Log.i("fistShop", "获取收益明细开始");
				showLoadingDialog();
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
	 * @Description: 获取屏幕的宽度
	 */
	int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The returned width is 20dp narrower than the display; the bar width formula subtracts a
		// further 90dp from it.
		return dm.widthPixels - DensityUtil.dip2px(20);
	}
}
