// Stand-in for ML Kit face detection (com.google.mlkit:face-detection): the artifact is not
// served by Maven Central and its native detector does not load on a JVM. Only what the app
// calls exists.
package com.google.mlkit.vision.face;

import android.util.SparseArray;
import java.util.List;

/** A face found by the {@link FaceDetector}. */
public class Face {

    private final SparseArray<FaceLandmark> landmarks = new SparseArray<>();

    Face(List<FaceLandmark> landmarks) {
        for (FaceLandmark landmark : landmarks) {
            this.landmarks.put(landmark.getLandmarkType(), landmark);
        }
    }

    /** The landmark of the given type, or null if it was not detected (or not requested). */
    public FaceLandmark getLandmark(int landmarkType) {
        return landmarks.get(landmarkType);
    }
}
