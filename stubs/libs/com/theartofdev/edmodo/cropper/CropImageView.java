/*
 * Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo): the app uses only its
 * Guidelines setting. See CropImage for why.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
