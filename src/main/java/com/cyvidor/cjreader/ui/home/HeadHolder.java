/*
 * Builds the home screen's auto-scrolling banner, a ViewPager over the banner beans with one dot
 * indicator per bean. The adapter reports 10000 pages per bean and maps each page to a bean by
 * modulo, and the pager starts in the middle so it can be swiped far in either direction. A
 * Handler moves on one page every 3 seconds. Touching the pager pauses this and tells the home
 * fragment, and a short tap opens either the book's detail page or a web page; the cycle ends once
 * the pager leaves the window.
 */
package com.cyvidor.cjreader.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.BannerBean;
import com.cyvidor.cjreader.conf.Contants;
import com.cyvidor.cjreader.fragment.HomeFragment;
import com.cyvidor.cjreader.ui.book.BookDetailActivity;
import com.cyvidor.cjreader.ui.web.WebActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HeadHolder {
    private Context mContext;
    private List<BannerBean> mDatas;

    /**
     * Delay in milliseconds between automatic page advances, used both for the first tick and for
     * each repeat.
     */
    private final int bannerTime = 3000;
    /**
     * Set on ACTION_DOWN; together with downX it decides on ACTION_UP whether the touch was a tap.
     */
    private long downTime;
    private int downX;
    private final HomeFragment homeFragment;

    private ImageView bannerIv;
    private ViewPager vp;
    private LinearLayout ll;

    /**
     * firms must be non-null when getView runs, since the setup calls its size().
     */
    public HeadHolder(Context context, List<BannerBean> firms, HomeFragment homeFragment) {
        mContext = context;
        mDatas = firms;
        this.homeFragment = homeFragment;
    }

    /**
     * 得到首页轮播头部的布局
     *
     * @return 头部布局
     */
    public View getView() {
        View headView = View.inflate(mContext, R.layout.home_head_holder, null);
        vp = (ViewPager) headView.findViewById(R.id.home_head_vp);
        ll = (LinearLayout) headView.findViewById(R.id.head_point_ll);

        // The height is set before the adapter is attached, so pages are laid out at the banner's
        // ratio from the start.
        setViewPagerHeight();

        vp.setAdapter(new Myadapter());

        initBanner();

        return headView;
    }

    /**
     * Height is the screen width times Contants.BannerScale, truncated to int, so the banner keeps
     * one aspect ratio on every screen width.
     */
    public void setViewPagerHeight(){
        int width = DisplayUtil.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = vp.getLayoutParams();
        layoutParams.height = (int) (width * Contants.BannerScale);
        vp.setLayoutParams(layoutParams);
    }
    private void initBanner() {
        // Adds one 6dp dot per bean with a 6dp left and bottom margin; the first dot starts
        // selected, matching the starting page, which maps to bean 0.
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView point = new ImageView(mContext);
            point.setImageResource(R.drawable.indicator_normal);
            if (i == 0) {
                point.setImageResource(R.drawable.indicator_selected);
            }
            int width = DisplayUtil.dip2px(mContext, 6);
            int height = DisplayUtil.dip2px(mContext, 6);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

            params.bottomMargin = DisplayUtil.dip2px(mContext, 6);
            params.leftMargin = DisplayUtil.dip2px(mContext, 6);
            ll.addView(point, params);
        }
        //第一次延迟发送消息
        handler.sendEmptyMessageDelayed(1, bannerTime);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //页面滚动事件
            @Override
            public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {

            }

            //页面选中事件
            @Override
            public void onPageSelected(int position) {
                // Maps the virtual page to a bean and redraws every dot; with 5 beans, page 25003
                // selects dot 3.
                int i = position % mDatas.size();
                for (int j = 0; j < mDatas.size(); j++) {
                    ImageView iv = (ImageView) ll.getChildAt(j);
                    iv.setImageResource(R.drawable.indicator_normal);
                    if (i == j) {
                        iv.setImageResource(R.drawable.indicator_selected);
                    }
                }
            }

            //页面滚动状态改变事件
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vp.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a finger is down the fragment is given false, and every queued
                        // auto-advance is dropped so the banner does not move under the finger.
                        homeFragment.setRefreshState(false);
                        downX = (int) event.getX();
                        downTime = System.currentTimeMillis();
                        // 删除handler的所有消息
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:

                        homeFragment.setRefreshState(true);
                        //判断短按事件（时间和位移，位移不变）
                        if (System.currentTimeMillis() - downTime < 500) {
                            if (Math.abs(downX - event.getX()) < 30 && mDatas != null) {
                                int item = vp.getCurrentItem();
                                int i = item % mDatas.size();
                                long bookID = mDatas.get(i).bookID;
                                String url = mDatas.get(i).url;
                                // A positive bookID opens the book detail; zero or below falls
                                // back to the bean's url in the web screen.
                                if (bookID > 0) {
                                    //跳转详情
                                    startDetail(bookID);
                                } else {
                                    //跳转web页面
                                    startWeb(url);
                                }
                            }
                        }
                    // ACTION_UP has no break, so after any up this case runs too: the fragment
                    // gets true again and auto-scroll restarts. ACTION_CANCEL alone does the same
                    // when the gesture is taken away.
                    case MotionEvent.ACTION_CANCEL:
                        homeFragment.setRefreshState(true);
                        //重新发送延时消息，恢复自动轮播
                        handler.sendEmptyMessageDelayed(1, bannerTime);
                        break;
                }
                // Returning false leaves the event to the pager, so swiping still works.
                return false;
            }
        });
        //vp 的currentItem 一开始是0
        //这个是图片数目的 为了让banner 无限轮播      mDatas.size()*100*100 / 2把currentItem放到一半
        vp.setCurrentItem(mDatas.size() * 100 * 100 / 2);
    }

    private void startDetail(long bookID) {
        Intent intent = new Intent(mContext, BookDetailActivity.class);
        intent.putExtra("bookID", bookID);
        mContext.startActivity(intent);
    }

    private void startWeb(String url) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("webURL", url);
        mContext.startActivity(intent);
    }

    private class Myadapter extends PagerAdapter {
        @Override
        public int getCount() {
            // There are 10000 virtual pages per bean. With 5 beans getCount is 50000 and the first
            // item is 25000, and 25000 % 5 = 0, so bean 0 shows first. A null list gives no pages.
            return mDatas != null ? mDatas.size() * 100 * 100 : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates its own view and loads the bean's img with Picasso; the returned
            // view is the key that isViewFromObject compares and destroyItem removes.
            View view = View.inflate(mContext, R.layout.banner_pager, null);
            bannerIv = (ImageView) view.findViewById(R.id.banner_iv);
            int i = position % mDatas.size();//对应的数据下标
            String img = mDatas.get(i).img;
            final String url = mDatas.get(i).url;
            Picasso.with(mContext)
                    .load(img)
                    .into(bannerIv);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }
    }

    /**
     * Handles message 1, the auto-advance tick: it moves the pager one page on and schedules the
     * next tick after bannerTime. A down touch clears the queue, and the following up or cancel
     * posts a new tick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The banner stops once its view has left the window (a refresh or the
                    // home's view going away); a new holder starts its own.
                    if (!ViewCompat.isAttachedToWindow(vp)) {
                        break;
                    }
                    int po = vp.getCurrentItem();
                    // Moves to the next virtual page; the adapter's modulo wraps this back to bean
                    // 0 after the last bean.
                    vp.setCurrentItem(++po);
                    sendEmptyMessageDelayed(1, bannerTime);
                    break;
            }
        }
    };
}
