/* Stand-in for the WeChat SDK's WXMediaMessage: a message to share (media object, description, thumbnail). */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String description;
    public byte[] thumbData;
}
