/*
 * Models one user account. Gson maps server JSON onto the annotated fields, while lastLoginTime
 * and isCanAutoLogin are local state kept alongside them and written out under their own field
 * names when the object is serialized. parseAccountInfo turns a JSON string into an instance or
 * null, and parseAccountInfoToJsonStr writes one back, so an account can be stored as text and
 * read again. The type checks classify the usertype code, isLocalSessionIdOverdue ages the session
 * from lastLoginTime, and clone gives a field-by-field copy.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Gson builds instances through the implicit no-argument constructor, so isCanAutoLogin keeps its
 * true default and lastLoginTime stays 0 when the JSON lacks those keys.
 */
public final class AccountInfo implements Cloneable {
    /**
     * 游客
     */
    public static final String TYPE_GUEST = "01";
    /**
     * 帐号
     */
    public static final String TYPE_NORMAL = "02";
    /**
     * 渠道
     */
    public static final String TYPE_CHANNEL = "03";
    /**
     * The last login time
     */
    private long lastLoginTime;
    /**
     * Whether auto login is allowed
     */
    private boolean isCanAutoLogin = true;
    /**
     * User registration type, 01 guest 02 account 03 channel
     */
    @SerializedName("usertype")
    private String userType;
    /**
     * User ID
     */
    @SerializedName("userid")
    private String userId;
    /**
     *  The session information between client and the server
     */
    @SerializedName("sessionid")
    private String sessionId;

    /**
     * Profile fields; any key absent from the JSON leaves its field null.
     */
    @SerializedName("email")
    private String email;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    /**
     * Third-party account links come as id and name pairs; only the Facebook pair is carried into
     * IxriZaUserInfo.
     */
    @SerializedName("ggid")
    private String googleId;
    @SerializedName("ggname")
    private String googleName;
    @SerializedName("fbid")
    private String facebookId;
    @SerializedName("fbname")
    private String facebookName;
    @SerializedName("igid")
    private String instagramId;
    @SerializedName("igname")
    private String instagramName;
    // 微信用户名
    @SerializedName("wxname")
    private String wechatName;
    // 微信OPENID
    @SerializedName("wxopenid")
    private String wechatOpenId;
    // 微信UNIONID
    @SerializedName("wxunionid")
    private String wechatUnionId;
    // QQ用户名
    @SerializedName("qqname")
    private String qqName;
    // QQ openId
    @SerializedName("qqopenid")
    private String qqOpenId;

    /**
     * Returns null both when Gson fails and when the input is null or empty, since Gson yields
     * null for empty input without throwing; callers must check for null.
     */
    public static AccountInfo parseAccountInfo(String accountJsonStr) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(accountJsonStr, AccountInfo.class);
        } catch (Exception e) {
            // Failures are logged with the raw input and stack trace under the accountParse event,
            // but only for non-empty input; the inner catch keeps a logging failure from turning a
            // parse failure into an exception.
            try {
                if (!TextUtils.isEmpty(accountJsonStr)) {
                    Map<String,String> eventData = new HashMap<>();

                    eventData.put("where", "AccountInfo|parseAccountInfo");
                    eventData.put("what", accountJsonStr);
                    eventData.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("accountParse", eventData);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Gson leaves out null fields by default but writes lastLoginTime and isCanAutoLogin, so a
     * round trip through parseAccountInfo restores the same values.
     */
    public static String parseAccountInfoToJsonStr(AccountInfo accountInfo) {
        Gson gson = new Gson();
        return gson.toJson(accountInfo);
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getGoogleName() {
        return googleName;
    }

    public String getImage() {
        return image;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public String getInstagramName() {
        return instagramName;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public String getName() {
        return name;
    }

    public String getQqName() {
        return qqName;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getWechatName() {
        return wechatName;
    }

    public String getWechatOpenId() {
        return wechatOpenId;
    }

    public String getWechatUnionId() {
        return wechatUnionId;
    }

    public boolean isCanAutoLogin() {
        return isCanAutoLogin;
    }

    /**
     * User type verification.
     * @return true if the user type is missing or guest
     */
    public boolean isGuest() {
        // A null type counts as guest, so an account parsed without usertype is treated as a
        // guest; the channel type "03" is neither guest nor normal.
        return userType == null || userType.equals(TYPE_GUEST);
    }

    /**
     * Determine if the local sessionId has expired
     * @return Return true if sessionId has expired, otherwise return false
     */
    public boolean isLocalSessionIdOverdue() {
        // When lastLoginTime was never set it stays 0, so the difference spans the whole epoch and
        // the session is reported overdue.
        long current = System.currentTimeMillis();
        // Integer division truncates to whole seconds: a login 2,591,999,500 ms ago gives
        // 2,591,999 s, just under the limit, so it is not overdue; a lastLoginTime in the future
        // gives a negative difference and also reads as not overdue.
        long diff = (current - lastLoginTime) / 1000;
        // 30 days in seconds
        return diff >= 2592000L;
    }

    /**
     * User type verification.
     * @return true account type
     */
    public boolean isNormalUser() {
        // Unlike isGuest, a null type yields false here.
        return userType != null && userType.equals(TYPE_NORMAL);
    }

    public void setCanAutoLogin(boolean canAutoLogin) {
        isCanAutoLogin = canAutoLogin;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setGoogleName(String googleName) {
        this.googleName = googleName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInstagramId(String instagramId) {
        this.instagramId = instagramId;
    }

    public void setInstagramName(String instagramName) {
        this.instagramName = instagramName;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }

    public void setWechatOpenId(String wechatOpenId) {
        this.wechatOpenId = wechatOpenId;
    }

    public void setWechatUnionId(String wechatUnionId) {
        this.wechatUnionId = wechatUnionId;
    }

    @Override
    public String toString() {
        // Prints every field, sessionId and all third-party ids included, so the output carries
        // the whole account.
        return "AccountInfo{" +
                "lastLoginTime=" + lastLoginTime +
                ", isCanAutoLogin=" + isCanAutoLogin +
                ", userType='" + userType + '\'' +
                ", userId='" + userId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", googleId='" + googleId + '\'' +
                ", googleName='" + googleName + '\'' +
                ", facebookId='" + facebookId + '\'' +
                ", facebookName='" + facebookName + '\'' +
                ", instagramId='" + instagramId + '\'' +
                ", instagramName='" + instagramName + '\'' +
                ", wechatName='" + wechatName + '\'' +
                ", wechatOpenId='" + wechatOpenId + '\'' +
                ", wechatUnionId='" + wechatUnionId + '\'' +
                ", qqName='" + qqName + '\'' +
                ", qqOpenId='" + qqOpenId + '\'' +
                '}';
    }

    @Override
    public AccountInfo clone() {
        // Object.clone copies each field; the fields are Strings and primitives, so calling a
        // setter on the copy leaves the original untouched.
        AccountInfo newInfo = null;
        try {
            newInfo = (AccountInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            IxriZaLogger.logError(e);
        }
        return newInfo;
    }
}
