// Stand-in for the PlayM4 player's rectangle (not the real native/outside library): a display region.
package org.MediaPlayer.PlayM4;

/** A rectangle in picture pixels. */
public class c {
    /** Left. */
    public int a;
    /** Right. */
    public int b;
    /** Top. */
    public int c;
    /** Bottom. */
    public int d;

    public c() {
    }
}
