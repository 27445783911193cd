/*
 * Looks up a public method by name and exact parameter types, then invokes it. This lets callers
 * reach classes that may be absent from the build. Any lookup or invocation failure propagates to
 * the caller as the declared Exception.
 */
package com.ixriza.sdk.core.util;

import java.lang.reflect.Method;

/**
 * Calls into optional modules by name, so that a module that is left out of a build does not
 * break the others. Null parameter types mean a method without parameters.
 */
public class Reflection {

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object... args) throws Exception {
        // A null target makes Method.invoke call a static method. Class.forName throws
        // ClassNotFoundException when the class is absent.
        return invokeMethod(Class.forName(className), methodName, null, parameterTypes, args);
    }

    public static Object invokeMethod(Class<?> cls, String methodName, Object target, Class<?>[] parameterTypes, Object... args) throws Exception {
        // getMethod finds only public methods, including inherited ones, and needs the parameter
        // types to match exactly.
        Method method = cls.getMethod(methodName, parameterTypes == null ? new Class<?>[0] : parameterTypes);
        // With null parameter types, any args passed are dropped, so the call matches the
        // no-argument method.
        return method.invoke(target, parameterTypes == null ? new Object[0] : args);
    }
}
