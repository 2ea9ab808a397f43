/*
 * Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle); see
 * androidx.camera.core.UseCase for why. The stand-in camera faces back and sees the image file named by
 * the system property digipare.camera.image: while the lifecycle owner is started, it hands that image to
 * the bound use cases as a frame every 100 ms on the main thread (the first at once). With the property
 * unset or the file unreadable it delivers nothing.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Plays a fixed image as a back camera, through a main-thread frame loop that runs while use cases
 * stay bound.
 */
public final class ProcessCameraProvider {
    public static final String IMAGE_PROPERTY = "digipare.camera.image";
    private static final long FRAME_MILLIS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UseCase> bound = new ArrayList<>();
    private final Runnable nextFrame = this::frame;
    private LifecycleOwner owner;

    private ProcessCameraProvider() {
    }

    /**
     * Each call builds a fresh provider with its own bound use cases, unlike CameraX, which gives
     * one per process.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ProcessCameraProvider provider = new ProcessCameraProvider();
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return provider;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return provider;
            }
        };
    }

    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (!selector.facesBack()) {
            throw new IllegalArgumentException("no camera matches the selector: the only camera faces back");
        }
        // A new owner silently replaces the old one for every bound use case, where CameraX throws
        // for use cases bound to another lifecycle.
        this.owner = owner;
        bound.addAll(Arrays.asList(useCases));
        handler.removeCallbacks(nextFrame);
        handler.post(nextFrame);
    }

    public void unbindAll() {
        bound.clear();
        handler.removeCallbacks(nextFrame);
    }

    private void frame() {
        Lifecycle.State state = owner.getLifecycle().getCurrentState();
        if (state == Lifecycle.State.DESTROYED) {
            unbindAll();
            return;
        }
        String path = System.getProperty(IMAGE_PROPERTY);
        Bitmap image = path == null || !state.isAtLeast(Lifecycle.State.STARTED) ? null : read(path);
        if (image != null) {
            for (UseCase useCase : new ArrayList<>(bound)) {
                useCase.onFrame(image);
            }
        }
        if (!bound.isEmpty()) {
            handler.postDelayed(nextFrame, FRAME_MILLIS);
        }
    }

    private static Bitmap read(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
