/*
 * Derives a device identifier by hashing a text description of build and screen properties, joined
 * with the IMEI and Android ID, into a name-based UUID. Either ID lookup returns null on any
 * exception, and string concatenation then inserts the text "null". The result stays the same only
 * while all of those inputs stay the same.
 */
package com.calnelor.push;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

public class DeviceInfo {
	public static String getDeviceUuid(Context context) {
		String infos = getDeviceInfo(context) + getImei(context) + getAndroidId(context);
		// nameUUIDFromBytes makes an MD5-based type 3 UUID, so equal input strings always give the
		// same id. getBytes uses the platform default charset.
		UUID uuid = UUID.nameUUIDFromBytes(infos.getBytes());
		return uuid.toString(); 
	}

	public static String getDeviceInfo(Context context) {
		String model = android.os.Build.MODEL;
		String device = android.os.Build.DEVICE;
		String brand = android.os.Build.BRAND;
		String product = android.os.Build.PRODUCT;
		String display = android.os.Build.DISPLAY;
		String manufacturer = android.os.Build.MANUFACTURER;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		float density = displayMetrics.density;
		StringBuilder result = new StringBuilder();
		result.append("MODEL " + model + "\n");
		result.append("DEVICE " + device + "\n");
		result.append("BRAND " + brand + "\n");
		result.append("PRODUCT " + product + "\n");
		result.append("DISPLAY " + display + "\n");
		result.append("MANUFACTURE " + manufacturer + "\n");
		result.append("SCREEN_WIDTH " + screenWidth + "\n");
		result.append("SCREEN_HEIGHT " + screenHeight + "\n");
		// The last entry has no trailing newline, and the IMEI follows it directly in
		// getDeviceUuid.
		result.append("DENSITY " + density);
		return result.toString();
	}

	public final static String getAndroidId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return null;
	}

	public final static String getImei(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without phone-state permission, or on a device without telephony, this can throw;
			// the catch then makes the method return null.
			return manager.getDeviceId();
		} catch (Exception e) {
		}
		return null;
	}
}
