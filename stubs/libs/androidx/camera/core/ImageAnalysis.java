/*
 * Stand-in for CameraX's ImageAnalysis (camera-core); see UseCase for why. Each frame, brought down to
 * about the target resolution's area, goes to the analyzer as a YUV_420_888 image, upright (rotation 0).
 * Keep-only-latest: frames that come while the analyzer still holds one (until ImageProxy.close()) are
 * dropped.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.media.Image;
import android.os.SystemClock;
import android.util.Size;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Feeds camera frames to one analyzer through its executor, with at most one image out at a time.
 */
public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public interface Analyzer {
        void analyze(@NonNull ImageProxy image);
    }

    private final Size targetResolution;
    private Executor executor;
    private Analyzer analyzer;
    private volatile boolean analyzing;

    private ImageAnalysis(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void onFrame(Bitmap frame) {
        // Frames that arrive while busy are lost; CameraX's keep-only-latest holds the newest one
        // and delivers it once the current image closes.
        if (analyzer == null || analyzing) {
            return;
        }
        analyzing = true;
        Image image = new FrameImage(scaled(frame), SystemClock.elapsedRealtimeNanos());
        ImageProxy proxy = new ImageProxy() {
            @Override
            public Image getImage() {
                return image;
            }

            @Override
            public ImageInfo getImageInfo() {
                return () -> 0;
            }

            @Override
            public void close() {
                analyzing = false;
            }
        };
        Analyzer target = analyzer;
        executor.execute(() -> target.analyze(proxy));
    }

    private Bitmap scaled(Bitmap frame) {
        if (targetResolution == null) {
            return frame;
        }
        double scale = Math.sqrt((double) targetResolution.getWidth() * targetResolution.getHeight()
                / ((double) frame.getWidth() * frame.getHeight()));
        if (scale >= 1) {
            return frame;
        }
        return Bitmap.createScaledBitmap(frame, Math.max(1, (int) (frame.getWidth() * scale)),
                Math.max(1, (int) (frame.getHeight() * scale)), true);
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            // STRATEGY_KEEP_ONLY_LATEST is the only strategy of the stand-in.
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution);
        }
    }
}
