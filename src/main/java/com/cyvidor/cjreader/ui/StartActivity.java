/*
 * Splash and first-run screen. onCreate reads the app's versionName and checks stored preferences.
 * With no install marker, or a stored version that differs from the current one, it shows a
 * three-page guide with dot indicators. Otherwise it shows the launch image and starts an update
 * check. A timer polls the UpgradeManager result and posts HAVE_UPDATE or WITHOUT_UPDATE to a
 * Handler, which opens MainActivity with the needUpdate flag and finishes this screen.
 */
package com.cyvidor.cjreader.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.BasePagerAdapter;
import com.cyvidor.cjreader.protocol.UpgradeManager;
import com.cyvidor.cjreader.ui.start.GuideFirstPage;
import com.cyvidor.cjreader.ui.start.GuideSecondPage;
import com.cyvidor.cjreader.ui.start.GuideThirdPage;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends AppCompatActivity {

    private Timer timer;
    private static final String TAG = "StartActivity";
    private long startTime;
    private static final int HAVE_UPDATE = 1;
    private static final int WITHOUT_UPDATE = 2;
    private TextView enter_btn;
    private ViewPager mViewPager;
    private List<Fragment> mGuideData;
    /**
     * Sized 3 up front. showGuideView replaces it with one slot per guide page, and its entries
     * stay null until initGuideDots fills them.
     */
    private ImageView[] points = new ImageView[3];
    private String newVersionName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        newVersionName = getVersionName();
        // Both the first-run and new-version cases show the guide. Only the launch path checks for
        // updates and moves on to MainActivity by itself.
        if (isFirstInstall()) {
            showGuideView();
        } else if (isUpdateInstall()) {
            showGuideView();
        } else {
            initLaunchView();
            checkVersion();
        }
        initView();
    }

    //判断是否是新版本的第一次安装
    private boolean isUpdateInstall() {
        // Any difference between the stored version and the running one counts as an update
        // install.
        String oldVersionName = SharedPreUtil.readData(this, SharedPreUtil.VERSIONNAMEKEY);
        return !oldVersionName.equals(newVersionName);


    }

    //显示引导页
    private void showGuideView() {
        mViewPager = (ViewPager) findViewById(R.id.start_viewpager);

        mGuideData = new ArrayList<>();

        mGuideData.add(new GuideFirstPage());
        mGuideData.add(new GuideSecondPage());
        mGuideData.add(new GuideThirdPage());

        // points must match the page count before initGuideDots and setCurrentDot index into it.
        points = new ImageView[mGuideData.size()];
        mViewPager.setAdapter(new BasePagerAdapter(getSupportFragmentManager(), mGuideData));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initGuideDots();
        // Page 0 is highlighted explicitly because onPageSelected fires only when the page
        // changes.
        setCurrentDot(0);

    }


    //进入主页
    public void startMain(boolean needUpdate) {
        Intent intent = new Intent(StartActivity.this, MainActivity.class);
        intent.putExtra("needUpdate", needUpdate);
        startActivity(intent);
        // Finishing the splash keeps Back in MainActivity from returning here.
        StartActivity.this.finish();
    }


    //初始化View
    private void initView() {
        enter_btn = (TextView) findViewById(R.id.enter_btn);
    }

    //拿到当前版本的VersionName
    public String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo=null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        Log.i(TAG, "version =" + version);
        return version;
    }

    //判断是否是第一次安装
    private boolean isFirstInstall() {

        return SharedPreUtil.readData(this, SharedPreUtil.INSTALLKEY).equals("");

    }

    private void setCurrentDot(int position) {

        // Every dot is reset to the unselected drawable, then only the one at position is
        // highlighted. position must be within points, and initGuideDots must already have filled
        // every slot.
        for (int i = 0; i < points.length; i++) {
            points[i].setImageDrawable(getResources().getDrawable(R.drawable.start_indicator_not_select));
        }

        points[position].setImageDrawable(getResources().getDrawable(R.drawable.start_indicator_select));
    }

    private static final int mDotPadding = 6;//each dot padding
    private static final int mDotWidth = 22;//each dot width

    private void initGuideDots() {

        //创建点
        LinearLayout mIndicator = (LinearLayout) findViewById(R.id.start_indicator);

        // Sizes are given in dp and converted to pixels. Each dot is a 22dp square with 6dp
        // padding on every side, which leaves 10dp for the drawable itself.
        int width = DisplayUtil.dip2px(this, mDotWidth);
        int padding = DisplayUtil.dip2px(this, mDotPadding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);

        for (int i = 0; i < points.length; i++) {
            ImageView imageView = new ImageView(this);
            //设置点的间隙
            imageView.setPadding(padding, padding, padding, padding);

            points[i] = imageView;
            mIndicator.addView(points[i], layoutParams);
        }
    }

    private void initLaunchView() {
        ImageView mLaunch = (ImageView) findViewById(R.id.start_launch_iv);
        // The launch image's container is made visible only on this path.
        RelativeLayout parent = (RelativeLayout) mLaunch.getParent();
        parent.setVisibility(View.VISIBLE);
        mLaunch.setImageResource(R.drawable.launchview);
    }

    //检查更新

    private void checkVersion() {

        // startTime marks the start of the wait; the timer task below compares against it.
        startTime = System.currentTimeMillis();
        final UpgradeManager upManager = new UpgradeManager(this);
        upManager.checkUpdate();
        Log.i(TAG, "1111111111111111111");

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // The first tick comes at 1000 ms, then one every 100 ms. That gives about five
                // polls before 1500 ms passes and the task falls back to WITHOUT_UPDATE.
                if (System.currentTimeMillis() - startTime >= 1500) {
                    StartActivity.this.handler.sendEmptyMessage(WITHOUT_UPDATE);
                    // Cancelling this task stops further ticks, so only one message reaches the
                    // handler from this path; onDestroy ends the timer.
                    cancel();
                } else {
                    if (upManager.isNeedUpdate != null) {
                        // Only the exact string "have_update" means an update. Any other non-null
                        // value goes on without one, and a null value keeps polling.
                        if (upManager.isNeedUpdate.equals("have_update")) {
                            StartActivity.this.handler.sendEmptyMessage(HAVE_UPDATE);
                        } else {
                            StartActivity.this.handler.sendEmptyMessage(WITHOUT_UPDATE);
                        }
                        cancel();
                    }
                }
            }
        }, 1000, 100);
    }


    /**
     * The Handler is created while the activity is built on the main thread, so handleMessage runs
     * there even though the timer posts from its own thread. That is what lets startMain start an
     * activity from a timer result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HAVE_UPDATE) {
                startMain(true);
            } else if (msg.what == WITHOUT_UPDATE) {
                startMain(false);
            }
        }

    };
    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks that have not yet run. A message already posted can still
        // reach the handler.
        if (timer!=null){
            timer.cancel();
            timer =null;
        }
        super.onDestroy();
    }
}
