// Stand-in for ML Kit face detection (com.google.mlkit:face-detection): the artifact is not
// served by Maven Central and its native detector does not load on a JVM. Only what the app
// calls exists.
package com.google.mlkit.vision.face;

/** Entry point to get a {@link FaceDetector}. */
public class FaceDetection {

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new StandInFaceDetector(options);
    }
}
