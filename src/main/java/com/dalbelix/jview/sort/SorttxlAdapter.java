/*
 * Renders contact rows in a list, showing a letter header at the start of each sort-letter group,
 * a divider between rows of the same group, and an action button. The button either posts a friend
 * request over HTTP with the logged-in user's id or sends an SMS invitation. The SectionIndexer
 * methods map rows to the char code of their first sort letter and back. The list is expected to
 * be sorted already, such as with PinyinComparator, since grouping only compares neighbouring
 * rows.
 */
package com.dalbelix.jview.sort;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.net.HttpManger;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SorttxlAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private FragmentActivity mContext;
    /**
     * Read once when the adapter is created, so the friend requests it sends carry the user who
     * was logged in at that moment.
     */
    private String uid = MyApplication.getmLogingBean().id;
	public SorttxlAdapter(FragmentActivity mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<SortModel> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		// Reports zero rows when TextUtil.isValidate rejects the list, so the other methods are
		// only called with valid positions.
		return TextUtil.isValidate(list) ? list.size(): 0;
	}
	
	public void setData(List<SortModel> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, final View view, ViewGroup parent) {
		View	 	itemView =null;
		// Reuses a recycled row when the list supplies one, inflating a new layout only otherwise.
		if (view == null) {
	    	itemView= LayoutInflater.from(mContext).inflate(R.layout.sort_layout_txl, null);
	    	
		}else{
			itemView=view;
		}
		final 	TextView username = ViewHolder.get(itemView, R.id.on_username) ;
		View 	lineview	 = 	ViewHolder.get(itemView, R.id.lineview)  ;
		final   ImageView userpic= 	ViewHolder.get(itemView, R.id.userpic) ;
		LinearLayout	 zimulin	= 	ViewHolder.get(itemView, R.id.zimulin) ;
		TextView	 zimu	= 	ViewHolder.get(itemView, R.id.zimu)  ;
		TextView  yaoqing =ViewHolder.get(itemView, R.id.yaoqing)  ;
	
		SortModel   item =  list.get(position);
		zimu.setText(item.getSortLetters());
		//加line
		if(position==list.size()-1){
			// The divider shows on the last row and between rows sharing a letter, so it is hidden
			// just before a new group; checking the last index first keeps position+1 in range.
			lineview.setVisibility(View.VISIBLE);
		}else if(list.get(position).getSortLetters().equals(list.get(position+1).getSortLetters())){
			
			lineview.setVisibility(View.VISIBLE);
		}else{
			lineview.setVisibility(View.GONE);
		}
		//加字母、、
		if(position==0){
			// The first row always gets a header, and later rows get one only when their letters
			// differ from the previous row's; for A, A, B, row 1 hides it and row 2 shows it.
			zimulin.setVisibility(View.VISIBLE);
		}else if(TextUtil.isValidate(list.get(position).getSortLetters())||TextUtil.isValidate(list.get(position-1).getSortLetters())	){
			
			if(list.get(position).getSortLetters().equals(list.get(position-1).getSortLetters())){
				zimulin.setVisibility(View.GONE);
			}else{
				zimulin.setVisibility(View.VISIBLE);
			}
		}else{
			zimulin.setVisibility(View.GONE);
		}
		//加click
		if (list.get(position).getIsFriends()==1) {
			// An existing friend's label wins over the make flag.
			yaoqing.setText("已为好友");	
		}else{
		if (list.get(position).getMake()==1) {
			yaoqing.setText("添加好友");	
		}else{
			yaoqing.setText("邀请好友");	
		}
		}
		
		// The listener reads the list when clicked, so if the list has been replaced, the position
		// indexes the current list.
		yaoqing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (list.get(position).getIsFriends()!=1) {
					if (list.get(position).getMake()==1) {
						addFriends(list.get(position).getGid());
					}else{
						sendMessage(list.get(position).getPhone(), "别管这条短信，我在测试");
					}	
				}
				
			}
		});
		//加姓名
		username.setText(TextUtil.isValidate(list.get(position).getName())?list.get(position).getName():"");
		return itemView;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		
		// Uses the char code as the section number; for example, "B" gives 66, which
		// getPositionForSection turns back into a row index.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first row whose upper-cased first letter matches; for
		// letters A, B, B and section 66, it returns 1, and -1 when nothing matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}


	@Override
	public Object[] getSections() {
		// No section objects are supplied, so only the position and section number mapping is
		// available.
		return null;
	}
	/**添加好友*/
    void addFriends(String gid){
        
		// Posts the user id and target gid; on a JSON reply, reCode "201" shows a success toast,
		// and any other code shows the server's codeTxt.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("gid", gid);
			HttpManger.getIns().post(	"http://203.0.113.10:8081/exampleApp/friends/add", params,
	        		new JsonHttpResponseHandler() {
		    			@Override
		    			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    				super.onSuccess(statusCode, headers, response);
		    				Log.i("fistShop", response.toString());
				    				try {
				    					 if (response.getString("reCode").equals("201")) {
				    						 T.showShort(mContext.getApplicationContext(), "发送成功");
										}else{
											T.showShort(mContext.getApplicationContext(), response.getString("codeTxt"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
		    				}
		    			
		    			@Override
		    			public void onFinish() {
		    			    // 当请求结束时回调函数：无论是成功还是失败都是最后要回调的
		    			    super.onFinish();
		    			   
		    			    Log.i("fistShop","添加好友结束");
		    			}
		    			@Override
		    			public void onStart() {
		    			    // 当请求开始的时候回调
		    			    super.onStart();
		    			   
		    			    Log.i("fistShop","添加好友开始");
		    			}
		    			@Override
		    			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
		    				    JSONObject errorResponse) {
		    				super.onFailure(statusCode, headers, throwable, errorResponse);
		    				Log.i("fistShop","网络请求失败，请检查网络错误");
		    				// Network or HTTP failures only log and show a retry toast; the row's
		    				// label is not changed.
		    				T.showLong(mContext.getApplicationContext(), "网络不稳定，请稍后重试！");
		    			}

		    		}); 
       }
    /**
     * Sends through the default SmsManager with a broadcast PendingIntent using action "sendSms"
     * as the sent callback and no delivery callback.
     */
    void sendMessage(String phone, String messageStr) {  
        SmsManager smsManager = SmsManager.getDefault();  
        Intent i = new Intent("sendSms");  
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, 0);    
        smsManager.sendTextMessage( phone, null,messageStr, sender, null);  
    } 
}
