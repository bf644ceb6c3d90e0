// Stand-in for ML Kit face detection (com.google.mlkit:face-detection): the artifact is not
// served by Maven Central and its native detector does not load on a JVM. Only what the app
// calls exists.
package com.google.mlkit.vision.face;

/** Options for {@link FaceDetection#getClient(FaceDetectorOptions)}. */
public class FaceDetectorOptions {

    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;

    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    private final int landmarkMode;
    private final int performanceMode;
    private final float minFaceSize;

    private FaceDetectorOptions(int landmarkMode, int performanceMode, float minFaceSize) {
        this.landmarkMode = landmarkMode;
        this.performanceMode = performanceMode;
        this.minFaceSize = minFaceSize;
    }

    int getLandmarkMode() {
        return landmarkMode;
    }

    int getPerformanceMode() {
        return performanceMode;
    }

    float getMinFaceSize() {
        return minFaceSize;
    }

    public static class Builder {
        private int landmarkMode = LANDMARK_MODE_NONE;
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private float minFaceSize = 0.1f;

        public Builder() {
        }

        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        /** Smallest face to find, as a fraction of the image width. */
        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(landmarkMode, performanceMode, minFaceSize);
        }
    }
}
