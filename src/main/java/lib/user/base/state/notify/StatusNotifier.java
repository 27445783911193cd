package lib.user.base.state.notify;

/**
 * Tells screens that a sign-in provider's status (such as the Facebook session) changed.
 */
public class StatusNotifier {

    public interface OnStatusChangedListener {
        void onStatusChanged();
    }
}
