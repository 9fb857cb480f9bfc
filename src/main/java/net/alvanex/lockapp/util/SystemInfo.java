/*
 * Collects app and device facts as strings: app name with version, screen density bucket and
 * resolution, manufacturer, OS release, language, a device id from DeviceDescriptor, and a fixed
 * platform name. Each call reads the values again; nothing is cached.
 */
package net.alvanex.lockapp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.bear.applock.R;

import device.info.lib.core.DeviceDescriptor;

import java.util.Locale;

public class SystemInfo 
{
	/**
	 * If the package lookup fails, name and code both stay null, so the result reads as the app
	 * name followed by "null null".
	 */
	public static String getAppVersionInfo(Context context) 
	{		
		String appVersionName = null;
		Integer appVersionCode = null;
		
		try 
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersionName = info.versionName;
			appVersionCode = info.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}

		String appVersionInfo = context.getString(R.string.app_name) + " " + appVersionName + " " + appVersionCode;

		return appVersionInfo;
	}
	
	/**
	 * Only the six standard densities map to a bucket; any in-between density returns null.
	 */
	public static String getDensityBucket(Context context)
	{
		String densityBucket = null;

		int density = context.getResources().getDisplayMetrics().densityDpi;
		
		switch (density)
		{
			case DisplayMetrics.DENSITY_LOW:
				densityBucket = "ldpi";
				break;
				
			case DisplayMetrics.DENSITY_MEDIUM:
				densityBucket = "mdpi";
				break;
				
			case DisplayMetrics.DENSITY_HIGH:
				densityBucket = "hdpi";
				break;
				
			case DisplayMetrics.DENSITY_XHIGH:
				densityBucket = "xhdpi";
				break;
				
			case DisplayMetrics.DENSITY_XXHIGH:
				densityBucket = "xxhdpi";
				break;
				
			case DisplayMetrics.DENSITY_XXXHIGH:
				densityBucket = "xxxhdpi";
				break;
		}
		
		return densityBucket;
	}
	
	public static String getManufacturer() 
	{		
		return android.os.Build.MANUFACTURER;
	}
	
	public static String getDeviceId() 
	{	
		return DeviceDescriptor.getDeviceId();
	}

	public static String getLanguage() 
	{		
		return Locale.getDefault().getLanguage();
	}
	
	public static String getPlatform() 
	{		
		return "android";
	}
	
	public static String getOsVersion() 
	{		
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Joined as width x height in pixels, e.g. 1080 and 1920 give "1080x1920".
	 */
	public static String getScreenResolution(Context context)
	{
		String result = null;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		result = width + "x" + height;

		return result;
	}
}
