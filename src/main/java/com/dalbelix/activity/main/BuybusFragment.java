/*
 * Shows the buyer's shopping cart as an expandable list, with one group per store and one child
 * per cart item, all held in the shared cartData list filled from the server. Check state is kept
 * as "1"/"0" strings on both store and item beans. The group, item and select-all toggles rewrite
 * those flags, then notify the adapter and recompute the total through jiSucncount. Entering edit
 * mode on a store swaps its rows to quantity controls whose changes collect in updateMap, and
 * leaving edit mode sends them in one batch through updateCart. A "shopbus" broadcast clears and
 * reloads the cart, and checkout passes the checked ids plus a per-store JSON summary to the order
 * screen.
 */
package com.dalbelix.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.shopcart.QureOrderActivity;
import com.dalbelix.bean.CartBean;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseFragment;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.dalteza.view.swipemenuexpandlistview.BaseSwipeMenuExpandableListAdapter;
import com.dalteza.view.swipemenuexpandlistview.SwipeMenuExpandableCreator;
import com.dalteza.view.swipemenuexpandlistview.SwipeMenuExpandableListView;
import com.dalteza.view.swipemenulistview.ContentViewWrapper;
import com.dalteza.view.swipemenulistview.SwipeMenu;
import com.dalteza.view.swipemenulistview.SwipeMenuItem;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class BuybusFragment extends BaseFragment{
	private SwipeMenuExpandableListView listView;
	private AppAdapter mAdapter;
	/**
	 * Shared by the adapter, the total computation, the checkout builders and every network
	 * callback; each element is a store whose getList holds its items.
	 */
	private  ArrayList<CartBean> cartData=new ArrayList<CartBean>();//购物车 数据
	private TextView countmoney;
	/**
	 * Mirrors the select-all checkbox after it is clicked; toggling single items or stores does
	 * not change it.
	 */
	private boolean isall=false;
	private boolean isedit=false;//编辑 是否开启
	/**
	 * Index of the store whose items show quantity controls, or -1 when no store is being edited;
	 * setting it replaces any earlier index, so at most one store is edited at a time.
	 */
	private int groupedit=-1;
	private int childedit=-1;
	/**
	 * Page number passed to requestBuyerCartList; the broadcast receiver resets it to 1 before
	 * reloading.
	 */
	private int page=1;
	/**
	 * Page size sent with each list request.
	 */
	private int rows=10;
	private String cid;
	private CheckBox setmoren1;
	/**
	 * JSON text of updateBeans posted by updateCart.
	 */
	private String buyerUpdCartVoJson;
	/**
	 * Rebuilt on each updateCart; the success callback reads it to copy the new quantities into
	 * cartData, so it must stay intact until the response arrives.
	 */
	private List<UpdateBean> updateBeans=new ArrayList<UpdateBean>();
	/**
	 * Pending quantities keyed by cart item id, written by the plus and minus buttons; repeated
	 * edits of one id keep only the latest value.
	 */
	private Map<String, Integer> updateMap=new HashMap<String, Integer>();
	/**
	 * True while the fragment is visible; the list response updates views only when this is set.
	 */
	private boolean ispage=false;
	private int cuposition=0;
	private ReceiveBroadCast receiveBroadCast;
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			ispage=false;
		}else{
			ispage=true;
			mAdapter.notifyDataSetChanged();
			jiSucncount();
			// Every store is expanded so all items are visible; group clicks are consumed in
			// initView, so users cannot collapse them.
			for (int i = 0; i < cartData.size(); i++) {
				listView.expandGroup(i);
			}
		}
	}
	/**
	 * Registers the reload receiver on the host activity; it is paired with the unregisterReceiver
	 * call in onDestroy.
	 */
	private void registBroadeservice() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("shopbus");
		getActivity().registerReceiver(receiveBroadCast, filter);
	}

	/**
	 * Any broadcast with action "shopbus" reloads from page 1. The list is cleared and the adapter
	 * notified before the request, so no view binds to stale positions, and fresh data is appended
	 * on success.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra("updata");
			page=1;
			cartData.clear();
			mAdapter.notifyDataSetChanged();
			requestBuyerCartList(page);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must use the same activity that registered the receiver in registBroadeservice.
		getActivity().unregisterReceiver(receiveBroadCast);
	}
	/**
	 * Handles the select-all checkbox, the checkout button and the message button wired in
	 * initView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.setmoren:
			// The checkbox has already toggled itself when the click arrives, so its new state is
			// pushed down to every store and every item.
			isall=setmoren1.isChecked();
			if(TextUtil.isValidate(cartData)){
				for (int i = 0; i < cartData.size(); i++) {
					cartData.get(i).setIscheck(isall?"1":"0");
					for (int j = 0; j < cartData.get(i).getList().size(); j++) {
						cartData.get(i).getList().get(j).setIscheck(isall?"1":"0");
					}
				}
				mAdapter.notifyDataSetChanged();
				jiSucncount();
			}
			
			break;	
		case R.id.tojiesuan://跳转到结算
		
			// Checkout needs a non-empty cart and at least one checked item; getCarid returns an
			// empty string when none is checked, which shows a prompt instead of opening the order
			// screen.
			if(TextUtil.isValidate(cartData)){
				String resultjson=getJsonobject(cartData);
				String carIds=getCarid(cartData);
				if(TextUtil.isValidate(carIds)){
					// The order screen receives the comma-joined ids as "mst", a "shopbus" marker
					// and the per-store JSON from getJsonobject.
					startActivity(new Intent(getActivity(),QureOrderActivity.class).putExtra("mst", carIds).putExtra("shopbus","shopbus").putExtra("resultjson", resultjson));
				}else{
					com.dalteza.utils.T.showShort(getActivity(), "亲，请选择商品！");
				}
			}else{
				com.dalteza.utils.T.showShort(getActivity(), "亲，购物车太空了！");
			}
			
			
			break;
		case R.id.im_message:
				startActivity(MessageActivity.class);
			break;
		default:
			break;
		}
		
	}

	
	
	
	/**
	 * Counts items whose flag is exactly "1"; an invalid list counts as 0. getJsonobject uses it
	 * to skip the item loop for stores with nothing checked.
	 */
	private int getCount(List<CartBean.ListBean> bean) {
		int count=0;
		if(TextUtil.isValidate(bean)){
			for (int i = 0; i < bean.size(); i++) {
				
					if(TextUtil.isValidate(bean.get(i).getIscheck())&&bean.get(i).getIscheck().equals("1")){
						count++;
					}
				
			}
		}
		return count;
	}

	/**
	 * Builds one JSON object per store, in cartData order, each with storeId and an infoList of
	 * checked items (merId, num, and speIds when a detail id is present). Stores with nothing
	 * checked still appear with an empty infoList, so for store A with item 1 checked and store B
	 * with none checked the result is
	 * [{storeId:A,infoList:[{merId:1,...}]},{storeId:B,infoList:[]}].
	 */
	private String getJsonobject(ArrayList<CartBean> bean) {
		JSONArray jsonArray = new JSONArray();// jsonArray每个店铺一个元素
		for (int i = 0; i < bean.size(); i++) {
			JSONObject jsonObject = new JSONObject();// jsonObject是存放每个数组对应的jsonObject元素
			JSONArray jsonArray1 = new JSONArray();// jsonArray1是存放每个数组对应的jsonObject元素的json数组
			try {
				jsonObject.put("storeId", bean.get(i).getSId());
				if(getCount(bean.get(i).getList())!=0){
					int arrnumber=0;
					for(int j = 0;j<bean.get(i).getList().size();j++){
						if(TextUtil.isValidate(bean.get(i).getList().get(j).getIscheck())&&bean.get(i).getList().get(j).getIscheck().equals("1")){
							JSONObject shopobj=new JSONObject();
							shopobj.put("merId", bean.get(i).getList().get(j).getMid());
							shopobj.put("num",bean.get(i).getList().get(j).getNum());
							if(TextUtil.isValidate(bean.get(i).getList().get(j).getDetailId())){
								shopobj.put("speIds",bean.get(i).getList().get(j).getDetailId());
							}
							
							// A separate counter packs checked items into consecutive indices;
							// org.json pads skipped indices with null, so indexing by j would
							// leave null entries for unchecked items.
							jsonArray1.put(arrnumber,shopobj);
							arrnumber++;
						}
					}
				}
				
				jsonObject.put("infoList", jsonArray1);
				jsonArray.put(i, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray.toString();
	}

	
	
	/**
	 * Joins the ids of checked items with commas, in store order and then item order. With ids 5
	 * and 9 checked the result is "5,9", and with none checked it is "". The comma is added only
	 * once mresult is non-empty.
	 */
	private String getCarid(List<CartBean> list) {
		String mresult="";
		for (int i = 0; i < list.size(); i++) {
			for(int j = 0;j<list.get(i).getList().size();j++){
				if(TextUtil.isValidate(list.get(i).getList().get(j).getIscheck())&&list.get(i).getList().get(j).getIscheck().equals("1")){
					if(TextUtil.isValidate(mresult)){
						mresult=mresult+ "," + list.get(i).getList().get(j).getCid();
					}else{
						mresult=list.get(i).getList().get(j).getCid();
					}
					
				}
				
			}
		}
		return mresult;
	}
	@Override
	protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inFlater=inflater;
		View view=inflater.inflate(R.layout.buy_bus_fragment, null);
		ispage=true;
		initView(view);
		return view;
	}

	private void initView(View view) {
		countmoney=(TextView) view.findViewById(R.id.countmoney);
		view.findViewById(R.id.im_message).setOnClickListener(this);
		view.findViewById(R.id.tojiesuan).setOnClickListener(this);
		setmoren1=(CheckBox) view.findViewById(R.id.setmoren);
		setmoren1.setOnClickListener(this);
		listView = (SwipeMenuExpandableListView) view.findViewById(R.id.listView);
		listView.setGroupIndicator(null);//去点绿色展开图标
		listView.setmMenuStickTo(0);
		mAdapter = new AppAdapter();//初始化适配器
		listView.setAdapter(mAdapter);// 设置数据适配器
		// Returning false leaves touch events to the list's own handling, including swipes.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Returning true consumes group clicks so stores never collapse; together with the
		// expandGroup loops this keeps every item visible.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				return false;
			}
		});
		// Only children get a menu; createGroup adds no items, so store rows have nothing to
		// reveal.
		SwipeMenuExpandableCreator creator = new SwipeMenuExpandableCreator() {
			@Override
			public void createGroup(SwipeMenu menu) {
			}
			@Override
			public void createChild(SwipeMenu menu) {
				createMenu(menu);
			}
			private void createMenu(SwipeMenu menu) {
				
				SwipeMenuItem item1 = new SwipeMenuItem(getActivity());
				item1.setBackground(new ColorDrawable(Color.rgb(0xF8, 0x07,
						0x29)));
				// The 90 dp width goes through dp2px so the delete button has the same physical
				// size on any screen density.
				item1.setWidth(dp2px(90));
				item1.setTitle("删除");
				item1.setTitleColor(getActivity().getResources().getColor(R.color.white));
				item1.setTitleSize(15);
				menu.addMenuItem(item1);
			}
		};
		
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable() {
			
			@Override
			public boolean onMenuItemClick(int groupPostion, int childPostion, SwipeMenu menu, int index) {
				// Index 0 is the single delete item built in createMenu; a negative child position
				// is ignored, so only item rows reach delCart.
				switch (index) {
				case 0:
				
					if (childPostion >= 0) {
						delCart(groupPostion,childPostion);
					}
					
					break;
				}
				return false;
			}
		});
		registBroadeservice();
	}

	/**
	 * The list is cleared first because the response appends with addAll; without this, each
	 * refresh would duplicate every store.
	 */
	@Override
	protected void freshData() {
		cartData.clear();
		requestBuyerCartList(page);
	}
	
	/**
	 * Converts dp to pixels with the display density; for example, 90 dp at density 2.0 gives 180
	 * px, truncated to int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
	}
	
	/**
	 * 数据适配器
	 */
	class AppAdapter extends BaseSwipeMenuExpandableListAdapter {



		/**
		 * Stores and items both report swipable, but only items get menu entries from the creator.
		 */
		@Override
		public boolean isGroupSwipable(int groupPosition) {
			return true;
		}

		@Override
		public boolean isChildSwipable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// View types cycle through 0, 1 and 2 by position (child 4 is type 1), so the type
			// count must stay 3 to cover every value of the remainder.
			return childPosition % 3;
		}

		@Override
		public int getChildTypeCount() {
			return 3;
		}

		@Override
		public int getGroupType(int groupPosition) {
			return groupPosition % 3;
		}

		@Override
		public int getGroupTypeCount() {
			return 3;
		}

		@Override
		public int getGroupCount() {
			// Counts read cartData directly, so every change to it must be followed by
			// notifyDataSetChanged before the list redraws.
			return cartData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return cartData.get(groupPosition).getList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return cartData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// The bind methods below read cartData directly instead of going through this value.
			return "The " + childPosition + "'th child in " + groupPosition
					+ "'th group.";
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which shift when items or stores are removed, so they are
			// not stable.
			return false;
		}

		@Override
		public ContentViewWrapper getGroupViewAndReUsable(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			// The wrapper is marked not reusable only when a fresh row was inflated.
			boolean reUseable = true;
			if (convertView == null) {
				reUseable = false;
				convertView = inFlater.inflate(R.layout.buybus_fragment_layout, null);
			}
			ImageView setmoren=ViewHolder.get(convertView, R.id.setmoren);
			
			TextView storename=ViewHolder.get(convertView, R.id.storename);
			final TextView edittext=ViewHolder.get(convertView, R.id.edittext);
			ListView view=ViewHolder.get(convertView, R.id.listviewitem);
			if(TextUtil.isValidate(cartData.get(groupPosition).getIscheck())&&cartData.get(groupPosition).getIscheck().equals("1")){
				setmoren.setImageResource(R.drawable.icon_myship_setmoren_choice);
			}else{
				setmoren.setImageResource(R.drawable.icon_myship_setmoren);
			}
			
			// Tapping the store circle flips the store's flag and forces every item to match, so a
			// store flagged "1" unchecks all its items and any other store checks all of them.
			setmoren.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtil.isValidate(cartData.get(groupPosition).getIscheck())&&cartData.get(groupPosition).getIscheck().equals("1")){
						cartData.get(groupPosition).setIscheck("0");
						for (int i = 0; i < cartData.get(groupPosition).getList().size(); i++) {
							cartData.get(groupPosition).getList().get(i).setIscheck("0");
						}
					}else{
						cartData.get(groupPosition).setIscheck("1");
						for (int i = 0; i < cartData.get(groupPosition).getList().size(); i++) {
							cartData.get(groupPosition).getList().get(i).setIscheck("1");
						}
					}
					mAdapter.notifyDataSetChanged();
					jiSucncount();
				}
			});
			// The label text doubles as the edit state. Pressing it while it shows the edit label
			// opens quantity controls for this store; pressing it again clears groupedit and sends
			// the pending changes through updateCart.
			edittext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(edittext.getText().toString().equals("编辑")){
						edittext.setText("完成");
						groupedit=groupPosition;
						
					}else{
						edittext.setText("编辑");
						groupedit=-1;
						updateCart();
					}
					
					mAdapter.notifyDataSetChanged();
					jiSucncount();
				}
			});
			storename.setText(cartData.get(groupPosition).getSName());
			return new ContentViewWrapper(convertView, reUseable);
		}

		@Override
		public ContentViewWrapper getChildViewAndReUsable(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Each listener captures the group and child positions at bind time and looks the bean
			// up again in cartData when clicked.
			boolean reUseable = true;
			if (convertView == null) {
				reUseable = false;
				convertView = inFlater.inflate(R.layout.buybus_list_item, null);
			}
			ImageView setmoren=ViewHolder.get(convertView, R.id.setmoren);
			TextView shopname=ViewHolder.get(convertView, R.id.shopname);
			TextView guige=ViewHolder.get(convertView, R.id.guige);
			TextView shopdanprice=ViewHolder.get(convertView, R.id.shopdanprice);
			TextView shopnum=ViewHolder.get(convertView, R.id.shopnum);
			final TextView shopnum2=ViewHolder.get(convertView, R.id.tv_num_gone);
			ImageView shoppic=ViewHolder.get(convertView, R.id.shoppic);
			ImageView picjian=ViewHolder.get(convertView, R.id.picjian);
			ImageView picadd=ViewHolder.get(convertView, R.id.picadd);
			LinearLayout content=ViewHolder.get(convertView, R.id.content);
			LinearLayout addnum=ViewHolder.get(convertView, R.id.addnum);
			TextView tv_del=ViewHolder.get(convertView, R.id.tv_del_child);
			if(TextUtil.isValidate(cartData.get(groupPosition).getList().get(childPosition).getIscheck())&&cartData.get(groupPosition).getList().get(childPosition).getIscheck().equals("1")){
				setmoren.setImageResource(R.drawable.icon_myship_setmoren_choice);
			}else{
				setmoren.setImageResource(R.drawable.icon_myship_setmoren);
			}
			setmoren.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtil.isValidate(cartData.get(groupPosition).getList().get(childPosition).getIscheck())&&cartData.get(groupPosition).getList().get(childPosition).getIscheck().equals("1")){
						cartData.get(groupPosition).getList().get(childPosition).setIscheck("0");
					}else{
						cartData.get(groupPosition).getList().get(childPosition).setIscheck("1");
					}
					mAdapter.notifyDataSetChanged();
					jiSucncount();
				}
			});
			// Only the rows of the store in groupedit swap their content for the plus/minus panel;
			// all other rows, and every row when groupedit is -1, show the normal content.
			if(groupedit!=-1){
				if(groupedit==groupPosition){
					content.setVisibility(View.GONE);
					addnum.setVisibility(View.VISIBLE);
				}else{
					content.setVisibility(View.VISIBLE);
					addnum.setVisibility(View.GONE);
				}
			}else{
				content.setVisibility(View.VISIBLE);
				addnum.setVisibility(View.GONE);
			}
			picadd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the number shown in the hidden count view rather than the bean, so
					// taps accumulate: 2 tapped twice becomes 4, and updateMap holds 4 for this
					// id. Nothing is sent until edit mode ends.
					int num= Integer.valueOf(shopnum2.getText().toString());
					num=num+1;
					shopnum2.setText(num+"");
					updateMap.put(cartData.get(groupPosition).getList().get(childPosition).getCid(), num);
					Log.i("fistShop", updateMap.get(cartData.get(groupPosition).getList().get(childPosition).getCid())+"");
				}
			});
			picjian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num= Integer.valueOf(shopnum2.getText().toString());
					num=num-1;
					// Quantity is clamped at 1: from 1, a tap yields 0, which is reset to 1.
					if(num<=0){
						num=1;
					}
					shopnum2.setText(num+"");
					updateMap.put(cartData.get(groupPosition).getList().get(childPosition).getCid(), num);
					Log.i("fistShop", updateMap.get(cartData.get(groupPosition).getList().get(childPosition).getCid())+"");
				}
			});
			tv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same delete path as the swipe menu item.
					delCart(groupPosition,childPosition);
				}
			});
			guige.setText((TextUtil.isValidate(cartData.get(groupPosition).getList().get(childPosition).getSpec()))?cartData.get(groupPosition).getList().get(childPosition).getSpec():"");
			shopname.setText(cartData.get(groupPosition).getList().get(childPosition).getName());
			shopnum.setText("×"+cartData.get(groupPosition).getList().get(childPosition).getNum());
			shopdanprice.setText("¥  "+cartData.get(groupPosition).getList().get(childPosition).getPrice());
			// A pending value in updateMap wins over the bean's num, so a rebound row keeps the
			// unsent edit. The total and the "×" label still use the bean's num until the update
			// succeeds.
			shopnum2.setText((updateMap.containsKey(cartData.get(groupPosition).getList().get(childPosition).getCid())?updateMap.get(cartData.get(groupPosition).getList().get(childPosition).getCid()):cartData.get(groupPosition).getList().get(childPosition).getNum())+"");
			GlideUtils.disPlayimageDrawable(getActivity(),cartData.get(groupPosition).getList().get(childPosition).getImgUrl()+"",shoppic, R.drawable.app_icon);
					
			return new ContentViewWrapper(convertView, reUseable);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Sums price × num over checked items with BigDecimal and writes the result to countmoney. For
	 * example, "12.50" × 3 = 37.50 plus "0.99" × 2 = 1.98 shows ¥39.48. Prices need at most two
	 * decimals, since setScale(2) without a rounding mode throws ArithmeticException when rounding
	 * is required.
	 */
	private void jiSucncount() {
		BigDecimal bigDecimal=new BigDecimal("0.00");
		for (int i = 0; i < cartData.size(); i++) {
			for (int j = 0; j < cartData.get(i).getList().size(); j++) {
					if (TextUtil.isValidate(cartData.get(i).getList().get(j).getIscheck()) && cartData.get(i).getList().get(j).getIscheck().equals("1")) {
						BigDecimal danjia=new BigDecimal(cartData.get(i).getList().get(j).getPrice());
						BigDecimal num=new BigDecimal(cartData.get(i).getList().get(j).getNum());
						BigDecimal coun = danjia.multiply(num).setScale(2);
					    bigDecimal=bigDecimal.add(coun).setScale(2);
					}
			}
		}
		countmoney.setText("￥"+bigDecimal);
	}

	/**
	 * With no logged-in bean it opens the login screen and sends nothing. Otherwise it posts uid,
	 * page and rows, and on reCode "201" appends the nested data.data array to cartData, so
	 * callers clear the list first when they want a full reload.
	 */
	void requestBuyerCartList(int page){
		Log.i("fistShop", "请求购物车列表");
		RequestParams params=new RequestParams();
		if (MyApplication.getmLogingBean() == null) {
			startActivity(LogingActivity.class);
			com.dalteza.utils.T.showShort(getActivity(), "亲，请先登录！");
		} else {
			params.put("uid", MyApplication.getmLogingBean().id);
			params.put("page", page);
			params.put("rows", rows);
			HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/buyerCart/list",params ,new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(response.getString("reCode").equals("201")){
							cartData.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), CartBean.class));
							// Views refresh only while the fragment is visible; when hidden, the
							// data is kept and onHiddenChanged redraws it on the next show.
							if(ispage){
								mAdapter.notifyDataSetChanged();
								jiSucncount();
								for (int i = 0; i < cartData.size(); i++) {//居然还能一口气全部展开
									listView.expandGroup(i);
								}
								Log.i("ygang", "true");
							}else{
								
								Log.i("ygang", "false");
							}
						
						}else{
							// Any other code shows the server's codeTxt message.
							com.dalteza.utils.T.showShort(getActivity().getApplicationContext(), response.getString("codeTxt"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
				}
				
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					com.dalteza.utils.T.showLong(getActivity().getApplicationContext(), "网络不稳定，请稍后重试！");
				}
			});
		}
	}
	
	/**
	 * Posts the item's cart id. On success it removes the item and then, when its store has no
	 * items left, the store itself, so no empty group remains. Positions are resolved again in the
	 * callback, so cartData must not be reordered while the request is pending.
	 */
	void delCart(final int parent,final int child){
		RequestParams params=new RequestParams();
		params.put("id", cartData.get(parent).getList().get(child).getCid());
		Log.i("fistShop", cid+"");
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/buyerCart/delCart",params ,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getString("reCode").equals("201")){
						com.dalteza.utils.T.showShort(getActivity().getApplicationContext(), "删除成功");
						// The item is removed before the size check, so deleting the last item of
						// a store also drops the store.
						cartData.get(parent).getList().remove(child);
						if(cartData.get(parent).getList().size()<1){
							cartData.remove(parent);
						}
						mAdapter.notifyDataSetChanged();
						jiSucncount();
					}else{
						com.dalteza.utils.T.showShort(getActivity().getApplicationContext(), response.getString("codeTxt"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onStart() {
			super.onStart();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				com.dalteza.utils.T.showLong(getActivity().getApplicationContext(), "网络不稳定，请稍后重试！");
			}
		});
	}
	
	/**
	 * Turns updateMap into UpdateBean entries and posts them as one JSON field; an empty map only
	 * logs. The map is emptied before the request, so pending quantities are not kept if the
	 * request fails.
	 */
	void updateCart(){
		if(updateBeans!=null){
			Log.i("fistShop", "更新购物车");
			if(!updateMap.isEmpty()){
				RequestParams params=new RequestParams();
				updateBeans.clear();
				// HashMap iteration order is unspecified, so the order of entries in the posted
				// JSON may vary.
				for (String key:updateMap.keySet()) {
					UpdateBean updateBean=new UpdateBean();
					updateBean.setCid(key);
					updateBean.setNum(updateMap.get(key));
					updateBeans.add(updateBean);
				}
				updateMap.clear();
				buyerUpdCartVoJson=JSON.toJSONString(updateBeans);
				params.put("buyerUpdCartVoJson", buyerUpdCartVoJson);
				HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/buyerCart/updCartByNum",params ,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if(response.getString("reCode").equals("201")){
								com.dalteza.utils.T.showShort(getActivity().getApplicationContext(), "更新购物车成功");
								// Each item is compared with every update by cart id, and matches
								// take the new num, so the bean values and the computed total
								// follow the server-accepted quantities.
								for (int i = 0; i < cartData.size(); i++) {
									for (int j = 0; j < cartData.get(i).getList().size(); j++) {
										for (int k = 0; k < updateBeans.size(); k++) {
											if((cartData.get(i).getList().get(j).getCid()).equals(updateBeans.get(k).getCid())){
												cartData.get(i).getList().get(j).setNum(updateBeans.get(k).getNum());
											}
										}
									}
								}
								mAdapter.notifyDataSetChanged();
								jiSucncount();
							}else{
								com.dalteza.utils.T.showShort(getActivity().getApplicationContext(), response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
					}
					
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						com.dalteza.utils.T.showLong(getContext().getApplicationContext(), "网络不稳定，请稍后重试！");
					}
				});
			}else{
				Log.i("fistShop", "没有需要更新的内容");
			}
		}
	}
	
	/**
	 * Serialized by fastjson through its getters into objects such as {"cid":"5","num":3}, one for
	 * each edited cart item.
	 */
	static class UpdateBean{
		private String cid;
		private int num;
		public String getCid() {
			return cid;
		}
		public void setCid(String cid) {
			this.cid = cid;
		}
		public int getNum() {
			return num;
		}
		public void setNum(int num) {
			this.num = num;
		}
	}
	

}
