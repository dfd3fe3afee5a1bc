/*
 * Wraps android.util.Log so that every call is gated by the static enabled flag. When the flag is
 * false nothing is written and each method returns 0; otherwise it returns what Log returned.
 * tagFor builds tags by prefixing a class's simple name.
 */
package com.oblatix.push.util;

import android.util.Log;

public class Logger
{
  /**
   * Public and mutable, so any caller can switch output on or off at run time; it starts off, so
   * logging is silent by default.
   */
  public static boolean enabled = false;

  public static int d(String tag, String msg)
  {
    if (enabled)
      return Log.d(tag, msg);
    return 0;
  }

  public static int d(String tag, String msg, Throwable tr)
  {
    if (enabled)
      return Log.d(tag, msg, tr);
    return 0;
  }

  public static int e(String tag, String msg)
  {
    if (enabled)
      return Log.e(tag, msg);
    return 0;
  }

  public static int e(String tag, String msg, Throwable tr)
  {
    if (enabled)
      return Log.e(tag, msg, tr);
    return 0;
  }

  public static int i(String tag, String msg)
  {
    if (enabled)
      return Log.i(tag, msg);
    return 0;
  }

  public static int i(String tag, String msg, Throwable tr)
  {
    if (enabled)
      return Log.i(tag, msg, tr);
    return 0;
  }

  public static String tagFor(Class clazz)
  {
    // For example, a class whose simple name is PushService yields the tag cloud_PushService.
    return "cloud_" + clazz.getSimpleName();
  }

  public static int v(String tag, String msg)
  {
    if (enabled)
      return Log.v(tag, msg);
    return 0;
  }

  public static int v(String tag, String msg, Throwable tr)
  {
    if (enabled)
      return Log.v(tag, msg, tr);
    return 0;
  }

  public static int w(String tag, String msg)
  {
    if (enabled)
      return Log.w(tag, msg);
    return 0;
  }

  public static int w(String tag, String msg, Throwable tr)
  {
    if (enabled)
      return Log.w(tag, msg, tr);
    return 0;
  }

  public static int w(String tag, Throwable tr)
  {
    if (enabled)
      return Log.w(tag, tr);
    return 0;
  }
}
