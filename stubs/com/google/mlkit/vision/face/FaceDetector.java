// Stand-in for ML Kit face detection (com.google.mlkit:face-detection): the artifact is not
// served by Maven Central and its native detector does not load on a JVM. Only what the app
// calls exists.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import java.io.Closeable;
import java.util.List;

/** Finds faces in images. Get one with {@link FaceDetection#getClient}. */
public interface FaceDetector extends Closeable {

    /**
     * Detects faces in the image, off the calling thread. The task's listeners run on the main
     * thread unless an executor is given.
     */
    Task<List<Face>> process(InputImage image);

    /** Releases the detector; later process() calls fail. */
    @Override
    void close();
}
