/*
 * Exercises the mine tab of MainActivity and the account activities it leads to, under Robolectric
 * with the server from Net. Each test first sets up the account state it needs: a new or old
 * login, coins, charge records, or a stale token. Only then does it call openMine, so the activity
 * starts with that state. Tests click through login, user info, messages, account and recharge,
 * and settings. They check toasts, views and the ClientUser in AppData.getConfig(), and check
 * saves against the server's UserInfo and UserLogin answers. tearDown turns the network back on
 * for the next test.
 */
package com.cyvidor.cjreader.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ClientUser;
import com.cyvidor.cjreader.sdk.view.DropDownListView;
import com.cyvidor.cjreader.service.CJService;
import com.cyvidor.cjreader.ui.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mine tab (MainActivity's last tab): account screens, messages, payment and settings. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Set by openMine and null until a test calls it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Only the server is set up here. The activity is left to openMine so each test can
        // arrange the login state first.
        Net.server();
    }

    @After
    public void tearDown() {
        Net.unavailable(false);
    }

    /**
     * Kept so a test can pause, stop, restart and resume the same MainActivity around the other
     * activities it builds.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /**
     * Index 3 is the mine tab. settle lets its first loads run before the test acts.
     */
    private void openMine() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((FragmentTabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(3);
        Net.settle();
    }

    /**
     * Looks the field up under the given root, which may be an activity's decor view or a dialog's
     * window, and replaces its text.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Adapter count minus footer views. For example, 13 adapter items with one footer give 12
     * rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Builds the UserInfo request for a token. The tests read the returned JSON to check the
     * server's copy of the user rather than ClientUser.
     */
    private static JSONObject serverUser(String token) {
        return T.get(T.API + "act=UserInfo&token=" + token);
    }

    @Test
    public void loggedOutTheHomeOffersLoginWhichSignsInAndShowsTheUser() {
        String name = T.newUser();
        openMine();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_login_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mine_user_layout).getVisibility());
        T.click(main, R.id.mine_user_info);
        assertEquals("请先登录", T.toast());
        T.click(main, R.id.mine_login_btn);
        Intent login = T.next(main);
        // The home is paused and stopped while LoginActivity runs, so that restart().resume() can
        // later play the return to it.
        controller.pause().stop();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("用户登录", T.text(a, R.id.top_title_tv));
        T.click(a, R.id.login_access_btn);
        // Checked right after the click with no wait: an empty user name is refused before any
        // answer could arrive.
        assertEquals("请输入用户名", T.toast());
        type(a.getWindow().getDecorView(), R.id.login_user_et, name);
        type(a.getWindow().getDecorView(), R.id.login_password_et, "wrong");
        T.click(a, R.id.login_access_btn);
        // The server refuses the wrong password, and the login screen stays open.
        Net.waitFor(() -> "用户名或密码错误".equals(T.toast()));
        assertFalse(a.isFinishing());
        // a failed request says so
        Net.unavailable(true);
        // With the network off, even the right password fails. After the network is back, a second
        // click signs in without retyping.
        type(a.getWindow().getDecorView(), R.id.login_password_et, "pw123");
        T.click(a, R.id.login_access_btn);
        Net.waitFor(() -> "请检查网络状态".equals(T.toast()));
        Net.unavailable(false);
        T.click(a, R.id.login_access_btn);
        Net.waitFor(a::isFinishing);
        ClientUser user = AppData.getConfig().getClientUser();
        assertTrue(user.isLogin());
        // The typed password is kept in ClientUser after this login. The same user object is
        // checked again after the later logins.
        assertEquals("pw123", user.getPassword());

        // back on the home, it fetches and shows the user
        controller.restart().resume();
        // On resume the home fetches the user, so the test polls until the shown name matches.
        Net.waitFor(() -> name.equals(T.text(main, R.id.mine_username_tv)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_user_layout).getVisibility());

        // switching account prefills the form, and the password is kept only when asked
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Built with no intent while logged in, the screen is titled for switching users and
        // prefills the current name. Signing in with login_auto_cb unchecked leaves the stored
        // password empty.
        assertEquals("切换用户", T.text(again, R.id.top_title_tv));
        assertEquals(name, T.text(again, R.id.login_user_et));
        ((CheckBox) again.findViewById(R.id.login_auto_cb)).setChecked(false);
        T.click(again, R.id.login_access_btn);
        Net.waitFor(again::isFinishing);
        assertEquals("", user.getPassword());

        // a password with reserved characters signs in as typed
        String other = "s" + System.nanoTime() % 100000000;
        // The password is percent-encoded in this URL: %26 is &, %2B is +, and the bare + is a
        // space. That makes the account's password a&b+c 1, the same text typed below.
        T.get("http://www.novelsite.example/User_reg.php?action=reg&type=Mob&user=" + other + "&pass=a%26b%2Bc+1");
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(third.getWindow().getDecorView(), R.id.login_user_et, other);
        type(third.getWindow().getDecorView(), R.id.login_password_et, "a&b+c 1");
        T.click(third, R.id.login_access_btn);
        Net.waitFor(third::isFinishing);
        // The user object taken from the config earlier now carries the new name, so the config
        // holds that one ClientUser across these logins.
        assertEquals(other, user.getUserName());
    }

    @Test
    public void anExpiredTokenShowsTheLoginAgain() {
        // A token the server does not know is set before the activity starts. The home then ends
        // up showing its login button.
        AppData.getConfig().getClientUser().setToken("stale");
        openMine();
        Net.waitFor(() -> main.findViewById(R.id.mine_login_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void userInfoSavesWhatChangedAndThePasswordCanBeChanged() throws Exception {
        String token = T.loginOld();
        // Gives the config a known password, the one the old-password check below compares with.
        AppData.getConfig().getClientUser().setPassword("pw123");
        openMine();
        T.click(main, R.id.mine_user_info);
        // The shown account text has a label before a full-width colon. The greedy .*： removes
        // everything up to the last such colon, so label：abc becomes abc.
        assertEquals(AppData.getConfig().getClientUser().getUserName(), T.text(main, R.id.user_account_tv).replaceAll(".*：", ""));
        type(main.getWindow().getDecorView(), R.id.user_emial_et, "me@mail.example");
        ((RadioButton) main.findViewById(R.id.user_sex_female_rb)).setChecked(true);
        T.click(main, R.id.user_save_btn);
        // Saving sends the changed email and sex. The server reports the female choice as Sex 0,
        // and the config's email is updated as well.
        Net.waitFor(() -> "me@mail.example".equals(serverUser(token).getString("Email")));
        assertEquals(0, serverUser(token).getInt("Sex"));
        assertEquals("me@mail.example", AppData.getConfig().getClientUser().getEmail());

        T.click(main, R.id.user_mod_pwd_tv);
        View page = main.getWindow().getDecorView();
        type(page, R.id.pwd_old_et, "nope");
        type(page, R.id.pwd_new_et, "new456");
        type(page, R.id.pwd_repeat_et, "new456");
        T.click(main, R.id.mod_ok_btn);
        // This and the mismatch toast below are read right after the click, while the valid form
        // has to wait for the server's answer.
        assertEquals("原密码输入错误", T.toast());
        type(page, R.id.pwd_old_et, "pw123");
        type(page, R.id.pwd_repeat_et, "new457");
        T.click(main, R.id.mod_ok_btn);
        assertEquals("两次输入的密码不一致", T.toast());
        type(page, R.id.pwd_repeat_et, "new456");
        T.click(main, R.id.mod_ok_btn);
        Net.waitFor(() -> "修改密码成功".equals(T.toast()));
        assertEquals("new456", AppData.getConfig().getClientUser().getPassword());
        String name = AppData.getConfig().getClientUser().getUserName();
        // A server login with new456 returning code 1 confirms that the change reached the server.
        assertEquals(1, T.get(T.API + "act=UserLogin&UserName=" + name + "&Password=new456").getInt("code"));
    }

    @Test
    public void messagesLoadFromTheServiceAreClearedAndMarkedRead() {
        T.loginOld();
        // The service is created before the tab opens, ahead of the message loading this test
        // checks.
        Robolectric.buildService(CJService.class).create();
        openMine();
        T.click(main, R.id.mine_menu_message);
        final DropDownListView unread = main.findViewById(R.id.msg_unread_listview);
        // The unread list holds 0 rows until onBottom asks for messages. Then 3 arrive, and one
        // more request ends with the no-more toast.
        assertEquals(0, rows(unread));
        unread.onBottom();
        Net.waitFor(() -> rows(unread) == 3);
        unread.onBottom();
        Net.waitFor(() -> "没有更多消息了".equals(T.toast()));
        assertFalse(unread.isHasMore());

        // leaving marks them read
        T.click(main, R.id.top_back_btn);
        T.click(main, R.id.mine_menu_message);
        // After reopening, the read tab holds the same 3 messages and the unread tab is empty.
        // Clearing empties both the list and the stored messages of type 1 for this user id.
        T.click(main, R.id.msg_read_tv);
        final DropDownListView read = main.findViewById(R.id.msg_read_listview);
        assertEquals(3, rows(read));
        assertEquals(0, rows((ListView) main.findViewById(R.id.msg_unread_listview)));
        T.click(main, R.id.msg_clear_tv);
        assertEquals(0, rows(read));
        assertEquals(0, AppData.getDB().getMessageList(AppData.getConfig().getUserID(), 1).size());

        // another account on the phone gets its own messages
        T.loginOld();
        T.click(main, R.id.top_back_btn);
        T.click(main, R.id.mine_menu_message);
        final DropDownListView other = main.findViewById(R.id.msg_unread_listview);
        other.onBottom();
        Net.waitFor(() -> rows(other) == 3);
    }

    @Test
    public void theAccountShowsBalanceAndPagedRecordsAndPaymentStaysUnpaid() {
        String token = T.loginOld();
        String name = AppData.getConfig().getClientUser().getUserName();
        // Gives 300 coins and 12 charge records before the tab opens.
        T.giveCoins(name, 300);
        T.addCharges(name, 12);
        openMine();
        // The balance reaches ClientUser through the home's user fetch, so the test waits for 300
        // before opening the account.
        Net.waitFor(() -> AppData.getConfig().getClientUser().getBalance() == 300);
        T.click(main, R.id.mine_menu_account);
        assertTrue(T.text(main, R.id.account_balance_tv).contains("300"));
        final DropDownListView records = main.findViewById(R.id.account_record_listview);
        Net.waitFor(() -> rows(records) >= 10);
        // the bottom brings the rest, then the end
        Net.waitFor(() -> {
            // Each poll asks for another page and stops once hasMore is false. With 12 records
            // that ends at 12 rows.
            records.onBottom();
            return !records.isHasMore();
        });
        assertEquals(12, rows(records));
        assertEquals("没有更多记录了", T.toast());

        T.click(main, R.id.account_recharge_btn);
        // One more record is added while recharge is open, so the reload checked later should
        // count 13.
        T.addCharges(name, 1);
        android.widget.GridView amounts = main.findViewById(R.id.pay_gridview);
        // Picks the third amount. The payment does not complete here, so the balance stays 300 in
        // the config, on screen and on the server.
        amounts.performItemClick(amounts.getChildAt(2), 2, 2);
        T.click(main, R.id.recharge_alipay_layout);
        Net.waitFor(() -> T.toast() != null && T.toast().startsWith("支付未完成"));
        assertEquals(300, AppData.getConfig().getClientUser().getBalance());
        assertTrue(T.text(main, R.id.recharge_balance_tv).contains("300"));
        try {
            // The JSONException is turned into an AssertionError because this test method declares
            // no throws.
            assertEquals(300, serverUser(token).getInt("balance"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }

        // back on the account, the records load again from the first page, the new one included
        main.onBackPressed();
        Net.settle();
        DropDownListView again = main.findViewById(R.id.account_record_listview);
        Net.waitFor(() -> {
            again.onBottom();
            return !again.isHasMore();
        });
        assertEquals(13, rows(again));
    }

    @Test
    public void aNewAccountHasNoRecordsAndLoggedOutPaymentAsksForLogin() {
        T.loginOld();
        openMine();
        T.click(main, R.id.mine_menu_account);
        // A fresh loginOld account has no charge records, so the no-record text shows.
        Net.waitFor(() -> main.findViewById(R.id.account_norecord_tv).getVisibility() == View.VISIBLE);
        // With the token cleared, the payment step refuses with the login toast, read right after
        // the click.
        AppData.getConfig().getClientUser().setToken("");
        T.click(main, R.id.account_recharge_btn);
        T.click(main, R.id.recharge_alipay_layout);
        assertEquals("请先登录", T.toast());
    }

    @Test
    public void settingsSignUpSendFeedbackAndShowAbout() throws Exception {
        openMine();
        T.click(main, R.id.mine_menu_setting);
        T.click(main, R.id.set_signin_layout);
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // s followed by up to 6 digits of nanoTime keeps the name new between runs.
        String name = "s" + System.nanoTime() % 1000000;
        type(form.getWindow().getDecorView(), R.id.sign_username_et, name);
        type(form.getWindow().getDecorView(), R.id.sign_pwd_new_et, "abc");
        type(form.getWindow().getDecorView(), R.id.sign_pwd_repeat_et, "abd");
        T.click(form.getButton(DialogInterface.BUTTON_POSITIVE));
        // The form refuses abc against abd. After the dialog is reopened, the newest dialog is
        // fetched again before the fields are filled.
        assertEquals("两次输入的密码不一致", T.toast());
        T.click(main, R.id.set_signin_layout);
        form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        type(form.getWindow().getDecorView(), R.id.sign_username_et, name);
        type(form.getWindow().getDecorView(), R.id.sign_pwd_new_et, "abc");
        type(form.getWindow().getDecorView(), R.id.sign_pwd_repeat_et, "abc");
        T.click(form.getButton(DialogInterface.BUTTON_POSITIVE));
        // The account created by the dialog logs in on the server with abc.
        assertEquals(1, T.get(T.API + "act=UserLogin&UserName=" + name + "&Password=abc").getInt("code"));

        T.click(main, R.id.set_feedback_layout);
        Intent feedback = T.next(main);
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The login comes before the feedback activity is built, so it starts for a logged-in
        // user.
        T.loginOld();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        // The & in the message tests that the text reaches the server whole. The last stored
        // feedback line must end with a colon, a space and this text.
        type(f.getWindow().getDecorView(), R.id.feedback_msg_et, "字太小 & 太淡");
        T.click(f, R.id.feedback_send_btn);
        ListView sent = f.findViewById(R.id.feedback_listview);
        Net.waitFor(() -> sent.getAdapter().getCount() == 1);
        // Net.server() gives the server whose store holds the feedback list.
        java.util.List<String> got = T.field(T.field(Net.server(), "store"), "feedback");
        assertTrue(got.get(got.size() - 1).endsWith(": 字太小 & 太淡"));

        T.click(main, R.id.set_about_layout);
        // The about page's version text must contain 1.0.
        assertTrue(T.text(main, R.id.about_version_code).contains("1.0"));
    }
}
