/*
 * Shows a post's detail screen as a list of ten hard-coded TieziMockBean entries, with a back
 * button and a fixed title. The base-class hooks fill the layout, find the views and attach the
 * adapter, then load the mock list into the adapter, then wire up clicks. The adapter's getView
 * renders each entry, reading its images as drawable resource ids stored in string form. Tapping
 * any row opens ShowOrderActivity.
 */
package com.dalbelix.activity.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.TieziMockBean;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.DateUtis;
import com.dalteza.utils.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TieziDetailActivity extends BaseHidesoftActivity{

	private ImageButton ib_back;
	private ListView lv_tiezi;
	private TextView tv_title_name;
	/**
	 * Backing list for the screen; it is filled only in initializeData and then handed to the
	 * adapter through setList.
	 */
	private List<TieziMockBean> tieziMockBeans=new ArrayList<>();
	/**
	 * The adapter starts with a null list, so the ListView shows no rows until initializeData
	 * calls setList.
	 */
	private BaseListAdapter<TieziMockBean> tieziAdapter=new BaseListAdapter<TieziMockBean>(null) {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when the ListView has no recycled view to reuse; a
			// reused view keeps its child views, and every field is overwritten below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.tiezi_lv_item, null);

			}
			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
			TextView tv_name = ViewHolder.get(convertView,R.id.tv_name);
			TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
			TextView tv_zannum = ViewHolder.get(convertView,R.id.tv_zannum);
			TextView tv_replunum = ViewHolder.get(convertView,R.id.tv_replynum);
			
			ImageView im_avder = ViewHolder.get(convertView, R.id.avder);
			ImageView im_pic1 = ViewHolder.get(convertView,R.id.im_pic1);
			ImageView im_pic2 = ViewHolder.get(convertView,R.id.im_pic2);

			ImageView im_pic3 = ViewHolder.get(convertView,R.id.im_pic3);
// The bean's time is passed to DateUtis.getDataTy1 for display; the mock entries set it in epoch
// milliseconds.
tv_time.setText(DateUtis.getDataTy1(getDatas().get(position).getTime()));
tv_name.setText(getDatas().get(position).getName());
// Counts are shown inside parentheses, so a count of 121 reads "(121)".
tv_replunum.setText("("+ getDatas().get(position).getReplynum()+")");
tv_zannum.setText("("+getDatas().get(position).getZannum()+")");
tv_content.setText(getDatas().get(position).getContent());
// The avatar and picture fields hold drawable resource ids as decimal strings, which
// Integer.valueOf turns back into ints. A value that is not a number throws NumberFormatException
// here. The mock data stores String.valueOf(R.drawable.ic_avder1), which parses back to the same
// id.
im_avder.setImageResource(Integer.valueOf(getDatas().get(position).getAvderUrl()));
	im_pic1.setImageResource(Integer.valueOf(getDatas().get(position).getPic1()));
im_pic2.setImageResource(Integer.valueOf(getDatas().get(position).getPic2()));
im_pic3.setImageResource(Integer.valueOf(getDatas().get(position).getPic3()));


			return convertView;
		}
	};
	@Override
	protected void setContentview() {
		setContentView(R.layout.tiezi_detail_ac);
		setImmerseLayout();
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

	@Override
	protected void initializeViews() {

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		lv_tiezi = (ListView) findViewById(R.id.lv_tiezi);
		// The adapter is attached before any data exists; rows appear once initializeData supplies
		// the list.
		lv_tiezi.setAdapter(tieziAdapter);
	}

	@Override
	protected void initializeData() {
        // Ten entries are added, each stamped one second (1000 ms) before the moment this method
        // runs.
        tieziMockBeans.add(new TieziMockBean(1,"王小二",new Date().getTime()-1000,String.valueOf(R.drawable.ic_avder1),"非常好的东西，物流飞快",String.valueOf(R.drawable.home_hotproduct),
				String.valueOf(R.drawable.home_hotproduct),String.valueOf(R.drawable.home_hotproduct),121,60));
		tieziMockBeans.add(new TieziMockBean(1,"王小二",new Date().getTime()-1000,String.valueOf(R.drawable.ic_avder1),"非常好的东西，物流飞快",String.valueOf(R.drawable.home_hotproduct),
				String.valueOf(R.drawable.home_hotproduct),String.valueOf(R.drawable.home_hotproduct),121,60));
		tieziMockBeans.add(new TieziMockBean(1,"王小二",new Date().getTime()-1000,String.valueOf(R.drawable.ic_avder1),"非常好的东西，物流飞快",String.valueOf(R.drawable.home_hotproduct),
				String.valueOf(R.drawable.home_hotproduct),String.valueOf(R.drawable.home_hotproduct),121,60));
		tieziMockBeans.add(new TieziMockBean(1,"王小si",new Date().getTime()-1000,String.valueOf(R.drawable.ic_avder1),"非常好的东西，物流飞快",String.valueOf(R.drawable.home_hotproduct),
				String.valueOf(R.drawable.home_hotproduct),String.valueOf(R.drawable.home_hotproduct),121,60));
		tieziMockBeans.add(new TieziMockBean(1,"王小三",new Date().getTime()-1000,String.valueOf(R.drawable.ic_avder1),"非常好的东西，物流飞快",String.valueOf(R.drawable.home_hotproduct),
				String.valueOf(R.drawable.home_hotproduct),String.valueOf(R.drawable.home_hotproduct),121,60));
		tieziMockBeans.add(new TieziMockBean(1,"王小四",new Date().getTime()-1000,String.valueOf(R.drawable.ic_avder1),"非常好的东西，物流飞快",String.valueOf(R.drawable.home_hotproduct),
				String.valueOf(R.drawable.home_hotproduct),String.valueOf(R.drawable.home_hotproduct),121,60));
		tieziMockBeans.add(new TieziMockBean(1,"王小五",new Date().getTime()-1000,String.valueOf(R.drawable.ic_avder1),"非常好的东西，物流飞快",String.valueOf(R.drawable.home_hotproduct),
				String.valueOf(R.drawable.home_hotproduct),String.valueOf(R.drawable.home_hotproduct),121,60));
		tieziMockBeans.add(new TieziMockBean(1,"王小二",new Date().getTime()-1000,String.valueOf(R.drawable.ic_avder1),"非常好的东西，物流飞快",String.valueOf(R.drawable.home_hotproduct),
				String.valueOf(R.drawable.home_hotproduct),String.valueOf(R.drawable.home_hotproduct),121,60));
		tieziMockBeans.add(new TieziMockBean(1,"王小六",new Date().getTime()-1000,String.valueOf(R.drawable.ic_avder1),"非常好的东西，物流飞快",String.valueOf(R.drawable.home_hotproduct),
				String.valueOf(R.drawable.home_hotproduct),String.valueOf(R.drawable.home_hotproduct),121,60));
		tieziMockBeans.add(new TieziMockBean(1,"王小二",new Date().getTime()-1000,String.valueOf(R.drawable.ic_avder1),"非常好的东西，物流飞快",String.valueOf(R.drawable.home_hotproduct),
				String.valueOf(R.drawable.home_hotproduct),String.valueOf(R.drawable.home_hotproduct),121,60));
		// bindDataToView writes to tv_title_name, so initializeViews must already have run or this
		// throws NullPointerException.
		tieziAdapter.setList(tieziMockBeans);
		bindDataToView();
	}

	@Override
	protected void initializeonclick() {
		ib_back.setOnClickListener(this);
		tv_title_name.setOnClickListener(this);
		// Every row opens the same ShowOrderActivity; the position and id are ignored.
		lv_tiezi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          startActivity(ShowOrderActivity.class);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button has a case here; it closes this screen.
		switch (v.getId()){
			case R.id.ib_back:
               finish();
				break;
		}
	}
	public void bindDataToView(){
		// The title is a fixed string rather than a value taken from the post data.
		tv_title_name.setText("隔壁老王");

	}
}
