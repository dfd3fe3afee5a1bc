/*
 * Holds a single constant, main, giving one layout entry its identifier.
 */
package com.pelredor.res;

@SuppressWarnings("all")
public final class LayoutRes {

  public static final int main = 2131558400;

}
