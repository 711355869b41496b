package com.cyvidor.cjreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test support: the server stand-in, and waiting for answers that arrive on the main looper. */
public final class Net {
    private Net() {
    }

    public static standin.StandInServer server() {
        try {
            return standin.StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the server stand-in answer every request with 503 (out of service), or serve again. */
    public static void unavailable(boolean down) {
        System.setProperty("standin.unavailable", String.valueOf(down));
    }

    /** Makes the server stand-in answer every request with this body, or (null) serve again. */
    public static void answer(String body) {
        if (body == null) {
            System.clearProperty("standin.answer");
        } else {
            System.setProperty("standin.answer", body);
        }
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds (requests
     * run on worker threads meanwhile).
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** Lets the requests under way finish and their answers arrive. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
