/*
 * Runs the search screen: it keeps a persistent list of past keywords, shows hot keywords fetched
 * from the server, and opens a results screen for whichever keyword is typed or tapped. History
 * lives in two forms that must stay in step. historyString is the comma-joined text stored in a
 * private file, and historyList is what the list adapter draws. initializeData reads the file,
 * builds the list, and then requests the hot keywords. Every search path routes on activityType: 0
 * opens SearchResultActivity, and 1 opens MerchantCategoryActivity with storeid.
 */
package com.dalbelix.activity.home;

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
import com.dalbelix.activity.merchants.MerchantCategoryActivity;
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
 * 首页搜索页面
 */
public class SearchActivity extends BaseHidesoftActivity {
	/**
	 * Shown newest first; when non-empty it ends with one extra label row that the adapter draws
	 * as the clear-history button.
	 */
	private List<String> historyList;
	private EditText seacontent;
	private ListView search_history;
	
	/**
	 * Each entry is followed by a comma, in the order it was saved (for example "a,b,"), and
	 * mirrors the file's contents.
	 */
	private String historyString = "";
	private String[] histroy;
	/**
	 * Name of the private app file that save, clear and read all open.
	 */
	private static final String SHARENAME = "shop_search";
	private String storeid;
	
	/**
	 * Any value other than 0 or 1 makes searches, history taps and hot taps do nothing.
	 */
	private int activityType = 0;//activityType这个参数用来记录从哪个Activity进入SearchActivity的。
	/**
	 * Filled by getHotSearch; grid click positions index straight into it.
	 */
	private ArrayList<String> hotdata = new ArrayList<String>();
	private GridView gv;
	private View ztlview;
	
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
		setContentView(R.layout.search_ac_layout);
		setImmerseLayout();//兼容沉侵式
		SysApplication.getInstance().addActivity(this);

	}

	/**
	 * 启动SearchActivity,启动搜索页面
	 * 
	 * @param activity
	 * @param type
	 * @param storeid
	 */
	public static void StartActivity(Context activity,int type,String storeid) {
		// Both extras are read back in initializeData: type becomes activityType, and a non-empty
		// storeid switches the hint to in-store search.
		Intent intent = new Intent(activity, SearchActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("storeid", storeid);
		activity.startActivity(intent);
	}

	@Override
	protected void initializeViews() {
		ztlview = findViewById(R.id.ztlview);
		//兼容沉侵式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   
			// Sizes the spacer view to the status bar height so content is not drawn under a
			// translucent status bar on KITKAT and later.
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		
		seacontent = (EditText) findViewById(R.id.seacontent);

		gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(hotAdapter);
		// The adapter is bound while the list is still empty; getHotSearch fills the data later
		// and notifies the adapter.
		hotAdapter.setList(hotdata);
		
		// 设置搜索内容编辑监听事件
		seacontent
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Reacts only to the keyboard's search action; input that is blank after
						// trimming is ignored, and returning false leaves the default editor
						// handling in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (TextUtil.isValidate(seacontent.getText().toString()
									.trim())) {
								// 如果输入框内容不空
								String keyword = seacontent.getText().toString()
										.trim();
								// The keyword is saved before navigating, so it is at the top of
								// the history when the user comes back.
								save(keyword);
								if (activityType == 0) {
									SearchResultActivity.StartActivity(
											SearchActivity.this, keyword);
								} else if (activityType == 1) {
									MerchantCategoryActivity
											.StartActivity(
													SearchActivity.this,
													storeid, keyword);
								}
							}
						}
						return false;
					}
				});
		search_history = (ListView) findViewById(R.id.search_history);
		search_history.setDividerHeight(0);
		search_history.setAdapter(adapter);
		search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes historyList, which is the same order the adapter draws.
				if (activityType == 0) {
					SearchResultActivity.StartActivity(
							SearchActivity.this,
							historyList.get(position));
				} else if (activityType == 1) {
					// 如果activityType==1,说明是从门店分类界面进入到SearchActivity。需要传门店信息。
					MerchantCategoryActivity
							.StartActivity(
									SearchActivity.this,
									storeid,
									historyList.get(position));
				}
			}
		});
		// Hot keywords route exactly like typed keywords, by activityType.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (activityType == 0) {
					SearchResultActivity.StartActivity(
							SearchActivity.this,
							hotdata.get(position));
				} else if (activityType == 1) {
					// 如果activityType==1,说明是从门店分类界面进入到SearchActivity。需要传门店信息。
					MerchantCategoryActivity
							.StartActivity(
									SearchActivity.this,
									storeid,
									hotdata.get(position));
				}
				
			}
		});
	}

	@Override
	protected void initializeData() {
		// Requires seacontent to be bound already, because the hint is set below.
		activityType = getIntent().getIntExtra("type", 0);
		storeid = getIntent().getStringExtra("storeid");
		if (TextUtil.isValidate(storeid)) {
			seacontent.setHint("搜索店内商品");
		} else {
			seacontent.setHint("搜索所有商品");
		}
		// Fills historyString from the file; if the file is missing, it stays "" and no history is
		// shown.
		read();
		historyList = new ArrayList<String>();
		adapter.setList(historyList);
		if (TextUtil.isValidate(historyString)) {
			// Example: "a,b," splits to [a, b], because trailing empty strings are dropped, and is
			// added in reverse as [b, a], so the newest entry comes first.
			histroy = historyString.split(",");
			for (int i = histroy.length - 1; i >= 0; i--) {
				historyList.add(histroy[i]);
			}
			// The clear label goes last, where the adapter's last-position check turns it into the
			// clear button.
			if(historyList.size()>0){
				historyList.add("清楚搜索记录");
			}
			Log.i("fistShop", "history.size()=" + historyList.size());
			adapter.notifyDataSetChanged();  

		}
		getHotSearch();//获得热门搜索数据
	}

	@Override
	protected void initializeonclick() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.im_message).setOnClickListener(this);
	}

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
	 * 保存历史记录
	 */
	void save(String hostory) {

		// A keyword already in the list returns early, so neither the list nor the file changes.
		for (String temp : historyList) {
			if (temp.equals(hostory)) {
				return;
			}
		}

		// Appending to the string but inserting at index 0 of the list keeps both orders
		// consistent with the reversal done after read.
		historyString += hostory + ",";
		historyList.add(0, hostory);
		// A size of 1 means the list was empty before this insert, so the clear row is added only
		// once.
		if (historyList.size() == 1) {
			historyList.add("清楚搜索记录");
		}
		adapter.notifyDataSetChanged();
		FileOutputStream fo;
		try {
			// MODE_PRIVATE overwrites the file, so the whole history is rewritten each time; on an
			// I/O error it is only logged and the in-memory list keeps the new entry.
			fo = openFileOutput(SHARENAME, Context.MODE_PRIVATE);
			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(fo));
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
	
	/**
	 * 清楚搜索记录
	 */
	void clear() {

		// Opening with MODE_PRIVATE truncates the file, and closing it without writing leaves it
		// empty, so the next read yields "" and no history.
		historyString = "";
		FileOutputStream fo;
		try {
			fo = openFileOutput(SHARENAME, Context.MODE_PRIVATE);
			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(fo));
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

	/**
	 * 读历史记录
	 */
	void read() {
		Log.i("fistShop", "读取文件开始");
		FileInputStream fi;
		try {
			fi = openFileInput(SHARENAME);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(fi));
			StringBuilder stringBuffer = new StringBuilder();
			String text;
			try {
				// save writes no line breaks, so the file is a single line; lines are joined
				// without separators.
				while ((text = bufferedReader.readLine()) != null) {
					stringBuffer.append(text);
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

	/**
	 * 历史记录的适配器对象
	 */
	private BaseListAdapter<String> adapter = new BaseListAdapter<String>(null) {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.search_history_item, null);
			}
			LinearLayout contentlin = ViewHolder.get(convertView,
					R.id.contentlin);
			TextView title = ViewHolder.get(convertView, R.id.title);
			TextView clear_history = ViewHolder.get(convertView, R.id.clear_history);// 清空记录
			ViewHolder.get(convertView, R.id.bottom_lin);
			// Only the last position shows the clear button and hides the normal row.
			if (position != mAdapterDatas.size() - 1) {
				contentlin.setVisibility(View.VISIBLE);
				clear_history.setVisibility(View.GONE);
			} else {
				contentlin.setVisibility(View.GONE);
				clear_history.setVisibility(View.VISIBLE);
			}
			
			// Clearing empties the shown list, redraws it and then empties the file through the
			// activity's clear.
			clear_history.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					historyList.clear();
					notifyDataSetChanged();
					SearchActivity.this.clear();
				}
			});

			title.setText(getDatas().get(position));
			return convertView;
		}

	};	
	
	/**获取热搜关键字*/
	void getHotSearch(){
		// Posts type=goods to the hot-search endpoint; results arrive asynchronously through the
		// handler below.
		RequestParams params = new RequestParams();
		params.put("type", "goods");
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/hot-search/list", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("fistShop",response.toString());
				try {
					// "201" marks success; data.data holds a JSON array as a string, and each
					// element's name is appended; other codes show codeTxt as a short toast, and
					// parse errors are only logged.
					if (response.getString("reCode").equals("201")) {
						JSONObject data = response.getJSONObject("data");
						JSONArray jsonArray = new JSONArray(data.getString("data"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							hotdata.add(json.getString("name"));
						}
						hotAdapter.notifyDataSetChanged();
					}else {
						T.showShort(getApplicationContext(), response.getString("codeTxt"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 请求开始
			@Override
			public void onStart() {
				super.onStart();
				Log.i("fistShop","热门搜索开始");
				// 这里只有第一次加载数据才显示dialog。
				if (isFirst) {
					// isFirst is cleared right after the dialog is shown, so only the first
					// request shows it.
					showLoadingDialog();
					isFirst=false;
				}
			}

			// 请求完成时
			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the dialog closes either way.
				super.onFinish();
				Log.i("fistShop","热门搜索结束");
				//隐藏dialog
				closeLoadingDialog();
			}

			// 请求失败时执行
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("fistShop","网络请求失败，请检查网络错误");
				// No retry is made; the grid keeps whatever it already holds.
				T.showLong(getApplicationContext(),"网络不稳定，请稍后重试！");
			}
		});
	}

	private BaseListAdapter<String> hotAdapter = new BaseListAdapter<String>(null){

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates only when there is no recycled view; the text is still reset on every
				// call.
				convertView = getLayoutInflater().inflate(
						R.layout.hot_search_gv_item, null);
			}
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_hot_search);
			tv_content.setText(getDatas().get(position));
			return convertView;
		}
		
	};
	
}
