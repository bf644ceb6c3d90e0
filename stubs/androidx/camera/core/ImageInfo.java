// Stand-in for CameraX (androidx.camera:camera-core): the CameraX artifacts are not served by
// Maven Central, and a real camera cannot be opened on a JVM. Only what the app calls exists.
package androidx.camera.core;

/** Metadata of one camera frame. */
public interface ImageInfo {

    /** Clockwise rotation, in degrees, that makes the frame upright. */
    int getRotationDegrees();
}
