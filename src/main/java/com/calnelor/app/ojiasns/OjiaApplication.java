/*
 * Sets up process-wide services when the app starts and holds the static icon tables and image
 * options that other code reads. onCreate registers with EventBus, starts Fresco and crash
 * reporting, and configures Universal Image Loader only if it is not already initialised. It then
 * builds the two portrait option sets, loads the image setting from SettingStore and runs
 * AppInitializer. Afterwards two EventBus handlers keep state in step: a StatusFlag replaces
 * imageEnabled, and a TextHolder logs the user out while keeping the stored mobile number.
 */
package com.calnelor.app.ojiasns;

import android.content.Context;
import android.util.SparseIntArray;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.model.StatusFlag;
import com.calnelor.app.ojiasns.model.TextHolder;
import com.calnelor.app.ojiasns.common.text.AppInitializer;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.BaseApplication;
import com.brilavia.android.base.utils.ui.DialogHelper;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.io.File;

public class OjiaApplication extends BaseApplication {

	public static long lastActiveTime = 0;
	/**
	 * Seeded from SettingStore in onCreate and overwritten by each StatusFlag event.
	 */
	public static boolean imageEnabled;
	/**
	 * getLevelIcon indexes this array by level - 1, so it covers levels 1 to 16.
	 */
	public static final int[] levelIcons = { R.drawable.level_1, R.drawable.level_2, R.drawable.level_3, R.drawable.level_4, R.drawable.level_5,
			R.drawable.level_6, R.drawable.level_7, R.drawable.level_8, R.drawable.level_9, R.drawable.level_10, R.drawable.level_11, R.drawable.level_12,
			R.drawable.level_13, R.drawable.level_14, R.drawable.level_15, R.drawable.level_16 };
	public static final int[] level500Icons = { R.drawable.level_500 };
	public static final int[] level1000Icons = { R.drawable.level_1000 };
	public static final int[] vipIcons = {R.drawable.icon_vip1,R.drawable.icon_vip2,R.drawable.icon_vip3,R.drawable.icon_vip4,R.drawable.icon_vip5,R.drawable.icon_vip6,R.drawable.icon_vip7,R.drawable.icon_vip8,R.drawable.icon_vip9,R.drawable.icon_vip10,R.drawable.icon_vip11,R.drawable.icon_vip12,R.drawable.icon_vip13,R.drawable.icon_vip14};
	/**
	 * Keyed by the values 10 to 60 in steps of 10; SparseIntArray.get(key) returns 0 for any other
	 * key.
	 */
	public static final SparseIntArray nobilityIcons = new SparseIntArray();
	static {
		nobilityIcons.put(10, R.drawable.icon_nobility_10);
		nobilityIcons.put(20, R.drawable.icon_nobility_20);
		nobilityIcons.put(30, R.drawable.icon_nobility_30);
		nobilityIcons.put(40, R.drawable.icon_nobility_40);
		nobilityIcons.put(50, R.drawable.icon_nobility_50);
		nobilityIcons.put(60, R.drawable.icon_nobility_60);
	}

	/**
	 * Index 0 is an empty string, so only indexes 1 to 4 give a name.
	 */
	public static final String[] floorNames = { "", "楼主", "沙发", "板凳", "地板" };

	@Override
	public void onCreate() {
		super.onCreate();

		// Without this registration the onEvent and onEventMainThread handlers below would receive
		// no events.
		EventBus.getDefault().register(this);

		Fresco.initialize(this);

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		AppStore.logTag = "ojia_sns";

		// initialize universal-image-loader
		if (!ImageLoader.getInstance().isInited()) {
			// Passing false as preferExternal asks StorageUtils for the app's internal cache
			// directory.
			File cacheDir = StorageUtils.getCacheDirectory(this, false);
			// By default images are cached in memory only, not on disk, and fade in over 200 ms.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			        .cacheInMemory(true)
			        .cacheOnDisk(false)
			        .considerExifParams(true)
			        .displayer(new FadeInBitmapDisplayer(200, true, false, false))
			        .build();
			// The disk cache has no size limit.
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this)
			        .defaultDisplayImageOptions(defaultOptions)
			        .diskCache(new UnlimitedDiskCache(cacheDir));
			ImageLoader.getInstance().init(config.build());
		}

		// portrait image options
		portraitOptions = new DisplayImageOptions.Builder()
		        .showImageForEmptyUri(R.drawable.icon_default_portrait)
		        .showImageOnFail(R.drawable.icon_default_portrait)
		        .displayer(new RoundedBitmapDisplayer(300))
				.cacheOnDisk(true)
		        .cacheInMemory(true)
		        .considerExifParams(true)
		        .build();

		// Unlike portraitOptions, this set shows the default portrait while loading and does not
		// round the image.
		defaultPortraitOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_default_portrait)
				.showImageOnFail(R.drawable.icon_default_portrait)
				.showImageOnLoading(R.drawable.icon_default_portrait)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		// check image loading status
		imageEnabled = SettingStore.isImageEnabled(this);

		// initialize application
		AppInitializer.init(this);
	}

	/**
	 * Both option sets are assigned in onCreate and stay null until it runs.
	 */
	public static DisplayImageOptions portraitOptions;

	public static DisplayImageOptions defaultPortraitOptions;

	/**
	 * Level 3 gives levelIcons[2], 500 gives level500Icons[0] and 1000 gives level1000Icons[0].
	 * Levels 0, 17 to 499, 501 to 999 and above 1000 index out of bounds; the exception is caught
	 * and 0 is returned.
	 */
	public static int getLevelIcon(int level) {
		int icon = 0;
		try {
			if (level >= 1000)
				icon = level1000Icons[level - 1000];
			else if(level >= 500)
				icon = level500Icons[level - 500];
			else
				icon = levelIcons[level - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icon;
	}

	/**
	 * Runs on the posting thread, as EventBus onEvent handlers do, and replaces the value read
	 * from settings at startup.
	 */
	public void onEvent(StatusFlag flag) {
		imageEnabled = flag.active;
	}

	/**
	 * onEventMainThread delivers on the main thread, where the toast can be shown.
	 */
	public void onEventMainThread(TextHolder text) {
		if (isLoggedOut())
			return;
		Context context = getApplicationContext();
		DialogHelper.showToast(text.text);
		// The number is read before logout and written to AppStore after it, so AppStore holds it
		// once logout has run.
		String mobile = (String) new UserPreferences(context).mobile().get();
		AccountHelper.logout(context);
		AppStore.putValue("mobile", mobile);
	}
}
