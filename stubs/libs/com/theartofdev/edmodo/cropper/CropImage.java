/*
 * Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo), which is not served for this
 * build. start() opens CropImageActivity, which lets the user pick an image and returns it cut to the
 * requested size limits; the result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE (codes as the
 * library's).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_LIMITS = "com.theartofdev.edmodo.cropper.LIMITS";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getParcelableExtra(EXTRA_RESULT_URI));
    }

    public static final class ActivityBuilder {
        // minimum width, minimum height, maximum width, maximum height of the result, in pixels
        private final int[] limits = { 1, 1, Integer.MAX_VALUE, Integer.MAX_VALUE };

        public ActivityBuilder setMinCropResultSize(int width, int height) {
            limits[0] = width;
            limits[1] = height;
            return this;
        }

        public ActivityBuilder setMaxCropResultSize(int width, int height) {
            limits[2] = width;
            limits[3] = height;
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            // Guidelines are drawn over a crop window; the stand-in shows none.
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).putExtra(EXTRA_LIMITS, limits),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
