// Stand-in for TensorFlow Lite (org.tensorflow:tensorflow-lite): the served AAR's native
// libraries only load on Android, and the MobileFaceNet weights the app expects cannot be had.
// Only what the app calls exists; instead of running the model, run() applies a fixed random
// projection so that the app's face comparison still behaves sensibly.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.SplittableRandom;

/**
 * Runs "the model" on one input. The stand-in ignores the model bytes and maps the input
 * (112 x 112 x 3 floats, native byte order, read from position 0) to 192 numbers: the input is
 * centred (its mean subtracted) and multiplied by a fixed random +-1 matrix drawn once from a
 * seeded generator. So the same image always gives the same vector, similar images give close
 * vectors and unrelated images (e.g. two different noise images) give nearly orthogonal ones.
 * The output is not normalised.
 */
public final class Interpreter implements AutoCloseable {

    static final int INPUT_SIZE = 112 * 112 * 3;
    static final int OUTPUT_SIZE = 192;
    static final long SEED = 0x5EED_FACEL;

    /** Interpreter settings. The stand-in runs on the calling thread and ignores them. */
    public static class Options {
        public Options() {
        }

        public Options setNumThreads(int numThreads) {
            return this;
        }
    }

    /** The projection matrix, row k = weights of output k; built on first use. */
    private static final class Weights {
        static final byte[] MATRIX = build();

        private static byte[] build() {
            SplittableRandom random = new SplittableRandom(SEED);
            byte[] m = new byte[OUTPUT_SIZE * INPUT_SIZE];
            for (int i = 0; i < m.length; i++) {
                m[i] = random.nextBoolean() ? (byte) 1 : (byte) -1;
            }
            return m;
        }
    }

    private final float[] input = new float[INPUT_SIZE];
    private volatile boolean closed;

    public Interpreter(ByteBuffer model, Options options) {
        if (model == null) {
            throw new IllegalArgumentException("Model ByteBuffer should be non-null.");
        }
        if (model.capacity() == 0) {
            throw new IllegalArgumentException("Model ByteBuffer is empty.");
        }
    }

    /**
     * @param input a ByteBuffer holding at least 112*112*3 floats
     * @param output a float[1][192] that receives the result
     */
    public void run(Object input, Object output) {
        if (closed) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        readInput(input);
        float[] target = outputArray(output);

        double mean = 0;
        for (float v : this.input) {
            mean += v;
        }
        float m = (float) (mean / INPUT_SIZE);
        for (int i = 0; i < INPUT_SIZE; i++) {
            this.input[i] -= m;
        }

        byte[] w = Weights.MATRIX;
        float scale = (float) (1.0 / Math.sqrt(INPUT_SIZE));
        for (int k = 0; k < OUTPUT_SIZE; k++) {
            int base = k * INPUT_SIZE;
            double sum = 0;
            for (int i = 0; i < INPUT_SIZE; i++) {
                sum += w[base + i] * this.input[i];
            }
            target[k] = (float) sum * scale;
        }
    }

    private void readInput(Object in) {
        if (in instanceof ByteBuffer) {
            ByteBuffer buffer = ((ByteBuffer) in).duplicate().order(ByteOrder.nativeOrder());
            if (buffer.capacity() < INPUT_SIZE * 4) {
                throw new IllegalArgumentException("Cannot copy to a TensorFlowLite tensor (input) with "
                        + INPUT_SIZE * 4 + " bytes from a Java Buffer with " + buffer.capacity() + " bytes.");
            }
            for (int i = 0; i < INPUT_SIZE; i++) {
                input[i] = buffer.getFloat(i * 4);
            }
        } else {
            throw new IllegalArgumentException("Input must be a ByteBuffer of " + INPUT_SIZE
                    + " floats (1x112x112x3).");
        }
    }

    private static float[] outputArray(Object out) {
        if (out instanceof float[][] && ((float[][]) out).length == 1
                && ((float[][]) out)[0] != null && ((float[][]) out)[0].length == OUTPUT_SIZE) {
            return ((float[][]) out)[0];
        }
        throw new IllegalArgumentException("Output must be a float[1][" + OUTPUT_SIZE + "].");
    }

    @Override
    public void close() {
        closed = true;
    }
}
