/*
 * Stand-in for the JPush SDK's JPushInterface: there is no push server; the alias, the notification builders
 * and the stopped state are kept, and setAlias reports success on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {
    private static final Map<Integer, BasicPushNotificationBuilder> sBuilders = new HashMap<Integer, BasicPushNotificationBuilder>();
    private static String sAlias;
    private static boolean sStopped;

    /** Nothing to start without a push service. */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        sAlias = alias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        sBuilders.put(id, builder);
    }

    /** Statistics hook of an activity resuming; the stand-in records nothing. */
    public static void onResume(Context context) {
    }

    /** Statistics hook of an activity pausing; the stand-in records nothing. */
    public static void onPause(Context context) {
    }
}
