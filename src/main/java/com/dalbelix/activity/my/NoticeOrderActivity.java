/*
 * Order-notice screen built on NoticeListActivity. It supplies the layout, list id, title,
 * endpoint, MyorderBean as the row class and its own adapter, and adds a network-failure toast.
 * Each row shows the store name, the first order item's image and name, and a label for the order
 * status. Tapping a row opens either the after-sale detail or the normal order detail.
 */
package com.dalbelix.activity.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.activity.home.NoticeListActivity;
import com.dalbelix.bean.MyorderBean;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;

/**
 * 订单消息列表
 */
public class NoticeOrderActivity extends NoticeListActivity<MyorderBean> {

    public static void StartActivity(Context context, String id) {
        Intent intent = new Intent(context, NoticeOrderActivity.class);
        // NoticeListActivity reads this "id" extra and sends it with every page request.
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    protected BaseListAdapter<MyorderBean> adapter() {
        // Returns the same field every time, as NoticeListActivity requires. The field is
        // initialized during construction, before any lifecycle callback calls this.
        return orderAdapter;
    }

    protected int layout() {
        return R.layout.messagedetail_layout;
    }

    protected int listId() {
        return R.id.pulllistview;
    }

    protected String title() {
        return "订单消息";
    }

    protected String url() {
        return "http://203.0.113.1:8081/souguangApp/notice/orders-list";
    }

    protected Class<MyorderBean> beanClass() {
        return MyorderBean.class;
    }

    @Override
    protected void onNetworkFailure() {
        // Replaces the base class's empty hook, so failures with a JSON object body show a toast
        // here.
        com.dalteza.utils.T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
    }

    /**
     * Created with no list; NoticeListActivity binds it to its beans list in initializeViews.
     */
    private BaseListAdapter<MyorderBean> orderAdapter = new BaseListAdapter<MyorderBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when there is no recycled one; ViewHolder.get looks
                // up each child view.
                convertView = getLayoutInflater().inflate(R.layout.messagedetail_item, null);
            }
            ImageView pic = ViewHolder.get(convertView, R.id.pic);
            TextView title = ViewHolder.get(convertView, R.id.title);
            TextView content = ViewHolder.get(convertView, R.id.content);
            TextView issend = ViewHolder.get(convertView, R.id.issend);
            MyorderBean bean = getDatas().get(position);
            title.setText(TextUtil.isValidate(bean.storeName) ? bean.storeName : "");
            if (TextUtil.isValidate(bean.orderItems)) {
                // imgUrl + "" turns a null URL into the text "null", which is passed to GlideUtils
                // together with app_icon.
                GlideUtils.disPlayimageDrawable(NoticeOrderActivity.this, bean.orderItems.get(0).imgUrl + "", pic, R.drawable.app_icon);
                content.setText(TextUtil.isValidate(bean.orderItems.get(0).name) ? bean.orderItems.get(0).name : "");
            } else {
                // Without order items, the image and text are reset, so a recycled row never keeps
                // another order's picture or name.
                pic.setImageResource(R.drawable.app_icon);
                content.setText("");
            }
            // Every branch sets issend, so recycled rows are always relabeled. "sevaluate" and
            // "completed" both read as a successful trade, and an unknown status shows nothing.
            if ("paying".equals(bean.orderStatus)) {
                issend.setText("等待付款");
            } else if ("delivery".equals(bean.orderStatus)) {
                issend.setText("等待卖家发货");
            } else if ("takeDelivery".equals(bean.orderStatus)) {
                issend.setText("卖家已发货");
            } else if ("sevaluate".equals(bean.orderStatus) || "completed".equals(bean.orderStatus)) {
                issend.setText("交易成功");
            } else if ("afterSale".equals(bean.orderStatus)) {
                issend.setText("退款成功");
            } else {
                issend.setText("");
            }
            return convertView;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item comes from the AdapterView's own adapter. A null item or an empty orderId means
        // no screen is opened.
        MyorderBean bean = (MyorderBean) adapterView.getAdapter().getItem(i);
        if (bean == null || !TextUtil.isValidate(bean.orderId)) {
            return;
        }
        // After-sale orders pass only orderId. Other orders also pass the whole bean as
        // "orderinfo", which putExtra accepts because MyorderBean is Serializable or Parcelable.
        if ("afterSale".equals(bean.orderStatus)) {
            startActivity(new Intent(getApplicationContext(), MyorderdetailShouActivity.class)
                    .putExtra("orderId", bean.orderId));
        } else {
            startActivity(new Intent(getApplicationContext(), MyorderDetailActivity.class)
                    .putExtra("orderId", bean.orderId)
                    .putExtra("orderinfo", bean));
        }
    }
}
