// Stand-in for CameraX (androidx.camera:camera-core): the CameraX artifacts are not served by
// Maven Central, and a real camera cannot be opened on a JVM. Only what the app calls exists.
package androidx.camera.core;

/** Preview use case. The stand-in draws nothing, so it never asks the surface provider for a surface. */
public final class Preview extends UseCase {

    /** Receives the request for a surface to draw the preview on. */
    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
    }

    public static final class Builder {
        public Builder() {
        }

        public Preview build() {
            return new Preview();
        }
    }
}
