/*
 * Shows the logged-in user's collected posts in a pull-to-refresh list, fetched page by page from
 * an HTTP query endpoint. Pulling down, or a call to freshData, resets the page to 1 and asks for
 * a full replace (flag 91). Pulling up asks for an append (flag 90) of the current page. The
 * shared page counter advances only after a response with reCode "201", so each later pull-up asks
 * for the next page. Each row shows the poster's avatar, name, date, text, reply and thumb counts,
 * and a nested grid of image URLs.
 */
package com.dalbelix.activity.my.collectionfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.SuoFangActivity;
import com.dalbelix.activity.community.ShowOrderActivity;
import com.dalbelix.activity.home.CommentActivity;
import com.dalbelix.bean.TieziCollectBean;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseFragment;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TieziFragment extends BaseFragment implements OnItemClickListener, OnRefreshListener2<ListView> {

	/**
	 * Read once, when the fragment is built, from the login bean, so a login bean must exist
	 * before construction. It becomes the last path segment of every query URL.
	 */
	private String uid = MyApplication.getInst().getmLogingBean().id;
	private String collectType = "post";
	private PullToRefreshListView listview;
	private int page = 1;
	private int rows = 10;
	private List<TieziCollectBean> tieziCollectBeans = new ArrayList<TieziCollectBean>();
	/**
	 * Built with a null list; initView hands it the real list before any rows are drawn.
	 */
	private BaseListAdapter<TieziCollectBean> adapter = new BaseListAdapter<TieziCollectBean>(null) {
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// inFlater is only assigned in creatFragmentView, so rows can only be inflated
				// after the fragment view has been created.
				convertView = inFlater.inflate(R.layout.tiezi_fragment_layout, null);
			}

			LinearLayout countlin = ViewHolder.get(convertView, R.id.countlin);
			ImageView userpic = ViewHolder.get(convertView, R.id.userpic);
			ImageView zanpic = ViewHolder.get(convertView, R.id.zanpic);
			TextView username = ViewHolder.get(convertView, R.id.username);
			TextView time = ViewHolder.get(convertView, R.id.time);
			TextView content = ViewHolder.get(convertView, R.id.content);
			TextView huifu = ViewHolder.get(convertView, R.id.huifu);
			TextView zan = ViewHolder.get(convertView, R.id.zan);
			GridView picgridview = ViewHolder.get(convertView, R.id.picgridview);
			username.setText("隔壁老王");
			time.setText("2秒前");
			countlin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("fistShop", "id=" + getDatas().get(position).getSingleCommonVo().getSingleid());
					ShowOrderActivity.StartActivity(
							getDatas().get(position).getSingleCommonVo().getSingleid() + "", getActivity());
				}
			});
			// Copies the row's image URLs into a fresh list, so each row's grid adapter owns its
			// own data.
			List<String> mdata = new ArrayList<String>();
			mdata.addAll(getDatas().get(position).getSingleCommonVo().getUrl());
			picgridview.setAdapter(new BaseListAdapter<String>(mdata) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = inFlater.inflate(R.layout.shopdetail_comment_gridview_item, null);
					}
					ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
					// Here getDatas and position belong to the inner grid adapter, so this loads
					// the URL string at that grid cell.
					GlideUtils.disPlayimageDrawable(getActivity(), "" + getDatas().get(position), shoppic,
							R.drawable.app_icon);
					shoppic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(SuoFangActivity.class);
						}
					});
					return convertView;
				}

			});
			huifu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(CommentActivity.class);
				}
			});
			if (position == 0) {
				zan.setTextColor(getResources().getColor(R.color.txt99));
				zanpic.setImageResource(R.drawable.icon_zan);
			} else {
				zan.setTextColor(getResources().getColor(R.color.yellow_xml));
				zanpic.setImageResource(R.drawable.icon_yizan);
			}
			// Later setText calls overwrite the fixed name and time set above with the row's real
			// values.
			GlideUtils.disPlayimageDrawable(getActivity(), "" + getDatas().get(position).getSingleCommonVo().getAppuserUrl(),
					userpic, R.drawable.app_icon);
			huifu.setText(getDatas().get(position).getSingleCommonVo().getComment());
			zan.setText(getDatas().get(position).getSingleCommonVo().getThumb());
			content.setText(getDatas().get(position).getSingleCommonVo().getContent());
			username.setText(getDatas().get(position).getSingleCommonVo().getAppuserName());
			time.setText(getDatas().get(position).getSingleCommonVo().getDate());
			return convertView;
		}

	};

	@Override
	public void onClick(View v) {
	}

	@Override
	protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inFlater = inflater;
		View view = inflater.inflate(R.layout.pull_list_refresh_layout, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listview = (PullToRefreshListView) view.findViewById(R.id.pulllistview);
		// BOTH enables pull-down (refresh) and pull-up (load more) on the same list.
		listview.setMode(Mode.BOTH);
		listview.setAdapter(adapter);
		// Hands over the current list instance; a full refresh replaces that instance, so
		// onSuccess must call setList again.
		adapter.setList(tieziCollectBeans);
		listview.setOnItemClickListener(this);
		listview.setOnRefreshListener(this);
	}

	@Override
	protected void freshData() {
		page = 1;
		queryCollect(91);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		queryCollect(91);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Leaves page unchanged. After a refresh has loaded page 1, page is already 2, so this
		// requests page 2.
		queryCollect(90);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	// fresh == 91 replaces the list, any other value appends the next page
	void queryCollect(final int fresh) {
		RequestParams params = new RequestParams();
		params.put("collectType", collectType);
		// Example: a refresh sends page=1 and rows=10; success moves page to 2, and the next
		// pull-up sends page=2 and rows=10.
		params.put("page", page);
		params.put("rows", rows);
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/collectCommon/query/" + uid, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only reCode "201" updates the list; any other code shows the server's
					// codeTxt as a toast and leaves page unchanged.
					if (response.getString("reCode").equals("201")) {
						if (fresh == 91) {
							// The rows sit as a JSON array under data.data and are parsed with
							// fastjson into beans.
							tieziCollectBeans = JSON.parseArray(response.getJSONObject("data").getString("data"),
									TieziCollectBean.class);
						} else {
							tieziCollectBeans
									.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), TieziCollectBean.class));
						}
						// Incremented only on success, so a failed or rejected request repeats the
						// same page on the next pull-up.
						page++;
						adapter.setList(tieziCollectBeans);
					} else {
						T.showShort(getActivity().getApplicationContext(), response.getString("codeTxt"));
					}

				} catch (JSONException e) {
					// A malformed response is only logged; the list and page stay as they were.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the pull indicator always stops.
				listview.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showLong(getActivity().getApplicationContext(), "网络不稳定，请稍后重试！");
			}
		});
	}

}
