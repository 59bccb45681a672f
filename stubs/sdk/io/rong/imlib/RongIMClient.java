/* Stand-in for RongCloud IMLib's RongIMClient: the connection callbacks and conversation store (the stand-in stores none). */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIMClient {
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

    /** The stand-in keeps no conversations, so there is nothing to remove. */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return false;
    }
}
