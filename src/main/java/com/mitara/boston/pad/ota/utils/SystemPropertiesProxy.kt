/*
 * Reads Android system properties through reflection. It loads android.os.SystemProperties through
 * the caller's class loader and invokes its static get method. Each call repeats the class and
 * method lookup with no caching. Any reflection failure reaches the caller as one of the declared
 * exceptions.
 */
package com.mitara.boston.pad.ota.utils

import android.content.Context
import java.lang.reflect.InvocationTargetException

object SystemPropertiesProxy {
    /**
     * 读
     */
    @Throws(
        IllegalArgumentException::class,
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun get(context: Context, key: String): String {
        val cl = context.classLoader
        val SystemProperties = cl.loadClass("android.os.SystemProperties")
        //参数类型
        val paramTypes = arrayOfNulls<Class<*>>(1)
        paramTypes[0] = String::class.java
        // Resolves the one-String overload of get.
        val get = SystemProperties.getMethod("get", *paramTypes)
        //参数
        val params = arrayOfNulls<Any>(1)
        params[0] = key
        // Because get is static, the receiver passed to invoke is ignored, so passing the Class
        // object itself works.
        return get.invoke(SystemProperties, *params) as String
    }

    /**
     * 读
     */
    @Throws(
        IllegalArgumentException::class,
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun get(context: Context, key: String, def: String): String {
        val cl = context.classLoader
        val SystemProperties = cl.loadClass("android.os.SystemProperties");
        //参数类型
        val paramTypes = arrayOfNulls<Class<*>>(2);
        paramTypes[0] = String::class.java;
        paramTypes[1] = String::class.java;
        // Resolves the two-String overload of get, which takes a default value as its second
        // argument.
        val get = SystemProperties.getMethod("get", *paramTypes);
        return get.invoke(SystemProperties, key, def) as String;
    }
}
