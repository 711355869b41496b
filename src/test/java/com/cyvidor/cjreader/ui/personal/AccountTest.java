/*
 * Tests the personal package's account activities against the Net server under Robolectric. These
 * cover login, sign-up, phone binding in its bind, forgotten-password and unbind modes, password
 * change and the profile. Each test builds its activity directly and fills fields with type. It
 * checks the outcome in three places: toasts and view states, the values kept through
 * SharedPreUtil, and whether the server accepts a login via canLogin. phone() gives each test a
 * new number so accounts from earlier runs do not clash. tearDown clears any forced answer.
 */
package com.cyvidor.cjreader.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The newer generation's account screens: login, sign-up, phone, password and profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() {
        Net.server();
    }

    @After
    public void tearDown() {
        // Clears a forced answer so that a test failing before its own reset does not pass it on.
        Net.answer(null);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads a value the app saved through SharedPreUtil for the application. The tests expect an
     * empty string where nothing was stored, as with the token after a refused login.
     */
    private static String pref(String key) {
        return SharedPreUtil.readData(org.robolectric.RuntimeEnvironment.getApplication(), key);
    }

    private static String phone() {
        // 138 followed by nanoTime modulo 10^8, zero-padded to 8 digits, gives an 11-digit number.
        // A remainder of 1234 gives 13800001234.
        return "138" + String.format("%08d", System.nanoTime() % 100000000);
    }

    private static boolean canLogin(String name, String password) {
        try {
            // A code of 1 means the server accepted the login. The JSONException becomes an
            // AssertionError so callers need no throws clause.
            return T.get(T.API + "act=UserLogin&UserName=" + name + "&Password=" + password).getInt("code") == 1;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordThenKeepsTheProfile() {
        String name = T.newUser();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        T.click(a, R.id.login_bt);
        // Checked right after the click: an empty user name is refused before any request.
        assertEquals("用户名不能为空", T.toast());
        type(a, R.id.username_et, name);
        type(a, R.id.password_et, "wrong1");
        T.click(a, R.id.login_bt);
        Net.waitFor(() -> "用户名或密码错误".equals(T.toast()));
        assertEquals(View.GONE, a.findViewById(R.id.login_loading_ll).getVisibility());
        // The refused login hides the loading view and saves no token.
        assertEquals("", pref("token"));

        // an answer with another code also ends the attempt
        Net.answer("{\"code\":0}");
        // The forced answer with code 0 is neither a success nor the wrong-password reply. The
        // test only requires the loading view to hide again.
        T.click(a, R.id.login_bt);
        Net.waitFor(() -> a.findViewById(R.id.login_loading_ll).getVisibility() == View.GONE);
        Net.answer(null);

        type(a, R.id.password_et, "pw123");
        T.click(a, R.id.login_bt);
        Net.waitFor(a::isFinishing);
        // Success saves a token, user info containing the name, and a balance of "0".
        assertFalse(pref("token").isEmpty());
        assertTrue(pref("userInfo").contains(name));
        assertEquals("0", pref("userBalance"));

        // sign-up and forgotten password are reached from here
        T.click(a, R.id.sign_tv);
        assertEquals(SignActivity.class.getName(), T.next(a).getComponent().getClassName());
        T.click(a, R.id.forget_psd_tv);
        // The forgotten-password link opens a screen with type 2, the mode BindPhoneActivity is
        // given for forgotten passwords below.
        assertEquals(2, T.next(a).getIntExtra("type", -1));
    }

    @Test
    public void signUpChecksTheSmsCodeAndMakesAnAccountOfThePhone() {
        String phone = phone();
        SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
        type(a, R.id.username_et, phone.substring(0, 10));
        // With 10 digits the code button stays disabled, and the full 11 digits enable it.
        assertFalse(a.findViewById(R.id.get_yzm).isEnabled());
        type(a, R.id.username_et, phone);
        assertTrue(a.findViewById(R.id.get_yzm).isEnabled());
        T.click(a, R.id.get_yzm);
        Net.waitFor(() -> T.sms(phone, 22) != null);
        assertTrue(T.text(a, R.id.get_yzm).endsWith("s")); // counting down

        type(a, R.id.password_et, "secret1");
        type(a, R.id.password2_et, "secret2");
        // Picks a code sure to differ from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        type(a, R.id.yzm_et, "000000".equals(T.sms(phone, 22)) ? "111111" : "000000");
        T.click(a, R.id.sign_bt);
        // The mismatched passwords are refused at once, before the code is checked.
        assertEquals("两次密码输入不一致", T.toast());
        type(a, R.id.password2_et, "secret1");
        T.click(a, R.id.sign_bt);
        // The server refuses the wrong code, and the screen stays open.
        Net.waitFor(() -> "验证码错误".equals(T.toast()));
        assertFalse(a.isFinishing());
        type(a, R.id.yzm_et, T.sms(phone, 22));
        T.click(a, R.id.sign_bt);
        Net.waitFor(a::isFinishing);
        assertTrue(canLogin(phone, "secret1"));
    }

    private BindPhoneActivity bind(Intent intent, String phone, int smsType) {
        BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        // A null phone keeps whatever the screen prefilled, as in the unbind case. The number is
        // then read back from the field so the code is looked up for the number actually used.
        if (phone != null) {
            type(a, R.id.phone_et, phone);
        }
        T.click(a, R.id.get_yzm);
        String p = ((EditText) a.findViewById(R.id.phone_et)).getText().toString();
        Net.waitFor(() -> T.sms(p, smsType) != null);
        type(a, R.id.yzm_et, T.sms(p, smsType));
        return a;
    }

    @Test
    public void aPhoneIsBoundUsedToResetThePasswordAndUnbound() {
        String name = T.loginNew();
        String phone = phone();
        Intent i = new Intent().putExtra("type", 0);
        BindPhoneActivity a = bind(i, phone, 21);
        assertEquals("绑定手机号", T.text(a, R.id.bind_title_tv));
        assertEquals(View.GONE, a.findViewById(R.id.ll_psd).getVisibility()); // a password account keeps its password
        T.click(a, R.id.bind_bt);
        Net.waitFor(a::isFinishing);
        // Binding saves the number under mobNum.
        assertEquals(phone, pref("mobNum"));

        BindPhoneActivity forgot = bind(new Intent().putExtra("type", 2), phone, 23);
        assertEquals("忘记密码", T.text(forgot, R.id.bind_title_tv));
        type(forgot, R.id.psd_et, "123");
        T.click(forgot, R.id.bind_bt);
        // Fewer than 6 characters is refused at once; reset123 has 8.
        assertEquals("密码长度最少6位", T.toast());
        type(forgot, R.id.psd_et, "reset123");
        T.click(forgot, R.id.bind_bt);
        Net.waitFor(forgot::isFinishing);
        assertTrue(canLogin(name, "reset123"));

        // Type 3 takes the number from the mobNum extra, locks the phone field and asks for no
        // password.
        BindPhoneActivity unbind = bind(new Intent().putExtra("type", 3).putExtra("mobNum", phone), null, 21);
        assertFalse(unbind.findViewById(R.id.phone_et).isEnabled());
        assertEquals(View.GONE, unbind.findViewById(R.id.ll_psd).getVisibility());
        T.click(unbind, R.id.bind_bt);
        Net.waitFor(unbind::isFinishing);
        assertEquals("", pref("mobNum"));
    }

    @Test
    public void changingThePasswordChecksTheOldOne() {
        String name = T.loginNew();
        ChangePassword a = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(a, R.id.old_psw_et, "wrong1");
        type(a, R.id.new_password_et, "newpw1");
        type(a, R.id.new_password2_et, "newpw1");
        T.click(a, R.id.save_psw_bt);
        // The server refuses the wrong old password, and the screen stays open.
        Net.waitFor(() -> "原密码输入有误".equals(T.toast()));
        assertFalse(a.isFinishing());
        type(a, R.id.old_psw_et, "pw123");
        // With pw123 as the old password the change goes through, and newpw1 then logs in on the
        // server.
        T.click(a, R.id.save_psw_bt);
        Net.waitFor(a::isFinishing);
        assertEquals("修改成功", T.toast());
        assertTrue(canLogin(name, "newpw1"));
    }

    @Test
    public void theProfileShowsAndChangesTheBirthdayAndLeadsToPasswordAndPhone() {
        T.loginNew();
        GrzlActivity a = Robolectric.buildActivity(GrzlActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.grzl_bindphone_ib).getVisibility());
        T.click(a, R.id.grzl_birthday_rl);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the saved and shown date is
        // 1995-05-20.
        picker.updateDate(1995, 4, 20);
        T.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        Net.waitFor(() -> pref("userInfo").contains("1995-05-20"));
        assertEquals("1995-05-20", T.text(a, R.id.grzl_birthday_tv));

        T.click(a, R.id.grzl_changepsw_rl);
        assertEquals(ChangePassword.class.getName(), T.next(a).getComponent().getClassName());
        T.click(a, R.id.grzl_bindphone_rl);
        // The profile's phone row opens the binding screen in type 0, its bind mode.
        assertEquals(0, T.next(a).getIntExtra("type", -1));
    }
}
