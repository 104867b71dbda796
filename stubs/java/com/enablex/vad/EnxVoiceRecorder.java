// A small replacement for the voice-activity package: classifies microphone frames by their energy.
package com.enablex.vad;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads mono 16-bit frames from the microphone on its own thread. Once speech has lasted the
 * voice duration, each further speech frame is reported; once quiet has lasted the silence
 * duration, each further quiet frame is reported as noise.
 */
public class EnxVoiceRecorder {
    public interface Listener {
        void onSpeechDetected();

        void onNoiseDetected();
    }

    private final Listener listener;
    private volatile EnxVadConfig config;
    private volatile Thread thread;

    public EnxVoiceRecorder(Listener listener, EnxVadConfig config) {
        this.listener = listener;
        this.config = config;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this::record, "EnxVoiceRecorder");
            thread.start();
        }
    }

    public synchronized void stop() {
        thread = null;
    }

    /** A running recorder restarts with the new frame size and rate. */
    public synchronized void updateConfig(EnxVadConfig config) {
        this.config = config;
        if (thread != null) {
            stop();
            start();
        }
    }

    private void record() {
        EnxVadConfig vad = config;
        int rate = vad.getSampleRate().value;
        short[] frame = new short[vad.getFrameSize().value];
        int frameMillis = frame.length * 1000 / rate;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), frame.length * 2);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return;
        }
        audioRecord.startRecording();
        int speechMillis = 0;
        int silenceMillis = 0;
        while (thread == Thread.currentThread() && audioRecord.read(frame, 0, frame.length) == frame.length) {
            double sum = 0;
            for (short sample : frame) {
                sum += sample * sample;
            }
            if (Math.sqrt(sum / frame.length) >= vad.getMode().threshold) {
                silenceMillis = 0;
                speechMillis += frameMillis;
                if (speechMillis >= vad.getVoiceDurationMillis()) {
                    listener.onSpeechDetected();
                }
            } else {
                speechMillis = 0;
                silenceMillis += frameMillis;
                if (silenceMillis >= vad.getSilenceDurationMillis()) {
                    listener.onNoiseDetected();
                }
            }
        }
        audioRecord.stop();
        audioRecord.release();
    }
}
