// Stand-in for TarsosDSP (be.tarsos.dsp.pitch): only the members this app uses.
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

/**
 * Finds the pitch of each buffer with the YIN method (difference function, cumulative mean
 * normalisation, absolute threshold, parabolic refinement) and hands it to the handler. The
 * difference function is summed directly, which gives the same values as the FFT form.
 */
public class PitchProcessor implements AudioProcessor {

    /**
     * The detectors this stand-in knows; all use the YIN method above.
     */
    public enum PitchEstimationAlgorithm {
        FFT_YIN
    }

    /**
     * The first lag whose normalised difference falls below this is taken as the period.
     */
    private static final float THRESHOLD = 0.20f;

    private final float mSampleRate;
    private final float[] mDifference;
    private final PitchDetectionHandler mHandler;

    /**
     * Buffers must hold bufferSize samples; the longest period found is bufferSize / 2 samples.
     */
    public PitchProcessor(PitchEstimationAlgorithm algorithm, float sampleRate, int bufferSize,
                          PitchDetectionHandler handler) {
        mSampleRate = sampleRate;
        mDifference = new float[bufferSize / 2];
        mHandler = handler;
    }

    @Override
    public boolean process(AudioEvent audioEvent) {
        mHandler.handlePitch(detect(audioEvent.getFloatBuffer()), audioEvent);
        return true;
    }

    private PitchDetectionResult detect(float[] buffer) {
        float[] d = mDifference;
        int size = d.length;
        for (int tau = 1; tau < size; tau++) {
            float sum = 0;
            for (int j = 0; j < size; j++) {
                float delta = buffer[j] - buffer[j + tau];
                sum += delta * delta;
            }
            d[tau] = sum;
        }
        // Each lag's difference divided by the mean of the differences up to it; silence gives 1.
        d[0] = 1;
        float runningSum = 0;
        for (int tau = 1; tau < size; tau++) {
            runningSum += d[tau];
            d[tau] = runningSum == 0 ? 1 : d[tau] * tau / runningSum;
        }
        for (int tau = 2; tau < size - 1; tau++) {
            if (d[tau] < THRESHOLD) {
                while (tau + 2 < size && d[tau + 1] < d[tau]) {
                    tau++;
                }
                return new PitchDetectionResult(mSampleRate / refine(d, tau), 1 - d[tau]);
            }
        }
        return new PitchDetectionResult(-1, 0);
    }

    /**
     * The lag of the vertex of the parabola through tau and its two neighbours.
     */
    private static float refine(float[] d, int tau) {
        float curvature = d[tau - 1] - 2 * d[tau] + d[tau + 1];
        if (curvature == 0) {
            return tau;
        }
        return tau + (d[tau - 1] - d[tau + 1]) / (2 * curvature);
    }
}
