package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import localserver.LocalServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start command: runs the app in Robolectric with the local server, launches the launcher
 * activity and plays a script of Lua calls and user actions (see README, "The start command").
 * Prints each Lua callback (the bridge stand-in does), each screen that opens or closes, each dialog
 * and each toast. Run with -Dtest=StartCommand -Dscript=FILE; the class name does not match the test
 * patterns, so the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartCommand {

    /** One open activity and the intent it was started with, bottom of the stack first. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity caller;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final Map<Dialog, Boolean> dialogsSeen = new IdentityHashMap<>();
    private final Map<Notification, Boolean> notificationsSeen = new IdentityHashMap<>();
    private int toastsSeen;
    private Application app;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "examples/start.txt");
        List<String> lines = Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
        app = RuntimeEnvironment.getApplication();
        LocalServer server = new LocalServer(LocalServer.DEFAULT_PORT);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("start " + launch.getComponent().getClassName());
            open(launch, null);
            pump();
            for (String line : lines) {
                line = line.trim();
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
                pump();
            }
        } finally {
            while (!stack.isEmpty()) {
                close(stack.get(stack.size() - 1));
            }
            server.stop();
            System.out.println("end");
        }
    }

    private void step(String line) throws Exception {
        String[] head = line.split("\\s+", 3);
        String rest = line.substring(head[0].length()).trim();
        switch (head[0]) {
            case "call":
                call(tokens(rest));
                break;
            case "wait":
                idle(Long.parseLong(head[1]));
                break;
            case "tap":
                View target = view(head[1]);
                if (!target.performClick()) {
                    System.out.println("! " + head[1] + " took no click");
                }
                break;
            case "type":
                ((TextView) view(head[1])).setText(head.length > 2 ? head[2] : "");
                break;
            case "back":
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
        awaitGame();
        ActivityController<? extends Activity> front = stack.get(stack.size() - 1).controller;
        front.pause().stop();
        JPushInterface.deliverMessage(app, json);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification pushed = null;
        for (long end = System.currentTimeMillis() + 5000; pushed == null && System.currentTimeMillis() < end; ) {
            idleMain();
            Thread.sleep(10);
            for (StatusBarNotification posted : nm.getActiveNotifications()) {
                if (!notificationsSeen.containsKey(posted.getNotification())) {
                    pushed = posted;
                }
            }
        }
        front.restart();
        if (pushed == null) {
            System.out.println("! the push posted no notification");
            front.resume();
            return;
        }
        Notification n = pushed.getNotification();
        notificationsSeen.put(n, Boolean.TRUE);
        System.out.println("notification #" + pushed.getId() + ":");
        if (n.contentView != null) {
            print(n.contentView.apply(app, null), 1);
        } else {
            System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("tap notification #" + pushed.getId());
        n.contentIntent.send();
    }

    /** "call Class method args...": a public static of org.cocos2dx.lua, run on the GL thread as Lua does. */
    private void call(List<String> words) throws Exception {
        awaitGame();
        Class<?> type = Class.forName("org.cocos2dx.lua." + words.get(0));
        String name = words.get(1);
        final List<String> args = words.subList(2, words.size());
        Method found = null;
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == args.size()) {
                found = m;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.size() + " arguments");
        }
        final Method method = found;
        final Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(args.get(i), method.getParameterTypes()[i]);
        }
        final Object[] result = new Object[1];
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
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
        while (!done.await(5, TimeUnit.MILLISECONDS)) {
            if (System.currentTimeMillis() > end) {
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
        for (int i = 0; i < 300 && !gameRunning(); i++) {
            idle(50);
        }
    }

    private boolean gameRunning() {
        for (Screen screen : stack) {
            if (screen.controller.get() instanceof Cocos2dxActivity) {
                return true;
            }
        }
        return false;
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
                int close = text.indexOf(c, i + 1);
                if (close < 0) {
                    close = text.length();
                }
                words.add(text.substring(i + 1, close));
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(now - last, start + ms - last)));
            last = now;
            pump();
            if (now - start >= ms) {
                return;
            }
            Thread.sleep(Math.min(10, start + ms - now));
        }
    }

    private void idleMain() {
        try {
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
        for (int round = 0; round < 20; round++) {
            fireDueAlarms();
            idleMain();
            boolean changed = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                open(started, stack.isEmpty() ? null : top());
                changed = true;
            }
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
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialogsSeen.put(dialog, Boolean.TRUE) == null) {
                System.out.println("dialog: " + dialog.getClass().getName());
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object shadow = Shadow.extract(toasts.get(toastsSeen));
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
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) {
                try {
                    alarms.fireAlarm(alarm);
                } catch (RuntimeException e) {
                    System.out.println("! alarm: " + e);
                }
            }
        }
    }

    private void open(Intent intent, Activity caller) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            for (int i = stack.size() - 1; clearTop && i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == type) {
                    while (stack.size() > i + 1) {
                        close(stack.get(stack.size() - 1));
                    }
                    System.out.println("screen again: " + type.getName());
                    stack.get(i).controller.pause().newIntent(intent).resume();
                    return;
                }
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.pause().stop();
            }
            System.out.println("screen: " + type.getName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(new Screen(controller, intent, caller));
            controller.setup();
        } catch (Exception | AssertionError e) {
            System.out.println("! could not open " + intent + ": " + e);
        }
    }

    private void close(Screen screen) {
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
        if (screen.caller != null && !screen.caller.isFinishing()) {
            try {
                shadowOf(screen.caller).receiveResult(screen.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started with startActivity: no result goes back
            }
        }
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    private Activity top() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no screen is open");
        }
        return stack.get(stack.size() - 1).controller.get();
    }

    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View topRoot() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** A visible view of the top window by id name ("name" in the app, "android:name" for the platform's). */
    private View view(String idName) {
        View found = find(topRoot(), idName);
        if (found == null) {
            throw new IllegalArgumentException("no visible view " + idName + " on " + topName());
        }
        return found;
    }

    private View find(View view, String idName) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (idName.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idName);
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
            String pkg = view.getResources().getResourcePackageName(view.getId());
            String name = view.getResources().getResourceEntryName(view.getId());
            return "android".equals(pkg) ? "android:" + name : name;
        } catch (RuntimeException e) {
            return null;
        }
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
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(file);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("shot " + out.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
