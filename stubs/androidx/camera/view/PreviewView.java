// Stand-in for CameraX (androidx.camera:camera-view): the CameraX artifacts are not served by
// Maven Central, and a real camera cannot be opened on a JVM. Only what the app calls exists.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;

/** The camera preview widget. The stand-in is an empty FrameLayout that shows nothing. */
public class PreviewView extends FrameLayout {

    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
        @Override
        public void onSurfaceRequested(SurfaceRequest request) {
            // nothing is drawn
        }
    };

    /** Inflated from the layouts. */
    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The provider to pass to {@link Preview#setSurfaceProvider}. */
    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
