/*
 * Runs a news search screen. A keyword sent from the keyboard's search action goes to a remote
 * search endpoint, and the matching items fill a result list whose rows open a detail screen. A
 * grid shows hot search terms fetched during data setup. Past keywords are kept as one
 * comma-joined string in a private app file: initializeData reads it and rebuilds historyList
 * newest first with a trailing clear-history row, while save and clear rewrite the file. Each
 * adapter is bound to its backing list, so later changes to a list only need notifyDataSetChanged
 * to show.
 */
package com.dalbelix.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.alibaba.fastjson.JSON;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.NewsSearchBean;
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

public class NewsSearchActivity extends BaseHidesoftActivity {

	private GridView gv;
	private View ztlview;
	private ListView lv_search;// 搜索列表
	private ListView search_history;
	private EditText seacontent;// 搜索内容
	private ArrayList<String> data = new ArrayList<String>();
	private List<NewsSearchBean> newsSearchBeans = new ArrayList<NewsSearchBean>();
	private static final String SHARENAME = "news_search";
	/**
	 * Stored form of the history, oldest first, with each keyword followed by a comma, e.g.
	 * "a,b,"; save writes the whole string to the file each time.
	 */
	private String historyString = "";
	/**
	 * Backing list of the history adapter, newest first, with the clear-history label as its last
	 * element whenever it holds keywords.
	 */
	private List<String> historyList;
	/**
	 * Split parts of historyString, used only while initializeData rebuilds historyList.
	 */
	private String histroy[];
	private ArrayList<String> hotdata = new ArrayList<String>();

	/**
	 * Each result row reads time, title and content from the NewsSearchBean at its position, and
	 * reuses convertView when one is passed in.
	 */
	private BaseListAdapter<NewsSearchBean> mAdapter = new BaseListAdapter<NewsSearchBean>(
			null) {
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.news_search_lv_item, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			TextView tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			tv_time.setText(getDatas().get(position).getTime());
			textView.setText(getDatas().get(position).getTitle());
			tv_content.setText(getDatas().get(position).getContent());
			return convertView;
		}
	};

	private BaseListAdapter<String> hotAdapter = new BaseListAdapter<String>(
			null) {
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.hot_search_gv_item, null);
			}
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.tv_hot_search);

			tv_content.setText(getDatas().get(position));

			return convertView;

		}
	};

	/**
	 * History rows show either a stored keyword or, in the last row, the control that wipes the
	 * history.
	 */
	private BaseListAdapter<String> adapter = new BaseListAdapter<String>(null) {
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.search_history_item, null);
			}

			final LinearLayout contentlin = ViewHolder.get(convertView,
					R.id.contentlin);
			final TextView title = ViewHolder.get(convertView, R.id.title);
			final TextView clear_history = ViewHolder.get(convertView,
					R.id.clear_history);
			ViewHolder.get(convertView, R.id.bottom_lin);

			// the last row is the "clear history" entry
			if (position != mAdapterDatas.size() - 1) {

				contentlin.setVisibility(View.VISIBLE);
				clear_history.setVisibility(View.GONE);
			} else {
				contentlin.setVisibility(View.GONE);
				clear_history.setVisibility(View.VISIBLE);

			}

			// Tapping clear empties the in-memory list and refreshes the view first, then clear()
			// resets the stored string and the file.
			clear_history.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					historyList.clear();
					notifyDataSetChanged();
					NewsSearchActivity.this.clear();
				}
			});

			title.setText(getDatas().get(position));

			return convertView;

		}
	};

	@Override
	protected void setContentview() {
		setContentView(R.layout.show_order_search_ac);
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

	@SuppressLint("NewApi")
	@Override
	protected void initializeViews() {
		ztlview = findViewById(R.id.ztlview);
		// On KitKat and later the spacer view is sized to the status bar height, so the layout
		// leaves room for the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					getStatusBarHeight()));
		}
		seacontent = (EditText) findViewById(R.id.seacontent);
		lv_search = (ListView) findViewById(R.id.lv_search);
		lv_search.setAdapter(mAdapter);
		mAdapter.setList(newsSearchBeans);
		gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(hotAdapter);
		hotAdapter.setList(hotdata);
		search_history = (ListView) findViewById(R.id.search_history);
		search_history.setDividerHeight(0);
		search_history.setAdapter(adapter);
		seacontent.setHint("搜素实时新闻");
		seacontent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing the text never starts a search. It only reveals the result list, or,
				// when the field becomes blank, drops the old results and hides the list.
				if (TextUtil.isValidate(s.toString().trim())) {
					lv_search.setVisibility(View.VISIBLE);
				} else {
					newsSearchBeans.clear();
					mAdapter.notifyDataSetChanged();
					lv_search.setVisibility(View.GONE);
				}

			}
		});
		seacontent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action sends a query. Results are cleared first
				// because searchNews appends to newsSearchBeans rather than replacing it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					newsSearchBeans.clear();
					mAdapter.notifyDataSetChanged();
					if (TextUtil.isValidate(seacontent.getText().toString().trim())) {
						lv_search.setVisibility(View.VISIBLE);
						String keyword = seacontent.getText().toString().trim();
						// The keyword is saved before the request is sent, so it stays in the
						// history even if the request fails.
						save(keyword);
						searchNews(keyword);
					} else {
						lv_search.setVisibility(View.GONE);
					}

				}
				// Returning false leaves the action unconsumed, so the default editor handling
				// still runs.
				return false;
			}
		});

		search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row position indexes historyList directly because the history adapter is
				// backed by that same list. A search started here is not saved to the history
				// again.
				seacontent.setText(historyList.get(position));
				seacontent.setSelection(seacontent.getText().length());
				newsSearchBeans.clear();
				mAdapter.notifyDataSetChanged();
				String keyword = seacontent.getText().toString().trim();
				searchNews(keyword);

			}
		});
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes newsSearchBeans, which backs mAdapter, to get the id
				// passed to the detail screen.
				NewsDetaliActivity.StartActvity(NewsSearchActivity.this,
						newsSearchBeans.get(position).getCid());
			}
		});
	}

	@Override
	protected void initializeData() {
		read();
		// historyList is created and bound before any parsing, so the adapter has a list even when
		// nothing was stored.
		historyList = new ArrayList<String>();
		adapter.setList(historyList);
		if (TextUtil.isValidate(historyString)) {
			// Example: the stored string "a,b," splits to [a, b], since split drops trailing empty
			// strings. The reverse loop adds b and then a, and the label then gives [b, a, label].
			histroy = historyString.split(",");
			for (int i = histroy.length-1; i >=0; i--) {
				historyList.add(histroy[i]);
			}
			if (historyList.size() > 0) {
				historyList.add("清楚搜索记录");
			}
			Log.i("fistShop", "history.size()=" + historyList.size());
			adapter.notifyDataSetChanged();
		}
		getHotSearch();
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
	 * Posts the keyword and appends the parsed results to newsSearchBeans. Callers clear that list
	 * beforehand so that earlier results do not pile up.
	 */
	void searchNews(String keyword) {

		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		String url = "http://203.0.113.10:8081/souguangApp/classify/search";
		HttpManger.getIns().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("fistShop", response.toString());
				try {
					// Only reCode "201" counts as success. In that case the nested data.data
					// string is parsed as a JSON array of NewsSearchBean and appended; any other
					// code shows the server's codeTxt.
					if (response.getString("reCode").equals("201")) {
						newsSearchBeans.addAll(JSON.parseArray(
								response.getJSONObject("data").getString(
										"data"), NewsSearchBean.class));
						mAdapter.notifyDataSetChanged();
					} else {
						T.showShort(getApplicationContext(),
								response.getString("codeTxt"));
					}
				} catch (JSONException e) {
					// A malformed reply is logged and leaves the result list as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the loading dialog opened in onStart once the request has finished.
				closeLoadingDialog();
				Log.i("fistShop", "新闻搜索结束");

			}

			@Override
			public void onStart() {
				super.onStart();
				Log.i("fistShop", "新闻搜索开始");
				showLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("fistShop", "网络请求失败，请检查网络错误");
				T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
			}

		});

	}

	/**
	 * Adds a keyword to the front of the history unless an equal entry already exists. In that
	 * case nothing changes and the file is not rewritten. Example: with "a,b," stored and the list
	 * [b, a, label], save("c") gives "a,b,c," and [c, b, a, label].
	 */
	void save(String hostory) {
		for (String s : historyList) {
			if (s.equals(hostory)) {
				return;
			}
		}
		historyString += hostory + ",";
		historyList.add(0, hostory);
		// A size of one means the list was empty before this keyword, so the clear label is added
		// only when the first keyword arrives.
		if (historyList.size() == 1) {
			historyList.add("清楚搜索记录");
		}
		adapter.notifyDataSetChanged();
		try {
			// MODE_PRIVATE replaces the file's contents, so the full historyString is written each
			// time instead of only the new keyword.
			FileOutputStream fo = openFileOutput(SHARENAME, Context.MODE_PRIVATE);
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
	 * Resets the stored string and empties the history file by writing nothing to it. The clear
	 * listener in the history adapter has already emptied historyList before this runs.
	 */
	void clear() {
		historyString = "";
		try {
			FileOutputStream fo = openFileOutput(SHARENAME, Context.MODE_PRIVATE);
			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(fo));
			try {
				bufferedWriter.write("");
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
	 * Loads the history file into historyString, joining its lines without separators. If the file
	 * is missing, this is logged and historyString keeps its earlier value, which is empty on the
	 * first run.
	 */
	void read() {

		Log.i("fistShop", "读取文件开始");
		try {
			FileInputStream fi = openFileInput(SHARENAME);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(fi));
			StringBuilder stringBuffer = new StringBuilder();

			try {
				String str;
				while ((str = bufferedReader.readLine()) != null) {
					stringBuffer.append(str);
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
	 * Fetches the hot search terms once data setup runs and adds them to hotdata for the grid.
	 */
	void getHotSearch() {
		RequestParams params = new RequestParams();
		params.put("type", "classify");
		String url = "http://203.0.113.10:8081/souguangApp/hot-search/list";
		HttpManger.getIns().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("fistShop", response.toString());
				try {
					if (response.getString("reCode").equals("201")) {
						// The terms arrive as a string under data.data. The name field of each
						// array element is appended to hotdata, which backs the grid adapter.
						JSONArray jsonArray = new JSONArray(response
								.getJSONObject("data").getString("data"));
						for (int i = 0; i < jsonArray.length(); i++) {
							hotdata.add(jsonArray.getJSONObject(i).getString(
									"name"));
						}
						hotAdapter.notifyDataSetChanged();
					} else {
						T.showShort(getApplicationContext(),
								response.getString("codeTxt"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.i("fistShop", "热门搜索结束");
				closeLoadingDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				Log.i("fistShop", "热门搜索开始");
				// The inherited isFirst flag limits the loading dialog to a call that finds it
				// set, and the flag is cleared at once.
				if (isFirst) {
					showLoadingDialog();
					isFirst = false;
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("fistShop", "网络请求失败，请检查网络错误");
				// A failed request leaves hotdata unchanged and only shows a toast, so the grid
				// keeps whatever it already holds.
				T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
			}

		});
	}
}
