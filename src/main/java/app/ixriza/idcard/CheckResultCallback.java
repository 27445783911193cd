package app.ixriza.idcard;

/**
 * Define inform result method after calling checkIdCard
 */
public interface CheckResultCallback {
    /**
     * Inform result after calling checkIdCard
     */
    void onCheckResult(String result, String detail);
}
