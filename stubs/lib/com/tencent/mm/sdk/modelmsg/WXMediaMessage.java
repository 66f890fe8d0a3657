// Stand-in for the WeChat SDK: the message a share sends, its content object and thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries; WXImageObject is the one the app sends. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;
}
