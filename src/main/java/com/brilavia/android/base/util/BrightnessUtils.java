/*
 * Reads the system brightness setting and reads or sets one window's brightness override,
 * converting between the 0-255 integer scale and the window's 0-1 float scale.
 */
package com.brilavia.android.base.util;

import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.util.regex.Pattern;

public class BrightnessUtils {

  private static final Pattern PHONE_PATTERN = Pattern.compile("^1(3|4|5|7|8|9)[0-9]{9}$");

	/**
	 * 设置屏幕亮度
	 * 
	 * @param brightness 屏亮参数范围：0-255
	 * @return 设置成功返回true
	 */
	public static boolean setBrightness(Window window, int brightness) {
		// Values outside 0-255 return false and leave the window unchanged; 128 becomes 128/255f,
		// about 0.502.
		if (brightness >= 0 && brightness <= 255) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.screenBrightness = brightness / 255f;
			window.setAttributes(layoutParams);
			return true;
		}
		return false;
	}
	
	/**
	 * 获取系统亮度
	 */
	public static int getSystemBrightness(Context context) {
		// Returns 255 when the setting is absent.
		int brightness = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 0xff);
		return brightness;
	}
	
	/**
	 * 获取窗口亮度（应用中的屏幕亮度）
	 */
	public static int getWindowBrightness(Window window) {
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// 0.502 maps back to 128; a window without an override holds a negative value here, so the
		// result is negative too, e.g. -255 for -1.
		float brightness = layoutParams.screenBrightness * 255f;
		return Math.round(brightness);
	}

}
