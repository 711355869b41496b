/* Stand-in for the Weibo 3.x SDK (a share service; not served here): a share of text and an image. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
