/* Stand-in for RongCloud IMLib's MessageContent: the base of the message kinds (TextMessage, ImageMessage). */
package io.rong.imlib.model;

public abstract class MessageContent {
}
