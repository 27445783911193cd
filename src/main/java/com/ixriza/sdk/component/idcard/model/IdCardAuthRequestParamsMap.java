/*
 * Builds a HashMap of request parameters for an ID card authentication call. Fixed keys cover the
 * game user ID, real name and ID number, and putParam adds any other entry. The private
 * constructor means instances come only from Builder. Setting the same key twice keeps the last
 * value.
 */
package com.ixriza.sdk.component.idcard.model;

import android.text.TextUtils;

import java.util.HashMap;

public class IdCardAuthRequestParamsMap extends HashMap {

    private static final String GAME_USER_ID_KEY = "gameUserId";
    private static final String REAL_NAME_KEY = "realName";
    private static final String ID_NUM_KEY = "idNum";

    private IdCardAuthRequestParamsMap(int size){
        super(size);
    }

    public static class Builder{

        private IdCardAuthRequestParamsMap params;

        public Builder(){
            params = new IdCardAuthRequestParamsMap(16);
        }

        /**
         * Returns the builder's own map, not a copy, so setter calls after build still change the
         * map that was returned.
         */
        public IdCardAuthRequestParamsMap build(){
            return params;
        }

        public Builder setGameUserId(String gameUserId) {
            params.put(GAME_USER_ID_KEY, gameUserId);
            return this;
        }

        public Builder setRealName(String realName) {
            params.put(REAL_NAME_KEY, realName);
            return this;
        }

        public Builder setIdNum(String idNum) {
            params.put(ID_NUM_KEY, idNum);
            return this;
        }

        public Builder putParam(String key, Object value) {
            // A null or empty key is skipped without error. A null value is still stored.
            if(TextUtils.isEmpty(key)){
                return this;
            }
            params.put(key, value);
            return this;
        }
    }
}
