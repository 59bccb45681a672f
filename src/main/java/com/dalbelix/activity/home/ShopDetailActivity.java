/*
 * Shows one product's details, fetched by the id passed in the launching intent, and drives buying
 * it. A successful detail response is stored in mbean and handed to upUi, which fills the picture
 * carousel and its dots, the store panel, the collect states and three tab fragments shown in one
 * container through switchcont. The add-to-cart and buy buttons set addtype and open a shared
 * popup, where the user picks one value per specification group (kept in map) and a quantity. The
 * popup's confirm button then either adds to the cart or builds a JSON order for
 * QureOrderActivity. Collecting or uncollecting the product or the store re-fetches the details,
 * so upUi runs again.
 */
package com.dalbelix.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.SuoFangActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.main.FragmentModel;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.activity.merchants.BusinessHomeActivity;
import com.dalbelix.activity.shopcart.QureOrderActivity;
import com.dalbelix.bean.ImageList;
import com.dalbelix.bean.Msilist;
import com.dalbelix.bean.Mslist;
import com.dalbelix.bean.Mslistchild;
import com.dalbelix.bean.ShopdetailBean;
import com.dalbelix.jview.zxing.MipcaActivityCapture;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.dalbelix.util.LoginDialog;
import com.dalbelix.util.ScrollViewContainer;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.adapter.PicviewPageAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.dalteza.view.NoScrollGridView;
import com.dalteza.view.NoScrollListView;
import com.dalteza.view.water.WaterButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 商品详情
 */
public class ShopDetailActivity extends BaseActivity {
	private ImageView storepic,shoppic;
	private TextView shopname,shopprice,xiaoliang,kucun,storename,shopcount,
	 guanzhunum,babydescript,buyservice,wuliuservice,price,jifen,yichoice,
	 number;
	/**
	 * Quantity shown in the popup. showPopwindow resets it to 1 on every opening, the minus and
	 * plus buttons change it, and confirm compares it with stock.
	 */
	private int shopnumber=1;
	private Button collectionstore,gotostore,collect;
	/**
	 * Index of the highlighted carousel dot. initDots sets it to 0 whenever it rebuilds shop_dots,
	 * so it stays a valid index into that array.
	 */
	private int shop_currentIndex;
	/**
	 * Built by initDots only when there are two or more pictures; until then it stays null.
	 */
	private ImageView[] shop_dots;
	private WaterButton jian,add;
	/**
	 * Inflated in initializeData. showPopwindow looks up the popup's child views in it once, the
	 * first time the window is created.
	 */
	private View popView;
	/**
	 * Created on the first showPopwindow call and reused afterwards, so the popup's listeners are
	 * attached only once.
	 */
	private PopupWindow window;
	private NoScrollListView scrollview;
	/**
	 * Null until the first detail response is parsed. Each re-fetch replaces it, and the popup,
	 * spec adapter and click handlers all read the current instance.
	 */
	private ShopdetailBean mbean;
	private View ztlview1;
	protected ScrollViewContainer updownscrollview;
	private View top_view;
	private RadioGroup rg_nav_content;
	private RadioButton picdetail;
	private ImageView iv_nav_indicator;
	private FrameLayout container;//Fragment容器
	private ArrayList<ImageList> shop_list=new ArrayList<>();
	private LinearLayout shop_bottom;
	private ViewPager shop;
	/**
	 * model is the fragment model currently shown in the container. It stays null until the first
	 * switchcont, which then adds instead of hiding. The three tab models are rebuilt by upUi on
	 * every load.
	 */
	private FragmentModel model=null,modepicdetail=null,modecanshu=null,modecomment=null;
	/**
	 * X position the tab indicator was last animated to. The next TranslateAnimation starts from
	 * here.
	 */
	private int currentIndicatorLeft = 0;
	/**
	 * uid is read from the login bean when the activity is constructed and read again in onResume.
	 * It is used in request parameters and appended to the collect URLs. collectType is the fixed
	 * type sent for product, not store, collects.
	 */
	private String shopid,uid=MyApplication.getmLogingBean()!=null?MyApplication.getmLogingBean().id:null,collectType="merchandise";//商品id
	/**
	 * Selected spec values. The key is a group index as a string and the value is the chosen child
	 * index as a string; for example "0"→"2" means the third value of the first group. The map
	 * survives popup reopenings and re-fetches.
	 */
	private Map<String,String> map=new HashMap<>();
	@Override
	protected void setContentview() {
		setContentView(R.layout.shopdetail_layout);
		setImmerseLayout();
		// Registers this activity with the SysApplication instance after the layout and immersive
		// setup are applied.
		SysApplication.getInstance().addActivity(this);
	}
	/**
	 * Launch helper. The "shopid" extra it puts is read back in initializeViews.
	 */
	public static void StartActivity(Context context,String shopid){
		Intent intent=new Intent(context,ShopDetailActivity.class);
		intent.putExtra("shopid", shopid);
		context.startActivity(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reads the login again so that a user who signed in on another screen and came back is
		// used by later collect requests.
		uid=MyApplication.getmLogingBean()!=null?MyApplication.getmLogingBean().id:null;
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void initializeViews() {
		// May be null. initializeData then skips the detail request and the page stays empty.
		shopid=getIntent().getStringExtra("shopid");
		updownscrollview=(ScrollViewContainer) findViewById(R.id.updownscrollview);
		ztlview1=findViewById(R.id.ztlview1);
		// From API 19 the ztlview1 spacer is set to the status bar height. On older versions it
		// keeps its layout size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		shopname=(TextView) findViewById(R.id.shopname);
		shopprice=(TextView) findViewById(R.id.shopprice);
		xiaoliang=(TextView) findViewById(R.id.xiaoliang);
		storename=(TextView) findViewById(R.id.storename);
		storepic=(ImageView) findViewById(R.id.storepic);
		guanzhunum=(TextView) findViewById(R.id.guanzhunum);
		babydescript=(TextView) findViewById(R.id.babydescript);
		buyservice=(TextView) findViewById(R.id.buyservice);
		wuliuservice=(TextView) findViewById(R.id.wuliuservice);
		shopcount=(TextView) findViewById(R.id.shopcount);
		collectionstore=(Button) findViewById(R.id.collectionstore);
		gotostore=(Button) findViewById(R.id.gotostore);
		top_view=findViewById(R.id.top_view);
		// Unlike ztlview1, top_view takes the status bar height on every API level.
		top_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		rg_nav_content=(RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator=(ImageView) findViewById(R.id.iv_nav_indicator);
		container=(FrameLayout) findViewById(R.id.container);
		shop=(ViewPager) findViewById(R.id.shopviewpager);
		picdetail=(RadioButton) findViewById(R.id.picdetail);
		shop_bottom=(LinearLayout) findViewById(R.id.shop_bottom);
		collect=(Button) findViewById(R.id.collection_bottom);
		/*******店铺轮播******/
		shop.setAdapter(shop_adapter);
		//滑动监听
	    shop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
			@Override
			public void onPageSelected(int arg0) {
				// Keeps the dot row in step with the page the user swiped to.
				setCurrentDot(arg0, shop_list);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	    initViewLin();
	    initView();
	    // These fragments carry no arguments. They only fill the models until upUi replaces them
	    // with fragments built from the loaded data.
	    Fragment fragmentpicdetal=new ShopDetailPicdetailFragment();
	    Fragment fragmentcanshu=new ShopDetailcanshuFragment();
	    Fragment fragmentcomment=new ShopDetailCommentFragment();
	    modepicdetail=new FragmentModel(1, fragmentpicdetal);
	    modecanshu=new FragmentModel(1, fragmentcanshu);
	    modecomment=new FragmentModel(1, fragmentcomment);
	    // On the first layout only the detail tab's radio button is marked checked. The fragment
	    // itself is added later, when upUi calls switchcont while model is still null.
	    if(model==null){
	    	picdetail.setChecked(true);
	    }
	}
	private void initViewLin() {
		DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
			ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
			// One third of the screen width, one slot per tab; for example, a 1080px-wide screen
			// gives a 360px indicator.
			cursor_Params.width = dm.widthPixels / 3;// 初始化滑动条宽度
			iv_nav_indicator.setLayoutParams(cursor_Params);
	}
	private void initView() {
	/******设置fragment容器高度*****/
	DisplayMetrics dm = new DisplayMetrics();
	 getWindowManager().getDefaultDisplay().getMetrics(dm);
	 ViewGroup.LayoutParams cursor_Params = container.getLayoutParams();
	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	 // The container height is the screen height minus dip2px(151), and from API 19 also minus the
	 // status bar. For example, with heightPixels 1920, a 75px status bar and dip2px(151)=453, the
	 // height is 1920−75−453=1392.
	 cursor_Params.height = dm.heightPixels-getStatusBarHeight()-MyApplication.mDensityUtil.dip2px(151);
	 }else{
	 cursor_Params.height = dm.heightPixels-MyApplication.mDensityUtil.dip2px(151);
	 }
	 container.setLayoutParams(cursor_Params);
	 // 屏幕高于607dp时，用底部留白补齐剩余高度
	 View botomview=findViewById(R.id.botomview);
	  ViewGroup.LayoutParams cursor_Params1 = botomview.getLayoutParams();
	  // The bottom spacer grows only when the screen is taller than dip2px(607), and then takes
	  // exactly the excess. On shorter screens it keeps its layout height.
	  if(dm.heightPixels>MyApplication.mDensityUtil.dip2px(607)){
		  cursor_Params1.height=dm.heightPixels-MyApplication.mDensityUtil.dip2px(607);
		  botomview.setLayoutParams(cursor_Params1);
	  }
	}
	/** 设置滑动点的选中 **/
	private void setCurrentDot(int position,ArrayList<ImageList> piclist) {
		// Returns early for an out-of-range position or the dot that is already highlighted, so
		// the shop_dots indexing below stays in bounds.
		if (position < 0 || position > piclist.size() - 1
				|| shop_currentIndex == position) {
			return;
		}
		// Highlights the new dot before greying the old one, then records the new index for the
		// next swipe.
		shop_dots[position].setImageResource(R.drawable.circle_yellow_shap);
		shop_dots[shop_currentIndex].setImageResource(R.drawable.circle_hui_shap);
		shop_currentIndex = position;
	}
	/**
	 * 初始化滑动点
	 **/
	private void initDots(int begin, int last, LinearLayout ll) {
		// The dot row is hidden for zero or one picture. Otherwise it is rebuilt from scratch, one
		// grey dot per picture with the first one yellow, so a reload with a different picture
		// count never leaves stale dots.
		if (last == 0) {
			ll.setVisibility(View.GONE);// 如果没有数据则不显示点
		} else {
			if (last <= 1) {
				ll.setVisibility(View.GONE);// 只有一张图片时不显示点
			} else {
				ll.setVisibility(View.VISIBLE);
				shop_dots = new ImageView[last];// 根据图片数量定义点的数量
				ll.removeAllViews();// 每次都清空现在的点
				for (int i = 0; i < shop_dots.length; i++) {
					shop_dots[i] = new ImageView(this);// 给每个点new一个图片
					// A 10px left padding separates neighbouring dots.
					shop_dots[i].setPadding(10, 0, 0, 0);// 设置点与点的左边距
					// 将点设置为小圆圈
					shop_dots[i].setImageResource(R.drawable.circle_hui_shap);
					ll.addView(shop_dots[i]);// 将每个点添加到线性布局上
				}
				// 选中第一个点
				shop_currentIndex = 0;
				shop_dots[shop_currentIndex].setImageResource(R.drawable.circle_yellow_shap);
			}
		}
		// 刷新布局
		ll.postInvalidate();
	}
    private void showPopwindow(){
    	// Every opening starts the quantity at 1, whatever was chosen last time.
    	shopnumber=1;
    	if(window==null){
    		// Full width and content height. Focusable so the popup takes touches and key events
    		// while shown.
    		window=new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		window.setFocusable(true);
    		ColorDrawable dw = new ColorDrawable(0xb0000000); 
    		window.setBackgroundDrawable(dw);
    		window.setAnimationStyle(R.style.mypopwindow_anim_style);
    		shoppic=(ImageView) popView.findViewById(R.id.shoppic);//图片
    		price=(TextView) popView.findViewById(R.id.price);//价格
    		jifen=(TextView) popView.findViewById(R.id.jifen);//积分
    		kucun=(TextView) popView.findViewById(R.id.kucun);//库存
    		yichoice=(TextView) popView.findViewById(R.id.yichoice);//已选择
    		number=(TextView) popView.findViewById(R.id.number);//数量
    		jian=(WaterButton) popView.findViewById(R.id.jian);//减
    		add=(WaterButton) popView.findViewById(R.id.add);//加
    		scrollview=(NoScrollListView) popView.findViewById(R.id.scrollview);//规格列表
    		scrollview.setDividerHeight(0);
    		scrollview.setAdapter(adapter);
    		jian.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				// Decrements only from 1 or more, so the lowest value this button reaches is
    				// 0.
    				if(shopnumber>=1){
    					shopnumber--;
    				}
    				number.setText(shopnumber+"");
    			}
    		});
    		add.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				// There is no upper limit here. Stock is checked only when the confirm button
    				// is pressed.
    				shopnumber++;
    				number.setText(shopnumber+"");
    			}
    		});
    		popView.findViewById(R.id.delate_fin).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				window.dismiss();
    			}
    		});
    		popView.findViewById(R.id.loging).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				// Does nothing before the detail data has arrived.
    				if(mbean==null){return;}
    				// Treats the stock label as empty when it is four characters long and contains
    				// "0", as with the "库存0件" default. For example, "库存5件" passes this check.
    				if(!(kucun.getText().toString().length()==4&&kucun.getText().toString().indexOf("0")!=-1)){
    					// A product with specifications needs a complete, matching value
    					// combination from getMsilist before it can be bought.
    					if(TextUtil.isValidate(mbean.isSpecification)&&mbean.isSpecification.equals("true")){//判断是否有规格
        					Msilist msilist=getMsilist();
        					// Null means a group has no choice yet or the choices match no
        					// combination. The loop names only the first unchosen group. If every
        					// group is chosen but nothing matches, no message appears, and the
        					// popup is still closed by the dismiss below.
        					if(msilist==null){
        						for(int i=0;i<mbean.msList.size();i++){
        							String position=map.get(i+"");
        							if(!TextUtil.isValidate(position)){
        								T.showShort(getApplicationContext(), "请选择"+mbean.msList.get(i).param);
        								break;
        							}
        						}
        					}else{
        						if(MyApplication.getmLogingBean()!=null){
        							// addtype 1 comes from the add-to-cart button; any other value
        							// takes the buy-now path.
        							if(addtype==1){
        								if(mbean.isSpecification.equals("true")){//有规格  
        	        						// Compares against the matched combination's stock.
        	        						// Integer.valueOf throws NumberFormatException if that
        	        						// string is not an integer.
        	        						if(shopnumber>Integer.valueOf(getMsilist().inventory)){
        	        							Log.i("fistShop", "inventory="+getMsilist().inventory);
        	        							T.showShort(ShopDetailActivity.this, "库存不足");
        	        							return;
        	        						}
        	        					}else{//没有规格
        	        						if(shopnumber>Integer.valueOf(mbean.sumInventory)){
        	        							Log.i("fistShop", "sum="+mbean.sumInventory);
        	        							T.showShort(ShopDetailActivity.this, "库存不足");
        	        							return;
        	        						}
        	        					}
            							// Sends the matched combination's detailIds together with
            							// the quantity text shown in the popup.
            							addToCart(MyApplication.getmLogingBean().id,mbean.id,msilist.detailIds,number.getText().toString());	
            						}else{
                						if(mbean.isSpecification.equals("true")){//有规格
	        	        						if(shopnumber>Integer.valueOf(getMsilist().inventory)){
	        	        							Log.i("fistShop", "inventory="+getMsilist().inventory);
	        	        							T.showShort(ShopDetailActivity.this, "库存不足");
	        	        							return;
	        	        						}
	        	        					}else{//没有规格
	        	        						if(shopnumber>Integer.valueOf(mbean.sumInventory)){
	        	        							Log.i("fistShop", "sum="+mbean.sumInventory);
	        	        							T.showShort(ShopDetailActivity.this, "库存不足");
	        	        							return;
	        	        						}
	        	        					}
	                					// Buy-now hands the JSON built from the current selection
	                					// to QureOrderActivity, together with a "shopbus" marker
	                					// extra.
	                					String resultjson=getJsonobject(mbean);
	                					startActivity(new Intent(getApplicationContext(),QureOrderActivity.class).putExtra("shopbus", "shopbus").putExtra("resultjson", resultjson));
                			    	}
            					}else{
            						T.showShort(getApplicationContext(), "亲，请先登录！");
            						startActivity(LogingActivity.class);
            					}
        						window.dismiss();
        					}
        				}else{
        					// Products without specifications go straight to the cart or order
        					// with an empty spec id.
        					if(MyApplication.getmLogingBean()!=null){
        						if(addtype==1){
        							addToCart(MyApplication.getmLogingBean().id,mbean.id,"",number.getText().toString());	
        						}else{
        							String resultjson=getJsonobject(mbean);
        							startActivity(new Intent(getApplicationContext(),QureOrderActivity.class).putExtra("shopbus", "shopbus").putExtra("resultjson", resultjson));
        						}
        					}else{
        						T.showShort(getApplicationContext(), "亲，请先登录！");
        						startActivity(LogingActivity.class);
        					}
        				}
    					// Reached after every branch inside the stock check, so the popup closes
    					// whether or not the action went through.
    					if(window!=null){
							window.dismiss();
						}
    				}else{
    					// When the stock label reads as empty, the popup stays open.
    					T.showShort(getApplicationContext(), "缺货！");
    				}
    			}
    		});
    		popView.findViewById(R.id.outside).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				window.dismiss();
    			}
    		});
    	}
    	// Shows the freshly reset quantity.
    	number.setText(shopnumber+"");
    	/*****************************加载数据**********************************/
    	if(mbean!=null){
    		// The first product picture serves as the popup thumbnail.
    		if(TextUtil.isValidate(mbean.pList))
    		{GlideUtils.disPlayimageDrawable(ShopDetailActivity.this, mbean.pList.get(0).imageUrl+"", shoppic, R.drawable.app_icon);}
    		// Earlier choices stay in map, so the spec grids show the previous selection when the
    		// popup is reopened.
    		adapter.setList(mbean.msList);
    		if(TextUtil.isValidate(mbean.isSpecification)){
    			// "false" shows the product's single stock, price and points. Any other valid
    			// value shows the total stock and the price range until a full combination is
    			// picked.
    			if(mbean.isSpecification.equals("false")){
    				kucun.setText(TextUtil.isValidate(mbean.inventory)?"库存"+mbean.inventory+"件":"库存0件");
            		price.setText(TextUtil.isValidate(mbean.price)?"￥"+mbean.price+"  ":"￥0.00  ");
            		jifen.setText(TextUtil.isValidate(mbean.score)?"-"+mbean.score+"积分":"");
    			}else{
    				kucun.setText(TextUtil.isValidate(mbean.sumInventory)?"库存"+mbean.sumInventory+"件":"库存0件");
            		price.setText(TextUtil.isValidate(mbean.priceInterval)?"￥"+mbean.priceInterval:"￥0.00  ");
    			}
    		}
    	}
    	// Anchored to the bottom of the botomlinea view.
    	window.showAtLocation((View) findViewById(R.id.botomlinea), Gravity.BOTTOM, 0, 0);
    }
    /**
     * 1 means add to cart and 2 means buy now. onClick sets it before opening the popup, and both
     * the confirm handler and addToCart's success toast read it.
     */
    private int addtype=1;
/******规格列表适配器******/
    private BaseListAdapter<Mslist> adapter=new BaseListAdapter<Mslist>(null) {
    	@Override
    	public View getView(int groupPosition, View convertView, ViewGroup parent) {
    		if (convertView == null) {
    			convertView=getLayoutInflater().inflate(R.layout.guige_fa_item, null);
    		}
    		TextView typename=ViewHolder.get(convertView, R.id.typename);
    		NoScrollGridView fathergridview=ViewHolder.get(convertView, R.id.fathergridview);
    		// An empty drawable as the selector, so the grid draws no highlight of its own; the
    		// selected state is shown by the text background instead.
    		fathergridview.setSelector(new BitmapDrawable());
    		final Mslist mlist=mAdapterDatas.get(groupPosition);
    		typename.setText(TextUtil.isValidate(mlist.param)?mlist.param:"");
    		fathergridview.setAdapter(new BaseListAdapter<Mslistchild>(mlist.msList) {
				@Override
				public View getView(final int childPosition, View convertview1, ViewGroup arg2) {
					if (convertview1 == null) {
		    			convertview1=getLayoutInflater().inflate(R.layout.guige_item, null);
		    		}
					TextView contenttxt=ViewHolder.get(convertview1, R.id.contenttxt);
					// Inside this child adapter, mAdapterDatas is the group's own value list
					// (mlist.msList), not the outer group list.
					Mslistchild childlist=mAdapterDatas.get(childPosition);
					contenttxt.setText(TextUtil.isValidate(childlist.paramValues)?childlist.paramValues:"");
					// getOtherdata returns the chosen child index for this group, or -1. Only the
					// chosen value gets the yellow background.
					if(getOtherdata(groupPosition, childPosition)!=-1){
						if(getOtherdata(groupPosition, childPosition)==childPosition){
							contenttxt.setBackgroundResource(R.drawable.icon_guige_yellowbg);
						}else{
							contenttxt.setBackgroundResource(R.drawable.icon_guige_huibg);
						}
					}else{
						contenttxt.setBackgroundResource(R.drawable.icon_guige_huibg);
					}
					contenttxt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Replaces any earlier choice for the same group, so each group holds
							// at most one value.
							map.put(groupPosition+"", childPosition+"");
							// Hands the group list back to the outer adapter so its rows are drawn
							// again with the new highlights.
							adapter.setList(mbean.msList);
							Msilist msilist=getMsilist();
							// A complete match lists every group name in the "已选" text and shows
							// that combination's stock, price and points. For example, groups "颜色"
							// and "尺码" give "已选“颜色”“尺码”".
							if(msilist!=null){
								yichoice.setText("");
								for(int i=0;i<mbean.msList.size();i++){
									if(!TextUtil.isValidate(yichoice.getText().toString())){
										yichoice.setText(TextUtil.isValidate(mbean.msList)?"已选“"+mbean.msList.get(i).param+"”":"");
									}else{
										yichoice.append(TextUtil.isValidate(mbean.msList)?"“"+mbean.msList.get(i).param+"”":"");
									}
								}
								kucun.setText(TextUtil.isValidate(msilist.inventory)?"库存"+msilist.inventory+"件":"库存0件");
								price.setText(TextUtil.isValidate(msilist.price)?"￥"+msilist.price+"  ":"￥0.00  ");
								jifen.setText(TextUtil.isValidate(msilist.score)?"-"+msilist.score+"积分":"");
							}else{
								// With a partial choice, only the groups chosen so far are named,
								// and the stock and price labels are left unchanged.
								yichoice.setText("");
								for(int i=0;i<mbean.msList.size();i++){
									String position=map.get(i+"");
									if(TextUtil.isValidate(position)){
										if(!TextUtil.isValidate(yichoice.getText().toString())){
											yichoice.setText(TextUtil.isValidate(mbean.msList)?"已选“"+mbean.msList.get(i).param+"”":"");
										}else{
											yichoice.append(TextUtil.isValidate(mbean.msList)?"“"+mbean.msList.get(i).param+"”":"");
										}
										
									}
								}
							}
						}
					});
					return convertview1;
				}
			});
    		return convertView;
    	}
};
/********获取选择的规格数据******/
private int getOtherdata(int groupPosition,int childPosition){
	String position=map.get(groupPosition+"");
	return TextUtil.isValidate(position)?Integer.parseInt(position):-1;
}
/*******msilist数据******/
private Msilist getMsilist(){
	ArrayList<String> choice=new ArrayList<>();
	String msresult="";
	Msilist msilist=null;
	if(TextUtil.isValidate(mbean.msList)){
		for(int i=0;i<mbean.msList.size();i++){
			String position=map.get(i+"");
			if(TextUtil.isValidate(position)){
				choice.add(position);
				int mposition=Integer.parseInt(position);
				// The first id is added without a leading comma.
				if(TextUtil.isValidate(msresult)){
					msresult=msresult+","+mbean.msList.get(i).msList.get(mposition).id;
				}else{
					msresult=msresult+mbean.msList.get(i).msList.get(mposition).id;
				}
			}
		}
		// Searches only when every group has a choice.
		if(choice.size()==mbean.msList.size()){
			for(int i=0;i<mbean.msiList.size();i++){
				if(msresult.equals(mbean.msiList.get(i).detailIds)){
					msilist=mbean.msiList.get(i);
					break;
				}
			}
		}
	}
	
	return msilist;
	
}
	/*****商品详情UI设置*************/
	private void upUi(ShopdetailBean mbean2) {
       // Fills every view from one parsed response. The carousel list and its dots are replaced,
       // labels fall back to zero-style defaults, and the two collect states are set.
       shop_list=mbean2.pList;
       shop_adapter.setList(shop_list);
       initDots(0, shop_list.size(), shop_bottom);
       shopname.setText(TextUtil.isValidate(mbean2.name)?mbean2.name:"");
       shopprice.setText(TextUtil.isValidate(mbean2.priceInterval)?"￥"+mbean2.priceInterval:"");
       xiaoliang.setText(TextUtil.isValidate(mbean2.orderCount)?"销量"+mbean2.orderCount:"销量0");
       storename.setText(TextUtil.isValidate(mbean2.storeName)?mbean2.storeName:"");
       shopcount.setText(TextUtil.isValidate(mbean2.merCount)?mbean2.merCount:"0");
       GlideUtils.disPlayimageDrawable(ShopDetailActivity.this, mbean2.storeImgUrl+"", storepic, R.drawable.app_icon);
       guanzhunum.setText(TextUtil.isValidate(mbean2.attentionCount)?mbean2.attentionCount:"0");
       babydescript.setText(TextUtil.isValidate(mbean2.start)?"宝贝描述  "+mbean2.start:"宝贝描述  0.0");
       buyservice.setText(TextUtil.isValidate(mbean2.sellerService)?"卖家服务  "+mbean2.sellerService:"卖家服务  0.0");
       wuliuservice.setText(TextUtil.isValidate(mbean2.logisticsService)?"物流服务  "+mbean2.logisticsService:"物流服务  0.0");
       // The collect state is changed only when the response carries the flag; otherwise the
       // buttons keep their current state.
       if(TextUtil.isValidate(mbean2.isCollectStore)){
    	   if(mbean2.isCollectStore.equals("true")){
    		   collectionstore.setText("已收藏");
    		   collectionstore.setSelected(true);
    		   collectionstore.setTextColor(getResources().getColor(R.color.yellow_xml));
    	   }else{
    		   collectionstore.setText("收藏店铺");
    		   collectionstore.setTextColor(getResources().getColor(R.color.txt99));
    		   collectionstore.setSelected(false);
    	   }
       }
       if(TextUtil.isValidate(mbean2.isCollectMer)){
    	   if(mbean2.isCollectMer.equals("true")){
    		   collect.setSelected(true);
    	   }else{
    		   collect.setSelected(false);
    	   }
       }
       /*********加载fragment*********/
       Fragment fragmentpicdetal=new ShopDetailPicdetailFragment();
       // The HTML-like detail, the parameter list and the comment list reach the tab fragments
       // only through these argument bundles, under the keys bean1, bean2 and bean3.
       Bundle bundle1=new Bundle();
       bundle1.putString( "bean1",mbean2.detail);
       fragmentpicdetal.setArguments(bundle1);
       Fragment fragmentcanshu=new ShopDetailcanshuFragment();
       Bundle bundle2=new Bundle();
       bundle2.putSerializable("bean2", mbean2.mpList);
       fragmentcanshu.setArguments(bundle2);
       Fragment fragmentcomment=new ShopDetailCommentFragment();
       Bundle bundle3=new Bundle();
       bundle3.putSerializable("bean3", mbean2.mcList);
	   bundle3.putString("shopid", mbean2.id);
       fragmentcomment.setArguments(bundle3);
       modepicdetail=new FragmentModel(1, fragmentpicdetal);
       modecanshu=new FragmentModel(1, fragmentcanshu);
       modecomment=new FragmentModel(1, fragmentcomment);
       // On the first load model is null, so the detail fragment is added. On later reloads the
       // fragment shown before is hidden and the fresh detail fragment is added in its place.
       switchcont(model, modepicdetail); 
	}
	
/***轮播****/
private PicviewPageAdapter<ImageList> shop_adapter = new PicviewPageAdapter<ImageList>(
			null) {
		// Each page inflates a picture that Glide loads with app_icon as the placeholder. Tapping
		// it opens SuoFangActivity with the whole list and the tapped position.
		@Override
		public View newView(final int position) {
			View v = getLayoutInflater().inflate(R.layout.only_pic_item, null);
			ImageView pic = (ImageView) v.findViewById(R.id.pic);
			final ImageList piclist=mData.get(position);
			GlideUtils.disPlayimageDrawable(ShopDetailActivity.this, piclist.imageUrl+"", pic, R.drawable.app_icon);
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getApplicationContext(),
							SuoFangActivity.class)
					.putExtra("PicListBean", mData)
					.putExtra("number", position));
				}
			});
			return v;
		}
	};
	@Override
	protected void initializeData() {
		if(TextUtil.isValidate(shopid)){
			// The detail request asks for a page size of 12.
			getShopdetailData(shopid,uid,pageIndex,12);
		}
	    // Must run before the first showPopwindow, which looks up its views in popView.
	    popView=getLayoutInflater().inflate(R.layout.addtobusship_ac_layout, null);
	}

	@Override
	protected void initializeonclick() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.xinxi).setOnClickListener(this);
		findViewById(R.id.erweima).setOnClickListener(this);
		findViewById(R.id.addshops).setOnClickListener(this);
		findViewById(R.id.buy).setOnClickListener(this);
		findViewById(R.id.collection_bottom).setOnClickListener(this);
		findViewById(R.id.store).setOnClickListener(this);
		findViewById(R.id.kefu).setOnClickListener(this);
		findViewById(R.id.picdetail).setOnClickListener(this);
		findViewById(R.id.productcanshu).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
		findViewById(R.id.tmback).setOnClickListener(this);
		findViewById(R.id.tmgouwuche).setOnClickListener(this);
		findViewById(R.id.im_message).setOnClickListener(this);
		findViewById(R.id.store).setOnClickListener(this);
		collectionstore.setOnClickListener(this);
		gotostore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
		case R.id.xinxi://消息
			startActivity(MessageActivity.class);
			break;
		case R.id.erweima://二维码扫码
			startActivity(MipcaActivityCapture.class);
			break;
		case R.id.picdetail://商品详情
			// Each tab slides the indicator from its last position to that tab's left edge over
			// 100ms. fillAfter keeps it there, and the new left edge is recorded as the start of
			// the next slide.
			TranslateAnimation animation1 = new TranslateAnimation(currentIndicatorLeft, ((RadioButton) rg_nav_content.getChildAt(0)).getLeft(), 0f, 0f);
			animation1.setInterpolator(new LinearInterpolator());
			animation1.setDuration(100);
			animation1.setFillAfter(true);
			currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(0)).getLeft();
			iv_nav_indicator.startAnimation(animation1);
			switchcont(model, modepicdetail);
			break;
		case R.id.productcanshu://参数
			TranslateAnimation animation2 = new TranslateAnimation(currentIndicatorLeft, ((RadioButton) rg_nav_content.getChildAt(1)).getLeft(), 0f, 0f);
			animation2.setInterpolator(new LinearInterpolator());
			animation2.setDuration(100);
			animation2.setFillAfter(true);
			currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(1)).getLeft();
			iv_nav_indicator.startAnimation(animation2);
			switchcont(model, modecanshu);
			break;
		case R.id.comment://评论
			TranslateAnimation animation3 = new TranslateAnimation(currentIndicatorLeft, ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0f, 0f);
			animation3.setInterpolator(new LinearInterpolator());
			animation3.setDuration(100);
			animation3.setFillAfter(true);
			currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(2)).getLeft();
			iv_nav_indicator.startAnimation(animation3);
			switchcont(model, modecomment);
			break;
		case R.id.im_message://在线客服
			startActivity(MessageActivity.class);
			break;
		case R.id.store://进入店铺
			if(mbean!=null&&TextUtil.isValidate(mbean.storeId)){
				BusinessHomeActivity.StartActivity(this, mbean.storeId);
			}
			break;
		case R.id.tmback://返回
			finish();
			break;
		case R.id.tmgouwuche://购物车
			startActivity(new Intent(getApplicationContext(),MainActivity.class)
			.putExtra("shopbus", "shopbus"));
			break;
		case R.id.collectionstore://收藏店铺
			if(mbean!=null&&TextUtil.isValidate(mbean.storeId)){
				// The button text decides the action: "收藏店铺" means the store is not collected yet.
				if(collectionstore.getText().toString().equals("收藏店铺")){
					collectstore(mbean.storeId);
				}else{
					removeCollectstore(mbean.storeId);
				}
			}
			break;
		case R.id.gotostore://进入店铺
			if(mbean!=null&&TextUtil.isValidate(mbean.storeId)){
				BusinessHomeActivity.StartActivity(this, mbean.storeId);
			}
			break;
		case R.id.kefu://联系卖家
			// Opens a private chat using the seller's chat id, with the store name as the title.
			if(mbean!=null&&TextUtil.isValidate(mbean.sellerRongId)){
				if(RongIM.getInstance()!=null){
					Log.i("fistShop", "rid="+mbean.sellerRongId);
					Log.i("fistShop", "name="+mbean.storeName);
					RongIM.getInstance().startPrivateChat(this, mbean.sellerRongId, mbean.storeName);
				}
				
			}
			break;
		case R.id.collection_bottom://底部收藏
			if(mbean!=null&&TextUtil.isValidate(mbean.id)){
				// The bottom collect button's selected state decides between removing and adding
				// the product collect.
				if(collect.isSelected()){
					removeCollect(mbean.id,collectType);
				}else{
					collect(mbean.id,collectType);	
				}
			}
			break;	
		case R.id.addshops://加入购物车
			addtype=1;
			showPopwindow();
			break;
		case R.id.buy://立即购买
			addtype=2;
			showPopwindow();
			break;
		default:
			break;
		}
	}
/*******添加到购物车*******/
	void addToCart(String uid,String mid,String detailIds,String num) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("mid", mid);
		params.put("detailIds", detailIds);
		params.put("num", num);
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/buyerCart/add", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
						super.onSuccess(arg0, arg1, arg2);
						try {
							if(arg2.getString("reCode").equals("201")){
								if(addtype!=2){
								T.show(ShopDetailActivity.this.getApplicationContext(), "添加成功", Toast.LENGTH_SHORT);
								}
							}else{
								T.showShort(getApplicationContext(), arg2.getString("codeTxt"));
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
					public void onFailure(int arg0, Header[] arg1, Throwable arg2,
							JSONObject arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						T.showLong(ShopDetailActivity.this.getApplicationContext(), "网络不稳定，请稍后重试！");
					}
				});
	}
  /**********立即购买的ID******/
	private String getJsonobject(ShopdetailBean mbean){
    	// Builds [{storeId, infoList:[{merId, num, speIds}]}] for one product. num is taken from
    	// the popup's quantity text, and speIds is the matched combination's ids, or empty when
    	// there is none. On a JSONException the partly built array is still returned.
    	JSONArray jsonArray=new JSONArray();
    		JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("storeId", mbean.storeId);
	    		JSONArray shoparr=new JSONArray();
	    		JSONObject shopobj=new JSONObject();
				shopobj.put("merId", mbean.id);
				shopobj.put("num", number.getText().toString());
				Msilist msilist=getMsilist();
				shopobj.put("speIds", msilist!=null?msilist.detailIds:"");
				shoparr.put(0, shopobj);
				jsonObject.put("infoList", shoparr);
				jsonArray.put(0, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	return jsonArray.toString();
    }
	/**********添加收藏******************/
	void collect(String sourceid,String collectType) {
		LoginDialog loginDialog=new LoginDialog(ShopDetailActivity.this);
		if(loginDialog.initDialog()){
			RequestParams params = new RequestParams();
			params.put("sourceId", sourceid);
			params.put("collectType", collectType);
			HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/collectCommon/add/"+uid, params,
					new JsonHttpResponseHandler() {
		
						@Override
						public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
							super.onSuccess(arg0, arg1, arg2);
							try {
								if(arg2.getString("reCode").equals("201")){
									T.showShort(getApplicationContext(), "添加收藏成功");
									collect.setSelected(true);
									if(TextUtil.isValidate(shopid)){getShopdetailData(shopid,uid,pageIndex,12);}
								}else{
									T.showShort(getApplicationContext(), arg2.getString("codeTxt"));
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
							showLoadingDialog();
						}
		
						@Override
						public void onFailure(int arg0, Header[] arg1, Throwable arg2,
								JSONObject arg3) {
							super.onFailure(arg0, arg1, arg2, arg3);
							T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
						}
					});
		}
	}
	/****取消收藏********/
	void removeCollect(String sourceid,String collectionType) {
		LoginDialog loginDialog=new LoginDialog(ShopDetailActivity.this);
		if(loginDialog.initDialog()){
			RequestParams params = new RequestParams();
			params.put("sourceId", sourceid);
			params.put("collectType", collectionType);
			HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/collectCommon/delete/"+uid, params,
					new JsonHttpResponseHandler() {
		
						@Override
						public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
							super.onSuccess(arg0, arg1, arg2);
							try {
								if(arg2.getString("reCode").equals("201")){
									T.showShort(ShopDetailActivity.this.getApplicationContext(), "取消收藏成功");
									collect.setSelected(false);
									if(TextUtil.isValidate(shopid)){getShopdetailData(shopid,uid,pageIndex,12);}
								}else{
									T.showShort(getApplicationContext(), arg2.getString("codeTxt"));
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
						public void onFailure(int arg0, Header[] arg1, Throwable arg2,
								JSONObject arg3) {
							super.onFailure(arg0, arg1, arg2, arg3);
							T.showLong(ShopDetailActivity.this.getApplicationContext(), "网络不稳定，请稍后重试！");
						}
					});
		}
	}
	
	 /*******fragment切换*********/
	public void switchcont(FragmentModel oldF, FragmentModel newF) {
		if (oldF == null) {// 为空默认添加第一个Fragment
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				this.model = newF;
				transaction.add(R.id.container, newF.mFragment).commit();
		} else {
			if (oldF != newF) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				if (!newF.mFragment.isAdded()) {// 先判断是否被add过
					transaction.hide(oldF.mFragment).add(R.id.container, newF.mFragment).commit();// 隐藏当前的fragment，add下一个到Activity中
				} else {
					transaction.hide(oldF.mFragment).show(newF.mFragment).commit();// 隐藏当前的fragment，显示下一个
				}
			}
			this.model = newF;
		}
	}
	/****获取商品详情数据*******/
	private void getShopdetailData(String id,String uid,int pageIndex,int pageSize){
		RequestParams params = new RequestParams();
		params.put("userId", uid);
		params.put("page", pageIndex);
		params.put("rows", pageSize);
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/buyerMerchandise/loadMerchandiseInfo/"+id,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						if(isFirst){showLoadingDialog();}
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
							if (response.getInt("reCode") == 201) 
							{
								mbean = JsonParser.deserializeByJson(response.getString("data"), ShopdetailBean.class);
								if(mbean!=null){
									upUi(mbean);
								}
							} else 
							{// 请求接口错误
									T.showShort(getApplicationContext(),
											response.getString("codeTxt"));

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
/*********取消收藏店铺*****************/
	private void removeCollectstore(String sourceid){
		LoginDialog loginDialog=new LoginDialog(ShopDetailActivity.this);
		if(loginDialog.initDialog()){
			RequestParams params = new RequestParams();
			params.put("sourceId", sourceid);
			params.put("collectType", "store");
			HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/collectCommon/delete/"+uid, params,
					new JsonHttpResponseHandler() {
		
						@Override
						public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
							super.onSuccess(arg0, arg1, arg2);
							try {
								if(arg2.getString("reCode").equals("201")){
									T.showShort(ShopDetailActivity.this.getApplicationContext(), "取消收藏成功");
									collectionstore.setTextColor(getResources().getColor(R.color.txt99));
									collectionstore.setText("收藏店铺");
									collectionstore.setSelected(false);
									if(TextUtil.isValidate(shopid)){getShopdetailData(shopid,uid,pageIndex,12);}
								}else{
									T.showShort(getApplicationContext(),arg2.getString("codeTxt"));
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
							showLoadingDialog();
						}
		
						@Override
						public void onFailure(int arg0, Header[] arg1, Throwable arg2,
								JSONObject arg3) {
							super.onFailure(arg0, arg1, arg2, arg3);
							T.showLong(ShopDetailActivity.this.getApplicationContext(), "网络不稳定，请稍后重试！");
						}
					});
		}
	}
	/***********收藏店铺*********************/
	private void collectstore(String sourceid){
		LoginDialog loginDialog=new LoginDialog(ShopDetailActivity.this);
		if(loginDialog.initDialog()){
			RequestParams params = new RequestParams();
			params.put("sourceId", sourceid);
			params.put("collectType", "store");
			HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/collectCommon/add/"+uid, params,
					new JsonHttpResponseHandler() {
		
						@Override
						public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
							super.onSuccess(arg0, arg1, arg2);
							try {
								if(arg2.getString("reCode").equals("201")){
									if(arg2.getString("reCode").equals("201")){
										T.showShort(ShopDetailActivity.this.getApplicationContext(), "收藏店铺成功");
										collectionstore.setTextColor(getResources().getColor(R.color.yellow_xml));
										collectionstore.setText("已收藏");
										collectionstore.setSelected(true);
										if(TextUtil.isValidate(shopid)){getShopdetailData(shopid,uid,pageIndex,12);}
										}else{
											T.showShort(getApplicationContext(), arg2.getString("codeTxt"));
									}
								}else{
									T.showShort(getApplicationContext(), arg2.getString("codeTxt"));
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
							showLoadingDialog();
						}
		
						@Override
						public void onFailure(int arg0, Header[] arg1, Throwable arg2,
								JSONObject arg3) {
							super.onFailure(arg0, arg1, arg2, arg3);
							T.showLong(ShopDetailActivity.this.getApplicationContext(), "网络不稳定，请稍后重试！");
						}
					});
		}
	}
}
