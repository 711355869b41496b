package com.cyvidor.cjreader.ui.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvidor.cjreader.R;

/** Guide page 1 of 3, shown on a first or upgraded install. */
public class GuideFirstPage extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guideview1, container, false);
    }
}
