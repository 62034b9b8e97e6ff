// Stand-in for TarsosDSP (be.tarsos.dsp): only the members this app uses.
package be.tarsos.dsp;

/**
 * One step of the audio chain that an AudioDispatcher runs over every buffer it reads.
 */
public interface AudioProcessor {

    /**
     * Handles one buffer. Returning false stops the chain for this buffer, so the processors
     * added after this one do not see it.
     */
    boolean process(AudioEvent audioEvent);
}
