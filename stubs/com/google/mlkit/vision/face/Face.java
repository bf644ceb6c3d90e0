// Stand-in for ML Kit face detection (com.google.mlkit:face-detection): the artifact is not
// served by Maven Central and its native detector does not load on a JVM. Only what the app
// calls exists.
package com.google.mlkit.vision.face;

import android.graphics.Rect;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.List;

/** A face found by the {@link FaceDetector}. */
public class Face {

    private final Rect boundingBox;
    private final SparseArray<FaceLandmark> landmarks = new SparseArray<>();

    Face(Rect boundingBox, List<FaceLandmark> landmarks) {
        this.boundingBox = boundingBox;
        for (FaceLandmark landmark : landmarks) {
            this.landmarks.put(landmark.getLandmarkType(), landmark);
        }
    }

    /** The face's axis-aligned box, in image pixels. */
    public Rect getBoundingBox() {
        return boundingBox;
    }

    /** The landmark of the given type, or null if it was not detected (or not requested). */
    public FaceLandmark getLandmark(int landmarkType) {
        return landmarks.get(landmarkType);
    }

    public List<FaceLandmark> getAllLandmarks() {
        List<FaceLandmark> all = new ArrayList<>();
        for (int i = 0; i < landmarks.size(); i++) {
            all.add(landmarks.valueAt(i));
        }
        return all;
    }
}
