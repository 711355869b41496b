package com.cyvidor.cjreader.utils;

import android.content.Context;

import org.feezu.liuli.timeselector.TimeSelector;

/**
 * The app's date picker: a TimeSelector between the given start and end ("yyyy-MM-dd HH:mm").
 */
public class TimeSelect extends TimeSelector {
    public TimeSelect(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        super(context, resultHandler, startDate, endDate);
    }
}
