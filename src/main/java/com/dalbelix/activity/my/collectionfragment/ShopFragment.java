/*
 * Shows the logged-in user's collected merchandise in a pull-to-refresh grid, loaded one page at a
 * time from the collect query endpoint and removed through the collect delete endpoint.
 * merchandiseCollectBeans and checkeds are parallel lists that are kept index-aligned. A query
 * adds one false flag per loaded item, each row's checkbox writes its flag by position, and a
 * successful removal drops the same index from both lists. A broadcast with action "upmyinfo"
 * carries a "data" extra. "edit" shows the checkboxes, and any other value first deletes every
 * checked item and then becomes the new mode.
 */
package com.dalbelix.activity.my.collectionfragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.bean.MerchandiseCollectBean;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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

public class ShopFragment extends BaseFragment implements OnItemClickListener,OnRefreshListener2<GridView> {
	
	private PullToRefreshGridView listview;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Any value other than "delate" makes getView show the row checkboxes; each broadcast
	 * overwrites it with the received "data" extra.
	 */
	private String mode = "delate";// 模式：delate 或 edit
	
	private String uid;
	private String collectType;
	/**
	 * Next page to request: pull-down sets it back to 1, and every successful query increments it,
	 * so a pull-up asks for the page after the last one loaded.
	 */
	private int page;
	private int rows;
	private List<MerchandiseCollectBean> merchandiseCollectBeans;
	/**
	 * One flag per entry of merchandiseCollectBeans at the same index; the broadcast receiver
	 * reads it to decide which items to delete.
	 */
	private List<Boolean>checkeds; 
	
	
	public ShopFragment() {
		// Read only here, so this instance keeps the id from construction time and appends it to
		// both request paths.
		uid = MyApplication.getmLogingBean() !=null?MyApplication.getmLogingBean().id : null;
		collectType = "merchandise";
		page = 1;
		rows = 10;
		merchandiseCollectBeans = new ArrayList<MerchandiseCollectBean>();
		checkeds = new ArrayList<Boolean>();
	}
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected View creatFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The adapter's getView inflates rows through this field, so it must be set before the
		// grid asks the adapter for views.
		inFlater = inflater;
		View view = inflater.inflate(R.layout.pullto_gridview_refresh_layout, null);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		listview=(PullToRefreshGridView)view.findViewById(R.id.pulllistview);
		
		listview.getRefreshableView().setHorizontalSpacing(10);// 设置水平距离
		listview.getRefreshableView().setVerticalSpacing(10);// 设置垂直距离
		// BOTH enables pulling in either direction: pull-down reaches onPullDownToRefresh (replace
		// from page 1) and pull-up reaches onPullUpToRefresh (append the next page).
		listview.setMode(Mode.BOTH);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnRefreshListener(this);

		// Registered on the hosting activity here and unregistered in onDestroy, so the two calls
		// must stay paired.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("upmyinfo");
		getActivity().registerReceiver(receiveBroadCast, filter);
	}
	@Override
	protected void freshData() {
		// Code 91 takes the replace branch in queryCollect, using whatever page is current.
		queryCollect(91);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiveBroadCast);
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("data");
			// Each checked index triggers its own asynchronous delete. For example, checkeds
			// [false, true, true] sends two requests with the MIds at indexes 1 and 2, and the
			// lists shrink only later, in each request's success callback.
			if(!message.equals("edit")){
				T.showShort(getActivity(), "删除选中");
				for(int i=0;i<checkeds.size();i++)
				{
					
					if(checkeds.get(i))
					{
						removeCollect(merchandiseCollectBeans.get(i).getMerchandiseCollectVo().getMId()+"",collectType);
					}
				}
				
			}
			// The mode is stored after the deletes are sent, so the rebind below already hides or
			// shows the checkboxes for the new mode.
			mode = message;
			adapter.setList(merchandiseCollectBeans);
		}
		
	}

	
	/**
	 * Starts with no data; queryCollect and the receiver supply the list through setList.
	 */
	private BaseListAdapter<MerchandiseCollectBean>adapter = new BaseListAdapter<MerchandiseCollectBean>(null) {

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null)
			{
				convertView =inFlater.inflate(R.layout.shop_fragment_layout, null);
			}
			RelativeLayout zonghelin = ViewHolder.get(convertView, R.id.zonghelin);
			ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
			TextView shopname = ViewHolder.get(convertView, R.id.shopname);
			TextView shopprice = ViewHolder.get(convertView, R.id.shopprice);
			CheckBox choiceedit = ViewHolder.get(convertView, R.id.choiceedit);
			final ImageView delate = ViewHolder.get(convertView,R.id.delate);
			final LinearLayout menu = ViewHolder.get(convertView,R.id.menu);
			final MerchandiseCollectBean bean = mAdapterDatas.get(position);
			// Only "delate" hides the checkbox; "edit" or any other stored value shows it.
			if(mode.equals("delate"))
			{
				choiceedit.setVisibility(View.GONE);
			}else {
				choiceedit.setVisibility(View.VISIBLE);
			}
			// The delete icon and the menu take turns being visible. A tap on the card while the
			// icon is visible swaps to the menu, and otherwise it opens the detail screen with
			// this item's MId.
			zonghelin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(delate.getVisibility() == View.VISIBLE)
					{
						delate.setVisibility(View.GONE);
						menu.setVisibility(View.VISIBLE);
						
					}else {
						
						startActivity(new Intent(getActivity(),ShopDetailActivity.class).putExtra("shopid", bean.getMerchandiseCollectVo().getMId()+""));
					}
				}
			});
			menu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menu.setVisibility(View.GONE);
					delate.setVisibility(View.VISIBLE);
				}
			});
			// Hides the icon again and sends a single delete for this row, apart from the checkbox
			// batch.
			delate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menu.setVisibility(View.VISIBLE);
					delate.setVisibility(View.GONE);
					removeCollect(getDatas().get(position).getMerchandiseCollectVo().getMId()+"", collectType);
				}
			});
			shopname.setText(getDatas().get(position).getMerchandiseCollectVo().getName());
			shopprice.setText("¥"+getDatas().get(position).getMerchandiseCollectVo().getPrice());
			GlideUtils.disPlayimageDrawable(getActivity(), ""+getDatas().get(position).getMerchandiseCollectVo().getImgUrl(), shoppic,R.drawable.app_icon);
			// Stores the state at this row's position in checkeds, which is the list the broadcast
			// receiver scans when deleting.
			choiceedit.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkeds.set(position, isChecked);
				}
			});
			return convertView;
		}
	};
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridView> refreshView) {
		// Going back to page 1 makes the replace branch reload the first page instead of adding to
		// the old list.
		page = 1;
		queryCollect(91);
		
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<GridView> refreshView) {
		// Any code other than 91 appends the result to the existing lists.
		queryCollect(90);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	/**
	 * Posts collectType, page and rows. When reCode is "201", the items under data.data either
	 * replace the lists (fresh 91) or are appended, and page then advances in both cases.
	 */
	void queryCollect(final int fresh){
		RequestParams params = new RequestParams();
		params.put("collectType", collectType);
		params.put("page", page);
		params.put("rows", rows);
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/collectCommon/query/"+uid, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getString("reCode").equals("201"))
					{
						List<MerchandiseCollectBean> merchandiseCollects = JSON.parseArray(response.getJSONObject("data").getString("data"),MerchandiseCollectBean.class);
						
						if(fresh == 91)
						{
							// Rebuilding checkeds with one false per new item keeps its size equal
							// to the replaced list. For example, 10 returned rows give 10 false
							// flags.
							checkeds.clear();
							for(int i=0;i<merchandiseCollects.size();i++)
							{
								checkeds.add(false);
							}
							merchandiseCollectBeans = merchandiseCollects;
						}else {
							// The new flags are appended before the items themselves, so index n
							// in both lists still refers to the same item.
							for(int i=0;i<merchandiseCollects.size();i++)
							{
								checkeds.add(false);
							}
							merchandiseCollectBeans.addAll(merchandiseCollects);
						}
						page++;
						adapter.setList(merchandiseCollectBeans);
					}else {
						// Any other reCode leaves the lists unchanged and passes the server's
						// codeTxt to T.showShort.
						T.showShort(getActivity().getApplicationContext(),response.getString("codeTxt"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// The async-http client calls onFinish after both success and failure, so the pull
				// indicator is always cleared.
				listview.onRefreshComplete();
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showLong(getActivity().getApplicationContext(), "网络不稳定，请稍后重试！");
			}
		});
	}
	
	/**
	 * Sends sourceId and collectType. When reCode is "201", every entry whose MId text equals
	 * sourceid is removed from both parallel lists.
	 */
	void removeCollect(final String sourceid,final String collectType){
		Log.i("fistShop", "取消收藏");
		RequestParams params = new RequestParams();
		params.put("sourceId", sourceid);
		params.put("collectType", collectType);
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/collectCommon/delete/"+uid, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("fistShop", "数据成功返回:"+response.toString());
				
				try {
					if(response.getString("reCode").equals("201"))
					{
						T.showShort(getActivity().getApplicationContext(), "取消收藏成功");
						Log.i("fistShop", "取消收藏成功");
						for(int i=0;i<merchandiseCollectBeans.size();i++)
						{
							if((merchandiseCollectBeans.get(i).getMerchandiseCollectVo().getMId()+"").equals(sourceid))
							{
								merchandiseCollectBeans.remove(i);
								checkeds.remove(i);
								// Stepping back one index rechecks the element that moved into the
								// freed slot. For example, with MIds [5, 5, 7] and sourceid "5",
								// i=0 removes the first entry, becomes -1 and then 0 again, and
								// removes the second.
								i = i-1;
							}
						}
						// The adapter is only notified, not given a new list, because it is still
						// bound to the same list object.
						adapter.notifyDataSetChanged();
					}else {
						T.showShort(getActivity().getApplicationContext(), response.getString("codeTxt"));
						Log.i("fistShop", "取消收藏失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				Log.i("fistShop", "删除收藏结束");
			}

			@Override
			public void onStart() {
				super.onStart();
				Log.i("fistShop", "删除收藏开始");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("fistShop", "网络请求失败，请检查网络错误");
				T.showLong(getActivity().getApplicationContext(), "网络不稳定，请稍后重试！");
			}
			
		});
	}
}
