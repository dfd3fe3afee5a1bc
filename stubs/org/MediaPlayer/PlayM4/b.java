// Stand-in for the PlayM4 player's int out-holder (not the real native/outside library): one int result.
package org.MediaPlayer.PlayM4;

/** Out-holder for one int result (picture width, height or JPEG byte count). */
public class b {
    /** The value the player writes. */
    public int a;

    public b() {
    }
}
