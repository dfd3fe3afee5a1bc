/*
 * Gives three raw entries consecutive identifiers, 2131034112 through 2131034114.
 */
package com.pelredor.res;

@SuppressWarnings("all")
public final class RawRes {

  public final static int beep = 2131034112;
  public final static int paizhao = 2131034113;
  public final static int record = 2131034114;
}
