/*
 * Stand-in for CameraX's ImageProxy (camera-core): one frame lent to the analyzer until close(). See
 * UseCase for why.
 */
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {
    Image getImage();

    ImageInfo getImageInfo();

    void close();
}
