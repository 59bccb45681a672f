/*
 * Lists system notices by plugging into NoticeListActivity, typed on NoticeBean: the small methods
 * return its layout, list view id, title, request URL, bean class and row adapter. The only logic
 * of its own is binding each notice's title, time and content into a row.
 */
package com.dalbelix.activity.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.bean.NoticeBean;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.ViewHolder;

/**
 * 系统消息列表
 */
public class MessagesDetailActivity extends NoticeListActivity<NoticeBean> {

    /**
     * The id travels as the "id" extra; this class never reads it itself.
     */
    public static void StartActivity(Context context, String id) {
        Intent intent = new Intent(context, MessagesDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    protected BaseListAdapter<NoticeBean> adapter() {
        return messageAdapter;
    }

    protected int layout() {
        return R.layout.messagedetail_layout;
    }

    protected int listId() {
        return R.id.pulllistview;
    }

    protected String title() {
        return "系统消息";
    }

    protected String url() {
        return "http://203.0.113.10:8081/souguangApp/notice/sys-list";
    }

    protected Class<NoticeBean> beanClass() {
        return NoticeBean.class;
    }

    /**
     * Rows reuse convertView when one is given and inflate messagedetail_item only for new rows;
     * every row gets all three texts set, so recycled rows never keep old values.
     */
    private BaseListAdapter<NoticeBean> messageAdapter = new BaseListAdapter<NoticeBean>(null) {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.messagedetail_item, null);
            }
            TextView title = ViewHolder.get(convertView, R.id.title);
            TextView time = ViewHolder.get(convertView, R.id.time);
            TextView content = ViewHolder.get(convertView, R.id.content);
            title.setText(getDatas().get(position).getTitle());
            time.setText(getDatas().get(position).getTime());
            content.setText(getDatas().get(position).getContent());
            return convertView;
        }
    };
}
