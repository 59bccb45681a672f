/*
 * A badge view that shows one app-wide unread count on every attached instance. unReadCount posts
 * to the main looper, which stores the count in a static field and refreshes each registered view.
 * Views register on attach and unregister on detach. As a result, the static list and the count
 * are touched only on the main thread, and a newly attached view shows the latest count at once.
 */
package com.dalbelix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbelix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏上的消息图标（R.id.im_message），右上角红点显示未读消息数
 */
public class NotificationView extends RelativeLayout {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<NotificationView> views = new ArrayList<NotificationView>();
    private static int unreadCount;

    private TextView tv_red;

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.notification_view, this);
        tv_red = (TextView) findViewById(R.id.tv_red);
    }

    /**
     * 更新所有消息图标上的未读数，可在任意线程调用
     */
    public static void unReadCount(final int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                unreadCount = count;
                for (NotificationView view : views) {
                    view.showCount();
                }
            }
        });
    }

    private void showCount() {
        // Zero or a negative count hides the badge; any positive count is shown as its full
        // number.
        if (unreadCount > 0) {
            tv_red.setText(String.valueOf(unreadCount));
            tv_red.setVisibility(View.VISIBLE);
        } else {
            tv_red.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        views.add(this);
        showCount();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the view on detach stops the static list from holding views of screens that
        // have closed.
        views.remove(this);
    }
}
