// Stand-in for ML Kit vision common (com.google.mlkit:vision-common). Version 17.3.0 is served, but
// its fromBitmap reports each image to ML Kit's runtime (MlKitContext and Firebase transport, set
// up by the face-detection artifact, which is not served), so it cannot run beside the stand-in
// detector. Only what the app calls exists.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/** An image to run a detector on. The stand-in only supports bitmaps. */
public class InputImage {

    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * @param rotationDegrees clockwise rotation that makes the image upright: 0, 90, 180 or 270
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap");
        }
        if (rotationDegrees % 90 != 0 || rotationDegrees < 0 || rotationDegrees >= 360) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported.");
        }
        return new InputImage(bitmap, rotationDegrees);
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    /** The bitmap as given (not rotated); used by the detectors. */
    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
