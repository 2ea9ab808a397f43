/*
 * Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo); see CropImage for why.
 * It asks for an image (ACTION_GET_CONTENT), then returns it cut to the size limits: scaled up until it
 * reaches the minimum width and height, then cut around its centre to the maximum, saved as a JPEG in the
 * cache and returned as a file Uri. A cancelled pick returns RESULT_CANCELED, an unreadable image
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. Needs a manifest entry.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                Uri cropped = crop(data.getData(), getIntent().getIntArrayExtra(CropImage.EXTRA_LIMITS));
                setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, cropped));
            } catch (IOException e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            }
        }
        finish();
    }

    private Uri crop(Uri picked, int[] limits) throws IOException {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(picked)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IOException("not an image: " + picked);
        }
        float scale = Math.max(1f, Math.max((float) limits[0] / image.getWidth(), (float) limits[1] / image.getHeight()));
        if (scale > 1) {
            image = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), true);
        }
        int width = Math.min(image.getWidth(), limits[2]), height = Math.min(image.getHeight(), limits[3]);
        image = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
