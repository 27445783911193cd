// Stand-in for the Cocos2d-x Lua bridge (the Lua state is not part of this project):
// each call prints "lua <- fn arg" and is kept so that tests and the start command can read it.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each call instead of running Lua, and callLuaGlobalFunctionWithString always returns 0
 * here, unlike Cocos2d-x, which runs the named Lua global function.
 */
public class Cocos2dxLuaJavaBridge {

    private static final List<String[]> CALLS = new ArrayList<>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        System.out.println("lua <- " + luaFunctionName + " " + value);
        synchronized (CALLS) {
            CALLS.add(new String[]{luaFunctionName, value});
            CALLS.notifyAll();
        }
        return 0;
    }

    /** Every call so far, in order, each as {function, argument}. */
    public static List<String[]> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    public static void clear() {
        synchronized (CALLS) {
            CALLS.clear();
        }
    }

    /** Waits up to timeoutMs for a call of the given function; returns its argument or null. */
    public static String await(String luaFunctionName, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (CALLS) {
            while (true) {
                for (String[] call : CALLS) {
                    if (call[0].equals(luaFunctionName)) {
                        return call[1];
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                CALLS.wait(left);
            }
        }
    }
}
