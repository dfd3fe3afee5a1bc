// Stand-in for the PPV client SDK step record (not the real native/outside library): one completed connection step.
package com.hik.ppvclient;

/** One completed step (connect, stream start) of a PPV play; the callers only count them. */
public class ST_STEP_INFO {
}
