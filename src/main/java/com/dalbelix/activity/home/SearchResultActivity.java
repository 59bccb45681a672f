/*
 * Shows search results under four tabs (zonghe, xiaoliang, price, store), each backed by a lazily
 * created fragment that switchcont swaps in one container. A tab tap moves an indicator under the
 * tab, sets resultType, and for the first three tabs broadcasts a "changeinfoprice" intent whose
 * "jiagexiaoliang" extra names the sort order. Repeated xiaoliang or price taps alternate between
 * two sort codes using a flag, and zonghe or store resets both flags. Back either returns to
 * MainActivity or finishes, depending on the backFlag extra set by StartActivity.
 */
package com.dalbelix.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.main.FragmentModel;
import com.dalbelix.activity.main.MainActivity;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 搜索结果页面
 */
public class SearchResultActivity extends BaseHidesoftActivity {

	/**type 分类搜索的 商品分类id*/
	protected String fenleiid;
	/**输入框里的内容*/
	private String name;
	/**nametxt输入框*/
	protected EditText seacontent;
	/**
	 * Its first child's left edge is where the indicator animates for the zonghe tab.
	 */
	private RadioGroup rg_nav_content;//排序容器
	private ImageView iv_nav_indicator;

	private ArrayList<String> data = new ArrayList<String>();
	/** 当前指示器x轴位置 */
	private int currentIndicatorLeft = 0;
	//1综合2销量3价格4店铺
	/**搜索商品结果*/
	protected int resultType = 1;

	private View ztlview;
	private ImageView xlup,xldown,priceup,pricedown;
	private LinearLayout xiaoliang,price;
	/**
	 * model is the fragment currently shown and stays null until the first switchcont; the other
	 * models are created on first use and reused after that.
	 */
	private FragmentModel model,//当前的Fragment
	modezonghe,
	modexiaoliang,
	modeprice,
	modestore;
	/**
	 * Both flags decide which of the two sort codes the next tap on that tab broadcasts.
	 */
	private boolean flagxiaoliang = false;

	private boolean flagjiage = false;
	
	@Override
	protected void setContentview() {
		setContentView(R.layout.searchresult_ac_layout);
		setImmerseLayout();//兼容沉侵式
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
	
	/**
	 * 启动该Activity
	 * 
	 * @param activity
	 * @param value
	 *            搜索的值
	 */
	public static void StartActivity(Context activity, String value) {
		// backFlag 1 makes both the back button and the back key return to MainActivity instead of
		// just finishing.
		Intent intent = new Intent(activity, SearchResultActivity.class);
		intent.putExtra("name", value);
		intent.putExtra("backFlag", 1);//用于判断点击返回键时是否回到主页
		activity.startActivity(intent);
	}

	@Override
	protected void initializeViews() {
		ztlview = findViewById(R.id.ztlview);
		//兼容沉侵式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		
		xlup = (ImageView) findViewById(R.id.xlup);
		xldown = (ImageView) findViewById(R.id.xldown);
		priceup = (ImageView) findViewById(R.id.priceup);
		pricedown = (ImageView) findViewById(R.id.pricedown);
		
		xiaoliang = (LinearLayout) findViewById(R.id.xiaoliang);
		price = (LinearLayout) findViewById(R.id.price);
		
		// StartActivity never puts fenleiid, so it is null when launched that way.
		fenleiid = getIntent().getStringExtra("fenleiid");//商品分类id
		name = getIntent().getStringExtra("name");//搜索输入框的内容
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		seacontent = (EditText) findViewById(R.id.seacontent);
		seacontent.setText(name);
		// Moves the cursor to the end of the prefilled keyword.
		seacontent.setSelection(seacontent.getText().length());
		seacontent.setOnClickListener(this);
		seacontent.setHint("搜索所有商品");
		
		// 设置搜索内容编辑监听事件
		seacontent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (TextUtil.isValidate(seacontent.toString().trim())) {
						//如果输入框内容不空
						
					}
				}
				return false;
			}
		});


		// Built here because initializeData shows it right away.
		modezonghe = new FragmentModel(1, new SearchResultZongheFragment());

	}
	
	
	@Override
	protected void initializeData() {
		initView();
		// model is still null, so switchcont takes its first-add path.
		switchcont(model, modezonghe);

	}
	
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		// One quarter of the screen width, one per tab; for example, a 1080-pixel screen gives a
		// 270-pixel indicator.
		cursor_Params.width = (dm.widthPixels) / 4; 
		iv_nav_indicator.setLayoutParams(cursor_Params);
	}
	
	
	
	@Override
	protected void initializeonclick() {
		findViewById(R.id.zonghe).setOnClickListener(this);
		findViewById(R.id.price).setOnClickListener(this);
		findViewById(R.id.store).setOnClickListener(this);
		findViewById(R.id.xiaoliang).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.im_message).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zonghe://综合
			flagxiaoliang = false;
			flagjiage = false;
			
			xlup.setImageResource(R.drawable.xl_up_light);
			xldown.setImageResource(R.drawable.xl_down_an);
			priceup.setImageResource(R.drawable.xl_up_light);
			pricedown.setImageResource(R.drawable.xl_down_an);
			
			// Animates from the last recorded position to the first tab; setFillAfter keeps the
			// indicator drawn there, and updating currentIndicatorLeft makes the next animation
			// start from this spot.
			TranslateAnimation animation1 = new TranslateAnimation(
					currentIndicatorLeft, ((RadioButton)rg_nav_content.getChildAt(0)).getLeft(), 0f, 0f);
			animation1.setInterpolator(new LinearInterpolator());
			animation1.setDuration(100);
			animation1.setFillAfter(true);
			// 执行位移动画
			currentIndicatorLeft = ((RadioButton)rg_nav_content.getChildAt(0)).getLeft();
			iv_nav_indicator.startAnimation(animation1);
			resultType = 1;
			Intent intent0 = new Intent();
			intent0.putExtra("jiagexiaoliang", "0");
			intent0.setAction("changeinfoprice");
			sendBroadcast(intent0);
			switchcont(model, modezonghe);
			break;
		case R.id.xiaoliang://销量
			// Example: the first tap sends "1" and sets the flag, the second sends "3" and clears
			// it, and the third sends "1" again.
			if (flagxiaoliang) {
				flagxiaoliang = false;
				Intent intent = new Intent();
				intent.putExtra("jiagexiaoliang", "3");
				intent.setAction("changeinfoprice");
				sendBroadcast(intent);
				xlup.setImageResource(R.drawable.xl_up_an);
				xldown.setImageResource(R.drawable.xl_down_light);
			} else {
				flagxiaoliang = true;
				Intent intent = new Intent();
				intent.putExtra("jiagexiaoliang", "1");
				intent.setAction("changeinfoprice");
				sendBroadcast(intent);
				xlup.setImageResource(R.drawable.xl_up_light);
				xldown.setImageResource(R.drawable.xl_down_an);
			}
			
			TranslateAnimation animation2 = new TranslateAnimation(
					currentIndicatorLeft, xiaoliang.getLeft(), 0f, 0f);
			animation2.setInterpolator(new LinearInterpolator());
			animation2.setDuration(100);
			animation2.setFillAfter(true);
			// 执行位移动画
			currentIndicatorLeft = xiaoliang.getLeft();
			iv_nav_indicator.startAnimation(animation2);
			resultType = 2;
			if (modexiaoliang == null)
				modexiaoliang = new FragmentModel(1, new SearchResultZongheFragment());
			switchcont(model, modexiaoliang);
			break;
		case R.id.price://价格
			// Alternates like xiaoliang but with codes "2" and then "4".
			if (flagjiage) {
				flagjiage = false;
				Intent intent = new Intent();
				intent.putExtra("jiagexiaoliang", "4");
				intent.setAction("changeinfoprice");
				sendBroadcast(intent);
				priceup.setImageResource(R.drawable.xl_up_an);
				pricedown.setImageResource(R.drawable.xl_down_light);
			} else {
				flagjiage = true;
				Intent intent = new Intent();
				intent.putExtra("jiagexiaoliang", "2");
				intent.setAction("changeinfoprice");
				sendBroadcast(intent);
				priceup.setImageResource(R.drawable.xl_up_light);
				pricedown.setImageResource(R.drawable.xl_down_an);
			}
			
			TranslateAnimation animation3 = new TranslateAnimation(
					currentIndicatorLeft, price.getLeft(), 0f, 0f);
			animation3.setInterpolator(new LinearInterpolator());
			animation3.setDuration(100);
			animation3.setFillAfter(true);
			// 执行位移动画
			currentIndicatorLeft = price.getLeft();
			iv_nav_indicator.startAnimation(animation3);
			resultType = 3;
			if (modeprice == null)
				modeprice = new FragmentModel(1, new SearchResultZongheFragment());
			switchcont(model, modeprice);
			break;
		case R.id.store://店铺
			flagxiaoliang = false;
			flagjiage = false;
			xlup.setImageResource(R.drawable.xl_up_light);
			xldown.setImageResource(R.drawable.xl_down_an);
			priceup.setImageResource(R.drawable.xl_up_light);
			pricedown.setImageResource(R.drawable.xl_down_an);
			
			TranslateAnimation animation4 = new TranslateAnimation(
					currentIndicatorLeft, price.getRight(), 0f, 0f);
			animation4.setInterpolator(new LinearInterpolator());
			animation4.setDuration(100);
			animation4.setFillAfter(true);
			// 执行位移动画
			currentIndicatorLeft = price.getRight();
			iv_nav_indicator.startAnimation(animation4);
			resultType = 4;
			if (modestore == null)
				modestore = new FragmentModel(1, new SearchResultStoreFragment());			
			switchcont(model, modestore);
			break;
		case R.id.back:
			// backFlag 1 brings MainActivity to the front, and CLEAR_TOP finishes the activities
			// above it.
			if (getIntent().getIntExtra("backFlag", 0) == 1) {
				Intent intent = new Intent(this , MainActivity.class);
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    startActivity(intent);
			} else {
				finish();
			}
			break;
		case R.id.seacontent://搜索框点击事件
			// Tapping the box reopens the search screen and closes this one.
			startActivity(SearchActivity.class);
			finish();
			break;
		case R.id.im_message:
			startActivity(MessageActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//监听键盘点击事件 ， 当点击返回键时, 回到主页或结束该Activity
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// Mirrors the back button, then still passes the event to the superclass.
				if (getIntent().getIntExtra("backFlag", 0) == 1) {
					Intent intent = new Intent(this , MainActivity.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    startActivity(intent);
				} else {
					finish();
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Swaps the shown fragment. A null old model means the container is empty, so the new one is
	 * simply added. Otherwise the old one is hidden, and the new one is added the first time or
	 * shown afterwards. When both models are the same, nothing changes.
	 */
	public void switchcont(FragmentModel oldF, FragmentModel newF) {
		if (oldF == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			model = newF;
			transaction.add(R.id.container, newF.mFragment).commit();
		}
		// 如果显示的fragment不是新的fragment,才切换,否则不用切换
		else if (oldF != newF) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// 判断当前fragment是否添加到activity当中
			if (!newF.mFragment.isAdded()) {
				// 隐藏当前的fragment,添加下一个
				transaction.hide(oldF.mFragment)
				.add(R.id.container, newF.mFragment)
				.commit();
			} else {
				// 隐藏当前的fragment,显示下一个fragment
				transaction.hide(oldF.mFragment).show(newF.mFragment)
				// 用show方法而不用add不需要再添加一次了
				.commit();
			}
		}

		// model is updated in every branch, so the next call hides the right fragment.
		model = newF;

	}
	
}
