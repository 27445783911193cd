/*
 * Builds a user summary from an AccountInfo. parse copies the type, id and name, fills originalId
 * from the device identifier, and takes the auth id from the session id or, when that is empty,
 * from the identifier's auth id. Facebook fields are normalized to empty strings. The type
 * constants repeat AccountInfo's codes, and parse copies the code unchanged.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

public class IxriZaUserInfo {
    /**
     * 游客
     */
    public static final String USER_TYPE_GUEST = "01";
    /**
     * 普通用户
     */
    public static final String USER_TYPE_NORMAL = "02";
    /**
     * 渠道用户
     */
    public static final String USER_TYPE_CHANNEL = "03";
    /**
     * The type of user, one of the statics above
     */
    private String userType;
    /**
     * User ID
     */
    private String userId;
    /**
     * User name
     */
    private String userName;
    /**
     * Original ID
     */
    private String originalId;
    /**
     * Authentication ID
     */
    private String authId;
    /**
     * FB ID
     */
    private String facebookUserid = "";
    /**
     * FB username
     */
    private String facebookUsername;

    /**
     * A null account yields an empty instance: every field is null except facebookUserid, which
     * keeps its "" initializer.
     */
    public static IxriZaUserInfo parse(AccountInfo info) {
        IxriZaUserInfo userInfo = new IxriZaUserInfo();
        if (info == null) {
            return userInfo;
        }
        userInfo.setUserType(info.getUserType());
        userInfo.setUserId(info.getUserId());
        userInfo.setUserName(info.getName());
        // originalId is not taken from the account; it comes from the identifier singleton
        // obtained for the application context.
        userInfo.setOriginalId(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdIdSync());
        // An empty or null session id falls back to the identifier's auth id; for example
        // sessionId "" gives getAuthIdSync's value, while "abc" is used as is.
        if (TextUtils.isEmpty(info.getSessionId())) {
            userInfo.setAuthId(
                    IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getAuthIdSync()
            );
        } else {
            userInfo.setAuthId(info.getSessionId());
        }
        // Null Facebook values become "", so after parsing a non-null account neither Facebook
        // getter returns null; other fields may still be null.
        userInfo.setFacebookUserid(info.getFacebookId() == null ? "" : info.getFacebookId());
        userInfo.setFacebookUsername(
                info.getFacebookName() == null ? "" : info.getFacebookName()
        );
        return userInfo;
    }

    public String getAuthId() {
        return authId;
    }

    public String getFacebookUserid() {
        return facebookUserid;
    }

    public String getFacebookUsername() {
        return facebookUsername;
    }

    public String getOriginalId() {
        return originalId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    /**
     * The setters accept null, so the empty-string guarantee holds only for instances built by
     * parse.
     */
    public void setFacebookUserid(String facebookId) {
        this.facebookUserid = facebookId;
    }

    public void setFacebookUsername(String facebookUserName) {
        this.facebookUsername = facebookUserName;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        return "IxriZaUserInfo{" +
                "userType='" + userType + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", originalId='" + originalId + '\'' +
                ", authId='" + authId + '\'' +
                ", facebookUserid='" + facebookUserid + '\'' +
                ", facebookUsername='" + facebookUsername + '\'' +
                '}';
    }
}
