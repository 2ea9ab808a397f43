/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common). ML Kit's barcode scanner runs on a
 * native library built for Android devices only, and its frames come from the CameraX stand-in here. This
 * keeps the luma of a YUV_420_888 image, turned upright by the given rotation, for BarcodeScanner.
 */
package com.google.mlkit.vision.common;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public final class InputImage {
    private final int width;
    private final int height;
    private final byte[] luminance;

    private InputImage(int width, int height, byte[] luminance) {
        this.width = width;
        this.height = height;
        this.luminance = luminance;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("only YUV_420_888 images are supported");
        }
        Image.Plane luma = image.getPlanes()[0];
        ByteBuffer buffer = luma.getBuffer();
        int w = image.getWidth(), h = image.getHeight();
        boolean turned = rotationDegrees == 90 || rotationDegrees == 270;
        int outWidth = turned ? h : w;
        byte[] out = new byte[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                byte value = buffer.get(row * luma.getRowStride() + col * luma.getPixelStride());
                // the pixel's place once the image is turned clockwise by rotationDegrees
                int x = col, y = row;
                if (rotationDegrees == 90) {
                    x = h - 1 - row;
                    y = col;
                } else if (rotationDegrees == 180) {
                    x = w - 1 - col;
                    y = h - 1 - row;
                } else if (rotationDegrees == 270) {
                    x = row;
                    y = w - 1 - col;
                }
                out[y * outWidth + x] = value;
            }
        }
        return new InputImage(outWidth, turned ? w : h, out);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The upright luma, one byte a pixel, row after row (read by the stand-in BarcodeScanner). */
    public byte[] getLuminance() {
        return luminance;
    }
}
