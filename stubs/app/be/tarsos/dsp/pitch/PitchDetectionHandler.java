// Stand-in for TarsosDSP (be.tarsos.dsp.pitch): only the members this app uses.
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;

/**
 * Receives the pitch found in each buffer, on the dispatcher's thread.
 */
public interface PitchDetectionHandler {

    void handlePitch(PitchDetectionResult pitchDetectionResult, AudioEvent audioEvent);
}
