/*
 * Polls a condition on the test thread, running due main-looper tasks and sleeping 10 ms between
 * checks. It fails with an AssertionError after ten seconds. LuaGame uses it to wait for GL-thread
 * work and for callbacks.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Idles the main looper until a condition holds, for at most a few seconds. */
public final class Loopers {

    private Loopers() {
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
