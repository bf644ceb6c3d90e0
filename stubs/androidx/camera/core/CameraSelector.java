// Stand-in for CameraX (androidx.camera:camera-core): the CameraX artifacts are not served by
// Maven Central, and a real camera cannot be opened on a JVM. Only what the app calls exists.
package androidx.camera.core;

/** Chooses which camera to use. The stand-in has a single (folder-backed) camera. */
public final class CameraSelector {

    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(LENS_FACING_FRONT);
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(LENS_FACING_BACK);

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** LENS_FACING_FRONT or LENS_FACING_BACK. */
    public Integer getLensFacing() {
        return lensFacing;
    }
}
