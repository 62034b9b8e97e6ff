// Stand-in for TarsosDSP (be.tarsos.dsp.pitch): only the members this app uses.
package be.tarsos.dsp.pitch;

/**
 * The pitch of one buffer.
 */
public class PitchDetectionResult {
    private final float mPitch;
    private final float mProbability;

    public PitchDetectionResult(float pitch, float probability) {
        mPitch = pitch;
        mProbability = probability;
    }

    /**
     * In Hz, or -1 when the buffer has no pitch.
     */
    public float getPitch() {
        return mPitch;
    }

    /**
     * From 0 to 1: how periodic the buffer is at that pitch; 0 when there is no pitch.
     */
    public float getProbability() {
        return mProbability;
    }
}
