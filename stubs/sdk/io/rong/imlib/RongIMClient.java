/*
 * Stand-in for RongCloud IMLib's RongIMClient: the connection callbacks and the client's message store.
 * There is no chat server: each user's messages are kept in this process (insertMessage puts them there),
 * and the client shows the store of the user it is connected as.
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    /** Every user's messages, by user id. */
    private final Map<String, List<Message>> stores = new HashMap<String, List<Message>>();

    private String currentUserId;

    public enum ErrorCode {
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** Stand-in only: the user whose messages this client shows (RongIM sets it with the current user info). */
    public void setCurrentUserId(String userId) {
        currentUserId = userId;
    }

    /** Puts a message into the current user's conversation with targetId; one from someone else arrives unread. */
    public synchronized Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                              MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        message.setSentTime(System.currentTimeMillis());
        if (senderUserId.equals(currentUserId)) {
            message.getReceivedStatus().setRead();
        }
        store(currentUserId).add(message);
        return message;
    }

    /** The current user's conversations, latest first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>();
        for (Message message : store(currentUserId)) {
            Conversation conversation = null;
            for (Conversation c : list) {
                if (c.getConversationType() == message.getConversationType() && c.getTargetId().equals(message.getTargetId())) {
                    conversation = c;
                }
            }
            if (conversation == null) {
                conversation = Conversation.obtain(message.getConversationType(), message.getTargetId(), null);
            }
            list.remove(conversation);
            list.add(0, conversation);
            conversation.setLatestMessage(message.getContent());
            conversation.setSentTime(message.getSentTime());
            if (!message.getReceivedStatus().isRead()) {
                conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
            }
        }
        return list;
    }

    /** The last count messages of one of the current user's conversations, oldest first. */
    public synchronized List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        List<Message> messages = conversation(type, targetId);
        return new ArrayList<Message>(messages.subList(Math.max(0, messages.size() - count), messages.size()));
    }

    public synchronized boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        for (Message message : conversation(type, targetId)) {
            message.getReceivedStatus().setRead();
        }
        return true;
    }

    public synchronized int getTotalUnreadCount() {
        int count = 0;
        for (Message message : store(currentUserId)) {
            if (!message.getReceivedStatus().isRead()) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return store(currentUserId).removeAll(conversation(type, targetId));
    }

    private List<Message> conversation(Conversation.ConversationType type, String targetId) {
        List<Message> messages = new ArrayList<Message>();
        for (Message message : store(currentUserId)) {
            if (message.getConversationType() == type && message.getTargetId().equals(targetId)) {
                messages.add(message);
            }
        }
        return messages;
    }

    private List<Message> store(String userId) {
        List<Message> store = stores.get(userId);
        if (store == null) {
            store = new ArrayList<Message>();
            stores.put(userId, store);
        }
        return store;
    }
}
