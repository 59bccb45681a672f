/*
 * Stand-in for RongCloud IMKit's RongContext: the application context RongIM.init was given, the user infos
 * and the listeners the kit's fragments use.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {
    private static RongContext sInstance;

    RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        sInstance = new RongContext(context.getApplicationContext());
    }

    public static RongContext getInstance() {
        return sInstance;
    }

    /** The cached user info, else what the app's UserInfoProvider gives (null while it is still fetching). */
    public UserInfo getUserInfoFromCache(String userId) {
        return RongIM.getInstance().getUserInfo(userId);
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return RongIM.sConversationListBehaviorListener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return RongIM.sConversationBehaviorListener;
    }
}
