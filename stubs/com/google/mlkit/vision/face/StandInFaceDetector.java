// Stand-in for ML Kit face detection (com.google.mlkit:face-detection): the artifact is not
// served by Maven Central and its native detector does not load on a JVM. This is the
// stand-in's own detector, a simple rule on the pixels instead of a neural network.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Detection rule: an image of one flat colour (every channel varies by less than
 * {@value #FLAT_SPREAD} across all pixels) has no face; any other image has exactly one face,
 * whose eye landmarks sit at fixed fractions of the (upright) image: the subject's LEFT_EYE at (0.60 w, 0.45 h) and RIGHT_EYE at (0.40 w, 0.45 h), as a
 * front camera shows them.
 */
final class StandInFaceDetector implements FaceDetector {

    static final int FLAT_SPREAD = 8;

    // With the eyes 0.2 w apart at 0.45 h, the app's 112x112 eye-aligned crop stays inside
    // portrait, square and 4:3 landscape frames (no empty border that would make unrelated
    // frames look alike).
    static final float LEFT_EYE_X = 0.60f;
    static final float RIGHT_EYE_X = 0.40f;
    static final float EYE_Y = 0.45f;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "mlkit-standin-face-detector");
        t.setDaemon(true);
        return t;
    });

    private final FaceDetectorOptions options;
    private volatile boolean closed;

    StandInFaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    @Override
    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        TaskCompletionSource<List<Face>> source = new TaskCompletionSource<>();
        WORKER.execute(() -> {
            try {
                if (closed) {
                    source.trySetException(new IllegalStateException("This detector is already closed!"));
                } else {
                    source.trySetResult(detect(image));
                }
            } catch (RuntimeException e) {
                source.trySetException(e);
            }
        });
        return source.getTask();
    }

    @Override
    public void close() {
        closed = true;
    }

    private List<Face> detect(InputImage image) {
        Bitmap bitmap = upright(image);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == 0 || h == 0 || isFlat(bitmap)) {
            return Collections.emptyList();
        }
        List<FaceLandmark> landmarks = new ArrayList<>();
        if (options.getLandmarkMode() == FaceDetectorOptions.LANDMARK_MODE_ALL) {
            landmarks.add(new FaceLandmark(FaceLandmark.LEFT_EYE, new PointF(LEFT_EYE_X * w, EYE_Y * h)));
            landmarks.add(new FaceLandmark(FaceLandmark.RIGHT_EYE, new PointF(RIGHT_EYE_X * w, EYE_Y * h)));
        }
        return Collections.singletonList(new Face(landmarks));
    }

    /** The bitmap turned by the image's rotation, so coordinates refer to the upright image. */
    private static Bitmap upright(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        int rotation = image.getRotationDegrees();
        if (rotation == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** True if each of R, G and B spans less than FLAT_SPREAD levels over the whole image. */
    private static boolean isFlat(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        int minR = 255, minG = 255, minB = 255, maxR = 0, maxG = 0, maxB = 0;
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int p : row) {
                int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                if (r < minR) minR = r;
                if (r > maxR) maxR = r;
                if (g < minG) minG = g;
                if (g > maxG) maxG = g;
                if (b < minB) minB = b;
                if (b > maxB) maxB = b;
            }
            if (maxR - minR >= FLAT_SPREAD || maxG - minG >= FLAT_SPREAD || maxB - minB >= FLAT_SPREAD) {
                return false;
            }
        }
        return true;
    }
}
