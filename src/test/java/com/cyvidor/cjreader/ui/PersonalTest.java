/*
 * Exercises the personal centre, its record lists, the recharge screen and the three third-party
 * sign-ins against the server from Net.server(), reading results back from SharedPreUtil
 * preferences such as token and loginType. Each test builds activities with Robolectric, triggers
 * taps or callbacks, and waits on view or preference conditions with Net.waitFor, because answers
 * arrive after the action. Sign-in state is read from application-wide preferences, so a logout in
 * one activity is seen by every later check. tearDown switches requests back on after the tests
 * that cut them.
 */
package com.cyvidor.cjreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.ui.book.OnlineReadActivity;
import com.cyvidor.cjreader.ui.personal.ChargeActivity;
import com.cyvidor.cjreader.ui.personal.GrzlActivity;
import com.cyvidor.cjreader.ui.personal.GywmActivity;
import com.cyvidor.cjreader.ui.personal.LoginActivity;
import com.cyvidor.cjreader.ui.personal.WddsActivity;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The personal centre, its lists and recharge, and sign-in through QQ, Weibo and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    @Before
    public void setUp() {
        Net.server();
    }

    @After
    public void tearDown() {
        Net.unavailable(false);
    }

    /**
     * Reads with the application context, so it works outside any activity.
     */
    private static String pref(String key) {
        return SharedPreUtil.readData(RuntimeEnvironment.getApplication(), key);
    }

    private static String token() {
        return pref("token");
    }

    /**
     * Fires the centre's pull-to-refresh through its mListener field, then lets the resulting work
     * run with Net.settle.
     */
    private static void refresh(PersonalActivity a) {
        SwipeRefreshLayout swipe = a.findViewById(R.id.personal_swipe_refresh);
        T.<SwipeRefreshLayout.OnRefreshListener>field(swipe, "mListener").onRefresh();
        Net.settle();
    }

    @Test
    public void loggedOutEveryRowLeadsToLogin() {
        PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.exit_login_bt).getVisibility());
        T.click(a, R.id.personal_wdsq_rl);
        assertEquals(LoginActivity.class.getName(), T.next(a).getComponent().getClassName());
        T.click(a, R.id.charge);
        assertEquals(LoginActivity.class.getName(), T.next(a).getComponent().getClassName());
        // Refreshing while logged out is also expected to toast and open login.
        refresh(a);
        assertEquals("快登录开启个人中心吧~", T.toast());
        assertEquals(LoginActivity.class.getName(), T.next(a).getComponent().getClassName());
    }

    @Test
    public void theCentreShowsTheRefreshedProfileOpensItsRowsAndLogsOut() {
        String name = T.loginNew();
        T.giveCoins(name, 250);
        PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals(name, T.text(a, R.id.personal_name_tv)); // from the cache at once
        Net.waitFor(() -> "250".equals(T.text(a, R.id.cj_money_tv)));
        // The fresh balance is also written to the userBalance preference.
        assertEquals("250", pref("userBalance"));

        T.click(a, R.id.personal_login_ll);
        assertEquals(GrzlActivity.class.getName(), T.next(a).getComponent().getClassName());
        T.click(a, R.id.personal_wdpl_rl);
        // This row opens the list screen with personal 2, the value list(2) uses below.
        assertEquals(2, T.next(a).getIntExtra("personal", -1));
        T.click(a, R.id.personal_gywm_rl);
        Intent about = T.next(a);
        // The about screen is built from the captured Intent and must show a version containing
        // 1.0, the name StartTest sees recorded at install.
        assertTrue(T.text(Robolectric.buildActivity(GywmActivity.class, about).setup().get(), R.id.about_version_code).contains("1.0"));

        T.click(a, R.id.exit_login_bt);
        T.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("", token());
        assertEquals("登录/注册", T.text(a, R.id.personal_name_tv));
        assertEquals(View.GONE, a.findViewById(R.id.exit_login_bt).getVisibility());
    }

    @Test
    public void anExpiredTokenLogsOutAndOpensLogin() {
        T.loginNew();
        // Overwrites the token with a value the server is not expected to know, so the centre's
        // first load fails its check; the token must then be cleared and login opened.
        SharedPreUtil.writeData(RuntimeEnvironment.getApplication(), "token", "stale");
        PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        Net.waitFor(() -> token().isEmpty());
        assertEquals(LoginActivity.class.getName(), T.next(a).getComponent().getClassName());
    }

    /**
     * Opens the record list for the given personal value and returns only once its loading view is
     * gone, so callers can count rows straight away.
     */
    private WddsActivity list(int personal) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WddsActivity.class).putExtra("personal", personal);
        WddsActivity a = Robolectric.buildActivity(WddsActivity.class, i).setup().get();
        Net.waitFor(() -> a.findViewById(R.id.wdds_loading_ll).getVisibility() == View.GONE);
        return a;
    }

    private static int rows(ListView l) {
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
    }

    @Test
    public void theListsShowRecordsBookmarksReviewsAndTips() {
        String name = T.loginNew();
        String t = token();
        // Twelve recharges exceed one page: the first page holds ten, and a pull-up brings the
        // other two.
        T.addCharges(name, 12);
        T.get(T.API + "act=bookMark&mode=add&token=" + t + "&bk_id=1001&ch_id=2");
        T.get(T.API + "act=bookMark&mode=add&token=" + t + "&bk_id=1002&ch_id=1");
        T.get(T.API + "act=Review&Mod=Post&token=" + t + "&bk_id=1003&review=" + android.net.Uri.encode("好看"));
        T.giveCoins(name, 500);
        T.get(T.API + "act=Largess&Mod=DoLaress&token=" + t + "&bk_id=1004&amount=100");

        WddsActivity records = list(0);
        assertEquals("充值记录", T.text(records, R.id.wdds_title_tv));
        ListView lv = records.findViewById(R.id.wdds_lv);
        assertEquals(10, rows(lv));
        T.<com.cyvidor.cjreader.view.PullUpRefreshListView.OnPullUpRefreshCallBack>field(lv, "onPullUpRefreshCallBack").onLoadMore();
        Net.waitFor(() -> rows(lv) == 12);

        // Lists 2 and 3 each hold the one record created above.
        assertEquals(1, rows((ListView) list(2).findViewById(R.id.wdds_lv)));
        assertEquals(1, rows((ListView) list(3).findViewById(R.id.wdds_lv)));

        WddsActivity marks = list(1);
        ListView ml = marks.findViewById(R.id.wdds_lv);
        assertEquals(2, rows(ml));
        ml.performItemClick(ml.getChildAt(1), 1, 1); // newest first: 1002, then 1001
        Intent read = T.next(marks);
        assertEquals(OnlineReadActivity.class.getName(), read.getComponent().getClassName());
        // The bookmark for 1001 was added with ch_id=2, and the Intent is expected to carry
        // ChapterPos 1 for it.
        assertEquals(1001, read.getIntExtra("OnlineID", 0));
        assertEquals(1, read.getIntExtra("ChapterPos", -1));

        // Long-pressing row 0, the 1002 bookmark, and confirming deletes it, leaving one row.
        ml.getOnItemLongClickListener().onItemLongClick(ml, ml.getChildAt(0), 0, 0);
        T.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Net.waitFor(() -> rows(ml) == 1);
        assertEquals("删除书签成功", T.toast());
    }

    @Test
    public void rechargeStaysUnpaidAndLeavingTellsTheCentre() {
        String name = T.loginNew();
        T.giveCoins(name, 40);
        PersonalActivity centre = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        Net.waitFor(() -> "40".equals(T.text(centre, R.id.cj_money_tv)));
        T.click(centre, R.id.charge);
        org.robolectric.android.controller.ActivityController<ChargeActivity> c =
                Robolectric.buildActivity(ChargeActivity.class, T.next(centre)).setup();
        ChargeActivity a = c.get();
        assertEquals("40长江币", T.text(a, R.id.charge_balance_tv));
        GridView amounts = a.findViewById(R.id.pay_gridview);
        // The second amount is chosen before paying, though the payment is expected to stay
        // unfinished.
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        T.click(a, R.id.charge_wx_bt);
        Net.waitFor(() -> T.toast() != null && T.toast().startsWith("支付未完成"));
        assertEquals("40长江币", T.text(a, R.id.charge_balance_tv));
        T.giveCoins(name, 70); // as if paid elsewhere
        // Destroying the charge screen is what must make the centre reload, since its balance is
        // checked only afterwards.
        c.pause().stop().destroy();
        Net.waitFor(() -> "70".equals(T.text(centre, R.id.cj_money_tv)));
    }

    /**
     * Opens a fresh login screen and taps one sign-in button on it.
     */
    private LoginActivity third(int button) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        T.click(a, button);
        return a;
    }

    @Test
    public void qqAndWeiboSignInBindAnAccountOfTheirOwn() {
        // QQ grants its session, our server is down; a second tap goes on with that session
        Net.unavailable(true);
        LoginActivity qq = third(R.id.qq_login_ib);
        Net.waitFor(() -> "网络问题登录失败".equals(T.toast()));
        Net.unavailable(false);
        // The second tap, made with requests back on, must finish the login screen.
        T.click(qq, R.id.qq_login_ib);
        Net.waitFor(qq::isFinishing);
        assertEquals("QQLogin", pref("loginType"));
        // binding a phone, a QQ account sets a password
        assertEquals(View.VISIBLE, Robolectric.buildActivity(com.cyvidor.cjreader.ui.personal.BindPhoneActivity.class, new Intent().putExtra("type", 0))
                .setup().get().findViewById(R.id.ll_psd).getVisibility());
        String qqToken = token();
        assertFalse(qqToken.isEmpty());
        // The stored userInfo must be an answer with code 1.
        assertTrue(pref("userInfo").contains("\"code\":1"));

        // a QQ session stamped a month ago is still good on refresh; one of three months ago is not
        PersonalActivity centre = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // 30L keeps the multiplication in long, because 30 * 86400000 = 2,592,000,000 would
        // overflow int, whose maximum is 2,147,483,647. Formatted as yyyyMMdd, the result is the
        // refresh-token date thirty days back.
        String monthAgo = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() - 30L * 86400000);
        SharedPreUtil.writeData(centre, "QQrefreshTokenTime", monthAgo);
        refresh(centre);
        Net.waitFor(() -> !centre.<SwipeRefreshLayout>findViewById(R.id.personal_swipe_refresh).isRefreshing());
        assertFalse(token().isEmpty());
        String quarterAgo = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() - 90L * 86400000);
        SharedPreUtil.writeData(centre, "QQrefreshTokenTime", quarterAgo);
        refresh(centre);
        // At ninety days the refresh is refused at once with a toast, and both token and loginType
        // are cleared.
        assertEquals("QQ登录过期，请您重新登录", T.toast());
        assertEquals("", token());
        assertEquals("", pref("loginType"));

        LoginActivity wb = third(R.id.wb_login_ib);
        Net.waitFor(wb::isFinishing);
        assertEquals("WBLogin", pref("loginType"));
        // The Weibo sign-in must produce its own token, different from the QQ one.
        assertFalse(token().isEmpty() || token().equals(qqToken));

        // a Weibo logout leaves no Weibo sign-in behind
        PersonalActivity again = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        Net.unavailable(true); // offline too
        T.click(again, R.id.exit_login_bt);
        T.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Net.settle();
        Net.unavailable(false);
        assertEquals("", pref("loginType"));
        // Even with requests off, the logout still clears loginType and access_token.
        assertEquals("", pref("access_token"));
    }

    @Test
    public void weChatNeedsTheAppAndItsAnswerSignsIn() {
        LoginActivity a = third(R.id.wx_login_ib);
        // Robolectric's package manager has no WeChat app installed, so the tap only toasts and
        // the loading view stays hidden.
        assertEquals("没有安装微信", T.toast());
        assertEquals(View.GONE, a.findViewById(R.id.login_loading_ll).getVisibility());

        // a code that WeChat refuses ends the login
        SendAuth.Resp refused = new SendAuth.Resp();
        // errCode 0 with an empty code still reaches the exchange, which must fail with the
        // network toast and leave the login screen open.
        refused.errCode = 0;
        refused.code = "";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(refused);
        Net.waitFor(() -> "网络问题登录失败".equals(T.toast()));
        assertEquals("", pref("access_token"));
        assertFalse(a.isFinishing());

        // WeChat's answer, as its callback screen receives it
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // nanoTime gives a code that has not been sent before in this run.
        resp.code = "wxcode" + System.nanoTime();
        entry.onResp(resp);
        // The callback screen finishes itself as soon as it has the answer, before the login
        // completes.
        assertTrue(entry.isFinishing());
        Net.waitFor(a::isFinishing);
        assertEquals("WXLogin", pref("loginType"));
        assertFalse(token().isEmpty());
    }
}
