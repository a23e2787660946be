/*
 * Static helpers for the proxy service. They send broadcasts, start activities and map media
 * source ids to yes/no checks. They parse component strings, read brightness and set it through
 * reflection, and flip bits in protocol values. They compare and set the system clock, and request
 * shutdown. Nearly every method catches its own exceptions and prints or logs them rather than
 * throwing, so callers cannot tell when a call fails.
 */
package com.rendara.proxy.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import com.rendara.proxy.constant.SmartLinkHomeConstant;
import com.rendara.proxy.constant.SmartLinkHomeConstant.MEDIA_SOURCE_ID;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceUtils {

	private static String TAG = ServiceUtils.class.getName();
	
	/**
	 * send messages to APP 
	 */
	public static void sendMessageToAPP(Context ctx, String action, Bundle bundle) {
		// Extras are attached only for a non-null bundle. A failed broadcast is printed, not
		// thrown.
		try {
			Intent intent = new Intent(action);
			if (null != bundle){
				intent.putExtras(bundle);
			}
			ctx.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * map an app name to its source id (null for a null name)
	 */
	public static SmartLinkHomeConstant.MEDIA_SOURCE_ID appNameCheck(String appName){
		// Every non-null name maps to APP; the name's content is not examined.
		if (null == appName) {
			return null;
		}		
		return SmartLinkHomeConstant.MEDIA_SOURCE_ID.APP;
	}

	/**
	 * parse component name , for example ,the result is [com.android.browser,
	 * com.android.browser.BrowserActivity]
	 */
	public static String[] parseComponentName(String componentNameStr) {
		// If neither pattern matches, both entries stay null. A null argument makes matcher throw.
		String[] names = new String[2];
		// if the component is ComponentInfo{com.android.browser/com.android.browser.BrowserActivity}
		String patternStr = "ComponentInfo\\{([\\w\\.]+)\\/([\\w\\.]+)\\}";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher m = pattern.matcher(componentNameStr);
		if (m.find()) {
			String name1 = m.group(1);
			String name2 = m.group(2);
			names[0] = name1;
			names[1] = name2;

		} else {
			// cmp=com.android.browser/com.android.browser.BrowserActivity
			patternStr = "cmp=([\\w\\.]+)\\/([\\w\\.]+)";
			pattern = Pattern.compile(patternStr);
			m = pattern.matcher(componentNameStr);
			// For the short form, a leading dot in the class is expanded. For example,
			// "cmp=com.x/.Main" gives [com.x, com.x.Main]. The ComponentInfo form gets no such
			// expansion.
			if (m.find()) {
				String name1 = m.group(1);
				String name2 = m.group(2);
				names[0] = name1;
				names[1] = name2;
				if (name2.startsWith(".")) {
					names[1] = name1 + name2;
				}
			}
		}
		return names;
	}

	/**
	 * start an application
	 */
	public static void startApp(Context ctx, String packageName, String className, Bundle bundle) {
		try {
			ComponentName c = new ComponentName(packageName, className);
			Intent intent = new Intent();
			intent.setComponent(c);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// When no activity matches, the exception (ActivityNotFoundException) is printed and
			// swallowed.
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * start an application
	 */
	public static void startApp(Context ctx, String action, Bundle bundle) {
		try {
			Intent intent = new Intent(action);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("foryouAppFlag", true);
			if(null != bundle){
				// The bundle is applied after the flag extra, so a bundle key named
				// "foryouAppFlag" overwrites it.
				intent.putExtras(bundle);
				ctx.startActivity(intent);
			}else{
				ctx.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * check whether the MEDIA_SOURCE_ID can be stored
	 */
	public static boolean canBeStoreSource(MEDIA_SOURCE_ID sourceID){
		
		boolean flag = false;
		
		// A null sourceID throws NullPointerException from the enum switch. Only the eight listed
		// sources return true.
		switch (sourceID) {

		case MPEG:
		case IPOD:
		case AUX1:
		case AUX2:
		case NAVIGATION:
		case FM:
		case BTAUDIO:
		case CMMB:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	/**
	 * set or clear the given bit within the low 16 bits
	 */
	public static int changeBitValue(int beChangeValue, int bitPos, int toValue) {
		int temp = (int) Math.pow(2, bitPos);
		if (1 == toValue) {
			// Any toValue other than 1 clears the bit.
			return beChangeValue | temp;
		}

		// The mask is built from 0xFFFF, so clearing also zeroes bits 16 and up. For example,
		// 0x100F0 with bitPos 4 gives mask 0xFFEF and result 0xE0.
		temp = 0xFFFF - temp;
		return beChangeValue & temp;
	}

	/**
	 * get Brightness
	 */
	public static int getBrightness(Context context){
		
		int brightness = 0;
		
		try {
			// If the setting is missing, the result stays 0.
			brightness = Settings.System.getInt(context.getContentResolver(),"screen_brightness");
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		return brightness;
		
	}

	/**
	 * set Brightness
	 */
	public static void setBrightness(Context context,int brightness){
		Class<?> classType = null;
		try {			
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			classType = pm.getClass();
			String methodName = "setBacklightBrightness";
			Object[] parameterValues = new Object[] { Integer.valueOf(brightness) };
			Class<?>[] parameterTypes = new Class<?>[] {Integer.class};
			// The call is looked up with Integer as its parameter type. Any failure is printed and
			// the brightness is left unchanged.
			ReflectPrivateMethodUtil.invoke(pm, methodName, parameterTypes, parameterValues);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isEventSource
	 */
	public static boolean isEventSource(MEDIA_SOURCE_ID sourceID) {

		boolean flag = false;

		switch (sourceID) {

		case MPEG:
		case TPMS:
		case BTPHONE:
		case G3PHONE:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}

		return flag;
	}

	/**
	 * get system properties
	 */
	public static String getSystemProperties(String key) {
		Class<?> classType = null;
		try {
			// This calls a static getString(String) on android.os.Build. The previous
			// accessibility flag is restored on both paths out of the try. A null result or an
			// exception yields "".
			String systemPropertiesClsName = "android.os.Build";
			classType = Class.forName(systemPropertiesClsName);
			String methodName = "getString";
			Object[] parameterValues = new Object[] { key };
			Class<?>[] parameterTypes = new Class<?>[] { String.class };
			Method method = ReflectPrivateMethodUtil.getMethod(classType,methodName, parameterTypes);
			boolean b = method.isAccessible();
			method.setAccessible(true);
			Object obj = method.invoke(null, parameterValues);
			if (obj!=null) {
				method.setAccessible(b);
				return (String)obj;
			}
			method.setAccessible(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 *	print protocol data
	 */
	public static void printProtocolData(int cmd, int[] params) {
		String sParamValue = "";
		for (int p = 0; p < params.length; p++) {
			// Builds a dash-separated hex list; for example, {10, 255} gives "-a-ff".
			sParamValue += ("-" + Integer.toHexString(params[p]));
		}
	}

	/**
	 * get name of top activity
	 */
	public static String getTopActivity(Context context){
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        // getRunningTasks(1) returns the most recent task. The result holds only "cmp=" and the
        // class name, with no package or slash.
        RunningTaskInfo currentActivity = manager.getRunningTasks(1).get(0);
        String activityName = "cmp="+currentActivity.topActivity.getClassName();  
        return activityName;  
	}
	
	/**
	 * check whether the given date and time differ from the android clock
	 * (a difference of one minute is tolerated)
	 */
	public static boolean checkSyncDateTime(int year,int month,int day,int hour,int minute){
		boolean flag = false;
		Calendar c = Calendar.getInstance();
		
		int android_year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so month must be passed as 0 to 11.
		int android_month = c.get(Calendar.MONTH);
		int andriod_day = c.get(Calendar.DAY_OF_MONTH);
		int andriod_hour = c.get(Calendar.HOUR_OF_DAY);
		int android_minute = c.get(Calendar.MINUTE);
		boolean tempFlag = false;
		if(minute != android_minute){
			
			// The minute may be one off in either direction. With the clock at 30, 29 and 31 pass
			// and 28 is flagged. There is no wrap, so 59 against 0 is flagged.
			if(minute < android_minute){
				if(minute+1 != android_minute){
					tempFlag = true;
				}
			}else if(minute > android_minute){
				if(minute != android_minute+1){
					tempFlag = true;
				}
			}			
		}
		
		// Returns true when the given values differ from the clock.
		if(year != android_year||month != android_month||day != andriod_day||hour != andriod_hour||tempFlag){
			flag = true;
		}	
		return flag;
	}
	
	/**
	 *	set the date and time
	 */
	public static void setDateTime(int year,int month,int day,int hour, int minute){
		
		Calendar c = Calendar.getInstance();
		
		@SuppressWarnings("unused")
		int second = c.get(Calendar.SECOND);
		
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		final long when = c.getTimeInMillis();
		// Times whose seconds reach Integer.MAX_VALUE are not applied.
		// SystemClock.setCurrentTimeMillis returns false without the system's time permission.
		if (when / 1000 < Integer.MAX_VALUE) {
			SystemClock.setCurrentTimeMillis(when);
		}	
	}
	
	/**
	 *	set the date only
	 */
	public static void setDate(int year,int month,int day){
		// Hour, minute, seconds and milliseconds keep their current values; only the date changes.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		long when = c.getTimeInMillis();
		if (when / 1000 < Integer.MAX_VALUE) {
			SystemClock.setCurrentTimeMillis(when);
		}	
	}
	
	/**
	 *	set the time 
	 */
	public static void setTime(int hourOfDay, int minute){
	
		// The current date is kept; seconds and milliseconds are zeroed.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		final long when = c.getTimeInMillis();
		if (when / 1000 < Integer.MAX_VALUE) {
			SystemClock.setCurrentTimeMillis(when);
		}	
	}
	
	/**
	 * System shutdown
	 */
	public static void SystemShutdown(Context context,boolean flag){
		
		//Method 1: com.android.internal.app.ShutdownThread reflection
		Class<?> classType = null;
		try {
			String serviceClsName = "com.android.internal.app.ShutdownThread";
			// Invokes the static ShutdownThread.shutdown(Context, boolean) through reflection.
			// Lookup or invoke failures are logged and printed.
			classType = Class.forName(serviceClsName);
			String methodName = "shutdown";
			Object[] parameterValues = new Object[] { context,flag};
			Class<?>[] parameterTypes = new Class<?>[] {Context.class,boolean.class};
			Method method = ReflectPrivateMethodUtil.getMethod(classType,methodName, parameterTypes);
			boolean b = method.isAccessible();
			method.setAccessible(true);
			Object obj = method.invoke(null, parameterValues);
			if (obj!=null) {
				method.setAccessible(b);
				return ;
			}
			method.setAccessible(b);
		} catch (Exception e) {
			ForyouLog.logError(TAG, "SystemShutdown error!");
			e.printStackTrace();
		}
	}
	
	/**
	 * System shutdown2
	 */	
	public static void SystemShutdown(Context context){
		
	    Intent newIntent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");  
        // KEY_CONFIRM false asks for shutdown without a confirmation dialog. NEW_TASK lets a
        // non-activity context start it.
        newIntent.putExtra("android.intent.extra.KEY_CONFIRM", false);  
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        context.startActivity(newIntent);  
	}	
	
	public static void printOneMsg(byte[] msgData) {
		// Sums bytes from index 2 onward in a byte, so the sum wraps modulo 256. For example, 0x80
		// plus 0x80 gives 0. Arrays shorter than 3 bytes add nothing.
		byte sum = 0;
		for(int i = 0; i < msgData.length-2; i++) {
			sum += msgData[i+2];
		}
	}	
}
