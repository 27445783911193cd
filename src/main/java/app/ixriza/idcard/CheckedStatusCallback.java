package app.ixriza.idcard;

/**
 * Define inform result method after calling queryIdCardStatus
 */
public interface CheckedStatusCallback {
    /**
     * Inform result after calling queryIdCardStatus
     * @param result The current status of idcard checking
     * @param detail Error information, empty when a status was received
     */
    void onCheckedStatus(String result, String detail);
}
