// Stand-in for TarsosDSP (be.tarsos.dsp): only the members this app uses.
package be.tarsos.dsp;

import android.media.AudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads 16-bit mono buffers from an AudioRecord and runs its processors over each one, on the
 * thread that runs it, until stop() or a read error. Each buffer keeps the last bufferOverlap
 * samples of the one before it.
 */
public class AudioDispatcher implements Runnable {
    private final AudioRecord mAudioRecord;
    private final int mBufferSize;
    private final int mBufferOverlap;
    // Processors may be added or removed from another thread while buffers are processed.
    private final List<AudioProcessor> mProcessors = new CopyOnWriteArrayList<>();
    private volatile boolean mStopped = false;

    public AudioDispatcher(AudioRecord audioRecord, int bufferSize, int bufferOverlap) {
        mAudioRecord = audioRecord;
        mBufferSize = bufferSize;
        mBufferOverlap = bufferOverlap;
    }

    public void addAudioProcessor(AudioProcessor audioProcessor) {
        mProcessors.add(audioProcessor);
    }

    public void removeAudioProcessor(AudioProcessor audioProcessor) {
        mProcessors.remove(audioProcessor);
    }

    /**
     * Ends the loop in run() after the buffer being read; run() then stops and releases the
     * recorder on its own thread.
     */
    public void stop() {
        mStopped = true;
    }

    @Override
    public void run() {
        short[] samples = new short[mBufferSize];
        float[] previous = new float[mBufferSize];
        int kept = 0;
        mAudioRecord.startRecording();
        while (!mStopped && readFully(samples, mBufferSize - kept)) {
            float[] buffer = new float[mBufferSize];
            System.arraycopy(previous, mBufferSize - kept, buffer, 0, kept);
            for (int i = kept; i < mBufferSize; i++) {
                buffer[i] = samples[i - kept] / 32768f;
            }
            AudioEvent event = new AudioEvent(buffer);
            for (AudioProcessor processor : mProcessors) {
                if (!processor.process(event)) {
                    break;
                }
            }
            previous = buffer;
            kept = mBufferOverlap;
        }
        mAudioRecord.stop();
        mAudioRecord.release();
    }

    /**
     * Fills the first count samples; false when the recorder reports an error.
     */
    private boolean readFully(short[] samples, int count) {
        int read = 0;
        while (read < count) {
            int result = mAudioRecord.read(samples, read, count - read);
            if (result < 0) {
                return false;
            }
            read += result;
        }
        return true;
    }
}
