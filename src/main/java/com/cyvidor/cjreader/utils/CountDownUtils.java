/*
 * Drives a TextView as a countdown label. While ticking, the label shows the remaining whole
 * seconds in grey and is not clickable. On finish it shows its fixed label in red and becomes
 * clickable again. Times are in milliseconds, as for CountDownTimer.
 */
package com.cyvidor.cjreader.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class CountDownUtils extends CountDownTimer {
    private TextView mTextView;
    public CountDownUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates, e.g. 59400 ms left shows "59s". The grey span covers the
        // first two characters, so only the digits "59" are grey.
        mTextView.setText(millisUntilFinished/1000 + "s");
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
        spannableString.setSpan(span,0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        mTextView.setText("获取验证码");
        mTextView.setClickable(true);
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // Characters 0 to 3 are coloured, which is the whole four-character label set above.
        spannableString.setSpan(span,0,4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }
}
