/*
 * Stand-in for RongCloud IMKit's RongIM: there is no chat server; connect() succeeds locally on the main
 * thread, the current user info picks the user whose messages the client shows (see RongIMClient),
 * listeners and user infos are kept, and starting a conversation opens the app's own
 * ConversationActivity through a rong://<package>/conversation/<type>?targetId=..&title=.. uri.
 * The unread listener hears the current user's unread count when it is set and whenever it changes;
 * the kit's fragments redraw on the ACTION_CHANGED local broadcast.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {
    /** Local broadcast of the stand-in: conversations, unread marks or user infos changed. */
    public static final String ACTION_CHANGED = "io.rong.imkit.CHANGED";

    private static final RongIM sInstance = new RongIM();
    private static UserInfoProvider sUserInfoProvider;
    static ConversationListBehaviorListener sConversationListBehaviorListener;
    static ConversationBehaviorListener sConversationBehaviorListener;

    private final RongIMClient client = new RongIMClient();
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
            new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();
    private OnReceiveUnreadCountChangedListener unreadCountListener;
    private UserInfo currentUserInfo;
    private boolean messageAttachedUserInfo;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationClick(Context context, View view, UIConversation conversation);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public static void init(Context context) {
        RongContext.init(context);
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /** Calls back on the main thread: an empty token is incorrect, any other connects (the token stands for the user id). */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }

    /**
     * isCacheUserInfo is ignored here, and every user info the provider returns is cached, unlike
     * RongCloud, where this flag lets the app turn that cache off.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        sConversationListBehaviorListener = listener;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sConversationBehaviorListener = listener;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    /**
     * The body is empty here, unlike RongCloud, whose disconnect closes the connection to its
     * server.
     */
    public void disconnect() {
    }

    /**
     * The types are ignored here, and the count covers all of the current user's unread messages,
     * whereas RongCloud counts only the conversation types passed.
     */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        this.unreadCountListener = listener;
        notifyChanged();
    }

    public void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        extendProviders.put(type, providers);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        this.currentUserInfo = userInfo;
        client.setCurrentUserId(userInfo.getUserId());
        refreshUserInfoCache(userInfo);
    }

    /**
     * The flag is only stored here and nothing in this stub reads it, whereas RongCloud uses it to
     * attach the sender's user info to outgoing messages.
     */
    public void setMessageAttachedUserInfo(boolean attached) {
        this.messageAttachedUserInfo = attached;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
        notifyChanged();
    }

    UserInfo getUserInfo(String userId) {
        if (!userInfoCache.containsKey(userId) && sUserInfoProvider != null) {
            UserInfo userInfo = sUserInfoProvider.getUserInfo(userId);
            if (userInfo != null) {
                userInfoCache.put(userId, userInfo);
            }
        }
        return userInfoCache.get(userId);
    }

    /** Puts a message into the current user's conversation with targetId (see RongIMClient). */
    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        Message message = client.insertMessage(type, targetId, senderUserId, content);
        notifyChanged();
        return message;
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        boolean cleared = client.clearMessagesUnreadStatus(type, targetId);
        notifyChanged();
        return cleared;
    }

    /** On the main thread: the unread listener hears the count, the kit's fragments redraw. */
    private void notifyChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (unreadCountListener != null) {
                    unreadCountListener.onMessageIncreased(client.getTotalUnreadCount());
                }
                if (RongContext.getInstance() != null) {
                    LocalBroadcastManager.getInstance(RongContext.getInstance()).sendBroadcast(new Intent(ACTION_CHANGED));
                }
            }
        });
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + context.getPackageName()
                + "/conversation/" + type.getName() + "?targetId=" + targetId + "&title=" + title));
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }
}
