// Stand-in for the channel SDK's Extend, cut to what TargetConfigure.getChannel() needs so that the
// billing code compiles; the channel SDK stand-in (another area) replaces this file.
package com.anduc;

public class Extend {

    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    /** The channel type; none is configured here, so 0. */
    public int getChannelType() {
        return 0;
    }
}
