/* Stand-in for the Weibo 3.x SDK (a sign-in service; not served here): an open-API request's parameters. */
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, String> {
    public WeiboParameters(String appKey) {
        put("source", appKey);
    }
}
