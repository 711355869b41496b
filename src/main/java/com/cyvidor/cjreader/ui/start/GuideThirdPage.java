/*
 * Guide page whose enter button saves an install flag and the current version name to shared
 * preferences, then asks the hosting StartActivity to open the main screen. A touch listener
 * darkens the button text while it is pressed and does not consume the event, so the click still
 * fires.
 */
package com.cyvidor.cjreader.ui.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.ui.StartActivity;
import com.cyvidor.cjreader.utils.SharedPreUtil;

public class GuideThirdPage extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guideview3, container, false);
        view.findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both preference writes come before startMain, so they are already stored when
                // the main screen opens.
                SharedPreUtil.writeData(getContext(), SharedPreUtil.INSTALLKEY, "first");
                // The host activity must be a StartActivity, or this cast throws
                // ClassCastException.
                String versionName = ((StartActivity) getActivity()).getVersionName();
                SharedPreUtil.writeData(getContext(),SharedPreUtil.VERSIONNAMEKEY,versionName);
                ((StartActivity) getActivity()).startMain(false);
            }
        });
        view.findViewById(R.id.enter_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button must be a TextView for these casts; only press and release change the
                // colour.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    ((TextView)v).setTextColor(getResources().getColor(R.color.black));
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    ((TextView)v).setTextColor(getResources().getColor(R.color.start_btn_text));
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // gets the tap.
                return false;
            }
        });
        return view;

    }
}
