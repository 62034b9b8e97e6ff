// Stand-in for TarsosDSP (be.tarsos.dsp): only the members this app uses.
package be.tarsos.dsp;

/**
 * One buffer of audio samples, as floats from -1 to 1.
 */
public class AudioEvent {
    private final float[] mFloatBuffer;

    public AudioEvent(float[] floatBuffer) {
        mFloatBuffer = floatBuffer;
    }

    /**
     * Each event has its own array, so a reader on another thread sees a whole buffer.
     */
    public float[] getFloatBuffer() {
        return mFloatBuffer;
    }
}
