/*
 * Starts AppActivity with Robolectric and runs test code as Lua would: on the GL thread through
 * Cocos2dxActivity.glHandler. Meanwhile the test thread keeps the main looper turning so work
 * posted to the UI thread can run. Each Lua call first clears the bridge's record, so luaGets and
 * luaGot only see callbacks made after the latest call. stop and useCoreWith reset static state of
 * TargetConfigure and IxriZaCore between tests.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixriza.sdk.core.IxriZaCore;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.TargetConfigure;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The game as the launcher starts it (AppActivity, which starts the SDK and the channel hooks) and the
 * Lua side: calls made on the GL thread as Lua makes them, and what Lua gets back.
 */
public final class LuaGame {

    /** A Lua call of a Java static. */
    public interface Call {
        void run() throws Exception;
    }

    private LuaGame() {
    }

    public static AppActivity start() {
        return start(null);
    }

    /** The game started by the given intent (null: as the launcher starts it). */
    public static AppActivity start(Intent intent) {
        Cocos2dxLuaJavaBridge.clear();
        // setup takes the activity through create, start and resume. A null intent leaves
        // Robolectric to use its default launch intent.
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /** Leaves TargetConfigure as a fresh process has it (AppActivity's start changes it); for @After. */
    public static void stop() {
        // These are the values TargetConfigure holds in a fresh process. StartTest relies on them
        // when it runs init again without APP_CHANNEL.
        ReflectionHelpers.setStaticField(TargetConfigure.class, "s_isAR", true);
        ReflectionHelpers.setStaticField(TargetConfigure.class, "s_isBeta", false);
    }

    /** Lua calls: runs on the GL thread, the main thread going on meanwhile; what Lua got before is forgotten. */
    public static void lua(Call call) throws Exception {
        luaAnswer(() -> {
            call.run();
            return null;
        });
    }

    /** Lua calls a static that answers at once; its answer. */
    public static <T> T luaAnswer(Callable<T> call) throws Exception {
        // Cleared before posting, so callbacks the call itself makes are recorded and nothing
        // older is.
        Cocos2dxLuaJavaBridge.clear();
        FutureTask<T> task = new FutureTask<>(call);
        Cocos2dxActivity.glHandler().post(task);
        // Polling with idles, instead of blocking on get, lets UI-thread work that the call waits
        // on run in the meantime.
        Loopers.idleUntil(task::isDone);
        shadowOf(Looper.getMainLooper()).idle(); // what the call posted to the UI thread
        try {
            return task.get();
        } catch (ExecutionException e) {
            // A checked or runtime exception from the call is rethrown as itself. An Error cause
            // stays wrapped in the ExecutionException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Idles the main looper until Lua gets the function (since the last Lua call); its argument. */
    public static String luaGets(String function) throws Exception {
        // Polled with timeout 0 because the callback may only come after main-looper work that
        // idleUntil runs. The bridge is then asked once more for the argument.
        Loopers.idleUntil(() -> Cocos2dxLuaJavaBridge.await(function, 0) != null);
        return Cocos2dxLuaJavaBridge.await(function, 0);
    }

    /** Whether Lua got the function since the last Lua call. */
    public static boolean luaGot(String function) throws InterruptedException {
        return Cocos2dxLuaJavaBridge.await(function, 0) != null;
    }

    /**
     * IxriZaCore keeps the first application of the JVM, while each Robolectric test has its own:
     * foreground, background and the screen in front are followed on the application of this test (null: none).
     */
    public static void useCoreWith(Application application) {
        // The stored application and the activity count are cleared first so that setApplication
        // takes this test's application.
        ReflectionHelpers.setStaticField(IxriZaCore.class, "application", null);
        ReflectionHelpers.setStaticField(IxriZaCore.class, "activityCount", 0);
        IxriZaCore.setRunningOnBackground(true);
        IxriZaCore.setApplication(application);
    }
}
