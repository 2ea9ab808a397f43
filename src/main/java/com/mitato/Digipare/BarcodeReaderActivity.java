/*
 * Opens the back camera, passes preview frames to ML Kit's barcode scanner and returns the first
 * decoded value of at least ten characters to the calling activity. setupCamera runs on every
 * resume and stop on every pause, so the camera is bound only while the screen is in the
 * foreground. Frames go from the analyzer in bindImageAnalysis to scanner.process, whose success
 * callback onSuccessListener picks a value, plays a short sound and finishes with
 * RESULT_FIRST_USER and the value in extra "B". Pressing back finishes with RESULT_CANCELED and no
 * data.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.OrientationEventListener;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class BarcodeReaderActivity extends AppCompatActivity {
    private static final String TAG = "Barcode";

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ProcessCameraProvider cameraProvider;
    private PreviewView previewView;
    private OrientationEventListener orientationEventListener;

    public static void Show(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, BarcodeReaderActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode_reader);
        previewView = findViewById(R.id.barcode_reader_previewView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding is done again on each resume because onPause unbinds every use case, so
        // returning to the screen needs a fresh bind.
        setupCamera();
    }

    @Override
    protected void onPause() {
        // Unbinds the camera before the superclass pause, pairing with the bind started in
        // onResume.
        stop();

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Unbinds the camera before finishing so no further frames are analysed while the activity
        // closes.
        stop();

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void setupCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The provider future completes asynchronously. The listener runs on the main thread,
        // stores the provider for stop() and binds the use cases. A failure only prints the stack
        // trace, which leaves the preview unbound.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = cameraProviderFuture.get();

                    bindImageAnalysis(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void stop() {
        // Both fields stay null until the provider has resolved and binding has run, so each is
        // checked before use.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    private void bindImageAnalysis(@NonNull ProcessCameraProvider cameraProvider) {
        // STRATEGY_KEEP_ONLY_LATEST drops frames that arrive while one is still being analysed, so
        // the scanner works on the newest frame instead of a backlog.
        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
        imageAnalysis.setAnalyzer(
                ContextCompat.getMainExecutor(this),
                new ImageAnalysis.Analyzer() {
                    @androidx.camera.core.ExperimentalGetImage
                    @Override
                    public void analyze(@NonNull ImageProxy imageProxy) {
                        if (imageProxy.getImage() == null) return;
                        // The frame's rotation degrees go to ML Kit so codes can be read in any
                        // device orientation.
                        InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());
                        // Pass image to an ML Kit Vision API
                        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                                .setBarcodeFormats(Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_128, Barcode.FORMAT_ITF, Barcode.FORMAT_QR_CODE)
                                .build();
                        // Detection is limited to Code 39, Code 128, ITF and QR formats. A new
                        // client is built for each frame and closed in the completion listener.
                        BarcodeScanner scanner = BarcodeScanning.getClient(options);

                        Task<List<Barcode>> result = scanner.process(image)
                                .addOnSuccessListener(BarcodeReaderActivity.this::onSuccessListener)
                                .addOnFailureListener(
                                        e -> Log.e(TAG, "Barcode process failure", e)
                                )
                                .addOnCompleteListener(
                                        complete -> {
                                            // The proxy is closed only when scanning completes,
                                            // whether it succeeded or failed. Until then the
                                            // keep-only-latest analyzer receives no new frame, so
                                            // at most one scan runs at a time.
                                            imageProxy.close();
                                            scanner.close();
                                        }
                                );
                    }
                });

        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
            }
        };
        orientationEventListener.enable();

        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        preview.setSurfaceProvider(previewView.createSurfaceProvider());

        // Binding to this activity's lifecycle ties the camera to its start and stop. Analysis and
        // preview share the back camera.
        cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, preview);
    }

    private boolean isNumber(String value) {
        boolean result = true;

        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Walks the barcodes in the order ML Kit returns them and acts on the first one with a
     * non-null display value. For example, a 9-character value is skipped and a 44-character value
     * finishes the activity. If no barcode qualifies, the method returns and scanning continues on
     * later frames.
     */
    private void onSuccessListener(List<Barcode> barcodes) {
        String value;

        for (Barcode b : barcodes) {
            value = b.getDisplayValue();

            // Accept only values with 10 or more characters
            if (value == null || value.length() < 10) {
                continue;
            }

            // Unbinds the camera first so no more frames are analysed once a value has been
            // chosen.
            stop();

            new AudioPlayer().play(this);

            Intent intent = new Intent();
            intent.putExtra("B", value);
            setResult(Activity.RESULT_FIRST_USER, intent);
            finish();
            break;
        }
    }

    /**
     * Plays the raw bleep sound. play releases any earlier player first, and the completion
     * listener releases the player when the sound ends, so an instance holds at most one
     * MediaPlayer.
     */
    public static class AudioPlayer {
        private MediaPlayer mMediaPlayer;

        public void stop() {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        public void play(Context c) {
            stop();

            mMediaPlayer = MediaPlayer.create(c, R.raw.bleep);

            mMediaPlayer.setOnCompletionListener(mp -> stop());

            mMediaPlayer.start();
        }
    }
}
