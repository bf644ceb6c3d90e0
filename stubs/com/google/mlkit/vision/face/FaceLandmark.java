// Stand-in for ML Kit face detection (com.google.mlkit:face-detection): the artifact is not
// served by Maven Central and its native detector does not load on a JVM. Only what the app
// calls exists.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

/**
 * A point on a detected face. "Left" and "right" are the subject's: the subject's LEFT_EYE
 * appears on the right of an unmirrored image.
 */
public class FaceLandmark {

    public static final int LEFT_EYE = 4;
    public static final int RIGHT_EYE = 10;

    private final int landmarkType;
    private final PointF position;

    FaceLandmark(int landmarkType, PointF position) {
        this.landmarkType = landmarkType;
        this.position = position;
    }

    public int getLandmarkType() {
        return landmarkType;
    }

    /** Position in image pixels, (0, 0) being the upper-left corner. */
    public PointF getPosition() {
        return position;
    }
}
