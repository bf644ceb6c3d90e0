// Stand-in for CameraX (androidx.camera:camera-core): the CameraX artifacts are not served by
// Maven Central, and a real camera cannot be opened on a JVM. Only what the app calls exists.
package androidx.camera.core;

import android.graphics.Bitmap;

/**
 * One camera frame handed to an {@link ImageAnalysis.Analyzer}. It must be closed when the
 * analyzer is done with it; the next frame is only delivered after that.
 */
public interface ImageProxy extends AutoCloseable {

    @Override
    void close();

    ImageInfo getImageInfo();

    /** The frame as an ARGB_8888 bitmap (not rotated). */
    Bitmap toBitmap();
}
