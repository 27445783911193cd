/*
 * Checks how OneMTSDK.prepare produces the SDK's device identifiers under Robolectric.
 * forgetInstances clears the static instance fields of the identifier and provider classes by
 * reflection, which acts like a new process while Settings.Secure and stored preferences survive;
 * a second prepare therefore shows which ids were persisted. The prepare helper runs the main
 * looper until the completion callback has recorded its thread. The second test keeps
 * IdentifierExecutor busy with a latched task, so a read of the sd id from another thread has to
 * wait for the queued first fetch.
 */
package com.ixriza.sdk.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.ixriza.sdk.entry.IxriZaApplication;
import com.ixriza.sdk.entry.OneMTSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.Loopers;

/** I1: OneMTSDK.prepare on the China version, as ROKApplication sets it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IxriZaApplication.class)
public class IdentifierPrepareTest {

    /**
     * Threads on which the prepare callback ran, in order: the size counts completions, and the
     * first entry shows where the first callback ran.
     */
    private final List<Thread> completions = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Resets the static China flag so later tests in the same JVM start on the non-China path,
        // then drops the singletons this test built.
        IxriZaIdentifier.setChinaVersion(false);
        forgetInstances();
    }

    /** A new process: the id singletons are gone, only what was stored on the device stays. */
    private static void forgetInstances() throws Exception {
        // Every class listed must declare a static field named instance, or getDeclaredField
        // throws NoSuchFieldException and teardown fails.
        for (Class<?> c : new Class<?>[]{IxriZaIdentifier.class, AndroidIdSdIdProvider.class, CachedIdentifier.class,
                DeviceIdProvider.class, UuidProvider.class, AdIdProvider.class, IfIdProvider.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The field is static, so the target object is null; the next getInstance call builds
            // a new object from what is stored.
            f.set(null, null);
        }
    }

    private IxriZaIdentifier prepare(Application app) throws Exception {
        // The count is recorded first so this helper can be called twice in one test: the wait
        // ends on the new completion, not on an earlier one.
        int before = completions.size();
        OneMTSDK.prepare(app, () -> completions.add(Thread.currentThread()));
        // The callback can be posted to the main looper, so the looper is run until the count
        // grows instead of the thread being blocked.
        Loopers.idleUntil(() -> completions.size() > before);
        return IxriZaIdentifier.getInstance(app);
    }

    @Test
    public void i1ChinaIdsComeFromAndroidIdAndAreKeptAcrossRestarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        forgetInstances();
        // Set before prepare, since the flag decides which source the ids come from.
        IxriZaIdentifier.setChinaVersion(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        IxriZaIdentifier ids = prepare(app);
        // The stored ANDROID_ID comes back upper-cased, as both the sd id and the auth id.
        assertEquals("9774D56D682E549C", ids.getSdIdSync());
        assertEquals("9774D56D682E549C", ids.getAuthIdSync());
        // The expected device id is the lower-case 32-digit hex MD5 of the upper-cased id; %032x
        // keeps leading zeros that BigInteger.toString would drop.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("9774D56D682E549C".getBytes("UTF-8"))));
        assertEquals(md5, ids.getDeviceIdSync());
        assertSame(Looper.getMainLooper().getThread(), completions.get(0));

        // The callback fires once: a later completion finds no callback.
        IxriZaIdentifier.notifyCompletion();
        // A condition that is true at once only runs what is already queued on the looper, which
        // gives a late second callback its chance to show.
        Loopers.idleUntil(() -> true);
        assertEquals(1, completions.size());

        // Restart with another ANDROID_ID: the kept ids stay.
        forgetInstances();
        // A different ANDROID_ID after the restart: if the ids stay unchanged, they were read from
        // storage and not recomputed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ids = prepare(app);
        assertEquals("9774D56D682E549C", ids.getSdIdSync());
        assertEquals("9774D56D682E549C", ids.getAuthIdSync());
        assertEquals(md5, ids.getDeviceIdSync());
    }

    /** A first start abroad (nothing stored yet): the ids are asked for while the sd id fetch still waits its turn. */
    @Test
    @Config(application = Application.class)
    public void idsAskedBeforeTheFirstFetchWaitForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        forgetInstances();
        IxriZaIdentifier.setChinaVersion(false);
        // Blocks the identifier executor until counted down, so any fetch submitted after this
        // task waits in the queue.
        CountDownLatch busy = new CountDownLatch(1);
        IdentifierExecutor.getExecutor().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        BaseIdentifier sdIds;
        AtomicReference<String> read = new AtomicReference<>();
        try {
            // Getting the instance queues the sd id fetch behind the blocked task, so the id is
            // still empty right afterwards.
            sdIds = BaseIdentifier.getInstance(app);
            assertEquals("", sdIds.getId());
            // No device id is made of the missing auth id.
            assertEquals("", DeviceIdProvider.getInstance(app).getDeviceId());

            // getSdId on a worker thread is expected to wait for the fetch; the first 300 ms join
            // lets the worker reach that wait before the executor is freed.
            Thread worker = new Thread(() -> read.set(sdIds.getSdId()));
            worker.start();
            worker.join(300);
            busy.countDown();
            // Allows up to 5 s for the fetch to run and for the worker to return.
            worker.join(5000);
        } finally {
            // Counting down again has no effect after success, and it frees the executor if an
            // assertion above threw, so later tests do not find it blocked.
            busy.countDown();
        }
        assertFalse(sdIds.getId().isEmpty());
        assertEquals(sdIds.getId(), read.get());
        // Once the sd id exists, the device id is its MD5.
        assertEquals(DeviceIdUtils.md5(sdIds.getId()), DeviceIdProvider.getInstance(app).getDeviceId());
    }
}
