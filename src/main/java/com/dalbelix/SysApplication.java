/*
 * Keeps three process-wide lists of open activities, plain, picture-picking and the "daohang"
 * group, so each group can be finished in one call. Callers register themselves through
 * getInstance().addActivity, and exit, exitPic or exitDaohang finish every activity still in that
 * group and then empty it.
 */
package com.dalbelix;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的页面，便于一次关闭
 */
public class SysApplication {
    /**
     * Created lazily on the first getInstance call; only that method is synchronized, and the
     * lists carry no locking of their own.
     */
    private static SysApplication instance;
    /** 普通页面 */
    private List<Activity> mList = new LinkedList<Activity>();
    /** 选图片页面 */
    private List<Activity> picList = new LinkedList<Activity>();
    /** 导航页面 */
    private List<Activity> daohangList = new LinkedList<Activity>();

    private SysApplication() {
    }

    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Dropping activities that are already finishing keeps the list from holding on to closed
        // pages between exits.
        removeFinished(mList);
        mList.add(activity);
    }

    /**
     * 登记选图片（group 为 null）或导航（group 为 "daohang"）页面
     */
    public void addActivity(Activity activity, String group) {
        // Any group other than "daohang", null included, lands in the picture list.
        if ("daohang".equals(group)) {
            removeFinished(daohangList);
            daohangList.add(activity);
        } else {
            removeFinished(picList);
            picList.add(activity);
        }
    }

    /** 关闭所有普通页面 */
    public void exit() {
        finishAll(mList);
    }

    /** 关闭选图片页面 */
    public void exitPic() {
        finishAll(picList);
    }

    /** 关闭导航页面 */
    public void exitDaohang() {
        finishAll(daohangList);
    }

    /** 不再记着已关闭的页面 */
    private void removeFinished(List<Activity> list) {
        Iterator<Activity> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isFinishing()) {
                iterator.remove();
            }
        }
    }

    private void finishAll(List<Activity> list) {
        for (Activity activity : list) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        list.clear();
    }
}
