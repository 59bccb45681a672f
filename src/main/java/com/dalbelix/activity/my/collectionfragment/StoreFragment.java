/*
 * Shows the user's collected stores in a pull-to-refresh list. Each row shows a store picture and
 * name above a nested grid of that store's collected merchandise. queryCollect requests pages with
 * collectType "store": code 91 replaces storeCollectBeans and any other code appends to it, and
 * page advances after each successful response. Tapping a row's store area or the list item opens
 * BusinessHomeActivity, and tapping a product image in the grid opens ShopDetailActivity with that
 * product's MId.
 */
package com.dalbelix.activity.my.collectionfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.activity.merchants.BusinessHomeActivity;
import com.dalbelix.bean.StoreCollectBean;
import com.dalbelix.bean.StoreCollectBean.StoreCommonVoBean.MerchandiseCollectVoBean;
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

public class StoreFragment extends BaseFragment implements OnItemClickListener,OnRefreshListener2<ListView> 
{
	
	private PullToRefreshListView listview;
	
	private String uid;
	private String collectType;
	private int page;
	private int rows;
	private List<StoreCollectBean> storeCollectBeans;
	public StoreFragment() {
		// The login bean is read without a null check, so this constructor needs a logged-in user.
		uid = MyApplication.getInst().getmLogingBean().id;
		collectType = "store";
		page = 1;
		rows = 10;
		storeCollectBeans = new ArrayList<StoreCollectBean>();
	}
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected View creatFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		inFlater = inflater;
		View view = inflater.inflate(R.layout.pull_list_refresh_layout, null);
		initView(view);
		return view;
	}
	
	private void initView(View view)
	{
		listview = (PullToRefreshListView) view.findViewById(R.id.pulllistview);
		listview.setMode(Mode.BOTH);
		listview.setAdapter(adapter);
		// Binds the empty list so the adapter holds data before the first query returns.
		adapter.setList(storeCollectBeans);
		listview.setOnItemClickListener(this);
		listview.setOnRefreshListener(this);
	}

	@Override
	protected void freshData() {
		// Resets page before reloading, so the replace branch always starts again from the first
		// page.
		page = 1;
		queryCollect(91);
	}
	
	private BaseListAdapter<StoreCollectBean>adapter = new BaseListAdapter<StoreCollectBean>(null) {

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null)
			{
				convertView =inFlater.inflate(R.layout.store_fragment_layout, null);
			}
			final LinearLayout storelin = ViewHolder.get(convertView,R.id.storelin);
			GridView shopgridview = ViewHolder.get(convertView,R.id.shopgridview);
			ImageView shop_pic = ViewHolder.get(convertView, R.id.shop_pic);
			TextView shop_name = ViewHolder.get(convertView, R.id.shop_name);
			Button button = ViewHolder.get(convertView, R.id.shop_gotostore);
			final StoreCollectBean bean = mAdapterDatas.get(position);
			storelin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// CLEAR_TOP with SINGLE_TOP reuses an existing BusinessHomeActivity in the
					// task: the activities above it are closed and it receives the intent instead
					// of a new instance being created.
					Intent intent = new Intent(getActivity(),BusinessHomeActivity.class);
					intent.putExtra("storeid", bean.getStoreCommonVo().getStoreid()+"");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
			// Copies this store's product list into a new nested adapter on every bind, so a
			// recycled row never shows another store's products.
			ArrayList<MerchandiseCollectVoBean> mdata = new ArrayList<MerchandiseCollectVoBean>();
			mdata.addAll(getDatas().get(position).getStoreCommonVo().getMerchandiseCollectVo());
			shopgridview.setAdapter(new BaseListAdapter<StoreCollectBean.StoreCommonVoBean.MerchandiseCollectVoBean>(mdata) {
				@SuppressLint("InflateParams")
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					
					if(convertView==null){
						convertView = inFlater.inflate(R.layout.search_result_store_grideview_item,null);
					}
					
					ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
					TextView shopprice = ViewHolder.get(convertView, R.id.shopprice);
					
					// Inside the nested adapter, position and getDatas refer to the product list,
					// not to the outer store list.
					GlideUtils.disPlayimageDrawable(getActivity(), ""+getDatas().get(position).getImgUrl(), shoppic, R.drawable.app_icon);
					shopprice.setText("¥ "+getDatas().get(position).getPrice());
					
					shoppic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ShopDetailActivity.StartActivity(getActivity(),getDatas().get(position).getMId()+"");
						}
					});
					
					return convertView;
				}
			});
			GlideUtils.disPlayimageDrawable(getActivity(), ""+getDatas().get(position).getStoreCommonVo().getStoreurl(), shop_pic,R.drawable.app_icon);
			shop_name.setText(getDatas().get(position).getStoreCommonVo().getStoreName());
			return convertView;
		}
	};
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		queryCollect(91);
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Any code other than 91 appends the next page to storeCollectBeans.
		queryCollect(90);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("fistShop", "position="+position);
		// The pull-to-refresh list counts its header row in position, so position 1 maps to
		// storeCollectBeans index 0.
		BusinessHomeActivity.StartActivity(getActivity(), ""+storeCollectBeans.get(position-1).getId());
	}
	/**
	 * The items under data.data are parsed as StoreCollectBean. Only reCode "201" changes the list
	 * and advances page; any other code hands codeTxt to T.showShort.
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
						if(fresh == 91)
						{
							// Assigning a new list replaces the old reference, so setList below is
							// what moves the adapter onto it.
							storeCollectBeans = JSON.parseArray(response.getJSONObject("data").getString("data"),StoreCollectBean.class);
						}else {
							storeCollectBeans.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"),StoreCollectBean.class));
						}
						page++;
						adapter.setList(storeCollectBeans);
					}else {
						T.showShort(getActivity().getApplicationContext(),response.getString("codeTxt"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, closing the dialog opened in onStart and
				// clearing the pull indicator.
				closeLoadingDialog();
				listview.onRefreshComplete();
			}
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showLong(getActivity().getApplicationContext(), "网络不稳定，请稍后重试！");
			}
		});
	}
	
	
}
