/*
 * Runs one JUnit test that builds the app under Robolectric, opens its launcher screen and reads a
 * script file line by line, sending each line to step. The class keeps its own stack of activity
 * controllers as the back stack. Results are routed back to the activity that asked, using the
 * starts recorded by Starts, and wait in results until that activity is in front. After every
 * command, pump does the following: it drives the main looper, due alarms and PageEngine's queued
 * loads; it opens started screens and closes finishing ones; and it prints new dialogs, toasts and
 * notifications. A failing command is printed and the script goes on; at the end every screen is
 * closed and the server stopped.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import com.anduc.Extend;
import com.anduc.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.share.standin.ShareServiceStandIn;
import localserver.LocalServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The start command: runs the app in Robolectric with the local server, launches the launcher
 * activity and plays a script of Lua calls and user actions (see README, "The start command").
 * Prints each Lua callback (the bridge stand-in does), each screen that opens or closes, each dialog
 * and each toast. Run with -Dtest=StartCommand -Dscript=FILE; the class name does not match the test
 * patterns, so the plain test run leaves it out. -Dapplication=CLASS runs the app with that application
 * class instead of the manifest's.
 */
@RunWith(StartCommand.Host.class)
@Config(shadows = {PageEngine.class, StartCommand.Starts.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartCommand {

    /** Robolectric, with the application class of -Dapplication when it is given. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            // The config provider is bound into Robolectric's injector, so the application class
            // can be chosen per run from a system property.
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, new GlobalConfigProvider() {
                @Override
                public Config get() {
                    String application = System.getProperty("application", "");
                    if (application.isEmpty()) {
                        // An empty property keeps Robolectric's default config, which takes the
                        // application class from the manifest.
                        return new Config.Builder().build();
                    }
                    try {
                        return new Config.Builder().setApplication(Class.forName(application).asSubclass(Application.class)).build();
                    } catch (ClassNotFoundException e) {
                        // An unknown class name fails the runner's setup with this message.
                        throw new IllegalArgumentException("no application class " + application, e);
                    }
                }
            }).build());
        }
    }

    /**
     * The system's record of who asked for each activity start: the activity that started an intent for a
     * result, which the result goes back to.
     */
    @Implements(Instrumentation.class)
    public static class Starts extends ShadowInstrumentation {
        /**
         * Keyed by object identity rather than Intent equality, so two equal intents started by
         * different activities keep separate callers. It is synchronized because activities can be
         * started from worker threads.
         */
        private static final Map<Intent, Activity> CALLERS = Collections.synchronizedMap(new IdentityHashMap<Intent, Activity>());

        @Override
        @Implementation
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            // Both start overloads go through recorded, so the record and the start happen under
            // one lock.
            return recorded(who, intent, requestCode,
                    () -> super.execStartActivity(who, contextThread, token, target, intent, requestCode, options));
        }

        @Override
        @Implementation
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                String target, Intent intent, int requestCode, Bundle options) {
            return recorded(who, intent, requestCode,
                    () -> super.execStartActivity(who, contextThread, token, target, intent, requestCode, options));
        }

        /** Records who asked and starts as one step, so that next never takes a start half recorded. */
        private static Instrumentation.ActivityResult recorded(Context who, Intent intent, int requestCode,
                Supplier<Instrumentation.ActivityResult> start) {
            synchronized (CALLERS) {
                // Only a start for a result (requestCode >= 0) made by an activity is recorded;
                // startActivity passes -1, and a start from the application context has no
                // activity to answer.
                if (requestCode >= 0 && who instanceof Activity) {
                    CALLERS.put(intent, (Activity) who);
                }
                // The start runs inside the lock, so next cannot hand out the intent before its
                // caller is recorded.
                return start.get();
            }
        }

        /** The activity that started this intent for a result, or null. */
        static Activity caller(Intent intent) {
            // Removing the entry means each caller is handed out once and the map does not keep
            // closed activities.
            return CALLERS.remove(intent);
        }

        /**
         * The next started intent, taken only once its start is wholly recorded: the page's bridge starts
         * screens from its worker threads.
         */
        static Intent next(Application app) {
            synchronized (CALLERS) {
                // Taking the intent under CALLERS waits until a start in progress on another
                // thread has finished recording.
                return shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** The system's permission dialog (PackageManager's hidden names). */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    // Carries the requested permission names in the request and again in the result.
    private static final String REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    // The per-name grant results, index for index with the names.
    private static final String REQUEST_PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** One open activity and the intent it was started with, bottom of the stack first. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        /**
         * The activity that started this one for a result, or null; close sends it this screen's
         * result.
         */
        final Activity caller;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }
    }

    // The last element is the screen in front; top, home and close all rely on that order.
    private final List<Screen> stack = new ArrayList<>();
    // Identity maps used as sets, so each dialog and each notification is printed once however
    // many pumps see it.
    private final Map<Dialog, Boolean> dialogsSeen = new IdentityHashMap<>();
    private final Map<Notification, Boolean> notificationsSeen = new IdentityHashMap<>();
    /** Results on their way back, {caller, request, code, data}: each reaches its activity once that is in front. */
    private final List<Object[]> results = new ArrayList<>();
    /** The file that the next other app answers with ("answer ok FILE"), or null. */
    private File answerFile;
    // Robolectric's shown-toast list is read from this index on, so each toast is printed once.
    private int toastsSeen;
    private Application app;
    private LocalServer server;

    @Test
    public void run() throws Exception {
        // Without -Dscript the example script is read; a missing file fails the test before the
        // app starts.
        String script = System.getProperty("script", "examples/start.txt");
        List<String> lines = Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
        app = RuntimeEnvironment.getApplication();
        // The local server is up before the launcher screen opens, so the app's first requests can
        // reach it.
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        try {
            System.out.println("application " + app.getClass().getName());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("start " + launch.getComponent().getClassName());
            open(launch, null);
            // One pump before the script lets the launcher screen settle and print what it opens.
            pump();
            for (String line : lines) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped without being echoed.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    step(line);
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception | AssertionError e) {
                    System.out.println("! " + e);
                }
                // Pumps after failed commands too, so whatever a half-done command started is
                // still handled.
                pump();
            }
        } finally {
            // Screens close from the top down; close removes each from the stack, which ends the
            // loop.
            while (!stack.isEmpty()) {
                close(stack.get(stack.size() - 1));
            }
            // The server stops even when something outside a command throws.
            server.stop();
            System.out.println("end");
        }
    }

    private void step(String line) throws Exception {
        // Split into at most three parts (command, first word, rest of the line unsplit), so type
        // and page keep blanks in their last argument. For example, "type email a b" gives [type,
        // email, "a b"]. rest drops only the command, for commands that tokenize themselves.
        String[] head = line.split("\\s+", 3);
        String rest = line.substring(head[0].length()).trim();
        switch (head[0]) {
            case "call":
                call(tokens(rest));
                break;
            case "wait":
                // wait N lets N ms of real time and app time pass.
                idle(Long.parseLong(head[1]));
                break;
            case "tap":
                // "tap notification ID" needs the id; "tap notification" alone looks for a view
                // named notification.
                if ("notification".equals(head[1]) && head.length > 2) {
                    tapNotification(Integer.parseInt(head[2]));
                    break;
                }
                View target = view(head[1]);
                // performClick runs a listener even on a disabled view, so a disabled view is
                // refused here, as a player's touch would be.
                if (!target.isEnabled()) {
                    throw new IllegalStateException(head[1] + " is disabled");
                }
                // performClick returns false when no click listener ran; that is printed, not
                // thrown.
                if (!target.performClick()) {
                    System.out.println("! " + head[1] + " took no click");
                }
                break;
            case "type":
                // "type ID TEXT" sets TEXT, blanks included, on a TextView; no TEXT clears it.
                // $mailcode becomes the last code the local server mailed. A view that is not a
                // TextView throws ClassCastException.
                String text = head.length > 2 ? head[2] : "";
                ((TextView) view(head[1])).setText(text.replace("$mailcode", String.valueOf(server.securityPwd.lastMailedCode())));
                break;
            case "back":
                // Back goes to the top showing dialog first, else to the front activity.
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "show":
                show();
                break;
            case "shot":
                shot(rest);
                break;
            case "push":
                deliverJPushMessage(rest);
                break;
            case "channel":
                channel(tokens(rest));
                break;
            case "server":
                server(tokens(rest));
                break;
            case "install":
                install(head[1]);
                break;
            case "page":
                // "page METHOD JSON" calls the social interface of the WebView in the top window;
                // JSON defaults to an empty object and may hold blanks.
                PageEngine.request(webView(topRoot()), head[1], head.length > 2 ? head[2] : "{}");
                break;
            case "answer":
                answer(tokens(rest));
                break;
            case "broadcast":
                // Sends an intent carrying only the given action.
                app.sendBroadcast(new Intent(head[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + head[0]);
        }
    }

    /**
     * The hook for "push <json>": a push while the game is in the background. The top screen goes
     * to the background (Home), JPush delivers the message (its broadcasts to JPushReceiver), the
     * notification it posts is printed and tapped, which brings the game back with the push.
     */
    private void deliverJPushMessage(String json) throws Exception {
        // Like every Lua-facing command, the push waits for the game's activity first.
        awaitGame();
        ActivityController<? extends Activity> front = home();
        JPushInterface.deliverMessage(app, json);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification pushed = null;
        // Polls for up to 5 s for a notification not yet printed, idling the main looper between
        // looks; if several are new, the last one listed is taken.
        for (long end = System.currentTimeMillis() + 5000; pushed == null && System.currentTimeMillis() < end; ) {
            idleMain();
            Thread.sleep(10);
            for (StatusBarNotification posted : nm.getActiveNotifications()) {
                if (!notificationsSeen.containsKey(posted.getNotification())) {
                    pushed = posted;
                }
            }
        }
        // restart brings the stopped screen back to started; it is resumed here only when nothing
        // was posted, otherwise the notification's intent follows.
        front.restart();
        if (pushed == null) {
            System.out.println("! the push posted no notification");
            front.resume();
            return;
        }
        Notification n = pushed.getNotification();
        // Marked as seen so pump does not print it a second time.
        notificationsSeen.put(n, Boolean.TRUE);
        System.out.println("notification #" + pushed.getId() + ":");
        // A custom contentView is inflated against the app and printed as a view tree; otherwise
        // the title and text come from the extras.
        if (n.contentView != null) {
            print(n.contentView.apply(app, null), 1);
        } else {
            System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        tap(pushed);
    }

    /** "tap notification ID": the player goes Home, then taps the posted notification with that id. */
    private void tapNotification(int id) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : nm.getActiveNotifications()) {
            // Only the id is compared; the first active notification with it is tapped.
            if (posted.getId() == id) {
                // home pauses and stops the front screen; restart brings it back to started before
                // the tap.
                home().restart();
                tap(posted);
                return;
            }
        }
        // An unknown id throws before the front screen is touched.
        throw new IllegalArgumentException("no notification #" + id);
    }

    /** The player goes Home: the top screen goes to the background. */
    private ActivityController<? extends Activity> home() {
        // With no screen open, get throws IndexOutOfBoundsException.
        ActivityController<? extends Activity> front = stack.get(stack.size() - 1).controller;
        front.pause().stop();
        System.out.println("home");
        return front;
    }

    private static void tap(StatusBarNotification posted) throws Exception {
        System.out.println("tap notification #" + posted.getId());
        // send fires the notification's PendingIntent; what it starts is left to the following
        // pump.
        posted.getNotification().contentIntent.send();
    }

    /**
     * The channel SDK's own part: "channel switch" (its account-switch screen signs another channel user
     * in), "channel type N" and "channel function ID on|off" (the channel package's settings).
     */
    private void channel(List<String> words) throws Exception {
        switch (words.get(0)) {
            case "switch":
                awaitGame();
                // game() can still be null here when the game did not come up within awaitGame's
                // wait.
                User.getInstance().switchAccount(game());
                break;
            case "type":
                Extend.getInstance().setChannelType(Integer.parseInt(words.get(1)));
                break;
            case "function":
                // Any word but on turns the function off.
                Extend.getInstance().setFunctionSupported(Integer.parseInt(words.get(1)), "on".equals(words.get(2)));
                break;
            default:
                throw new IllegalArgumentException("unknown channel action: " + words.get(0));
        }
    }

    /**
     * The backend operator's part: "server config FIELD JSON" sets a field of the server config (the
     * game reads it when it starts), "server message community|support|notice RECIPIENT TEXT" leaves an
     * unread message for a user id or game player id.
     */
    private void server(List<String> words) {
        switch (words.get(0)) {
            case "config":
                // The stored config is deep-copied, changed and stored back as a new object rather
                // than edited in place.
                JsonObject config = server.serverConfig.get(LocalServer.APP_ID).deepCopy();
                // JSON must be one word or quoted, since tokens splits on blanks outside quotes:
                // server config notice '{"on": true}'.
                config.add(words.get(1), JsonParser.parseString(words.get(2)));
                config.addProperty("updateTime", System.currentTimeMillis());
                server.serverConfig.put(LocalServer.APP_ID, config);
                break;
            case "message":
                // The words are kind, recipient and text; a text with blanks must be quoted.
                server.social.addMessage(words.get(1), words.get(2), words.get(3));
                break;
            default:
                throw new IllegalArgumentException("unknown server action: " + words.get(0));
        }
    }

    /**
     * "answer ok|cancel|fail [FILE]": how what comes next answers: the next Facebook, WeChat or Instagram
     * share screen, or the next other app that the game sends an intent (cancel and fail deny a permission);
     * with a file, that app answers with it (a file: Uri), as a picker does.
     */
    private void answer(List<String> words) {
        String how = words.get(0);
        // The file is cleared when no FILE is given, so a file from an earlier answer is not
        // reused.
        answerFile = words.size() > 1 ? new File(words.get(1)) : null;
        // Any word but cancel or fail counts as ok; otherApp takes this result with the next
        // intent to another app.
        ShareServiceStandIn.setNextResult("cancel".equals(how) ? ShareServiceStandIn.CANCEL
                : "fail".equals(how) ? ShareServiceStandIn.FAILURE : ShareServiceStandIn.SUCCESS);
    }

    /** "install PACKAGE": another app on the device. */
    private void install(String packageName) {
        // A bare package with no activities: it counts as installed, but an intent for it still
        // resolves to nothing here and goes to otherApp.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * "call Class method args...": a public static of org.cocos2dx.lua, or of the SDK's facade
     * (com.ixriza.sdk.entry), run on the GL thread as Lua does. An Activity or Context parameter gets
     * the game's activity, a callback interface one that prints each call; the words fill the others.
     */
    private void call(List<String> words) throws Exception {
        awaitGame();
        Class<?> type;
        try {
            // org.cocos2dx.lua is tried first; if the class exists in neither package, the second
            // ClassNotFoundException is thrown.
            type = Class.forName("org.cocos2dx.lua." + words.get(0));
        } catch (ClassNotFoundException e) {
            type = Class.forName("com.ixriza.sdk.entry." + words.get(0));
        }
        String name = words.get(1);
        final List<String> args = words.subList(2, words.size());
        Method found = null;
        for (Method m : type.getMethods()) {
            // Overloads are told apart only by script-word count; when two match, the last one
            // getMethods lists wins.
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && wordCount(m) == args.size()) {
                found = m;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.size() + " arguments");
        }
        final Method method = found;
        final Object[] values = new Object[method.getParameterCount()];
        // word advances only for parameters filled from the script: login(Activity, String,
        // Callback) with words [guest] gets the game, guest and a printing callback.
        for (int i = 0, word = 0; i < values.length; i++) {
            Class<?> parameter = method.getParameterTypes()[i];
            if (Context.class.isAssignableFrom(parameter)) {
                values[i] = game();
            } else if (parameter.isInterface()) {
                values[i] = printingCallback(parameter);
            } else {
                values[i] = convert(args.get(word++), parameter);
            }
        }
        final Object[] result = new Object[1];
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The call runs on the GL thread's handler; the result or exception comes back through the
        // one-element arrays, and the latch makes them visible here.
        Cocos2dxActivity.glHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = method.invoke(null, values);
                } catch (InvocationTargetException e) {
                    failure[0] = e.getCause();
                } catch (Throwable e) {
                    failure[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // The main looper is idled while waiting, so a call that posts work to the main thread and
        // waits on it can finish before the 10 s limit.
        while (!done.await(5, TimeUnit.MILLISECONDS)) {
            if (System.currentTimeMillis() > end) {
                // Only the wait ends; the call itself keeps running on the GL thread.
                throw new IllegalStateException("the call did not return in 10 s");
            }
            idleMain();
        }
        if (failure[0] != null) {
            System.out.println("! " + failure[0]);
        } else if (method.getReturnType() != void.class) {
            System.out.println("= " + result[0]);
        }
    }

    /** Lua runs only once the game's engine activity is up: waits for it (the splash takes 5 s). */
    private void awaitGame() throws Exception {
        // 300 tries of 50 ms give about 15 s; if the game is still not up, the caller goes on with
        // game() returning null.
        for (int i = 0; i < 300 && game() == null; i++) {
            idle(50);
        }
    }

    /** The game's engine activity, or null while it is not up. */
    private Activity game() {
        for (Screen screen : stack) {
            // The first Cocos2dxActivity from the bottom of the stack counts, not necessarily the
            // one in front.
            if (screen.controller.get() instanceof Cocos2dxActivity) {
                return screen.controller.get();
            }
        }
        return null;
    }

    /** How many script words a method takes: its parameters but the Activity, Context and callbacks. */
    private static int wordCount(Method method) {
        int count = 0;
        for (Class<?> parameter : method.getParameterTypes()) {
            // Must agree with the filling loop in call: both skip Context types and interfaces.
            if (!Context.class.isAssignableFrom(parameter) && !parameter.isInterface()) {
                count++;
            }
        }
        return count;
    }

    /** A callback of the given interface that prints each call it receives with its arguments. */
    private static Object printingCallback(final Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // equals, hashCode and toString are answered by identity and the interface name,
                // so they print no callback line.
                if (method.getDeclaringClass() == Object.class) {
                    return "equals".equals(method.getName()) ? Boolean.valueOf(proxy == args[0])
                            : "hashCode".equals(method.getName()) ? Integer.valueOf(System.identityHashCode(proxy)) : type.getSimpleName();
                }
                System.out.println("callback " + type.getSimpleName() + "." + method.getName()
                        + (args == null ? "()" : Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)")));
                Class<?> returns = method.getReturnType();
                // Boolean methods get false, other primitives 0, and object and void methods null.
                return returns == boolean.class ? Boolean.FALSE : returns.isPrimitive() && returns != void.class ? 0 : null;
            }
        });
    }

    private static Object convert(String text, Class<?> to) {
        if (to == int.class || to == Integer.class) {
            return Integer.parseInt(text);
        } else if (to == long.class || to == Long.class) {
            return Long.parseLong(text);
        } else if (to == boolean.class || to == Boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (to == double.class || to == Double.class) {
            return Double.parseDouble(text);
        } else if (to == float.class || to == Float.class) {
            return Float.parseFloat(text);
        } else if (to != String.class && "null".equals(text)) {
            return null;
        }
        return text;
    }

    /** Splits on blanks; a word in '...' or "..." may hold blanks. */
    private static List<String> tokens(String text) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                // An unclosed quote runs to the end of the text: 'a b gives the word "a b".
                int close = text.indexOf(c, i + 1);
                if (close < 0) {
                    close = text.length();
                }
                words.add(text.substring(i + 1, close));
                // Skips the closing quote; text right after it starts a new word, so 'a'b gives a
                // and b.
                i = close + 1;
            } else {
                int end = i;
                while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
                    end++;
                }
                words.add(text.substring(i, end));
                i = end;
            }
        }
        return words;
    }

    /** Lets ms of real time pass, the app's clock with it, handling what the app does meanwhile. */
    private void idle(long ms) throws Exception {
        long start = System.currentTimeMillis();
        long last = start;
        while (true) {
            long now = System.currentTimeMillis();
            // Each pass advances the looper by the real time since the last pass, capped so the
            // total stays ms. For 100 ms with passes at 0, 12 and 103 ms, it idles 0, 12, then 88
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(now - last, start + ms - last)));
            last = now;
            // pump runs on every pass, so screens, alarms and loads that come due are handled
            // during the wait rather than after it.
            pump();
            if (now - start >= ms) {
                return;
            }
            // Keeps the passes about 10 ms apart and never sleeps past the end.
            Thread.sleep(Math.min(10, start + ms - now));
        }
    }

    private void idleMain() {
        try {
            // An exception from a main-thread task is printed and does not end the command.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            System.out.println("! main thread: " + e);
        }
    }

    /**
     * Runs what is due on the main thread and the alarms that are due; opens started screens, closes
     * finished ones, prints dialogs, toasts, notifications.
     */
    private void pump() {
        // At most 20 rounds; each round can start or finish screens or queue loads, and the loop
        // ends at the first round that changes nothing.
        for (int round = 0; round < 20; round++) {
            fireDueAlarms();
            idleMain();
            // Played page loads count as a change, because their callbacks can start screens or
            // queue more loads.
            boolean changed = PageEngine.play();
            Intent started;
            while ((started = Starts.next(app)) != null) {
                // Each started intent takes its recorded caller, if any, out of Starts.
                open(started, Starts.caller(started));
                changed = true;
            }
            // Walking from the top down means that removing a screen shifts only indexes already
            // visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    close(stack.get(i));
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
        }
        // Dialogs, toasts and notifications are printed after the rounds settle; only dialogs
        // still showing then are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialogsSeen.put(dialog, Boolean.TRUE) == null) {
                System.out.println("dialog: " + dialog.getClass().getName());
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object shadow = Shadow.extract(toasts.get(toastsSeen));
            // The toast's text is read from its shadow's field by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(shadow, "text"));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : nm.getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (notificationsSeen.put(n, Boolean.TRUE) == null) {
                System.out.println("notification #" + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** Robolectric fires no alarm by itself; this fires each alarm whose time has come, as the system would. */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // RTC alarms compare with wall time, the others with elapsedRealtime, which idling the
            // main looper advances.
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) {
                try {
                    // A failing alarm is printed and the remaining alarms still fire.
                    alarms.fireAlarm(alarm);
                } catch (RuntimeException e) {
                    System.out.println("! alarm: " + e);
                }
            }
        }
    }

    private void open(Intent intent, Activity caller) {
        try {
            ComponentName component = intent.getComponent();
            // An implicit intent becomes a component only when it resolves to an activity of this
            // app; otherwise it goes to another app.
            if (component == null) {
                ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
                if (resolved != null && app.getPackageName().equals(resolved.activityInfo.packageName)) {
                    component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
                }
            }
            if (component == null || !app.getPackageName().equals(component.getPackageName())) {
                otherApp(intent, caller);
                return;
            }
            // An activity-alias is loaded as its target activity's class.
            Class<? extends Activity> type = Class.forName(targetActivity(component)).asSubclass(Activity.class);
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            // With CLEAR_TOP and an instance already open, the screens above it are closed and it
            // gets the intent through onNewIntent; otherwise a new screen is pushed.
            for (int i = stack.size() - 1; clearTop && i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == type) {
                    while (stack.size() > i + 1) {
                        close(stack.get(stack.size() - 1));
                    }
                    System.out.println("screen again: " + type.getName());
                    // Results waiting for the screen are delivered between onNewIntent and resume.
                    stack.get(i).controller.pause().newIntent(intent);
                    deliverResults();
                    stack.get(i).controller.resume();
                    return;
                }
            }
            if (!stack.isEmpty()) {
                // The screen below is paused and stopped before the new one is created.
                stack.get(stack.size() - 1).controller.pause().stop();
            }
            System.out.println("screen: " + type.getName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // Pushed before setup, so a screen whose setup throws stays on the stack and is closed
            // later like the others.
            stack.add(new Screen(controller, intent, caller));
            controller.setup();
        } catch (Exception | AssertionError e) {
            System.out.println("! could not open " + intent + ": " + e);
        }
    }

    /** The activity that a component names; an activity-alias names its target activity. */
    private String targetActivity(ComponentName component) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            // An alias names its real activity in targetActivity; a plain activity leaves it null.
            if (info.targetActivity != null) {
                return info.targetActivity;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not declared: Class.forName tells
        }
        return component.getClassName();
    }

    /**
     * An intent for another app's activity: printed, and answered as that app would (see "answer"). A
     * permission request is the device's permission dialog: the player allows, unless the script says.
     */
    private void otherApp(Intent intent, Activity caller) {
        // Every intent to another app takes the next answer, so one answer line serves one intent.
        int next = ShareServiceStandIn.takeNextResult();
        boolean ok = next == ShareServiceStandIn.SUCCESS;
        if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
            String[] names = intent.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            // ok grants every requested permission; cancel and fail deny them all.
            Arrays.fill(results, ok ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (ok) {
                shadowOf(app).grantPermissions(names);
            }
            System.out.println("device <- permissions " + Arrays.toString(names) + (ok ? ": allowed" : ": denied"));
            // Answers RESULT_OK with the names and per-name results, and delivers at once if the
            // caller is in front.
            result(caller, intent, Activity.RESULT_OK,
                    new Intent().putExtra(REQUEST_PERMISSIONS_NAMES, names).putExtra(REQUEST_PERMISSIONS_RESULTS, results));
            deliverResults();
            return;
        }
        String target = intent.getPackage() != null ? intent.getPackage()
                : intent.getComponent() != null ? intent.getComponent().getPackageName() : "(any app)";
        StringBuilder line = new StringBuilder("app ").append(target).append(" <- ").append(intent.getAction());
        if (intent.getData() != null) {
            line.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            line.append(" type ").append(intent.getType());
        }
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            line.append(" text \"").append(intent.getStringExtra(Intent.EXTRA_TEXT).replace("\n", "\\n")).append('"');
        }
        if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            line.append(" stream ").append((Object) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        System.out.println(line);
        boolean cancel = next == ShareServiceStandIn.CANCEL;
        // A file is answered only with ok, and only once.
        Uri file = ok && answerFile != null ? Uri.fromFile(answerFile) : null;
        answerFile = null;
        // Only a start for a result is answered; any other intent is just printed.
        if (caller != null) {
            System.out.println("app " + target + " -> " + (ok ? "ok" : cancel ? "cancel" : "fail") + (file != null ? " " + file : ""));
            // fail gives RESULT_FIRST_USER, a code that is neither ok nor cancel.
            result(caller, intent, ok ? Activity.RESULT_OK : cancel ? Activity.RESULT_CANCELED : Activity.RESULT_FIRST_USER,
                    file != null ? new Intent().setData(file) : null);
            deliverResults();
        }
    }

    /** A result for the activity that asked; Android holds it until that activity is in front. */
    private void result(Activity caller, Intent request, int code, Intent data) {
        results.add(new Object[]{caller, request, code, data});
        // The wait is announced when another screen is in front.
        if (stack.isEmpty() || top() != caller) {
            System.out.println("result for " + caller.getClass().getName() + " waits until it is in front");
        }
    }

    /** Hands the activity in front the results that wait for it. */
    private void deliverResults() {
        // Only results for the activity in front are delivered; the others stay queued in order.
        for (Iterator<Object[]> i = results.iterator(); i.hasNext() && !stack.isEmpty(); ) {
            Object[] result = i.next();
            if (result[0] == top()) {
                i.remove();
                // The activity gets onActivityResult with the request intent, code and data.
                shadowOf(top()).receiveResult((Intent) result[1], (Integer) result[2], (Intent) result[3]);
            }
        }
    }

    private void close(Screen screen) {
        // Only the front screen is running, so only it is paused and stopped before destroy.
        boolean wasTop = screen == stack.get(stack.size() - 1);
        stack.remove(screen);
        Activity activity = screen.controller.get();
        try {
            if (wasTop) {
                screen.controller.pause().stop();
            }
            screen.controller.destroy();
        } catch (RuntimeException e) {
            System.out.println("! closing " + activity.getClass().getName() + ": " + e);
        }
        System.out.println("screen closed: " + activity.getClass().getName());
        // Results still waiting for the closed activity are dropped.
        results.removeIf(result -> result[0] == activity);
        if (screen.caller != null && !screen.caller.isFinishing()) {
            // A screen started for a result answers its caller with the code and data it set,
            // unless the caller is itself finishing.
            result(screen.caller, screen.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        // The new front screen is restarted, gets its waiting results, then resumes; a finishing
        // one is left for pump to close.
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).controller.restart();
            deliverResults();
            stack.get(stack.size() - 1).controller.resume();
        }
    }

    // Throws rather than returning null, so commands on an empty stack fail with a plain message.
    private Activity top() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no screen is open");
        }
        return stack.get(stack.size() - 1).controller.get();
    }

    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The most recently shown dialog that is still showing counts as the top one.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View topRoot() {
        Dialog dialog = topDialog();
        // Commands act on the top dialog's window when one shows, else on the front activity's.
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** A visible view of the top window by id name ("name" in the app, "android:name" for the platform's). */
    private View view(String idName) {
        View found = find(topRoot(), view -> idName.equals(idName(view)), true);
        if (found == null) {
            throw new IllegalArgumentException("no visible view " + idName + " on " + topName());
        }
        return found;
    }

    /** The first view at or below this one that matches; with visibleOnly, hidden views and what they hold are passed over. */
    private static View find(View view, Predicate<View> match, boolean visibleOnly) {
        // A hidden view hides its whole subtree, so tap and type reach only what a player could
        // see.
        if (visibleOnly && view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match, visibleOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            // An id without a resource name throws here and counts as no id.
            String pkg = view.getResources().getResourcePackageName(view.getId());
            String name = view.getResources().getResourceEntryName(view.getId());
            // Platform ids get the android: prefix, to tell them from app ids of the same name.
            return "android".equals(pkg) ? "android:" + name : name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The WebView of a window, shown or not (a page shows its loading state until it has loaded). */
    private WebView webView(View view) {
        // Hidden views are searched too, since the WebView can still be hidden while its page
        // loads.
        View found = find(view, candidate -> candidate instanceof WebView, false);
        if (found == null) {
            throw new IllegalArgumentException("no page on " + topName());
        }
        return (WebView) found;
    }

    private String topName() {
        Dialog dialog = topDialog();
        return dialog != null ? "dialog " + dialog.getClass().getName() + " over " + top().getClass().getName()
                : top().getClass().getName();
    }

    /** Prints the top screen or dialog: each visible view with an id or a text. */
    private void show() {
        System.out.println("top: " + topName());
        print(topRoot(), 1);
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // Views with neither id nor text are not printed, but their children still are, at the
        // same depth.
        boolean shown = id != null || (text != null && text.length() > 0);
        if (shown) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            line.append(view.getClass().getSimpleName());
            if (id != null) {
                line.append(" #").append(id);
            }
            if (text != null && text.length() > 0) {
                line.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            if (view instanceof WebView) {
                // The URL is null until PageEngine has played a page load for this view.
                line.append(" page ").append(PageEngine.pageUrl((WebView) view));
            }
            if (view instanceof Checkable) {
                line.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), shown ? depth + 1 : depth);
            }
        }
    }

    /** Renders the top window to a PNG file. */
    private void shot(String file) throws Exception {
        View root = topRoot();
        // A view not yet laid out has size 0; the bitmap is at least 1 by 1, so createBitmap gets
        // valid sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(file);
        if (out.getParentFile() != null) {
            // Missing parent folders are made first.
            out.getParentFile().mkdirs();
        }
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value does not affect it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("shot " + out.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
