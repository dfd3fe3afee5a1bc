// Stand-in for the PlayM4 player's display callback (not the real native/outside library): one frame shown.
package org.MediaPlayer.PlayM4;

/** Called by the player for every frame it shows. */
public interface h {
    void onDisplay(int port, byte[] data, int len, int width, int height, int frameTime, int frameType, int reserved);
}
