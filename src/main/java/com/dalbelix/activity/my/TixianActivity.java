/*
 * Withdrawal screen: finds the bank-card, amount and action views, and routes clicks on back,
 * confirm, next and the description link to a single onClick. Back closes the screen; each of the
 * other three shows a short toast with its label. initializeData does no work, so nothing is
 * loaded into the card or amount fields.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.umeng.analytics.MobclickAgent;

public class TixianActivity extends BaseHidesoftActivity {
    ImageButton ib_back;
    Button bt_sure;
    //下一步
    ImageButton ib_next;
    ImageView im_logo;
    TextView tv_name;
    TextView tv_num;
    TextView tv_card_type;
    EditText ed;
    TextView tv_tixian_discription;
    TextView tv_tixian_jine;

    @Override
    protected void setContentview() {
        setContentView(R.layout.tixian_ac);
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

        // On KitKat and later the spacer takes the status bar height; the view is looked up only
        // inside this branch, so older versions leave it as laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View v = findViewById(R.id.ztlview);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        bt_sure = (Button) findViewById(R.id.bt_sure);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        im_logo = (ImageView) findViewById(R.id.im_logo);
        tv_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_num = (TextView) findViewById(R.id.tv_card_num);
        tv_card_type = (TextView) findViewById(R.id.tv_card_type);
        ed = (EditText) findViewById(R.id.ed_tixian_jine);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        ib_next = (ImageButton) findViewById(R.id.ib_next);
        tv_tixian_discription = (TextView) findViewById(R.id.tv_discription);

    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void initializeonclick() {
        // Uses fields that initializeViews assigns, so it relies on that method having run first;
        // the activity itself is the listener and onClick tells the views apart by id.
        ib_back.setOnClickListener(this);
        bt_sure.setOnClickListener(this);
        ib_next.setOnClickListener(this);
        tv_tixian_discription.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches an id registered in initializeonclick; any other id falls through to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_sure:
                T.showShort(this, "确定");
                break;
            case R.id.ib_next:
                T.showShort(this, "下一步");
                break;
            case R.id.tv_discription:
                T.showShort(this, "提现说明");
                break;
            default:
                break;
        }

    }
}
