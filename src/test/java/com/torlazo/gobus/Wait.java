package com.torlazo.gobus;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parse and Volley answer on background threads and post to the main looper (PAUSED mode):
 * runs the main looper, its clock keeping pace, until the state a test waits for appears, for 30 seconds at most.
 */
public final class Wait {
    private Wait() {
    }

    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                // Advances the looper clock 50 ms and runs what is due, so posted answers and
                // timers both progress.
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            // fail's AssertionError is an Error and passes this catch unwrapped; only exceptions
            // from the condition or sleep are wrapped.
            throw new AssertionError(e);
        }
    }
}
