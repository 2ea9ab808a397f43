/*
 * Stand-in for CameraX's ImageInfo (camera-core); see UseCase for why.
 */
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
