package com.videogo.camera;

/**
 * Basic camera descriptor. Only used as a type (for example by RealPlayerManager.stopPlay(CameraInfo));
 * the per-camera data lives in {@link CameraInfoEx}.
 */
public class CameraInfo {
}
