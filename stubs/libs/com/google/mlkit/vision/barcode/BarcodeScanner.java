/*
 * Stand-in for ML Kit's BarcodeScanner (com.google.mlkit:barcode-scanning). ML Kit's scanner runs on a
 * native library built for Android devices only. This one decodes the image with zxing core (served):
 * every barcode of the formats the options name, as a finished play-services Task.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BarcodeScanner {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    BarcodeScanner(BarcodeScannerOptions options) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int format : options.formats) {
            switch (format) {
                case Barcode.FORMAT_CODE_128:
                    formats.add(BarcodeFormat.CODE_128);
                    break;
                case Barcode.FORMAT_CODE_39:
                    formats.add(BarcodeFormat.CODE_39);
                    break;
                case Barcode.FORMAT_ITF:
                    formats.add(BarcodeFormat.ITF);
                    break;
                case Barcode.FORMAT_QR_CODE:
                    formats.add(BarcodeFormat.QR_CODE);
                    break;
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public Task<List<Barcode>> process(InputImage image) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(image.getLuminance(),
                image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false)));
        List<Barcode> barcodes = new ArrayList<>();
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
                barcodes.add(new Barcode(result.getText()));
            }
        } catch (NotFoundException e) {
            // no barcode in this image: an empty list
        }
        return Tasks.forResult(barcodes);
    }

    public void close() {
        // zxing holds nothing to release
    }
}
