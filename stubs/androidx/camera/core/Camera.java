// Stand-in for CameraX (androidx.camera:camera-core): the CameraX artifacts are not served by
// Maven Central, and a real camera cannot be opened on a JVM. Only what the app calls exists.
package androidx.camera.core;

/** The camera that {@code ProcessCameraProvider.bindToLifecycle} binds the use cases to. */
public interface Camera {
}
