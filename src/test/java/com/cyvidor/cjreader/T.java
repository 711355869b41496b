package com.cyvidor.cjreader;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvidor.cjreader.model.AppData;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** Test support: reading screens, driving them, and accounts on the server stand-in. */
public final class T {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private T() {
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View v) {
        assertNotNull(v);
        v.performClick();
        Net.settle();
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** A tap (down and up) at a point of the view. */
    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Net.settle();
    }

    @SuppressWarnings("unchecked")
    public static <V> V field(Object target, String name) {
        try {
            Class<?> c = target.getClass();
            while (c != null) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (V) f.get(target);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
            throw new AssertionError("no field " + name);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** A GET to the server stand-in, as the app or a WebView would send it; the body. */
    public static String page(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = c.getInputStream();
            Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A");
            String body = s.hasNext() ? s.next() : "";
            in.close();
            return body;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The JSON answer of a GET to the server stand-in. */
    public static JSONObject get(String url) {
        try {
            return new JSONObject(page(url));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first link of a page whose address contains the given text. */
    public static String link(String html, String contains) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            if (m.group(1).contains(contains)) {
                return m.group(1);
            }
        }
        throw new AssertionError("no link with " + contains);
    }

    public static final String API = "http://www.novelsite.example/interface/MobInterface/AppContent.php?";

    /** A new account on the server (name and password "pw123"); returns its name. */
    public static String newUser() {
        Net.server();
        String name = "u" + System.nanoTime() % 100000000 + SEQ.incrementAndGet();
        get("http://www.novelsite.example/User_reg.php?action=reg&type=Mob&user=" + name + "&pass=pw123");
        return name;
    }

    /** Runs the staff edition: the manifest's app_mode meta-data set to staffhome. */
    public static void staffEdition() {
        android.content.pm.ApplicationInfo info = org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo();
        if (info.metaData == null) {
            info.metaData = new android.os.Bundle();
        }
        info.metaData.putString("app_mode", "staffhome");
    }

    private static Object account(String name) {
        for (Object u : T.<java.util.List<?>>field(field(Net.server(), "store"), "users")) {
            if (name.equals(field(u, "name"))) {
                return u;
            }
        }
        throw new AssertionError("no user " + name);
    }

    /** Test-only: gives a server account coins (payment itself never completes on the stand-in). */
    public static void giveCoins(String name, int coins) {
        try {
            Object u = account(name);
            Field f = u.getClass().getDeclaredField("balance");
            f.setAccessible(true);
            f.setInt(u, coins);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Test-only: gives a server account recharge records, as paid orders would leave them. */
    public static void addCharges(String name, int count) {
        java.util.List<Object> charges = field(account(name), "charges");
        for (int i = 0; i < count; i++) {
            com.google.gson.JsonObject c = new com.google.gson.JsonObject();
            c.addProperty("datetime", "2024-01-" + (10 + i) + " 10:00:00");
            c.addProperty("amount", 1000);
            c.addProperty("deadline", "2025-01-01");
            c.addProperty("memo", "支付宝充值");
            charges.add(c);
        }
    }

    /** The SMS code the server sent to a phone for the given purpose (21 bind, 22 sign-up, 23 reset). */
    public static String sms(String phone, int type) {
        java.util.Map<String, String> codes = field(field(Net.server(), "store"), "smsCodes");
        return codes.get(phone + "/" + type);
    }

    /** Signs the newer screens in as a new account, keeping what their login screen keeps; returns the name. */
    public static String loginNew() {
        String name = newUser();
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        try {
            JSONObject r = get(API + "act=UserLogin&UserName=" + name + "&Password=pw123");
            com.cyvidor.cjreader.utils.SharedPreUtil.writeData(c, "token", r.getString("token"));
            com.cyvidor.cjreader.utils.SharedPreUtil.writeData(c, "username", name);
            com.cyvidor.cjreader.utils.SharedPreUtil.writeData(c, "userID", String.valueOf(r.getInt("userID")));
            com.cyvidor.cjreader.utils.SharedPreUtil.writeData(c, "userInfo", page(API + "act=UserInfo&token=" + r.getString("token")));
            return name;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs the older screens in as a new account, as their login screen does; returns the token. */
    public static String loginOld() {
        String name = newUser();
        try {
            JSONObject r = get(API + "act=UserLogin&UserName=" + name + "&Password=pw123");
            AppData.getConfig().setUserID(r.getInt("userID"));
            AppData.getConfig().getClientUser().setToken(r.getString("token"));
            AppData.getConfig().getClientUser().setUserName(name);
            AppData.getConfig().getClientUser().setLogin(true);
            return r.getString("token");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
