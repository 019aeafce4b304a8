package com.brilavia.android.base.utils;

import android.util.Log;

import com.brilavia.android.base.AppStore;

public class Logger {
  /**
   * Prints nothing unless AppStore.isDebug() is true.
   */
  public static void printLog(int level, String tag, String format, Object... args) {
    if (AppStore.isDebug()) {
      // Depth 4 skips getStackTrace, printLog and one log wrapper, so the wrapper's caller is
      // reported. Calling printLog directly reports the wrong frame.
      StackTraceElement traceElement = Thread.currentThread().getStackTrace()[4];
      String msg = format;
      // Formatting only runs when there are arguments, so messages from logDebug and logError
      // print '%' literally.
      if (args.length > 0) {
        msg = String.format(format, args);
      }
      msg += "  Log At:" + traceElement.getClassName() + ", " + traceElement.getMethodName();
      Log.println(level, tag, msg + ", Line:" + traceElement.getLineNumber());
    }
  }

  /**
   * @param verboseMessageFormat must not be null. Format string that is usually followed by arguments.
   * @param args varargs argument for verboseMessageFormat
   */
  public static void logVerbose(String tag, String verboseMessageFormat, Object... args) {
    printLog(Log.VERBOSE, tag, verboseMessageFormat, args);
  }

  public static void logDebug(String msg) {
    printLog(Log.DEBUG, AppStore.logTag, msg);
  }

  /**
   * @param tag logTag, Just action what you want
   * @param debugMsgFormat must not be null. Format string that is usually followed by arguments.
   * @param args varargs argument for debugMsgFormat
   */
  public static void logDebugWithTag(String tag, String debugMsgFormat, Object... args) {
    printLog(Log.DEBUG, tag, debugMsgFormat, args);
  }

  public static void logError(String errorMsg) {
    printLog(Log.ERROR, AppStore.logTag, errorMsg);
  }

  /**
   * @param tag logTag, Just action what you want
   * @param errorMsgFormat must not be null. Format string that is usually followed by arguments.
   * @param args varargs argument for errorMsgFormat
   */
  public static void logErrorWithTag(String tag, String errorMsgFormat, Object... args) {
    printLog(Log.ERROR, tag, errorMsgFormat, args);
  }

  /**
   * The short forms: a format with its arguments under AppStore.logTag, or a tag, a format and
   * its arguments.
   */
  public static void log(String format, Object... args) {
    printLog(Log.DEBUG, AppStore.logTag, format, args);
  }

  public static void log(String tag, String format, Object... args) {
    printLog(Log.DEBUG, tag, format, args);
  }

  public static void d(String msg) {
    printLog(Log.DEBUG, AppStore.logTag, msg);
  }

  public static void debug(String format, Object... args) {
    printLog(Log.DEBUG, AppStore.logTag, format, args);
  }

  public static void debug(String tag, String format, Object... args) {
    printLog(Log.DEBUG, tag, format, args);
  }

  public static void info(String tag, String format, Object... args) {
    printLog(Log.INFO, tag, format, args);
  }

  public static void error(String msg) {
    printLog(Log.ERROR, AppStore.logTag, msg);
  }

  public static void error(String tag, String format, Object... args) {
    printLog(Log.ERROR, tag, format, args);
  }
}
