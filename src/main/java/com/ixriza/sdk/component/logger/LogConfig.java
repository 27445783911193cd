/*
 * Immutable pair of switches built through its Builder. IxriZaLogger replaces the whole object to
 * change them, so a config never changes once shared.
 */
package com.ixriza.sdk.component.logger;

/**
 * Which kinds of log IxriZaLogger writes. Both are on unless turned off.
 */
public class LogConfig {
    private final boolean errorEnable;
    private final boolean infoEnable;

    private LogConfig(Builder builder) {
        this.errorEnable = builder.errorEnable;
        this.infoEnable = builder.infoEnable;
    }

    public boolean isErrorEnable() {
        return errorEnable;
    }

    public boolean isInfoEnable() {
        return infoEnable;
    }

    public static class Builder {
        /**
         * Defaults apply to any switch the caller leaves unset; for example, new
         * Builder().infoEnable(false).create() keeps errors on.
         */
        private boolean errorEnable = true;
        private boolean infoEnable = true;

        public Builder errorEnable(boolean enable) {
            this.errorEnable = enable;
            return this;
        }

        public Builder infoEnable(boolean enable) {
            this.infoEnable = enable;
            return this;
        }

        public LogConfig create() {
            return new LogConfig(this);
        }
    }
}
