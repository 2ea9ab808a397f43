/*
 * Stand-in for CameraX's UseCase (androidx.camera:camera-core). No CameraX release served for this build
 * has PreviewView.createSurfaceProvider(), which the app calls, and this host has no camera. The stand-in
 * camera (ProcessCameraProvider) sees the image file named by the system property digipare.camera.image
 * and hands it, as each frame, to its bound use cases through onFrame.
 */
package androidx.camera.core;

import android.graphics.Bitmap;

public abstract class UseCase {
    UseCase() {
    }

    /** Called by the stand-in camera, on the main thread, with each frame while bound and started. */
    public abstract void onFrame(Bitmap frame);
}
