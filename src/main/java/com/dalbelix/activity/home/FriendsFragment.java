/*
 * Shows the logged-in user's friend list grouped under alphabetic headers, with a side letter bar
 * that jumps to the first friend of a letter. freshData triggers requestFriends, which posts the
 * user id and asks for up to 100 rows on page 1. When reCode is "201", the parsed friends replace
 * listData, and setdata rebuilds each entry with a sort letter taken from the pinyin of its name,
 * sorts them with "#" last, and hands the list to FriendsAdapter. The adapter draws a header row
 * wherever the letter changes, and its getPositionForSection turns a touched side-bar letter into
 * a list position.
 */
package com.dalbelix.activity.home;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.community.ShopFriendInfoActivity;
import com.dalbelix.bean.FriendsBean;
import com.dalbelix.jview.sort.CharacterParser;
import com.dalbelix.jview.sort.PinyinComparator;
import com.dalbelix.jview.sort.SideBar;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseFragment;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private ListView refreshListview;
    /**
     * Holds the raw server result first, then setdata replaces it with the sorted list that
     * carries sort letters.
     */
    private List<FriendsBean > listData=new ArrayList<FriendsBean>();
    private FriendsAdapter adaptersort;
    /**
     * Read once when the fragment is created; it is null when no user is logged in, and that null
     * is then sent as uid.
     */
    private String uid= MyApplication.getmLogingBean()!=null? MyApplication.getmLogingBean().id:null;
    private SideBar sideBar;
    private TextView dialog;
    private List<FriendsBean> friendsBeans=new ArrayList<>();
    @Override
    public void onClick(View v) {
    }
    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friends_fragment,null);
        initView(view);
        return view;
    }
    //刷新当前方法
    @Override
    protected void freshData() {
        requestFriends();
    }

    /**************************************************************************************************************************/

    private void setdata() {
      //只是将数据转化成拼音格式
        listData= mfilledData((ArrayList) listData);
        // Collections.sort is stable, so friends with the same letter keep the server's order. "#"
        // entries always go after lettered ones; two "#" entries compare equal, and letters
        // otherwise compare as strings.
        Collections.sort(listData, new Comparator<FriendsBean>() {
            @Override
            public int compare(FriendsBean o1, FriendsBean o2) {
                if (o2.getSortLetters().equals("#")) {
                    return o1.getSortLetters().equals("#") ? 0 : -1;
                } else if (o1.getSortLetters().equals("#")) {
                    return 1;
                } else {
                    return o1.getSortLetters().compareTo(o2.getSortLetters());
                }
            }
        });
        adaptersort.setData(listData);
    }
   // 初始化ListView，和适配器
    void initView(View view) {
        // Created with a null list, for which getCount reports 0, before listData is set on the
        // next line.
        adaptersort = new FriendsAdapter(getActivity(),null);
        refreshListview = (ListView) view.findViewById(R.id.phonelist);
        refreshListview.setDividerHeight(0);
        // 将数据设置给适配器，方便UI显示
        adaptersort.setData(listData);
        refreshListview.setAdapter(adaptersort);
        refreshListview.setOnItemClickListener(this);
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        // 实例化汉字转拼音的比较器
        pinyinComparator = new PinyinComparator();
        // 接收侧边字母栏的点击事件
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        // Gives the side bar the overlay text view that shows the touched letter.
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 获取该字符所在listView的位置，并把其展示再listview最上面
                int position = adaptersort.getPositionForSection(s.charAt(0));
                // -1 means no friend has that letter, so the list stays where it is.
                if (position != -1) {
                    refreshListview.setSelection(position);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    // 按拼音首字母为数据源设置分类，建立一个新的集合，然后返回
    private List<FriendsBean> mfilledData(ArrayList<FriendsBean> data) {
        List<FriendsBean> mSortList = new ArrayList<FriendsBean>();
        for (int i = 0; i < data.size(); i++) {
            // Builds new beans rather than changing the input ones; only name, phone, uid, head,
            // rid and type are copied over, alongside the computed letter.
            FriendsBean sortModel = new FriendsBean();
            sortModel.setName(data.get(i).getName());
            sortModel.setPhone(data.get(i).getPhone());
            sortModel.setUid(data.get(i).getUid());
            sortModel.setHead(data.get(i).getHead());
            sortModel.setRid(data.get(i).getRid());
            sortModel.setType(data.get(i).getType());
            // Takes the first character of the name's pinyin spelling in upper case; a name whose
            // spelling starts with "z" gets "Z". A first character outside A–Z, or a missing name,
            // gets "#".
            if (TextUtil.isValidate(data.get(i).getName())) {
                // 汉字转换成拼音
                String sortString = characterParser.getSelling(data.get(i).getName()).substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    // 请求好友列表
    void requestFriends() {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("page", 1);
        // Only the first 100 friends are requested; no later page is loaded.
        params.put("rows", 100);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/friends/list", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("fistShop",response.toString());
                        try {
                            // reCode is compared here as the string "201", unlike the integer
                            // check in CommentActivity.
                            if (response.getString("reCode").equals("201")) {
                                //将数据插入，
                                listData.clear();
                                listData.addAll( JSON.parseArray(response.getJSONObject("data").getString("data"),FriendsBean.class));
                                Log.i("fistShop","friends.size()"+listData.size());
                                setdata();
                            } else {
                                T.showShort(getActivity(),response.getString("codeTxt"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.i("fistShop","逛友列表结束");
                    }
                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.i("fistShop","逛友列表开始");
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.i("fistShop", "网络请求失败，请检查网络错误");
                        // Uses getActivity(), so this callback assumes the fragment is still
                        // attached when the failure arrives.
                        T.showLong(getActivity().getApplicationContext(),"网络不稳定，请稍后重试！");
                    }
                });
    }
    /**
     * Serves the sorted friend list to the ListView and implements SectionIndexer, using a sort
     * letter's character code as the section number.
     */
    public static class FriendsAdapter extends BaseAdapter implements SectionIndexer {
        List<FriendsBean> list = null;
        FragmentActivity mContext;

        public FriendsAdapter(FragmentActivity mContext, List<FriendsBean> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * Same effect as setData: swaps the list reference and redraws.
         */
        public void updateListView(List<FriendsBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }
        public int getCount() {
            // A null or invalid list counts as empty, so the ListView shows nothing.
            return TextUtil.isValidate(list) ? list.size() : 0;
        }

        public void setData(List<FriendsBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(final int position, View view, ViewGroup parent) {
            view = view == null ? LayoutInflater.from(mContext).inflate(R.layout.friend_lv_item, null) : view;
            TextView on_username = ViewHolder.get(view, R.id.on_username);
            View lineview =ViewHolder.get(view, R.id.lineview);
            ImageView userpic = ViewHolder.get(view, R.id.userpic);
            LinearLayout zimulin = ViewHolder.get(view, R.id.zimulin);
            TextView zimu = ViewHolder.get(view, R.id.zimu);
            TextView yaoqing = ViewHolder.get(view, R.id.yaoqing);
            LinearLayout ll_content = ViewHolder.get(view, R.id.sort_content);
            FriendsBean model = list.get(position);
            // 根据position获取首字母作为目录catalog
            zimu.setText(model.getSortLetters());
            // The divider under a row shows when it is the last row or when the next row has the
            // same letter, so it is hidden at the end of each letter group.
            if(position==list.size()-1){
                lineview.setVisibility(View.VISIBLE);
            }else if(list.get(position).getSortLetters().equals(list.get(position + 1).getSortLetters())){
                lineview.setVisibility(View.VISIBLE);
            }else{
                lineview.setVisibility(View.GONE);
            }
            // The letter header shows on the first row and wherever the letter differs from the
            // previous row; two neighbours that both lack a valid letter share one group.
            if(position==0){
                zimulin.setVisibility(View.VISIBLE);
            }else  if(!TextUtil.isValidate(list.get(position).getSortLetters())&&!TextUtil.isValidate(list.get(position-1).getSortLetters())){
                zimulin.setVisibility(View.GONE);
            }else if(list.get(position).getSortLetters().equals(list.get(position - 1).getSortLetters())){
                zimulin.setVisibility(View.GONE);
            }else {
                zimulin.setVisibility(View.VISIBLE);
            }
            on_username.setText(TextUtil.isValidate(list.get(position).getName()) ? list.get(position).getName() : "");
            GlideUtils.disPlayimageDrawable(mContext,"" + list.get(position).getHead(), userpic, R.drawable.app_icon);
            Log.i("fistShop","path="+list.get(position).getHead());
            // Tapping a row opens that friend's profile, passing the uid and type.
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopFriendInfoActivity.StartActivity(mContext, list.get(position).getUid(), list.get(position).getType());
                }
            });
            return view;
        }
        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {
            // Returns the character code of the letter; "A" gives 65 and "#" gives 35.
            return list.get(position).getSortLetters().charAt(0);
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int section) {
            // Linear scan for the first match; because the list is sorted, that match is the top
            // of the letter's group.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        public Object[] getSections() {
            // No section objects are supplied; sections are matched only through the character
            // codes above.
            return null;
        }
    }
}
