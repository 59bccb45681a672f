/*
 * Shows a two-tab screen where a message list and a friends list swap inside one content
 * container. It also offers a drop-down menu from the action bar's right icon with add-friend and
 * scan entries, and shows a scan's result as a toast. The field model records the fragment
 * currently on screen. switchcont reads and updates it on every tab tap, so tabs are hidden and
 * shown rather than rebuilt. initializeonclick depends on initializeViews having already inflated
 * the menu views it wires up.
 */
package com.dalbelix.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.FriendsBean;
import com.dalbelix.jview.zxing.MipcaActivityCapture;
import com.dalteza.activity.BaseActivity;
import com.dalteza.activity.FragmentModel;
import com.dalteza.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private View ztlview;
    /**
     * Starts null, which makes the first switchcont call add a fragment instead of hiding one.
     */
    private FragmentModel model;
    private FragmentModel messsageFragment, friendsFragment;
    private TextView tv_message, tv_friends;
    /**
     * Matched in onActivityResult to tell the scanner's reply apart from other results.
     */
    private int SAOREQUESTCODE = 100;
    private View popView;
    private TextView addfriend, saomiao;
    /**
     * Set once when the activity object is built, so it is null if there was no login bean at that
     * moment.
     */
    private String uid = MyApplication.getmLogingBean()!=null? MyApplication.getmLogingBean().id:null;
    private List<FriendsBean> friendsBeans=new ArrayList<>();
    @Override
    protected void setContentview() {
        setContentView(R.layout.message_ac_layout);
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
    @SuppressLint("InflateParams")
    @Override
    protected void initializeViews() {
        ztlview=findViewById(R.id.ztlview);
        // On KitKat and later the spacer view takes the status bar's height, so the content starts
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            ztlview.setLayoutParams(new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
         // Inflated once with no parent; every popup built in onClick reuses this same view.
         popView= getLayoutInflater().inflate(R.layout.message_popwindow_layout,null);
        addfriend=(TextView) popView.findViewById(R.id.addfriend);
        saomiao=(TextView)popView.findViewById(R.id.saomiao);

        tv_friends = (TextView) findViewById(R.id.tv_friends);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_friends.setOnClickListener(this);
        tv_message.setOnClickListener(this);
    }



    @Override
    protected void initializeData() {
        // Each tab's FragmentModel is created once, because switchcont compares them by identity.
        messsageFragment = new FragmentModel(1, new MessageFragment());
        friendsFragment = new FragmentModel(1, new FriendsFragment());
        switchcont(model, messsageFragment);
        tv_message.setSelected(true);
    }


    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.acbar_rightpic_on).setOnClickListener(this);
        addfriend.setOnClickListener(this);
        saomiao.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
            case R.id.acbar_rightpic_on:
                // A new PopupWindow wraps the shared popView on each tap. The empty BitmapDrawable
                // background is what lets outside touches and the back key dismiss it on older
                // Android versions.
                PopupWindow popupWindow=new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAsDropDown(v);
                break;
            case R.id.tv_message:
                // Passing the current model as the old fragment hides whatever tab is showing
                // before this one appears.
                switchcont(model, messsageFragment);
                tv_message.setSelected(true);
                tv_friends.setSelected(false);
                break;
            case R.id.tv_friends:
                switchcont(model, friendsFragment);
                tv_message.setSelected(false);
                tv_friends.setSelected(true);
                break;
            case R.id.addfriend:
                startActivity(AddFriendActivity.class);
                break;
            case R.id.saomiao:
                startActivityForResult(new Intent(this, MipcaActivityCapture.class), SAOREQUESTCODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's successful reply is handled, and its extras are expected to carry a
        // "result" string.
        if (requestCode == SAOREQUESTCODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // 显示扫描到的内容
            T.show(this, bundle.getString("result"), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("fistShop", "没有消耗");
        // Finishes on back key down, but the event still passes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }




    /**
     * Keeps both tab fragments alive by hiding and showing them instead of replacing them. With a
     * null oldF it adds newF. Otherwise it hides oldF and adds newF on first use or shows it
     * afterwards, and repeating the same tab does nothing. For example, the first call adds the
     * message tab, tapping friends hides messages and adds friends, and tapping messages again
     * hides friends and shows the already-added messages.
     */
    public void switchcont(FragmentModel oldF, FragmentModel newF) {
        if (oldF == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            this.model = newF;
            transaction.add(R.id.content, newF.mFragment).commit();
        } else {
            if (oldF != newF) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (!newF.mFragment.isAdded()) {
                    transaction.hide(oldF.mFragment).add(R.id.content, newF.mFragment).commit();
                } else {
                    transaction.hide(oldF.mFragment).show(newF.mFragment).commit();
                }
            }
            this.model = newF;
        }
    }

}
