/*
 * Holds a single layout resource id as a compile-time constant.
 */
package app.game.sdk.component;

public final class AppR {
    private AppR() {}

    public static final class Layout {
        public static final int LAYOUT_ID = 2131492896;

        private Layout() {}
    }
}
