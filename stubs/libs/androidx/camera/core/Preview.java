/*
 * Stand-in for CameraX's Preview (camera-core); see UseCase for why. Each frame goes to the surface
 * provider, which shows it (see PreviewView.createSurfaceProvider()).
 */
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {

    public interface SurfaceProvider {
        void showFrame(Bitmap frame);
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    public void onFrame(Bitmap frame) {
        if (surfaceProvider != null) {
            surfaceProvider.showFrame(frame);
        }
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
