/*
 * Shows a list of images in a swipeable full-screen pager. The static starter passes the image
 * list and a starting index as intent extras. The views setup reads those extras back and builds
 * one inflated page per list entry, each loading that entry's URL through the image loader. It
 * keeps an "index/total" counter in step with the page the user lands on. Back closes the screen
 * with no transition animation, and resume and pause are reported to the analytics agent.
 */
package com.dalbelix.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.bean.ImageList;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.PicviewPageAdapter;
import com.dalteza.utils.ImageLoaderUtils;
import com.dalteza.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 *公告栏项目的图片放大查看页面
 */
public class SuoFangActivity extends BaseActivity {
	private ViewPager vpger;
	private int currentItem;
	private ImageView[] dots;
	private TextView numbertxt;
	private ArrayList<ImageList> mdata = new ArrayList<ImageList>();
	private ArrayList<View> contview = new ArrayList<View>();
	private int number = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here with a zero transition makes the close instant; the key event is still
		// passed on to the base handler afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setContentview() {
		setContentView(R.layout.show_image_web);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * @param mData
	 *            放大的图片列表
	 * @param number
	 *            初始显示的图片位置
	 * @param context
	 */
	public static void StartActivity(List<ImageList> mData, int number,
			Context context) {
		// 放大查看图片
		Intent intent = new Intent(context, SuoFangActivity.class);
		// The list travels as a Serializable extra and initializeViews casts it back to ArrayList,
		// so callers should pass an ArrayList.
		intent.putExtra("PicListBean", (Serializable) mData);
		intent.putExtra("number", number);
		context.startActivity(intent);
	}
	@Override
	protected void initializeViews() {
		numbertxt = (TextView) findViewById(R.id.numbertxt);
		mdata = (ArrayList<ImageList>) getIntent().getSerializableExtra(
				"PicListBean");
		number = getIntent().getIntExtra("number", 0);
		vpger = (ViewPager) findViewById(R.id.mviewpager);
		// A missing or empty list is replaced by an empty one so the adapter never receives null;
		// in that case the counter text is left as the layout set it.
		if(!TextUtil.isValidate(mdata)){
			mdata= new ArrayList<>();
		}else{
			// The counter is one-based: a starting index of 2 in a list of 5 shows "3/5".
			numbertxt.setText(String.valueOf(number+1)+"/"+mdata.size());
		}
		vpger.setAdapter(new PicviewPageAdapter<ImageList>(mdata) {
			
				public View newView(final int position) {
					View mview = getLayoutInflater().inflate(
							R.layout.suofangfragment_layout, null);
					ImageView imageview = (ImageView) mview
							.findViewById(R.id.show_webimage_imageview1);
					// Every branch hands the same URL and default options to the loader; the "" +
					// prefix turns a null URL into the text "null" instead of passing null.
					if (TextUtil.isValidate(mData.get(position).imageUrl)) {
						if (mData.get(position).imageUrl.indexOf("rongcloud-image")!=-1) {
							ImageLoader.getInstance().displayImage(mdata.get(position).imageUrl, imageview, ImageLoaderUtils.getDefaultOtherOptions());
						} else {
							ImageLoader.getInstance()
									.displayImage(
											"" + mData.get(position).imageUrl,
											imageview,
											ImageLoaderUtils
													.getDefaultOtherOptions());
						}
					} else {
						ImageLoader.getInstance().displayImage(
								"" + mData.get(position).imageUrl, imageview,
								ImageLoaderUtils.getDefaultOtherOptions());
					}
					return mview;
				}
		});
		vpger.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				// Keeps the counter one-based as the user swipes, matching the initial text.
				numbertxt.setText(String.valueOf(position+1)+"/"+mdata.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Jumping to the requested page only after the adapter and listener are set lets the pager
		// open on the chosen image with the counter following.
		vpger.setCurrentItem(number);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	protected void initializeonclick() {
	}
}
