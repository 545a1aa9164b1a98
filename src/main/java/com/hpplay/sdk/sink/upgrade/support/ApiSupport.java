/*
 * Answers through reflection whether a class or field exists in the running host, and reads static
 * field values; every failure becomes false, null or 0 rather than an exception.
 */
package com.hpplay.sdk.sink.upgrade.support;

import java.lang.reflect.Field;

/**
 * Reflection helpers that let the BU work with host classes of other versions: a field is used
 * only when it exists with the expected type (Field.getType().toString(), e.g. "int" or
 * "class java.lang.String").
 */
public class ApiSupport {
    private static final String TAG = "ApiSupport";
    public static final String TYPE_STRING = "class java.lang.String";

    public static boolean findClassByName(String className) {
        try {
            // Class.forName also initializes the class, so a class that is found runs its static
            // initializer here.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * @param target a Class, or an instance whose class is searched
     */
    public static boolean findFiledByName(Object target, String fieldName, String type) {
        if (target == null) {
            return false;
        }
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            // getField sees only public fields, including inherited ones.
            Field field = cls.getField(fieldName);
            return field.getType().toString().equals(type);
        } catch (Throwable e) {
            SinkLog.i(TAG, "findFiledByName not found " + fieldName);
            return false;
        }
    }

    /**
     * @return the static field's value as a string, or null when the class or a field of that type
     * is missing
     */
    public static String getValueByName(String className, String fieldName, String type) {
        try {
            // getDeclaredField sees fields of any visibility, but only those declared by this
            // class and not inherited ones.
            Field field = Class.forName(className).getDeclaredField(fieldName);
            if (!field.getType().toString().equals(type)) {
                return null;
            }
            field.setAccessible(true);
            // A null receiver works only for static fields; an instance field throws, which yields
            // null.
            Object value = field.get(null);
            return value == null ? null : value.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    public static int getFieldsLengthFrom(String className) {
        try {
            // A missing class and a class with no declared fields both return 0.
            return Class.forName(className).getDeclaredFields().length;
        } catch (Throwable e) {
            return 0;
        }
    }
}
