package com.oblatix.push.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; every call is a no-op returning 0 unless enabled is true.
 */
public class Logger
{
  /**
   * Public and mutable so the host app can switch logging on at runtime; it defaults to off.
   */
  public static boolean enabled = false;

  public static int d(String paramString1, String paramString2)
  {
    if (enabled)
      return Log.d(paramString1, paramString2);
    return 0;
  }

  public static int d(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (enabled)
      return Log.d(paramString1, paramString2, paramThrowable);
    return 0;
  }

  public static int e(String paramString1, String paramString2)
  {
    if (enabled)
      return Log.e(paramString1, paramString2);
    return 0;
  }

  public static int e(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (enabled)
      return Log.e(paramString1, paramString2, paramThrowable);
    return 0;
  }

  public static int i(String paramString1, String paramString2)
  {
    if (enabled)
      return Log.i(paramString1, paramString2);
    return 0;
  }

  public static int i(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (enabled)
      return Log.i(paramString1, paramString2, paramThrowable);
    return 0;
  }

  /**
   * Builds a tag of the form "cloud_" plus the simple class name, e.g. "cloud_PushService".
   */
  public static String tagFor(Class paramClass)
  {
    return "cloud_" + paramClass.getSimpleName();
  }

  public static int v(String paramString1, String paramString2)
  {
    if (enabled)
      return Log.v(paramString1, paramString2);
    return 0;
  }

  public static int v(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (enabled)
      return Log.v(paramString1, paramString2, paramThrowable);
    return 0;
  }

  public static int w(String paramString1, String paramString2)
  {
    if (enabled)
      return Log.w(paramString1, paramString2);
    return 0;
  }

  public static int w(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (enabled)
      return Log.w(paramString1, paramString2, paramThrowable);
    return 0;
  }

  public static int w(String paramString, Throwable paramThrowable)
  {
    if (enabled)
      return Log.w(paramString, paramThrowable);
    return 0;
  }
}
