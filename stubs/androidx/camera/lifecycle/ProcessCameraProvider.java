// Stand-in for CameraX (androidx.camera:camera-lifecycle): the CameraX artifacts are not served
// by Maven Central, and a real camera cannot be opened on a JVM. Only what the app calls exists.
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Looper;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Binds use cases to a lifecycle owner. The stand-in's only camera reads its frames from a
 * folder (see {@code androidx.camera.core.ImageAnalysis}).
 */
public final class ProcessCameraProvider {

    private static final Object LOCK = new Object();
    private static ProcessCameraProvider instance;

    private final Context appContext;
    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * The process-wide provider, already resolved. A new application context (as in a new
     * Robolectric test) gets a fresh provider; the old one is unbound.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ProcessCameraProvider old = null;
        ProcessCameraProvider provider;
        synchronized (LOCK) {
            if (instance == null || instance.appContext != app) {
                old = instance;
                instance = new ProcessCameraProvider(app);
            }
            provider = instance;
        }
        if (old != null) {
            old.releaseAll();
        }
        return new DoneFuture<>(provider);
    }

    /** Binds the use cases to the owner's lifecycle. Must be called on the main thread. */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
            UseCase... useCases) {
        checkMainThread();
        if (lifecycleOwner == null || cameraSelector == null) {
            throw new IllegalArgumentException("lifecycleOwner and cameraSelector are required");
        }
        for (UseCase useCase : useCases) {
            if (useCase == null) {
                continue;
            }
            synchronized (bound) {
                bound.remove(useCase);
                bound.add(useCase);
            }
            useCase.attachToLifecycle(lifecycleOwner);
        }
        return new Camera() { };
    }

    /** Unbinds the given use cases. Must be called on the main thread. */
    public void unbind(UseCase... useCases) {
        checkMainThread();
        List<UseCase> list = Arrays.asList(useCases);
        synchronized (bound) {
            bound.removeAll(list);
        }
        for (UseCase useCase : list) {
            if (useCase != null) {
                useCase.detachFromLifecycle();
            }
        }
    }

    /** Unbinds every use case. Must be called on the main thread. */
    public void unbindAll() {
        checkMainThread();
        releaseAll();
    }

    private void releaseAll() {
        List<UseCase> copy;
        synchronized (bound) {
            copy = new ArrayList<>(bound);
            bound.clear();
        }
        for (UseCase useCase : copy) {
            useCase.detachFromLifecycle();
        }
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
