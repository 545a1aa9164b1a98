/*
 * Classifies the running device by reading Android system properties and comparing them against
 * fixed values. Each device check reads the 24-character prefix property through the shared
 * reflective reader, takes its first 12 and last 9 characters, and returns true when that pair
 * matches one of the method's listed pairs. The version checks read the version property instead,
 * and isVidaaAtLeastFour falls back to the prefix comparison when the version does not settle the
 * answer. There are no fields, so every call reads the properties again.
 */
package com.zalmevik.hitv.hicloud.startapp;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class DeviceModelChecker {

	// Matches the first 12 and last 9 characters of the device prefix property
	public static boolean isVidaaOne() {
		String value = "";
		String prefixPart1 = "861003009000";
		String prefixPart2 = "000000056";
		value = getSystemProperty("ro.product.hitdeviceprefix");
		// Only 24-character values are compared: characters 0 to 11 and 15 to 23. Characters 12 to
		// 14 are ignored.
		if (!TextUtils.isEmpty(value) && value.length() == 24) {
			String splitedPart1 = value.substring(0, 12);
			// 12 + 3 is 15 and the end index 24 is exclusive, so this yields characters 15 to 23,
			// nine in all, the same length as every second-part constant.
			String splitedPart2 = value.substring(12 + 3, 24);
			if (prefixPart1.equals(splitedPart1) && prefixPart2.equals(splitedPart2)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Accepts four pairs whose first parts are identical, so in practice only the last nine
	 * characters decide the result.
	 */
	public static boolean isVidaaTwo() {
		String value = "";
		String prefixPart1 = "861003009000";
		String prefixPart2 = "000000703";

		String prefixPart3 = "861003009000";
		String prefixPart4 = "000000059";
		
		String prefixPart7 = "861003009000";
		String prefixPart8 = "000000706";
		String prefixPart5 = "861003009000";
		String prefixPart6 = "000000705";
		
		value = getSystemProperty("ro.product.hitdeviceprefix");
		if (!TextUtils.isEmpty(value) && value.length() == 24) {
			String splitedPart1 = value.substring(0, 12);
			String splitedPart2 = value.substring(12 + 3, 24);
			// && binds tighter than ||, so each line is one complete pair: both halves of a pair
			// must match.
			if (prefixPart1.equals(splitedPart1) && prefixPart2.equals(splitedPart2) 
					|| prefixPart3.equals(splitedPart1) && prefixPart4.equals(splitedPart2) 
					|| prefixPart7.equals(splitedPart1) && prefixPart8.equals(splitedPart2)
					|| prefixPart5.equals(splitedPart1) && prefixPart6.equals(splitedPart2)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same split and comparison as isVidaaOne, accepting two pairs.
	 */
	public static boolean isVidaaThree() {
		String value = "";

		String prefixPart5 = "861003009000";
		String prefixPart6 = "000000710";
		String prefixPart7 = "861003009000";
		String prefixPart8 = "000000709";
		value = getSystemProperty("ro.product.hitdeviceprefix");
		if (!TextUtils.isEmpty(value) && value.length() == 24) {
			String splitedPart1 = value.substring(0, 12);
			String splitedPart2 = value.substring(12 + 3, 24);
			if (prefixPart5.equals(splitedPart1) && prefixPart6.equals(splitedPart2) 
				|| prefixPart7.equals(splitedPart1) && prefixPart8.equals(splitedPart2)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The comparison is exact and case-sensitive, so a value such as "TRUE" or "1" does not count.
	 */
	public static boolean isSiloSupported() {
		String value = "";
		value = getSystemProperty("AppStore.Silo_supported");
		// Either of the two properties being exactly "true" is enough.
		if (!TextUtils.isEmpty(value)) {
			if (value.equals("true")) return true;
		}
		// Read only when the first property is empty or not "true".
		value = getSystemProperty("ReturnToVODFromSiloApp");
		if (!TextUtils.isEmpty(value)) {
			if (value.equals("true")) return true;
		}
		return false;
	}
	
	/**
	 * Accepts two pairs; the first-part check is the same for both.
	 */
	public static boolean isVidaaThreeAlt() {
		String value = "";
		String prefixPart1 = "861003009000";
		String prefixPart2 = "00000070a";

		String prefixPart3 = "861003009000";
		String prefixPart4 = "000000257";
		
		value = getSystemProperty("ro.product.hitdeviceprefix");
		if (!TextUtils.isEmpty(value) && value.length() == 24) {
			String splitedPart1 = value.substring(0, 12);
			String splitedPart2 = value.substring(12 + 3, 24);
			if (prefixPart1.equals(splitedPart1) && prefixPart2.equals(splitedPart2) 
					|| prefixPart3.equals(splitedPart1) && prefixPart4.equals(splitedPart2)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isVidaaSix() {
		// The version string comes straight from the property, so an unset or unreadable property
		// gives "".
		String value = getVidaaVersion();
		// A prefix check, so a version such as "60" would also count.
		if(!StartAppLogUtils.isEmpty(value) && value.startsWith("6")) {
			return true;
		}
		return false;
	}
	
	public static boolean isVidaaAtLeastFour() {
		String value = getVidaaVersion();
		// A version that parseFloat cannot read is treated as unknown.
		if(!StartAppLogUtils.isEmpty(value)) {
			try {
				// With "4.0" or "4.5" this returns true. A readable version below 4.0, such as
				// "3.9", does not return here and continues to the prefix check below.
				if (Float.parseFloat(value)>=4.0f) {
					return true;
				}
			} catch (NumberFormatException e) {
				Log.d("test", "unparsable vidaaVersion="+value);
			}
		}
		
		// A missing or unreadable version falls back to matching the device prefix property.
		String prefixPart4 = "861003009000";
		String prefixPart5 = "00000060a";
				
		String prefixPart6 = "861003009000";
		String prefixPart7 = "00000060b";		
		
		String prefixPart8= "861003009000";
		String prefixPart9 = "000000084";			
		
		value = getSystemProperty("ro.product.hitdeviceprefix");
		
		// Same layout as the other device checks: a 24-character value split at 12 and 15.
		if (!TextUtils.isEmpty(value) && value.length() == 24) {
			String splitedPart1 = value.substring(0, 12);
			String splitedPart2 = value.substring(12 + 3, 24);					
		
			if (prefixPart4.equals(splitedPart1) && prefixPart5.equals(splitedPart2) 
					|| prefixPart6.equals(splitedPart1) && prefixPart7.equals(splitedPart2)
					|| prefixPart8.equals(splitedPart1) && prefixPart9.equals(splitedPart2)) {
				return true;
			}				
		}	
		
		return false;
	}
	
	public static String getVidaaVersion() {
		String value = getSystemProperty("ro.product.vidaa.version");
		// Logs under the tag "test" on every call, including each call from isVidaaSix and
		// isVidaaAtLeastFour.
		Log.d("test", "vidaaVersion="+value);
		return value;
	}

	// Reads a system property through reflection on android.os.SystemProperties
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static final String getSystemProperty(String s) {
		// Returns "" when reflection fails; callers test for empty before comparing.
		String properties = "";
		try {
			Class clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", new Class[] { String.class });
			// The receiver is null because SystemProperties.get is a static method; the result is
			// cast to String.
			properties = (String) get.invoke(null, new Object[] { s });
		} catch (Exception _ex) {
			// Any exception, such as the class or method not being found, is printed and ignored,
			// so the method never throws to its callers.
			_ex.printStackTrace();
		}
		return properties;
	}
}
