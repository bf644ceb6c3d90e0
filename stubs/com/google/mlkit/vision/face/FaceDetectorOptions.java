// Stand-in for ML Kit face detection (com.google.mlkit:face-detection): the artifact is not
// served by Maven Central and its native detector does not load on a JVM. Only what the app
// calls exists.
package com.google.mlkit.vision.face;

/** Options for {@link FaceDetection#getClient(FaceDetectorOptions)}. */
public class FaceDetectorOptions {

    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;

    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    private final int landmarkMode;

    private FaceDetectorOptions(int landmarkMode) {
        this.landmarkMode = landmarkMode;
    }

    int getLandmarkMode() {
        return landmarkMode;
    }

    public static class Builder {
        private int landmarkMode = LANDMARK_MODE_NONE;

        public Builder() {
        }

        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        /** Accepted; the stand-in detector has one speed. */
        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(landmarkMode);
        }
    }
}
