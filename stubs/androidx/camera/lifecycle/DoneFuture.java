// Stand-in for CameraX (androidx.camera:camera-lifecycle): the CameraX artifacts are not served
// by Maven Central. An already-completed ListenableFuture for ProcessCameraProvider.getInstance.
package androidx.camera.lifecycle;

import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** A future that already holds its value; listeners run right away on their executor. */
final class DoneFuture<V> implements ListenableFuture<V> {

    private final V value;

    DoneFuture(V value) {
        this.value = value;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() {
        return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
        return value;
    }
}
