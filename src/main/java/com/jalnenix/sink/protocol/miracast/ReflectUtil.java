/*
 * Reaches Wi-Fi P2P and Wi-Fi Display calls on WifiP2pManager and WifiP2pWfdInfo through
 * reflection. Each Method, Field and Constructor is looked up once in a static initializer and
 * cached in a static field. Every call then goes through callMethod, which turns a missing handle,
 * a null target or a thrown call into a fallback value, so callers get -1, false or nothing
 * instead of an exception. WifiP2pWfdInfoReflect wraps one info object, which is read from a
 * device, passed in, or built from three ints, and its getters and setters act on that object.
 */
package com.jalnenix.sink.protocol.miracast;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import com.jalnenix.sink.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    // Invokes the method and falls back to errorValue when the call cannot be made.
    @SuppressWarnings("unchecked")
    private static <T> T callMethod(Method method, Object obj, T errorValue, Object... args) {
        // A null method (its lookup failed) or a null obj for an instance method raises
        // NullPointerException here, so both reach the fallback. The cast to T is unchecked, so a
        // wrong result type would fail in the caller. An IllegalArgumentException from mismatched
        // arguments is not caught and propagates.
        try {
            return (T) method.invoke(obj, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return errorValue;
    }


    public static class WifiP2pManagerReflect {

        private static Method sListenMethod;
        private static Method sSetWFDInfoMethod;
        private static Method sSetDeviceName;

        static {
            // The lookups run in order and the first failure jumps to a catch. If WifiP2pWfdInfo
            // is not found, none of the three handles is set, and each wrapper below then does
            // nothing.
            try {
                Class<?> sWFDInfoClazz = Class.forName("android.net.wifi.p2p.WifiP2pWfdInfo");
                sSetWFDInfoMethod = WifiP2pManager.class.getMethod("setWFDInfo", WifiP2pManager.Channel.class, sWFDInfoClazz, WifiP2pManager.ActionListener.class);
                sSetDeviceName = WifiP2pManager.class.getMethod("setDeviceName", WifiP2pManager.Channel.class, String.class, WifiP2pManager.ActionListener.class);
                sListenMethod = WifiP2pManager.class.getMethod("listen", WifiP2pManager.Channel.class, boolean.class, WifiP2pManager.ActionListener.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        public static void listen(WifiP2pManager manager, WifiP2pManager.Channel channel, boolean enable, WifiP2pManager.ActionListener listener) {
            // The null fallback and the discarded result make a failed call silent apart from the
            // printed stack trace.
            callMethod(sListenMethod, manager, null, channel, enable, listener);
        }

        public static void setWFDInfo(WifiP2pManager manager, WifiP2pManager.Channel channel, Object wifiP2pWfdInfo, WifiP2pManager.ActionListener listener) {
            callMethod(sSetWFDInfoMethod, manager, null, channel, wifiP2pWfdInfo, listener);
        }

        public static void setDeviceName(WifiP2pManager manager, WifiP2pManager.Channel channel, String devName, WifiP2pManager.ActionListener listener) {
            callMethod(sSetDeviceName, manager, null, channel, devName, listener);
        }
    }



    public static class WifiP2pWfdInfoReflect {
        private static Class<?> sInfoClazz;
        private static Constructor<?> sInfoConstructor;
        private static Field sWifiP2pWfdInfoField;
        private static Method sGetDeviceTypeMethod;
        private static Method sGetControlPortMethod;
        private static Method sIsSessionAvailableMethod;
        private static Method sGetMaxThroughputMethod;
        private static Method sSetWfdEnabledMethod;
        private static Method sSetSessionAvailableMethod;
        private static Method sSetCoupledSinkSupportAtSourceMethod;

        /**
         * Keeps 0x1 if the static lookup fails before the platform constant is read.
         */
        public static int PRIMARY_SINK = 0x1;

        static {
            // A failure at any step leaves that handle and all later ones null. For example, a
            // missing wfdInfo field on WifiP2pDevice leaves PRIMARY_SINK at 0x1, and every getter
            // then returns its fallback.
            try {
                sWifiP2pWfdInfoField = WifiP2pDevice.class.getField("wfdInfo");
                sInfoClazz = Class.forName("android.net.wifi.p2p.WifiP2pWfdInfo");
                // From API 30 the constant is named DEVICE_TYPE_PRIMARY_SINK, and before that
                // PRIMARY_SINK. getInt(null) reads it as a static field.
                PRIMARY_SINK = sInfoClazz.getField(Build.VERSION.SDK_INT >= 30 ? "DEVICE_TYPE_PRIMARY_SINK" : "PRIMARY_SINK").getInt(null);
                sInfoConstructor = sInfoClazz.getConstructor(int.class, int.class, int.class);
                sGetDeviceTypeMethod = sInfoClazz.getMethod("getDeviceType");
                sGetControlPortMethod = sInfoClazz.getMethod("getControlPort");
                sIsSessionAvailableMethod = sInfoClazz.getMethod("isSessionAvailable");
                sGetMaxThroughputMethod = sInfoClazz.getMethod("getMaxThroughput");
                // Same split by API level: setEnabled from API 30, setWfdEnabled before.
                sSetWfdEnabledMethod = sInfoClazz.getMethod(Build.VERSION.SDK_INT >= 30 ? "setEnabled" : "setWfdEnabled", boolean.class);
                sSetSessionAvailableMethod = sInfoClazz.getMethod("setSessionAvailable", boolean.class);
                sSetCoupledSinkSupportAtSourceMethod = sInfoClazz.getMethod("setCoupledSinkSupportAtSource", boolean.class);

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * The wrapped platform info object. It is null when the device was null, the field read
         * failed or construction failed, and then every getter returns its fallback.
         */
        private Object mInfo;

        public static WifiP2pWfdInfoReflect getInstance(WifiP2pDevice device) {
            return new WifiP2pWfdInfoReflect(device);
        }

        /**
         * Overloads are chosen by the static type, so an argument typed as WifiP2pDevice goes to
         * the device overload, while anything else is wrapped as is.
         */
        public static WifiP2pWfdInfoReflect getInstance(Object info) {
            return new WifiP2pWfdInfoReflect(info);
        }

        public static WifiP2pWfdInfoReflect newInstance(int deviceType, int controlPort, int maxThroughput) {
            return new WifiP2pWfdInfoReflect(deviceType, controlPort, maxThroughput);
        }

        public static Object getWFDInfoObject(WifiP2pDevice device) {
            try {
                // A null device or an unresolved field raises NullPointerException here, which
                // yields null.
                return sWifiP2pWfdInfoField.get(device);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        private WifiP2pWfdInfoReflect(WifiP2pDevice device) {
            if (device == null) {
                Logger.w(TAG, "WifiP2pWfdInfoReflect: WifiP2pDevice is null !");
                // mInfo stays null, so later calls on this wrapper return fallbacks.
                return;
            }
            mInfo = getWFDInfoObject(device);
        }

        private WifiP2pWfdInfoReflect(int deviceType, int controlPort, int maxThroughput) {

            try {
                // Arguments go to the three-int constructor in the order device type, control
                // port, max throughput. If the constructor was not resolved, the
                // NullPointerException is caught and mInfo stays null.
                mInfo = sInfoConstructor.newInstance(deviceType, controlPort, maxThroughput);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        private WifiP2pWfdInfoReflect(Object info) {
            mInfo = info;
        }

        public Object get() {
            return mInfo;
        }

        public int getDeviceType() {
            // The boxed result is unboxed to int here, and -1 stands for a null mInfo or an
            // unresolved getter.
            return callMethod(sGetDeviceTypeMethod, mInfo, -1);
        }

        public int getControlPort() {
            return callMethod(sGetControlPortMethod, mInfo, -1);
        }

        public boolean isSessionAvailable() {
            // The false fallback means a missing info object reads as no session available.
            return callMethod(sIsSessionAvailableMethod, mInfo, false);
        }

        public int getMaxThroughput() {
            return callMethod(sGetMaxThroughputMethod, mInfo, -1);
        }

        public void setWfdEnabled(boolean enabled) {
            // Acts on the wrapped object only. get() returns that object, which is the form
            // WifiP2pManagerReflect.setWFDInfo takes.
            callMethod(sSetWfdEnabledMethod, mInfo, null, enabled);
        }

        public void setSessionAvailable(boolean available) {
            callMethod(sSetSessionAvailableMethod, mInfo, null, available);
        }

        public void setCoupledSinkSupportAtSource(boolean enabled) {
            callMethod(sSetCoupledSinkSupportAtSourceMethod, mInfo, null, enabled);
        }
    }
}
