// Stand-in for CameraX (androidx.camera:camera-core): the CameraX artifacts are not served by
// Maven Central, and a real camera cannot be opened on a JVM. Only what the app calls exists.
package androidx.camera.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Base of the camera use cases. In the stand-in a use case bound to a lifecycle follows that
 * lifecycle's state: it is active while the owner is at least STARTED, and it unbinds itself
 * when the owner is destroyed.
 */
public abstract class UseCase {

    private LifecycleOwner owner;
    private LifecycleEventObserver observer;
    private volatile Lifecycle.State state = Lifecycle.State.INITIALIZED;
    private volatile boolean bound;

    UseCase() {
    }

    /**
     * Stand-in internal (called by ProcessCameraProvider on the main thread): binds this use
     * case to the owner's lifecycle.
     */
    public final void attachToLifecycle(LifecycleOwner newOwner) {
        detachFromLifecycle();
        owner = newOwner;
        state = newOwner.getLifecycle().getCurrentState();
        bound = state != Lifecycle.State.DESTROYED;
        if (!bound) {
            owner = null;
            return;
        }
        observer = (source, event) -> {
            state = source.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                detachFromLifecycle();
            }
        };
        newOwner.getLifecycle().addObserver(observer);
        onBound();
    }

    /** Stand-in internal (main thread): unbinds this use case. Does nothing if not bound. */
    public final void detachFromLifecycle() {
        if (owner != null && observer != null) {
            try {
                owner.getLifecycle().removeObserver(observer);
            } catch (RuntimeException e) {
                // not on the main thread (e.g. a stale provider released later): the observer
                // only updates this use case, which is unbound below anyway
            }
        }
        owner = null;
        observer = null;
        boolean wasBound = bound;
        bound = false;
        if (wasBound) {
            onUnbound();
        }
    }

    /** True while bound and the lifecycle owner is at least STARTED (readable from any thread). */
    final boolean isActive() {
        return bound && state.isAtLeast(Lifecycle.State.STARTED);
    }

    final boolean isBound() {
        return bound;
    }

    void onBound() {
    }

    void onUnbound() {
    }
}
