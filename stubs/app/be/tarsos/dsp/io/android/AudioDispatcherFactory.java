// Stand-in for TarsosDSP (be.tarsos.dsp.io.android): only the members this app uses.
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;

/**
 * Builds dispatchers that read the device microphone.
 */
public class AudioDispatcherFactory {

    /**
     * A dispatcher over the microphone, 16-bit mono PCM at sampleRate, giving buffers of
     * audioBufferSize samples of which bufferOverlap repeat the previous buffer. Needs the
     * RECORD_AUDIO permission. Recording starts when the dispatcher runs.
     */
    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        int minBufferBytes = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBufferBytes, audioBufferSize * 2));
        return new AudioDispatcher(audioRecord, audioBufferSize, bufferOverlap);
    }
}
