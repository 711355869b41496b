/*
 * Shows four ranking pages in a ViewPager, with a TabLayout indicator placed in the activity's top
 * bar rather than in this fragment's own layout. onCreateView builds the page list and titles
 * before the indicator, because the adapter and the tab texts need both. A new indicator is
 * created for each view and removed from the top bar in onDestroyView. hideIndicator and
 * showIndicator let other code toggle it while it exists.
 */
package com.cyvidor.cjreader.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.RankIndicatorAdapter;
import com.cyvidor.cjreader.fragment.rank.RankPageFragment;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends Fragment {
    private static final String TAG = "RankFragment";
    private RelativeLayout relativeLayout;
    private ViewPager rankVp;
    private TabLayout indicator;
    private String[] titles;
    private List<Fragment> mRankTop;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        // main_top_rl belongs to the activity, so onDestroyView removes the indicator from it.
        relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.main_top_rl);
        rankVp = (ViewPager) view.findViewById(R.id.rank_vp);
        initData();
        initIndicator();
        return view;
    }

    private void initData() {
        // The ranking types run man, woman, finish, publish in page order. rank_top_names must list
        // titles in this same order.
        RankPageFragment rankManFragment = RankPageFragment.getInstance(RankPageFragment.RANK_MAN);
        RankPageFragment rankWomanFragment = RankPageFragment.getInstance(RankPageFragment.RANK_WOMAN);
        RankPageFragment rankFinishFragment = RankPageFragment.getInstance(RankPageFragment.RANK_FINISH);
        RankPageFragment rankPublishFragment = RankPageFragment.getInstance(RankPageFragment.RANK_PUBLISH);

        mRankTop = new ArrayList<>();
        mRankTop.add(rankManFragment);
        mRankTop.add(rankWomanFragment);
        mRankTop.add(rankFinishFragment);
        mRankTop.add(rankPublishFragment);

        // initIndicator reads titles 0 to 3, so this array needs at least four entries.
        titles = getResources().getStringArray(R.array.rank_top_names);
    }


    private void initIndicator() {
        // A new TabLayout is made on each view creation; onDestroyView removes it, so the bar
        // never holds two.
        indicator = new TabLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centred in the activity's top bar, whatever else that bar contains.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(indicator, layoutParams);

        int color = getResources().getColor(R.color.white);
        indicator.setSelectedTabIndicatorColor(color);
        // The height is in pixels, so the underline is 5 px thick on every screen density.
        indicator.setSelectedTabIndicatorHeight(5);
        // Normal and selected text share one colour, so only the underline marks the selected tab.
        indicator.setTabTextColors(color, color);

        // The child fragment manager makes the four pages owned by this fragment, so they go away
        // with it.
        rankVp.setAdapter(new RankIndicatorAdapter(getChildFragmentManager(), mRankTop, titles));
        // setupWithViewPager builds one tab per adapter page, so tabs 0 to 3 exist because the
        // list has four pages; the texts set below then replace whatever titles the adapter gave.
        indicator.setupWithViewPager(rankVp);
        indicator.setTabMode(TabLayout.MODE_FIXED);
        TabLayout.Tab tab = indicator.getTabAt(0);
        tab.setText(titles[0]);
        indicator.getTabAt(1).setText(titles[1]);
        indicator.getTabAt(2).setText(titles[2]);
        indicator.getTabAt(3).setText(titles[3]);
    }


    //隐藏顶部的标签指示器
    public void hideIndicator() {
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
    }

    //显示顶部的标签指示器
    public void showIndicator() {
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The indicator lives in the activity's top bar, so it leaves with this fragment's view; a
        // new view adds a new one.
        hideIndicator();
        // The removal is needed because the top bar belongs to the activity and outlives this
        // fragment's view.
        relativeLayout.removeView(indicator);
    }


}
