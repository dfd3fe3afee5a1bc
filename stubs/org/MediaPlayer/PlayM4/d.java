// Stand-in for the PlayM4 player's time holder (not the real native/outside library): OSD time fields.
package org.MediaPlayer.PlayM4;

/** OSD time as calendar fields. */
public class d {
    /** Year. */
    public int a;
    /** Month, 1-12. */
    public int b;
    /** Day of month. */
    public int c;
    /** Hour of day. */
    public int d;
    /** Minute. */
    public int e;
    /** Second. */
    public int f;

    public d() {
    }
}
