// Stand-in for CameraX (androidx.camera:camera-core): the CameraX artifacts are not served by
// Maven Central, and a real camera cannot be opened on a JVM. Only what the app calls exists.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Image analysis use case. The stand-in camera's frames are the image files (PNG/JPEG) in the
 * folder named by the system property {@value #FOLDER_PROPERTY}. While an analyzer is set and
 * the use case is bound to a lifecycle that is at least STARTED, a background thread lists the
 * folder (sorted by name, listed again on every pass so the pictures can be swapped), decodes
 * each file and hands it to the analyzer on the analyzer's executor, rotation 0. The next frame
 * is only delivered after the previous {@link ImageProxy} was closed, about
 * {@value #FRAME_INTERVAL_MS} ms apart. No property, no folder or no files: no frames.
 */
public final class ImageAnalysis extends UseCase {

    /** Non-blocking mode: the analyzer always gets the newest frame. */
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    /** System property with the folder the stand-in camera reads its frames from. */
    public static final String FOLDER_PROPERTY = "camera.pasta";

    static final long FRAME_INTERVAL_MS = 30;

    /** Receives the frames. */
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final Object lock = new Object();
    private Executor executor;
    private Analyzer analyzer;
    private Thread producer;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        synchronized (lock) {
            this.executor = executor;
            this.analyzer = analyzer;
        }
        updateProducer();
    }

    public void clearAnalyzer() {
        synchronized (lock) {
            executor = null;
            analyzer = null;
        }
        updateProducer();
    }

    @Override
    void onBound() {
        updateProducer();
    }

    @Override
    void onUnbound() {
        updateProducer();
    }

    /** Starts the frame thread when bound with an analyzer, stops it otherwise. */
    private void updateProducer() {
        synchronized (lock) {
            boolean wanted = analyzer != null && isBound();
            if (wanted && producer == null) {
                producer = new Thread(this::produce, "camera-standin-frames");
                producer.setDaemon(true);
                producer.start();
            } else if (!wanted && producer != null) {
                producer.interrupt();
                producer = null;
            }
        }
    }

    private void produce() {
        Thread self = Thread.currentThread();
        try {
            while (true) {
                Thread.sleep(FRAME_INTERVAL_MS);
                File[] frames = listFrames();
                if (frames.length == 0 || !isActive()) {
                    continue;
                }
                for (File file : frames) {
                    Executor ex;
                    Analyzer an;
                    synchronized (lock) {
                        if (producer != self) {
                            return;
                        }
                        ex = executor;
                        an = analyzer;
                    }
                    if (!isActive()) {
                        break;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap == null) {
                        continue;
                    }
                    FrameProxy frame = new FrameProxy(bitmap);
                    try {
                        ex.execute(() -> {
                            boolean current;
                            synchronized (lock) {
                                current = producer == self && analyzer == an;
                            }
                            if (current) {
                                an.analyze(frame);
                            } else {
                                frame.close();
                            }
                        });
                    } catch (RejectedExecutionException e) {
                        return; // the analyzer's executor was shut down
                    }
                    frame.awaitClosed();
                    Thread.sleep(FRAME_INTERVAL_MS);
                }
            }
        } catch (InterruptedException e) {
            // stopped by clearAnalyzer / unbind
        }
    }

    private static File[] listFrames() {
        String folder = System.getProperty(FOLDER_PROPERTY);
        if (folder == null || folder.isEmpty()) {
            return new File[0];
        }
        File[] files = new File(folder).listFiles(f -> {
            String name = f.getName().toLowerCase(Locale.ROOT);
            return f.isFile()
                    && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"));
        });
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    /** A decoded frame file. */
    private static final class FrameProxy implements ImageProxy, ImageInfo {
        private final Bitmap bitmap;
        private final CountDownLatch closed = new CountDownLatch(1);

        FrameProxy(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        void awaitClosed() throws InterruptedException {
            closed.await();
        }

        @Override
        public void close() {
            closed.countDown();
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public Bitmap toBitmap() {
            return bitmap;
        }

        @Override
        public int getRotationDegrees() {
            return 0;
        }
    }

    /** The stand-in delivers each frame after the previous one was closed, whatever the strategy. */
    public static final class Builder {
        public Builder() {
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
