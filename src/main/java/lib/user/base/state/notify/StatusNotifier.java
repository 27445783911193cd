/*
 * A singleton keeps the listener list under its own lock; notifyStatusChanged moves to the main
 * thread if needed, copies the list and calls each listener outside the lock.
 */
package lib.user.base.state.notify;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells screens that a sign-in provider's status (such as the Facebook session) changed. Screens
 * register while they live; listeners are told on the main thread.
 */
public class StatusNotifier {

    private static final StatusNotifier INSTANCE = new StatusNotifier();

    private final List<OnStatusChangedListener> listeners = new ArrayList<>();

    public static StatusNotifier getInstance() {
        return INSTANCE;
    }

    public synchronized void register(OnStatusChangedListener listener) {
        // Null and duplicate listeners are ignored, so each registered listener is called once per
        // notification.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(OnStatusChangedListener listener) {
        listeners.remove(listener);
    }

    public void notifyStatusChanged() {
        // Off the main thread the method reposts itself to the main looper and returns, so
        // listeners run later, not during this call.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyStatusChanged();
                }
            });
            return;
        }
        List<OnStatusChangedListener> current;
        synchronized (this) {
            // Snapshot taken under the lock so a listener may register or unregister during its
            // own callback without upsetting the loop.
            current = new ArrayList<>(listeners);
        }
        for (OnStatusChangedListener listener : current) {
            listener.onStatusChanged();
        }
    }

    public interface OnStatusChangedListener {
        void onStatusChanged();
    }
}
