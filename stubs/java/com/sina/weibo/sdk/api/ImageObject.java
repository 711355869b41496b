/* Stand-in for the Weibo 3.x SDK (a share service; not served here): the image of a share. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
