/*
 * Shows a paged list of replies under one comment, with an input for posting a new reply and a
 * like action on each reply. The comment id arrives as the "commentid" extra and drives every
 * request. getChildData loads one page and either replaces the list (mode 91) or appends to it
 * (any other mode), advancing the shared pageIndex after each successful load. Liking or posting,
 * once the server answers reCode 201, resets pageIndex to 1 and reloads the first page; posting
 * also sends a broadcast with ACTION.
 */
package com.dalbelix.activity.home;

import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.ShopcommentchildBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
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
 * @Description:(评论列表)
 */
public class CommentActivity extends BaseHidesoftActivity implements
		AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	  /**
	   * Pull-to-refresh list set to Mode.BOTH: pulling down reloads page 1 and pulling up appends
	   * the page at pageIndex.
	   */
	  private PullToRefreshListView listview;
	/**数据源*/
	private ArrayList<ShopcommentchildBean> mdata = new ArrayList<ShopcommentchildBean>();
	/**
	 * Built with a null list; rows appear only after getChildData passes data in through setList.
	 */
	private BaseListAdapter<ShopcommentchildBean> adapter= new BaseListAdapter<ShopcommentchildBean>(null) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.comment_send_item, null);
			}
			ImageView userpic = ViewHolder.get(convertView, R.id.userpic);
			ImageView zanpic = ViewHolder.get(convertView, R.id.zanpic);
			TextView username = ViewHolder.get(convertView, R.id.username);
			TextView time = ViewHolder.get(convertView, R.id.time);
			TextView content = ViewHolder.get(convertView, R.id.content);
			TextView zan = ViewHolder.get(convertView, R.id.zan);
			GridView view = ViewHolder.get(convertView, R.id.picgridview);
		// Final so the click listeners below can read the row's mccId when tapped.
		final ShopcommentchildBean bean=mAdapterDatas.get(position);
			GlideUtils.disPlayimageDrawable(CommentActivity.this,""+bean.headUrl, userpic, R.drawable.app_icon);
				    username.setText(TextUtil.isValidate(bean.userName) ? bean.userName : "");
				    time.setText(TextUtil.isValidate(bean.date) ? bean.date : "");
				    content.setText(TextUtil.isValidate(bean.comments) ? bean.comments : "");
				    // A valid laudcount of 5 is shown as "(5)"; a missing or invalid count is
				    // shown as "(0)".
				    zan.setText(TextUtil.isValidate(bean.laudcount) ? "("+bean.laudcount+")" : "(0)");
				    // Only the exact string "true" selects the liked icon; any other value, or no
				    // valid value, gets the default icon.
				    if(TextUtil.isValidate(bean.isLaud)){
						 if(bean.isLaud.equals("true")){
					    	 zanpic.setImageResource(R.drawable.icon_yizan);
					     }else{
					    	 zanpic.setImageResource(R.drawable.icon_zan);
					     }
				    }else{
				    	  zanpic.setImageResource(R.drawable.icon_zan);
				    }
			// Both the count text and the icon send the same like request, using this row's mccId
			// and the logged-in user's id.
			zan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dianzan(bean.mccId,MyApplication.getmLogingBean().id);
						}
					});
			zanpic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dianzan(bean.mccId,MyApplication.getmLogingBean().id);
				}
			});
				return convertView;
			}
	};
	private TextView acbar_title_on;
	private String commentid;
	private View ztlview;
	private EditText content;
	/**
	 * Action string broadcast after a reply posts successfully, so any receiver registered for it
	 * can refresh its own data.
	 */
	public final static String ACTION = "com.dalbelix.activity.home.CommentActivity";
	@Override
	protected void setContentview() {
		// Pan mode moves the window instead of resizing it when the keyboard opens, which keeps
		// the fixed list height set in initView valid.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); //软键盘弹出时平移页面
		setContentView(R.layout.comment_layout);
		setImmerseLayout();
		// Registers this screen with the application-wide activity holder.
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking needs the resume and pause calls paired in every visible
		// activity.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void initializeViews() {
		acbar_title_on=(TextView)findViewById(R.id.acbar_title_on);
		ztlview = findViewById(R.id.ztlview);
		// From KitKat on, the placeholder view is given the status bar's height so the content
		// under the immersive layout starts below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		content=(EditText) findViewById(R.id.content);
		// Must be read before initializeData, which passes commentid to the first page request.
		commentid=getIntent().getStringExtra("commentid");
		listview=(PullToRefreshListView)findViewById(R.id.pulllistview);
		listview.getRefreshableView().setDividerHeight(1);
		// Must run after listview is assigned, because it reads and replaces the list's layout
		// params.
		initView();
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnRefreshListener(this);
	}
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ViewGroup.LayoutParams cursor_Params = listview .getLayoutParams();
		// Example: with heightPixels 1920 and a 72 px status bar, the usable height is 1848;
		// subtracting what dip2px returns for 100 (300 at density 3) gives a list height of 1548.
		int cur_screen_h = dm.heightPixels-getStatusBarHeight();
		cursor_Params.height = cur_screen_h- MyApplication.mDensityUtil.dip2px(100);//列表高度为屏幕高度减去状态栏和100dp
		listview.setLayoutParams(cursor_Params);
	}
	@Override
	protected void initializeData() {
		acbar_title_on.setText("评论列表");
		// pageIndex is an inherited field that this class shares among all its page loads.
		pageIndex=1;
		getChildData(commentid,91,pageIndex);
	}
	@Override
	protected void initializeonclick() {
		findViewById(R.id.acbar_back_on).setOnClickListener(this);
		findViewById(R.id.sendcomm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acbar_back_on:
			finish();
			break;
			case R.id.sendcomm:
				// Blank input shows a toast and stops here, so no empty reply is ever sent.
				if (!TextUtil.isValidate(content.getText().toString())){
					T.showShort(getApplicationContext(),"亲，评论内容不能为空！");
					return;
				}
				// The text is read again here; it is cleared only after the server confirms the
				// post.
				putComment(commentid,content.getText().toString());
				break;
		default:
			break;
		}
	}
	/**************************************点赞*****************************************/
	private void dianzan(String mId,String userId) {
		RequestParams params = new RequestParams();
		params.put("mId",mId);
		params.put("userId", userId);
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/buyerMerchandise/addMerChildLaud", params,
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
							// reCode 201 counts as success; any other code shows the server's
							// codeTxt. After a like, page 1 is reloaded in replace mode so counts
							// and icons reflect the new state.
							if (response.getInt("reCode")==201) {
								T.showShort(getApplicationContext(),"操作成功！");
								pageIndex=1;
								getChildData(commentid,91,pageIndex);
							}else {
								T.showShort(getApplicationContext(),response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
					}
				});
	}
	/*****************************************评论************************************************/
	private void putComment(String mId,String comments) {
		RequestParams params = new RequestParams();
		// The poster is the logged-in user, sent as a buyer; the target comment id goes in the
		// request path.
		params.put("sourceId", MyApplication.getmLogingBean().id);
		params.put("userType", "buyer");
		params.put("comments", comments);
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/buyerMerchandise/addMerChildComment/"+mId, params,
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
							if (response.getInt("reCode")==201) {
								T.showShort(getApplicationContext(),"评论成功！");
								pageIndex=1;
								// The input is cleared only on success, so a failed post leaves
								// the typed text in place for a retry.
								content.setText("");
								getChildData(commentid,91,pageIndex);
								Intent intent = new Intent();
								intent.setAction(ACTION);
								sendBroadcast(intent);
							}else {
								T.showShort(getApplicationContext(),response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
					}
				});
	}
	/**************************************评论列表********************************************************/
	private void getChildData(String id,final int fresh,int page) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("rows", 12);
		params.put("userId", MyApplication.getmLogingBean().id);
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/buyerMerchandise/loadMoreMerChildComment/"+id, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// isFirst is inherited; the blocking dialog shows only for the first load,
						// and later loads rely on the pull-to-refresh indicator.
						if(isFirst){
							showLoadingDialog();
							isFirst=false;
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
						closeLoadingDialog();
						// Stops the pull animation whether the request succeeded or failed.
						listview.onRefreshComplete();
					}
					//获取数据
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("reCode")==201) {
								ShopcommentchildBean.ShopcommentchildGroupBean  mShopcommentchildGroupBean =  JsonParser.deserializeByJson(response.getString("data"), ShopcommentchildBean.ShopcommentchildGroupBean.class);
								// A null parse result leaves the list and pageIndex unchanged.
								if(mShopcommentchildGroupBean!=null){
									if (fresh == 91) {
										// Replace mode adopts the parsed list itself, so later
										// appends grow that same list object.
										mdata = mShopcommentchildGroupBean.data;
									} else {
										mdata.addAll(mShopcommentchildGroupBean.data);
									}
									// Example: after a page-1 refresh pageIndex becomes 2, so the
									// next pull-up requests page 2 and appends it.
									pageIndex++;
									adapter.setList(mdata);
								}
							}else {
								T.showShort(getApplicationContext(),response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					//失败
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
					}
				});
	}
	/**
	 * Pull-down resets to page 1 and replaces everything shown.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex=1;
		getChildData(commentid,91,pageIndex);
	}
	/**
	 * Pull-up asks for the page at pageIndex in append mode (90).
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getChildData(commentid, 90, pageIndex);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
