/*
 * Plain holder for a request message, a denied message and a type string, with getters and
 * setters. No setter checks its input, and each field stays null until it is set.
 */
package com.ixriza.sdk.social.web.model;

public class ChooseWrapper {
    private String requestMsg;
    private String deniedMsg;
    private String type;
    public String getDeniedMsg() {
        return deniedMsg;
    }
    public String getRequestMsg() {
        return requestMsg;
    }
    public String getType() {
        return type;
    }

    public void setDeniedMsg(String deniedMsg) {
        this.deniedMsg = deniedMsg;
    }

    public void setRequestMsg(String requestMsg) {
        this.requestMsg = requestMsg;
    }

    public void setType(String type) {
        this.type = type;
    }
}
