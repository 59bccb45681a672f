/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list and lets the user add,
 * edit, delete or mark one as default. Each resume and each pull-down loads page one and replaces
 * the list, while pull-up fetches the page held in pageIndex and appends it. A successful delete
 * or set-default call reloads page one, so the rows show the server's new state after the change.
 * The three request methods share the loading dialog, the isFirst flag, pageIndex and the list
 * view's refresh state.
 */
package com.dalbelix.activity.my;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.bean.ShipAddressBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles list item clicks and both pull directions itself, so no separate listeners
 * are needed.
 */
public class MyshipActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView listview;
	private View ztlview;
	/**
	 * Holds the rows for the adapter; a full reload swaps in the parsed list, and paging adds to
	 * it.
	 */
	private ArrayList<ShipAddressBean> data = new ArrayList<ShipAddressBean>();
	/**
	 * Row views are inflated only when no recycled view is given, then filled from the bean at
	 * this position on every call.
	 */
	private BaseListAdapter<ShipAddressBean> adapter = new BaseListAdapter<ShipAddressBean>(
			null) {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.myship_item_layout, null);
			}
			LinearLayout countbg = ViewHolder
					.get(convertView, R.id.countbg);
			TextView shouhuoren = ViewHolder.get(convertView,
					R.id.shouhuoren);
			final TextView address = ViewHolder.get(
					convertView, R.id.address);
			TextView edit = ViewHolder.get(convertView,
					R.id.edit);
			TextView delate = ViewHolder
					.get(convertView, R.id.delate);
			final CheckBox setmoren = ViewHolder.get(
					convertView, R.id.setmoren);
			final ShipAddressBean addressBean = mAdapterDatas.get(position);
			// Shows the province or city text followed by the street address when both are
			// present, or whichever one is present; if neither is present, the text is not set.
			if (TextUtil.isValidate(addressBean.provincialCity)
					&& TextUtil.isValidate(addressBean.address)) {
				address.setText(addressBean.provincialCity
						+ addressBean.address);
			} else {
				if (TextUtil.isValidate(addressBean.provincialCity)) {
					address.setText(addressBean.provincialCity);
				} else if (TextUtil.isValidate(addressBean.address)) {
					address.setText(addressBean.address);
				}
			}
			// A row counts as default only when defaults holds exactly "true"; that row gets the
			// highlighted background and a checked box.
			if (TextUtil.isValidate(addressBean.defaults)
					&& addressBean.defaults.equals("true")) {
				countbg.setBackgroundResource(R.drawable.icon_ship_bg_choice);
				setmoren.setChecked(true);
			} else {
				countbg.setBackgroundResource(R.drawable.icon_ship_bg);
				setmoren.setChecked(false);
			}
			// With a name, the label gets the name plus two spaces and the phone if present; with
			// only a phone, the phone follows the label.
			if (TextUtil.isValidate(addressBean.deliveryName)) {
				shouhuoren.setText("收货人："+addressBean.deliveryName);
				if (TextUtil.isValidate(addressBean.telephone)) { 
					shouhuoren.append("  "+addressBean.telephone);
				}
			} else if (TextUtil.isValidate(addressBean.telephone)) {
				shouhuoren.append("收货人："+addressBean.telephone);
			}
			// The bean goes to the editor as an extra, so EditAddressActivity starts in edit mode
			// rather than add mode.
			edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),
							EditAddressActivity.class).putExtra(
							"ShipAddressBean", addressBean));
				}
			});
			delate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delateAddress(addressBean.id);
				}
			});
			// Checking a box asks the server to make this address the default. Unchecking
			// re-checks it at once, so tapping a default row cannot clear it.
			setmoren.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (setmoren.isChecked()) {
						setmorenAddress(addressBean.id,
								MyApplication.getmLogingBean().id);
					}else {
						setmoren.setChecked(true);
					}
				}
			});
			return convertView;
		}
	};

	@Override
	protected void setContentview() {
		setContentView(R.layout.myship_ac_layout);
		setImmerseLayout();
		// Registers the activity with the application-wide list of open activities.
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 统计时长
	}

	@Override
	protected void initializeViews() {
		ztlview = findViewById(R.id.ztlview);
		// On KitKat and later, the spacer view is sized to the status bar height so content sits
		// below the immersive status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		listview = (PullToRefreshListView) findViewById(R.id.pulllistview);
		// BOTH enables pull-down for a reload and pull-up for the next page.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.getRefreshableView().setDividerHeight(0);
		listview.setOnItemClickListener(this);
		listview.setOnRefreshListener(this);
		listview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
		// Runs on every return to the screen, so returning from the editor reloads page one.
		// Without a signed-in user id, it shows a login prompt and opens the login screen.
		if (MyApplication.getmLogingBean() != null
				&& TextUtil
						.isValidate(MyApplication.getmLogingBean().id)) {
			pageIndex = 1;
			getMyShipaddress(MyApplication.getmLogingBean().id, pageIndex,
					pagesize,
					91);
		} else {
			T.showShort(getApplicationContext(), "请先登录！");
			startActivity(LogingActivity.class);
		}
	}

	@Override
	protected void initializeData() {
	}

	@Override
	protected void initializeonclick() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.im_message).setOnClickListener(this);
		findViewById(R.id.add_address).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_address:
			startActivity(new Intent(getApplicationContext(),
					EditAddressActivity.class).putExtra("type", "addaddress"));
			break;
		case R.id.im_message:
			startActivity(MessageActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	/**
	 * Deletes by id through a GET request whose path ends in the id. The dialog shows only while
	 * isFirst is set.
	 */
	private void delateAddress(String id) {
		final String url = "http://203.0.113.10:8081/shopApp/deliveryAddress/delete/" + id;
		HttpManger.getIns().get(url, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (isFirst) {
					showLoadingDialog("提交中...");
					isFirst = false;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
				// Ends any pull gesture that may still be running, even when this request did not
				// start from one.
				listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// reCode 201 means success here. Any other code shows the server's codeTxt
					// message instead.
					if (response.getInt("reCode") == 201) {
						T.showShort(getApplicationContext(), "删除地址成功！");
						// After a delete, page one is reloaded with freshType 91 so the removed
						// row disappears.
						if (MyApplication.getmLogingBean() != null
								&& TextUtil
										.isValidate(MyApplication
												.getmLogingBean().rongyunToken)) {
							pageIndex = 1;
							getMyShipaddress(
									MyApplication.getmLogingBean().id,
									pageIndex, pagesize,
									91);
						} else {
							T.showShort(getApplicationContext(), "请先登录！");
							startActivity(LogingActivity.class);
						}
					} else {
						T.showShort(getApplicationContext(),
								response.getString("codeTxt"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
			}

		});
	}
	
	/**
	 * Sends the user id in the path and the address id as a query parameter. The server's list
	 * then carries the new default flag, and this view reads it after the reload.
	 */
	private void setmorenAddress(String id,String uid) {
		final String url = "http://203.0.113.10:8081/shopApp/deliveryAddress/isdefaults/" + uid;
		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpManger.getIns().get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
					// Unlike the other requests, this one shows the dialog on every call,
					// regardless of isFirst.
					showLoadingDialog("提交中...");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("reCode") == 201) {
						T.showShort(getApplicationContext(), "设置默认地址成功！");
						if (MyApplication.getmLogingBean() != null
								&& TextUtil
										.isValidate(MyApplication
												.getmLogingBean().rongyunToken)) {
							pageIndex = 1;
							getMyShipaddress(
									MyApplication.getmLogingBean().id,
									pageIndex, pagesize,
									91);
						} else {
							T.showShort(getApplicationContext(), "请先登录！");
							startActivity(LogingActivity.class);
						}
					} else {
						T.showShort(getApplicationContext(),
								response.getString("codeTxt"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
			}

		});
	}

	/**
	 * Loads one page of rows addresses. freshType 91 replaces the list and 90 appends to it. For
	 * example, a reload with pageIndex 1 leaves pageIndex at 2, so the next pull-up asks for page
	 * 2, appends it and moves pageIndex to 3.
	 */
	private void getMyShipaddress(String id, int page, int rows,
			final int freshType) {
		final String url = "http://203.0.113.10:8081/shopApp/deliveryAddress/queryList/" + id;
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("rows", rows);
		HttpManger.getIns().get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// isFirst limits the loading dialog to the first request that sees it set. Later
				// loads rely on the pull indicator, which onFinish stops.
				if (isFirst) {
					showLoadingDialog();
					isFirst = false;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
				listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("reCode") == 201) {
						// The data field arrives as a JSON string and is parsed into a group whose
						// data list holds the addresses. When parsing yields null, the list and
						// pageIndex stay unchanged.
						final ShipAddressBean.ShipaddressGroup mShipaddressGroup = JsonParser
								.deserializeByJson(
										(response.getString("data")),
										ShipAddressBean.ShipaddressGroup.class);
						if (mShipaddressGroup != null) {
							// 91: reload from the first page, 90: append the next page
							if (freshType == 91) {
								data = mShipaddressGroup.data;
							} else {
								data.addAll(mShipaddressGroup.data);
							}
							// pageIndex advances only after a successful parse, so a failed
							// pull-up asks for the same page again.
							pageIndex++;
							// Hands the current list to the adapter; after a 91 reload this is the
							// newly parsed list rather than the old one.
							adapter.setList(data);
						}
					} else {
						T.showShort(getApplicationContext(),
								response.getString("codeTxt"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
			}

		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down resets paging to page one and replaces the list. Without a user or token, it
		// shows a login prompt and opens the login screen.
		if (MyApplication.getmLogingBean() != null
				&& TextUtil
						.isValidate(MyApplication.getmLogingBean().rongyunToken)) {
			pageIndex = 1;
			getMyShipaddress(MyApplication.getmLogingBean().id, pageIndex,
					pagesize,
					91);
		} else {
			T.showShort(getApplicationContext(), "请先登录！");
			startActivity(LogingActivity.class);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (MyApplication.getmLogingBean() != null
				&& TextUtil
						.isValidate(MyApplication.getmLogingBean().rongyunToken)) {
			// Pull-up does not reset pageIndex, so it fetches the page after the last one loaded
			// and appends it.
			getMyShipaddress(MyApplication.getmLogingBean().id, pageIndex,
					pagesize, 90);
		} else {
			T.showShort(getApplicationContext(), "请先登录！");
			startActivity(LogingActivity.class);
		}
	}
}
