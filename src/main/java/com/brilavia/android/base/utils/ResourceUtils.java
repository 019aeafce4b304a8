/*
 * Looks up resource ids by name at runtime in the application's own package.
 */
package com.brilavia.android.base.utils;

import com.brilavia.android.base.AppStore;

public class ResourceUtils {
  public static int getDrawableId(String name) {
    return getResId("drawable", name);
  }

  public static int getViewId(String name) {
    return getResId("id", name);
  }

  private static int getResId(String type, String name) {
    String packageName = AppStore.application.getPackageName();
    int resId = AppStore.application.getResources().getIdentifier(name, type,packageName);
    // getIdentifier reports a missing resource as 0; it is logged and still returned, so callers
    // must check for 0.
    if (resId == 0) {
      Logger.logError("getRes, no such resource was found. type:" + type + ", name:" + name);
    }
    return resId;
  }
}
