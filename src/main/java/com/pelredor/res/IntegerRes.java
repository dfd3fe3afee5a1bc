/*
 * Holds one int constant, the identifier 2131361792 for an integer entry.
 */
package com.pelredor.res;

@SuppressWarnings("all")
public final class IntegerRes {

  public final static int abc_max_action_buttons = 2131361792;
}
