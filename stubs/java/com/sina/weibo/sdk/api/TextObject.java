/* Stand-in for the Weibo 3.x SDK (a share service; not served here): the text of a share. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
