package com.cyvidor.cjreader.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvidor.cjreader.conf.Contants;

public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Sizes a book cover for a row of n covers: a 1/n share of the screen width, less its margins,
     * and the height in the covers' ratio (Contants.ShelfScale).
     */
    public static void setMyPicLayoutParam(Context context, ImageView imageView, int n) {
        int margin = dip2px(context, 8);
        int width = (getScreenWidth(context) - margin * (n + 1)) / n;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, 0);
        }
        lp.width = width;
        lp.height = (int) (width * Contants.ShelfScale);
        imageView.setLayoutParams(lp);
    }
}
