/*
 * Lists product parameter name and value pairs from the "bean2" argument inside
 * ShopDetailActivity, without any network loading. Its scroll listener toggles the host's
 * updownscrollview pull-down, so the outer view can only be pulled while the first row is showing.
 */
package com.dalbelix.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.bean.ShopdetailBean;
import com.dalteza.activity.BaseFragment;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;

import java.util.ArrayList;

public class ShopDetailcanshuFragment extends BaseFragment {
    private ArrayList<ShopdetailBean.MpList> mplist;
    private ListView listview;
    private ShopDetailActivity shopDetailActivity;
    /**
     * Each row shows paramName and paramValue; a value isValidate rejects is shown as an empty
     * string.
     */
    private BaseListAdapter<ShopdetailBean.MpList> adapter = new BaseListAdapter<ShopdetailBean.MpList>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inFlater.inflate(R.layout.shop_canshu_item, null);
            }
            TextView name = ViewHolder.get(convertView, R.id.name);
            TextView values = ViewHolder.get(convertView, R.id.values);
            ShopdetailBean.MpList mpList = mAdapterDatas.get(position);
            name.setText((TextUtil.isValidate(mpList.paramName)) ? mpList.paramName : "");
            values.setText((TextUtil.isValidate(mpList.paramValue)) ? mpList.paramValue : "");
            return convertView;
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inFlater is set before initView, so the adapter has an inflater by the time rows are
        // drawn.
        inFlater = inflater;
        View view = inflater.inflate(R.layout.shopdetail_canshu_layout, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        shopDetailActivity = (ShopDetailActivity) getActivity();
        // An exception here is swallowed and leaves mplist at its default of null.
        try {
            mplist = (ArrayList<ShopdetailBean.MpList>) getArguments().getSerializable("bean2");
        } catch (Exception e) {
        }
        // Pull-down starts enabled because a newly created list is at its top.
        shopDetailActivity.updownscrollview.setCanPullDown(true);
        listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断是否滚动到顶部
                        int lastPos = listview.getLastVisiblePosition();
                        int size = listview.getCount();
                        // Unlike the comment list, only position 0 counts as the top; e.g. first
                        // visible 1 disables pull-down.
                        if (listview.getFirstVisiblePosition() == 0) {
                            shopDetailActivity.updownscrollview.setCanPullDown(true);
                        } else {
                            shopDetailActivity.updownscrollview.setCanPullDown(false);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches to the list's normal scrolling; pull-down is
                // toggled only when scrolling goes idle.
                return false;
            }
        });
        listview.setDividerHeight(0);
        listview.setAdapter(adapter);
        // Binds the argument list once; nothing in this class reloads it afterwards.
        adapter.setList(mplist);
    }

    @Override
    protected void freshData() {

    }


}
