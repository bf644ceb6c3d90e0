// Stand-in for CameraX (androidx.camera:camera-core): the CameraX artifacts are not served by
// Maven Central, and a real camera cannot be opened on a JVM. Only what the app calls exists.
package androidx.camera.core;

/** A request for a surface to draw the preview on (never issued by the stand-in camera). */
public final class SurfaceRequest {

    private SurfaceRequest() {
    }
}
