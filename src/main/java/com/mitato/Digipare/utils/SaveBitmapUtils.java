package com.mitato.Digipare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mitato.Digipare.application.ApplicationController;

import java.io.File;

/**
 * Saves a receipt or image to the cache folder "images" and returns a content URI for sharing.
 * The URI comes from the FileProvider with authority "<package>.fileprovider", whose paths
 * (res/xml/filepaths) hold that cache folder.
 */
public class SaveBitmapUtils {

    /**
     * Each call writes a new PNG file. Returns null when the bitmap could not be written.
     */
    public static Uri prepareBitmapToShare(Context context, Bitmap bitmap) {
        File folder = new File(context.getCacheDir(), "images");
        folder.mkdirs();
        String fileName = "image_" + System.currentTimeMillis() + ".png";
        if (!ApplicationController.saveImageToFile(folder, fileName, bitmap, Bitmap.CompressFormat.PNG, 100))
            return null;

        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(folder, fileName));
    }
}
