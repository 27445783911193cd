package app.ixriza.preload;

/**
 * Call sites still build their message strings before reaching this method.
 */
public class CacheLogger {

    // Intentionally does nothing.
    public static void log(String tag, String message) {
    }
}
