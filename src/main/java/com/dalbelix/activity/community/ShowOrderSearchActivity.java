/*
 * Searches community posts by keyword and keeps a local search history. The screen shows three
 * lists: the result list backed by communityBeans, a grid of hot keywords fetched in
 * initializeData, and a history list backed by historyList. Pressing the keyboard's search action
 * saves the keyword, clears old results and posts the keyword; results are appended to
 * communityBeans and the adapter is refreshed. History lives both in historyString, a comma-joined
 * string oldest first, and in a private file holding the same text; historyList holds it newest
 * first with a trailing clear-history entry.
 */
package com.dalbelix.activity.community;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.bean.CommunityBean;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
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
 * 搜索晒单/帖子
 */
public class ShowOrderSearchActivity extends BaseHidesoftActivity {

	private GridView gv;
	private View ztlview;
	private ListView lv_search;// 搜索列表
	private ListView search_history;
	private EditText seacontent;// 搜索内容
	/**
	 * The same list is handed to mAdapter in initializeViews, so clearing or filling it and then
	 * calling notifyDataSetChanged is how the result rows change.
	 */
	private List<CommunityBean> communityBeans = new ArrayList<CommunityBean>();
	private static final String SHARENAME = "show_order_search";
	/**
	 * Mirrors the history file: each keyword followed by a comma, oldest first, e.g. "shoes,bag,".
	 */
	private String historyString = "";
	/**
	 * Newest first; when not empty, its last element is the clear-history label, which the history
	 * adapter draws as a button.
	 */
	private List<String> historyList;
	private ArrayList<String> hotdata = new ArrayList<String>();

	/**
	 * Each row shows a post's time, author, comment and like counts in brackets, its text, the
	 * avatar and up to three pictures.
	 */
	private BaseListAdapter<CommunityBean> mAdapter = new BaseListAdapter<CommunityBean>(null) {
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.community_lv_item, null);
			}
			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
			TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
			TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
			TextView tv_zannum = ViewHolder.get(convertView, R.id.tv_zannum);
			TextView tv_replunum = ViewHolder.get(convertView, R.id.tv_replynum);

			ImageView im_avder = ViewHolder.get(convertView, R.id.avder);
			ImageView im_pic1 = ViewHolder.get(convertView, R.id.im_pic1);
			ImageView im_pic2 = ViewHolder.get(convertView, R.id.im_pic2);
			ImageView im_pic3 = ViewHolder.get(convertView, R.id.im_pic3);

			tv_time.setText(getDatas().get(position).getDate());
			tv_name.setText(getDatas().get(position).getAppuserName());
			tv_replunum.setText("(" + getDatas().get(position).getComment() + ")");
			tv_zannum.setText("(" + getDatas().get(position).getThumb() + ")");
			tv_content.setText(getDatas().get(position).getContent());
			GlideUtils.disPlayimageDrawable(ShowOrderSearchActivity.this, getDatas().get(position).getAppuserUrl() + "", im_avder, R.drawable.app_icon);

			// Rows are recycled, so all three images are hidden first and only as many are shown
			// as there are URLs; with two URLs, pic1 and pic2 show and pic3 stays hidden.
			im_pic1.setVisibility(View.GONE);
			im_pic2.setVisibility(View.GONE);
			im_pic3.setVisibility(View.GONE);
			List<String> url = getDatas().get(position).getUrl();
			if (TextUtil.isValidate(url)) {
				if (url.size() >= 1) {
					im_pic1.setVisibility(View.VISIBLE);
					GlideUtils.disPlayimageDrawable(ShowOrderSearchActivity.this, url.get(0) + "", im_pic1, R.drawable.app_icon);
				}
				if (url.size() >= 2) {
					im_pic2.setVisibility(View.VISIBLE);
					GlideUtils.disPlayimageDrawable(ShowOrderSearchActivity.this, url.get(1) + "", im_pic2, R.drawable.app_icon);
				}
				if (url.size() >= 3) {
					im_pic3.setVisibility(View.VISIBLE);
					GlideUtils.disPlayimageDrawable(ShowOrderSearchActivity.this, url.get(2) + "", im_pic3, R.drawable.app_icon);
				}
			}
			return convertView;
		}
	};

	/**
	 * Grid cell holding one hot keyword string from hotdata.
	 */
	private BaseListAdapter<String> hotAdapter = new BaseListAdapter<String>(null) {
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.hot_search_gv_item, null);
			}
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_hot_search);
			tv_content.setText(getDatas().get(position));
			return convertView;
		}
	};

	/**
	 * History rows: every entry shows its keyword except the last, which shows only the
	 * clear-history button.
	 */
	private BaseListAdapter<String> adapter = new BaseListAdapter<String>(null) {
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.search_history_item, null);
			}
			LinearLayout contentlin = ViewHolder.get(convertView, R.id.contentlin);
			TextView title = ViewHolder.get(convertView, R.id.title);
			TextView clear_history = ViewHolder.get(convertView, R.id.clear_history);

			// 最后一条是“清除搜索记录”
			if (position != mAdapterDatas.size() - 1) {
				contentlin.setVisibility(View.VISIBLE);
				clear_history.setVisibility(View.GONE);
			} else {
				contentlin.setVisibility(View.GONE);
				clear_history.setVisibility(View.VISIBLE);
			}
			clear_history.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Emptying historyList also drops the label, and
					// ShowOrderSearchActivity.this.clear() then wipes historyString and the file,
					// so the history is gone from memory and from disk.
					historyList.clear();
					notifyDataSetChanged();
					ShowOrderSearchActivity.this.clear();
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

	@Override
	protected void initializeViews() {
		ztlview = findViewById(R.id.ztlview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		seacontent = (EditText) findViewById(R.id.seacontent);
		lv_search = (ListView) findViewById(R.id.lv_search);
		lv_search.setAdapter(mAdapter);
		mAdapter.setList(communityBeans);
		gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(hotAdapter);
		hotAdapter.setList(hotdata);
		search_history = (ListView) findViewById(R.id.search_history);
		search_history.setDividerHeight(0);
		search_history.setAdapter(adapter);
		seacontent.setHint("搜索晒单");
		seacontent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing only shows or hides the result list; no request is sent until the search
				// action. Empty text also discards the old results.
				if (TextUtil.isValidate(s.toString().trim())) {
					lv_search.setVisibility(View.VISIBLE);
				} else {
					communityBeans.clear();
					mAdapter.notifyDataSetChanged();
					lv_search.setVisibility(View.GONE);
				}
			}
		});
		seacontent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the editor go on with its default handling of the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Results are cleared before each search because showOrderSearch appends to
					// communityBeans rather than replacing it.
					communityBeans.clear();
					mAdapter.notifyDataSetChanged();
					if (TextUtil.isValidate(seacontent.getText().toString().trim())) {
						lv_search.setVisibility(View.VISIBLE);
						String keyword = seacontent.getText().toString().trim();
						save(keyword);
						showOrderSearch(keyword);
					} else {
						lv_search.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
		search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes historyList directly, since it is the list this
				// adapter shows; the keyword is searched again without being saved, so the history
				// order is unchanged.
				seacontent.setText(historyList.get(position));
				seacontent.setSelection(seacontent.getText().length());
				communityBeans.clear();
				mAdapter.notifyDataSetChanged();
				showOrderSearch(seacontent.getText().toString().trim());
			}
		});
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions match communityBeans indexes because mAdapter shows that same
				// list.
				ShowOrderActivity.StartActivity(communityBeans.get(position).getSingleid(), ShowOrderSearchActivity.this);
			}
		});
	}

	@Override
	protected void initializeData() {
		// read() must run first so historyString holds the file's text before it is split. For a
		// file "shoes,bag," split drops the trailing empty piece, giving shoes and bag, and the
		// loop adds them reversed: bag, shoes, then the label.
		read();
		historyList = new ArrayList<String>();
		adapter.setList(historyList);
		if (TextUtil.isValidate(historyString)) {
			String[] histroy = historyString.split(",");
			for (int i = histroy.length - 1; i >= 0; i--) {
				historyList.add(histroy[i]);
			}
			if (historyList.size() > 0) {
				historyList.add("清除搜索记录");
			}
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

	void showOrderSearch(String keyword) {
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/community/search", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("fistShop", response.toString());
				try {
					if (response.getString("reCode").equals("201")) {
						// The posts sit as a JSON array string under data.data and are parsed
						// straight into CommunityBean objects.
						communityBeans.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), CommunityBean.class));
						mAdapter.notifyDataSetChanged();
					} else {
						T.showShort(getApplicationContext(), response.getString("codeTxt"));
					}
				} catch (JSONException e) {
					// A reply that lacks the expected keys is only logged, and the result list
					// stays as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
			}
		});
	}

	void save(String hostory) {
		// A keyword already in the list is not saved again and keeps its place; it is not moved to
		// the top.
		for (String s : historyList) {
			if (s.equals(hostory)) {
				return;
			}
		}
		// The string gains the keyword at its end (oldest first) while the list gets it at index 0
		// (newest first), matching the reversal done when the file is loaded.
		historyString += hostory + ",";
		write(historyString);
		historyList.add(0, hostory);
		// A size of one means the list was empty before this keyword, so the clear-history label
		// is added behind it; otherwise the label is already last.
		if (historyList.size() == 1) {
			historyList.add("清除搜索记录");
		}
		adapter.notifyDataSetChanged();
	}

	void clear() {
		// historyList is left to the caller, which clears it before calling this.
		historyString = "";
		write("");
	}

	private void write(String content) {
		try {
			// MODE_PRIVATE replaces the whole file on each write, so the content passed in must be
			// the full history, not an addition.
			FileOutputStream fo = openFileOutput(SHARENAME, Context.MODE_PRIVATE);
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fo));
			try {
				bufferedWriter.write(content);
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
	 * Lines are joined with no separator; write never adds line breaks, so the file holds a single
	 * line.
	 */
	void read() {
		try {
			FileInputStream fi = openFileInput(SHARENAME);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fi));
			StringBuilder stringBuffer = new StringBuilder();
			try {
				String str;
				while ((str = bufferedReader.readLine()) != null) {
					stringBuffer.append(str);
				}
				historyString = stringBuffer.toString();
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			// 还没有搜索记录
		}
	}

	void getHotSearch() {
		RequestParams params = new RequestParams();
		// The "community" type selects the hot keywords; each element's "name" is appended to
		// hotdata, which backs the grid.
		params.put("type", "community");
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/hot-search/list", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("reCode").equals("201")) {
						JSONArray jsonArray = new JSONArray(response.getJSONObject("data").getString("data"));
						for (int i = 0; i < jsonArray.length(); i++) {
							// Hot keywords are appended, not replaced, so each call adds to
							// hotdata.
							hotdata.add(jsonArray.getJSONObject(i).getString("name"));
						}
						hotAdapter.notifyDataSetChanged();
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
				closeLoadingDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				// isFirst is not declared in this class; the dialog is shown only while it is
				// true, and it is set to false right after.
				if (isFirst) {
					showLoadingDialog();
					isFirst = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
			}
		});
	}
}
