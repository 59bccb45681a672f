/*
 * Shows the signed-in user's orders in a pull-to-refresh expandable list, with one group per order
 * (store header and status) and one child row per purchased item, filtered by six status tabs in a
 * scrolling top bar. Tab clicks, pull gestures, activity results and the confirm, remind and
 * delete calls all lead into getData, which loads a page from the order-list endpoint and then
 * replaces or extends the shared data list before handing it to OrderAdapter. pageIndex and
 * orderType are the shared state: every reload resets pageIndex to 1 and passes the current
 * orderType, and each successful load advances pageIndex by one. Before each reload the login bean
 * is checked, and the user is sent to the login screen when it has no id.
 */
package com.dalbelix.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.merchants.BusinessHomeActivity;
import com.dalbelix.activity.shopcart.QurePayActivity;
import com.dalbelix.bean.MyorderBean;
import com.dalbelix.bean.OrderBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.DensityUtil;
import com.dalteza.utils.GlideUtils;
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
 * Implements OnRefreshListener2 so that pulling the list down calls back here as a full reload and
 * pulling it up calls back as a next-page load.
 */
public class MyorderActivity extends BaseActivity implements
		OnRefreshListener2<ExpandableListView> {
	/**
	 * Spacer at the top of the layout, resized to the status bar height so that content starts
	 * below the bar when the immersive layout is active.
	 */
	private View ztlview;
	private OrderAdapter adapterorder;
	private PullToRefreshExpandableListView listview;
	/**
	 * Backing list for the adapter. getData replaces this reference on a refresh, so code must
	 * read the field and not hold on to an earlier copy.
	 */
	private ArrayList<MyorderBean> data = new ArrayList<MyorderBean>();
	private ImageView iv_nav_indicator;
	private HorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	/**
	 * Left edge, in pixels, where the tab indicator currently sits; it is the start point of the
	 * next slide animation.
	 */
	private int currentIndicatorLeft = 0;
	private int type;// 当前的类型
	/**
	 * Status key sent to the server, set by the tab click handler to one of "", "paying",
	 * "delivery", "takeDelivery", "sevaluate" or "afterSale". It has no value until a tab is
	 * clicked, so the first load in initializeData sends it unset.
	 */
	private String orderType;// 当前的类型
	@Override
	protected void setContentview() {
		type = 0;
		setContentView(R.layout.my_order_layout);
		setImmerseLayout();
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * Reports the resume to the MobclickAgent analytics; it is paired with the onPause call below.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initializeViews() {
		ztlview = this.findViewById(R.id.ztlview);

		// The spacer takes the status bar's height only on KitKat and later; on older versions it
		// keeps the height set in the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					getStatusBarHeight()));
		}

		mHsv = (HorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		adapterorder = new OrderAdapter(data);
		listview = (PullToRefreshExpandableListView) findViewById(R.id.pulllistview);
		// Mode.BOTH enables both gestures: pulling down reaches onPullDownToRefresh and pulling up
		// reaches onPullUpToRefresh.
		listview.setMode(Mode.BOTH);
		listview.getRefreshableView().setDividerHeight(4);
		listview.getRefreshableView().setGroupIndicator(null);
		listview.setOnRefreshListener(this);

		// Returning true consumes group clicks, so groups never collapse (setData expands them
		// all). Instead, a tap on the store header opens that store's home page when the order has
		// a storeId.
		listview.getRefreshableView().setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The list check comes first so that an empty data list never reaches data.get.
				if(TextUtil.isValidate(data)&&TextUtil.isValidate(data.get(groupPosition).storeId))
				{
					startActivity(new Intent(MyorderActivity.this.getApplicationContext(),
							BusinessHomeActivity.class).putExtra("storeid", data.get(groupPosition).storeId));
				}
				return true;
			}
		});
		// initView builds the tabs before setListener installs the checked-change listener, so
		// checking the first tab while the tabs are built starts no indicator animation.
		listview.getRefreshableView().setAdapter(adapterorder);
		initView();
		setListener();
	}

	@Override
	protected void initializeData() {
		// The first load asks for page 1 of the current tab with flag 91, which makes getData
		// replace the list.
		pageIndex = 1;

		if (MyApplication.getmLogingBean() != null
				&& TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
			getData(91, orderType, MyApplication.getmLogingBean().id, pageIndex,
					pagesize);
		} else {
			T.showShort(getApplicationContext(), "亲，请先登录!");
			startActivity(LogingActivity.class);

		}

	}

	private void initView() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();
		// The indicator gets the same 85dp width that each tab gets in initNavigationHSV, so it
		// spans exactly one tab.
		cursor_Params.width = DensityUtil.dip2px(85);// 初始化滑动下标的宽
		iv_nav_indicator.setLayoutParams(cursor_Params);
		initNavigationHSV();
	}

	/**
	 * 动态生成顶部导航按钮
	 */
	private void initNavigationHSV() {
		// Clears existing buttons so that rebuilding never duplicates tabs.
		rg_nav_content.removeAllViews();
		for (int i = 0; i < 6; i++) {
			final RadioButton rb;
			rb = (RadioButton) getLayoutInflater().inflate(
					R.layout.xinxian_radiogroup_item, null);
			// Each button's id equals its index, 0 to 5, which lets the checked-change listener
			// use checkedId directly as a child index for getChildAt.
			rb.setId(i);
			if (i == 0) {
				rb.setText("全部");
			} else if (i == 1) {
				rb.setText("待付款");
			} else if (i == 2) {
				rb.setText("待发货");
			} else if (i == 3) {
				rb.setText("待收货");
			} else if (i == 4) {
				rb.setText("待评价");
			} else if (i == 5) {
				rb.setText("售后");
			}

			rb.setBackgroundColor(getResources().getColor(R.color.touming00_xml)); // 设置RadioButton按钮的背景颜色
			int tabWidth = DensityUtil.dip2px(85);
			rb.setLayoutParams(new LayoutParams(tabWidth,
					LayoutParams.MATCH_PARENT));
			// The click handler maps the button's label back to a type and orderType, so the
			// labels set above and the strings compared here must stay identical.
			rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rb.getText().toString().equals("全部")) {
						type = 0;
						orderType="";
					} else if (rb.getText().toString().equals("待付款")) {
						type = 1;
						orderType="paying";
					} else if (rb.getText().toString().equals("待发货")) {
						type = 2;
						orderType="delivery";
					} else if (rb.getText().toString().equals("待收货")) {
						type = 3;
						orderType="takeDelivery";
					} else if (rb.getText().toString().equals("待评价")) {
						type = 4;
						orderType="sevaluate";
					} else if (rb.getText().toString().equals("售后")) {
						type = 5;
						orderType="afterSale";
					}
					// Clearing the list and passing it to the adapter empties the screen at once,
					// before the new page arrives; then page 1 of the new tab is requested with
					// the replace flag.
					data.clear();
					adapterorder.setData(data);
					pageIndex = 1;
					if (MyApplication.getmLogingBean() != null
							&& TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
						getData(91, orderType, MyApplication.getmLogingBean().id, pageIndex,
								pagesize);
					} else {
						T.showShort(getApplicationContext(), "亲，请先登录!");
						startActivity(LogingActivity.class);

					}

				}
			});
			// The first tab starts out checked and at 13dp, matching the size the listener
			// applies.
			if (i == 0) {
				rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				rb.setChecked(true);
			}
			rg_nav_content.addView(rb);
		}
	}

	private void setListener() {

		// rg_nav_content的监听事件
		rg_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						/**
						 * checkedId 就是我们给每个RadioButton按钮设置的ID值
						 * rg_nav_content.getChildAt(index) 可以取到当前的checkedId对应的RadioButton按钮
						 */
						if (rg_nav_content.getChildAt(checkedId) != null) {
							// Slides the indicator over 100 ms from its current left edge to the
							// checked tab's left edge. setFillAfter keeps it drawn at the end
							// position, because the animation moves only the drawing and not the
							// view's layout position.
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft,
									((RadioButton) rg_nav_content
											.getChildAt(checkedId)).getLeft(),
									0f, 0f);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							// 动画结束时保留结束时的状态
							animation.setFillAfter(true);
							// 执行位移动画
							iv_nav_indicator.startAnimation(animation);

							// 设置各按钮的字号
							for (int i = 0; i < 6; i++) {
								if (i == checkedId) {
									RadioButton checked = ((RadioButton) rg_nav_content
											.getChildAt(checkedId));
									checked.setTextSize(
											TypedValue.COMPLEX_UNIT_DIP, 13);
								} else {
									RadioButton noCheck = ((RadioButton) rg_nav_content
											.getChildAt(i));
									noCheck.setTextSize(
											TypedValue.COMPLEX_UNIT_DIP, 13);
								}
							}

							// Stores where the indicator now sits so the next animation starts
							// from here.
							currentIndicatorLeft = ((RadioButton) rg_nav_content
									.getChildAt(checkedId)).getLeft();
							// Scrolls so the checked tab lands where the third tab (index 2)
							// starts. For tabs 0 and 1 the target is 0 minus that left edge, a
							// negative value the scroll view clamps to its left end. With 85dp
							// tabs and no margins, checking tab 4 scrolls to 4×85 − 2×85 = 170dp.
							mHsv.smoothScrollTo(
									((checkedId > 1) ? ((RadioButton) rg_nav_content
											.getChildAt(checkedId)).getLeft()
											: 0)
											- ((RadioButton) rg_nav_content
													.getChildAt(2)).getLeft(),
									0);
						}
					}
				});
	}

	@Override
	protected void initializeonclick() {
		// Both views send their clicks to onClick below, which closes the screen or opens the
		// message list.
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
	 * Adapter over the order list: each MyorderBean is a group and each entry in its orderItems is
	 * a child row. Every id is 0 and ids are declared unstable.
	 */
	private class OrderAdapter extends BaseExpandableListAdapter {
		ArrayList<MyorderBean> mdata;

		public OrderAdapter(ArrayList<MyorderBean> data) {
			this.mdata = data;

		}

		/**
		 * Swaps in the list, redraws, then expands each group so every order's items are always
		 * shown. The expand loop uses the new list's size, so it must run after the assignment.
		 */
		public void setData(ArrayList<MyorderBean> data) {
			this.mdata = data;
			notifyDataSetChanged();
			for (int i = 0; i < data.size(); i++) {
				listview.getRefreshableView().expandGroup(i);
			}
		}

		@Override
		public int getGroupCount() {
			// An invalid or empty list gives zero groups.
			return TextUtil.isValidate(mdata)?mdata.size():0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			// An order without valid orderItems shows only its header row.
			return TextUtil.isValidate(mdata.get(groupPosition).orderItems)?mdata.get(groupPosition).orderItems.size():0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			
			return mdata.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			return mdata.get(groupPosition).orderItems.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.myorder_group_item, null);
			}
			TextView storename = ViewHolder.get(convertView, R.id.storename);
			TextView issend = ViewHolder.get(convertView, R.id.issend);
			MyorderBean myorderBean=mdata.get(groupPosition);
			storename.setText(TextUtil.isValidate(myorderBean.storeName)?myorderBean.storeName:"");
			// Maps the server status to the header's status text; "sevaluate" and "completed"
			// share the same text.
			if(TextUtil.isValidate(myorderBean.orderStatus))
			{
				if(myorderBean.orderStatus.equals("paying"))
				{
					issend.setText("等待付款");
				}
				else if (myorderBean.orderStatus.equals("delivery")) {
					issend.setText("等待卖家发货");
				}
				else if (myorderBean.orderStatus.equals("takeDelivery")) {
					issend.setText("卖家已发货");
				}
				else if (myorderBean.orderStatus.equals("sevaluate")) {
					issend.setText("交易成功");
				}
				else if (myorderBean.orderStatus.equals("completed")) {
					issend.setText("交易成功");
				}
				else if (myorderBean.orderStatus.equals("afterSale")) {
					issend.setText("退款成功");
				}
				else if (myorderBean.orderStatus.equals("cancel")) {
					issend.setText("交易关闭");
				}
			}
			else{
				issend.setText("");
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPositon,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.my_order_item,
						null);
			}
			ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
			TextView shopname = ViewHolder.get(convertView, R.id.shopname);
			TextView shopdanprice = ViewHolder.get(convertView, R.id.shopdanprice);
			TextView shopnum = ViewHolder.get(convertView, R.id.shopnum);
			TextView countprice = ViewHolder.get(convertView, R.id.countprice);
			TextView sqsh = ViewHolder.get(convertView, R.id.sqsh);
			TextView ckwl = ViewHolder.get(convertView, R.id.ckwl);
			TextView qrsh = ViewHolder.get(convertView, R.id.qrsh);
			TextView guige = ViewHolder.get(convertView, R.id.guige);
			LinearLayout orderonclick =ViewHolder.get(convertView, R.id.orderonclick);
			LinearLayout bottomview =ViewHolder.get(convertView, R.id.bottomview);
			LinearLayout bottomlin =ViewHolder.get(convertView, R.id.bottomlin);
			View viewlin=ViewHolder.get(convertView, R.id.viewlin);
			// Each child view reads its item from mdata at the given positions. The listeners
			// below capture groupPosition and look the order up again in mdata when they are
			// clicked.
			final MyorderBean.OrderItems orderItems=mdata.get(groupPosition).orderItems.get(childPositon);
			guige.setText(TextUtil.isValidate(orderItems.specification)?orderItems.specification:"");
			// Tapping the item row opens the after-sale detail for "afterSale" orders. Other
			// orders open the normal detail screen, passing the whole order, but only when they
			// have an orderId.
			orderonclick.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mdata.get(groupPosition).orderStatus.equals("afterSale"))
					{
						startActivity(new Intent(
							getApplicationContext(),MyorderdetailShouActivity.class)
							.putExtra("orderId", mdata.get(groupPosition).orderId));
					}
					else{
						if(TextUtil.isValidate(mdata.get(groupPosition).orderId)){
							startActivity(new Intent(
									getApplicationContext(),MyorderDetailActivity.class)
									.putExtra("orderId", mdata.get(groupPosition).orderId)
									.putExtra("orderinfo", mdata.get(groupPosition)));
							
						}
						else{
							T.showShort(getApplicationContext(), "订单信息不全！");
						}
					}
				}
			});
			// Only the last item row of an order shows the summary and the action buttons, so
			// totals and buttons appear once per order; other rows show a divider instead. For
			// example, with 3 items child 2 shows the footer and children 0 and 1 show the
			// divider.
			if(childPositon==(mdata.get(groupPosition).orderItems.size()-1))
			{
				bottomview.setVisibility(View.VISIBLE);
				viewlin.setVisibility(View.GONE);
				bottomlin.setVisibility(View.VISIBLE);
			}
			else{
				bottomview.setVisibility(View.GONE);
				viewlin.setVisibility(View.VISIBLE);
				bottomlin.setVisibility(View.GONE);
			}
			// Concatenating with "" turns a null imgUrl into the string "null" before it is handed
			// to GlideUtils.
			GlideUtils.disPlayimageDrawable(MyorderActivity.this,
					"" + orderItems.imgUrl, shoppic, R.drawable.app_icon);
			shopname.setText(TextUtil.isValidate(orderItems.name)?orderItems.name:"");
			if(TextUtil.isValidate(orderItems.price))
			{
				// Prices without a decimal point get ".00" appended: "12" shows as "￥12.00", while
				// "12.5" stays "￥12.5".
				if(orderItems.price.indexOf(".")!=-1)
				{
					shopdanprice.setText("￥"+orderItems.price);
				}else{
					shopdanprice.setText("￥"+orderItems.price+".00");
				}
			}
			else{
				shopdanprice.setText("￥0.00");
			}
			shopnum.setText(TextUtil.isValidate(orderItems.num)?"x"+orderItems.num:"x0");
			// The summary line is built in steps: setText writes the item count, then the total
			// and the postage are appended, each formatted with the same ".00" rule. For example,
			// num "3", total "58" and postage "6.5" give 共计3件商品  合计￥58.00(含运费￥6.5).
			if(TextUtil.isValidate(mdata.get(groupPosition).num))
			{
				countprice.setText("共计"+mdata.get(groupPosition).num+"件商品  ");
			}else{
				countprice.setText("共计0件商品  ");
			}
			if(TextUtil.isValidate(mdata.get(groupPosition).total))
			{
				if(mdata.get(groupPosition).total.indexOf(".")!=-1)
				{
					countprice.append("合计￥"+mdata.get(groupPosition).total);
				}else{
					countprice.append("合计￥"+mdata.get(groupPosition).total+".00");
				}
			}else{
				countprice.append("合计￥0.00");
			}
			if(TextUtil.isValidate(mdata.get(groupPosition).postage))
			{
				if(mdata.get(groupPosition).postage.indexOf(".")!=-1)
				{
					countprice.append("(含运费￥"+mdata.get(groupPosition).postage+")");
				}else{
					countprice.append("(含运费￥"+mdata.get(groupPosition).postage+".00"+")");
				}
			}else{
				countprice.append("(含运费￥0.00)");
			}
			// Chooses which action buttons show, and their labels, by status. paying gets delete
			// and pay; delivery gets only a remind button; takeDelivery gets after-sale, logistics
			// and confirm receipt; sevaluate gets delete and review; cancel, completed and
			// afterSale get only delete. ckwl and qrsh change meaning with the status, so their
			// click handlers below branch on the same keys.
			if(mdata.get(groupPosition).orderStatus.equals("paying"))
			{
				sqsh.setVisibility(View.GONE);
				ckwl.setVisibility(View.VISIBLE);
				qrsh.setVisibility(View.VISIBLE);
				ckwl.setText("删除订单");
				qrsh.setText("支付");
			}
			else if (mdata.get(groupPosition).orderStatus.equals("delivery")) {
				sqsh.setVisibility(View.GONE);
				ckwl.setVisibility(View.GONE);
				qrsh.setVisibility(View.VISIBLE);
				qrsh.setText("提醒发货");
			}
			else if (mdata.get(groupPosition).orderStatus.equals("takeDelivery")) {
				sqsh.setVisibility(View.VISIBLE);
				ckwl.setVisibility(View.VISIBLE);
				qrsh.setVisibility(View.VISIBLE);
				sqsh.setText("申请售后");
				ckwl.setText("查看物流");
				qrsh.setText("确认收货");
			}
			else if (mdata.get(groupPosition).orderStatus.equals("sevaluate")) {
				sqsh.setVisibility(View.GONE);
				ckwl.setVisibility(View.VISIBLE);
				qrsh.setVisibility(View.VISIBLE);
				ckwl.setText("删除订单");
				qrsh.setText("评价");
			}
			else if (mdata.get(groupPosition).orderStatus.equals("cancel")||mdata.get(groupPosition).orderStatus.equals("completed")||mdata.get(groupPosition).orderStatus.equals("afterSale")) {
				sqsh.setVisibility(View.GONE);
				ckwl.setVisibility(View.VISIBLE);
				qrsh.setVisibility(View.GONE);
				ckwl.setText("删除订单");
			}
			// For takeDelivery orders ckwl opens logistics tracking with the carrier code,
			// tracking number and orderId; for the deletable statuses it asks for confirmation
			// before deleting.
			ckwl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mdata.get(groupPosition).orderStatus.equals("takeDelivery"))
					{
						if(TextUtil.isValidate(mdata.get(groupPosition).expressNum)&&TextUtil.isValidate(mdata.get(groupPosition).expressNum)&&TextUtil.isValidate(mdata.get(groupPosition).orderId))
						{
							startActivity(new Intent(
									getApplicationContext(),CheckWuliuActivity.class)
									.putExtra("com", mdata.get(groupPosition).com)
									.putExtra("no", mdata.get(groupPosition).expressNum)
									.putExtra("orderId", mdata.get(groupPosition).orderId));	
						}
						else{
							T.showShort(getApplicationContext(), "亲，订单信息不全！");
						}
					}
					else if (mdata.get(groupPosition).orderStatus.equals("paying")||mdata.get(groupPosition).orderStatus.equals("afterSale")||mdata.get(groupPosition).orderStatus.equals("sevaluate")||mdata
							.get(groupPosition).orderStatus.equals("completed")||mdata.get(groupPosition).orderStatus.equals("cancel")) {
						AlertDialog.Builder dialog=new AlertDialog.Builder(MyorderActivity.this);
						dialog.setTitle("提示");
						dialog.setMessage("是否删除该订单？");
						dialog.setCancelable(true);
						// The button in the negative slot is the one that deletes, while the
						// positive slot only closes the dialog. The login check is repeated here
						// because the delete call needs the user id.
						dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
			
								if (MyApplication.getmLogingBean() != null
										&& TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
									delageOrder(mdata.get(groupPosition).orderId,
											MyApplication.getmLogingBean().id, mdata.get(groupPosition).orderStatus);
								} else {
									T.showShort(getApplicationContext(), "亲，请先登录!");
									startActivity(LogingActivity.class);

								}
								
							}
						});
						dialog.setPositiveButton("否", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						});
						dialog.show();
					}
					
				}
			});
			// Opens the after-sale request with request code 359, so onActivityResult reloads the
			// list when that screen returns.
			sqsh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mdata.get(groupPosition).orderStatus.equals("takeDelivery")||mdata.get(groupPosition).orderStatus.equals("afterSale")) {
						startActivityForResult(new Intent(
								getApplicationContext(),ApplyShouhouActivity.class)
								.putExtra("orderinfo", mdata.get(groupPosition)),359);
					}
				}
			});
			// qrsh acts by status: the review screen (code 359) for sevaluate, the payment check
			// for paying, the seller reminder for delivery, confirm receipt for takeDelivery or
			// afterSale, and a delete confirmation for completed.
			qrsh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					if (mdata.get(groupPosition).orderStatus.equals("sevaluate")) {
						startActivityForResult(new Intent(
								getApplicationContext(),SendCommentActivity.class)
								.putExtra("orderinfo", mdata.get(groupPosition)),359);
					} else if (mdata.get(groupPosition).orderStatus.equals("paying")) {
						postPay(mdata.get(groupPosition).orderId);
					} else if (mdata.get(groupPosition).orderStatus.equals("delivery")) {
						tixingSend(mdata.get(groupPosition).orderId);
					} else if (mdata.get(groupPosition).orderStatus.equals("takeDelivery")||mdata.get(groupPosition).orderStatus.equals("afterSale")) {
						if (MyApplication.getmLogingBean() != null
								&& TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
							qureShip(mdata.get(groupPosition).orderId,
									MyApplication.getmLogingBean().id);
						} else {
							T.showShort(getApplicationContext(), "亲，请先登录!");
							startActivity(LogingActivity.class);

						}
					} else if (mdata.get(groupPosition).orderStatus.equals("completed")) {
						AlertDialog.Builder dialog=new AlertDialog.Builder(MyorderActivity.this);
						dialog.setTitle("提示");
						dialog.setMessage("是否删除该订单？");
						dialog.setCancelable(true);
						dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
			
								if (MyApplication.getmLogingBean() != null
										&& TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
									delageOrder(mdata.get(groupPosition).orderId,
											MyApplication.getmLogingBean().id, mdata.get(groupPosition).orderStatus);
								} else {
									T.showShort(getApplicationContext(), "亲，请先登录!");
									startActivity(LogingActivity.class);

								}
								
							}
						});
						dialog.setPositiveButton("否", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						});
						dialog.show();
					}
					
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			
			// Returning false marks item rows as not selectable; taps on a row are handled by the
			// orderonclick listener.
			return false;
		}
	}
	
	/**
	 * Tells the server the order was received. On success (reCode 201) it reloads page 1 of the
	 * current tab; otherwise it shows the server's codeTxt. The loading dialog is shown from
	 * onStart to onFinish.
	 */
	private void qureShip(String orderId,
			String userId) {
		RequestParams requestParams=new RequestParams();
		requestParams.put("orderId", orderId);
		requestParams.put("userId", userId);
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/orders/confirmDelivery",
				requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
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
							// A response missing reCode or codeTxt throws JSONException, which is
							// only printed, so the user sees no message.
							if(response.getInt("reCode")==201)
							{
								pageIndex = 1;

								if (MyApplication.getmLogingBean() != null
										&& TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
									getData(91, orderType, MyApplication.getmLogingBean().id, pageIndex,
											pagesize);
								} else {
									T.showShort(getApplicationContext(), "亲，请先登录!");
									startActivity(LogingActivity.class);
								}
								T.showShort(getApplicationContext(), "已确认！");
							}
							else{
								T.showShort(getApplicationContext(),"" +response.getString("codeTxt") );
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Asks the server to remind the seller to ship; on success it reloads the list the same way
	 * qureShip does.
	 */
	private void tixingSend(String orderId) {
		RequestParams requestParams=new RequestParams();
		requestParams.put("orderId", orderId);
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/orders/remindSendGood",
				requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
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
							if(response.getInt("reCode")==201)
							{
								pageIndex = 1;

								if (MyApplication.getmLogingBean() != null
										&& TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
									getData(91, orderType, MyApplication.getmLogingBean().id, pageIndex,
											pagesize);
								} else {
									T.showShort(getApplicationContext(), "亲，请先登录!");
									startActivity(LogingActivity.class);
								}
								T.showShort(getApplicationContext(), "已提醒，请耐心等待！");
							}
							else{
								T.showShort(getApplicationContext(),"" +response.getString("codeTxt") );
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Sends the order's current status along with the delete request; on success the current tab
	 * is reloaded from page 1.
	 */
	private void delageOrder(String orderId,
			String userId,String orderStatus) {
		RequestParams requestParams=new RequestParams();
		requestParams.put("orderId", orderId);
		requestParams.put("userId", userId);
		requestParams.put("status", orderStatus);
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/orders/deleteOrder",
				requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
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
							if(response.getInt("reCode")==201)
							{
								pageIndex = 1;

								if (MyApplication.getmLogingBean() != null
										&& TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
									getData(91, orderType, MyApplication.getmLogingBean().id, pageIndex,
											pagesize);
								} else {
									T.showShort(getApplicationContext(), "亲，请先登录!");
									startActivity(LogingActivity.class);
								}
								T.showShort(getApplicationContext(), "删除订单成功！");
							}
							else{
								T.showShort(getApplicationContext(),"" +response.getString("codeTxt") );
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Checks the order for payment. On success it broadcasts the "shopbus" action with an "updata"
	 * extra, parses data into an OrderBean and opens QurePayActivity with it; if parsing returns
	 * null, a resubmit message is shown instead. Network failures show a retry message.
	 */
	private void postPay(String id) {
		RequestParams requestParams=new RequestParams();
		requestParams.put("id", id);
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/pay/checkOrderPay",
				requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						closeLoadingDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");						
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if(response.getInt("reCode")==201)
							{
								
								Intent it = new Intent();
					    		it.putExtra("updata", "updata");
					    		it.setAction("shopbus");
					    		sendBroadcast(it);
								T.showShort(getApplicationContext(), "提交订单成功！");
								OrderBean mOrderBean = JsonParser.deserializeByJson(
										response.getString("data"), OrderBean.class);
								if(mOrderBean!=null)
								{

									startActivity(new Intent(getApplicationContext(),
											QurePayActivity.class).putExtra("orderbean", mOrderBean));
								}
								else{
									
									T.showShort(getApplicationContext(), "提交订单失败，请重新提交订单！");		
								}
							}
							else{
								T.showShort(getApplicationContext(),"" +response.getString("codeTxt") );
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Loads one page of orders for the given status. fresh 91 replaces the list with the page, and
	 * any other value (90 from pull-up) appends the page. page and rows are sent to the server as
	 * given.
	 */
	private void getData(final int fresh, String orderStatus, String userId,
			int page, int rows) {

		RequestParams requestParams = new RequestParams();
		requestParams.put("status", orderStatus);
		requestParams.put("userId", userId);
		requestParams.put("page", page);
		requestParams.put("rows", rows);
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/orders/getOrderLists", requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// isFirst, inherited from BaseActivity, limits the loading dialog to the
						// first fetch; later fetches show no dialog.
						if (isFirst) {
							showLoadingDialog();
							isFirst = false;
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						closeLoadingDialog();
						// onFinish runs after either success or failure, so the pull-to-refresh
						// header is released here in both cases.
						listview.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("reCode") == 201) {
								MyorderBean.MyorderGroup mMyorderGroup = JsonParser
										.deserializeByJson(
												response.getString("data"),
												MyorderBean.MyorderGroup.class);
								if (mMyorderGroup != null) {
									// 91 为刷新，替换列表；否则追加下一页
									if (fresh == 91) {
										// Replacing the reference on a refresh means the list
										// object that a tab click cleared is no longer used by the
										// adapter once setData below runs.
										data = mMyorderGroup.data;
									} else {
										data.addAll(mMyorderGroup.data);
									}
									// pageIndex advances only after a page has been parsed. After
									// the first load it is 2, so the next pull-up requests page 2;
									// a failed or unparsed load leaves it unchanged, and the same
									// page is requested again.
									pageIndex++;
									adapterorder.setData(data);
								}

							} else {
								T.showShort(getApplicationContext(), ""
										+ response.getString("codeTxt"));
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
					}

				});
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Pull-down reloads page 1 of the current tab with the replace flag.
		pageIndex = 1;

		if (MyApplication.getmLogingBean() != null
				&& TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
			getData(91, orderType, MyApplication.getmLogingBean().id, pageIndex,
					pagesize);
		} else {
			T.showShort(getApplicationContext(), "亲，请先登录!");
			startActivity(LogingActivity.class);

		}
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		// Pull-up asks for pageIndex, which already points past the last loaded page, and uses
		// flag 90 so the result is appended.
		if (MyApplication.getmLogingBean() != null
				&& TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
			getData(90, orderType, MyApplication.getmLogingBean().id, pageIndex,
					pagesize);
		} else {
			T.showShort(getApplicationContext(), "亲，请先登录!");
			startActivity(LogingActivity.class);
		}

	}

	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 359 comes from the after-sale and review screens; the list is reloaded from
		// page 1 on return whatever the result code is.
		if (requestCode == 359) {
			pageIndex = 1;

			if (MyApplication.getmLogingBean() != null
					&& TextUtil.isValidate(MyApplication.getmLogingBean().id)) {
				getData(91, orderType, MyApplication.getmLogingBean().id, pageIndex,
						pagesize);
			} else {
				T.showShort(getApplicationContext(), "亲，请先登录!");
				startActivity(LogingActivity.class);

			}
		}
	}

}
