/* Stand-in for RongCloud IMLib's Message: a chat message and its content (e.g. an ImageMessage). */
package io.rong.imlib.model;

public class Message {
    private final Object content;

    public Message(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
