/* Stand-in for RongCloud IMKit's UIConversation: a row of the conversation list, with its type and the title it shows. */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {
    private final String conversationTargetId;
    private final Conversation.ConversationType conversationType;
    private final String uiConversationTitle;

    public UIConversation(String conversationTargetId, Conversation.ConversationType conversationType, String uiConversationTitle) {
        this.conversationTargetId = conversationTargetId;
        this.conversationType = conversationType;
        this.uiConversationTitle = uiConversationTitle;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }
}
