// A small replacement for the voice-activity package: classifies microphone frames by their energy.
package com.enablex.vad;

public class EnxVadConfig {
    public enum SampleRate {
        SAMPLE_RATE_16K(16000);

        final int value;

        SampleRate(int value) {
            this.value = value;
        }
    }

    public enum FrameSize {
        FRAME_SIZE_160(160);

        final int value;

        FrameSize(int value) {
            this.value = value;
        }
    }

    /** A frame counts as speech when its RMS amplitude (16-bit samples) reaches the mode's threshold. */
    public enum Mode {
        NORMAL(300), AGGRESSIVE(600), VERY_AGGRESSIVE(1200);

        final int threshold;

        Mode(int threshold) {
            this.threshold = threshold;
        }
    }

    private final SampleRate sampleRate;
    private final FrameSize frameSize;
    private final Mode mode;
    private final int silenceDurationMillis;
    private final int voiceDurationMillis;

    private EnxVadConfig(Builder builder) {
        sampleRate = builder.sampleRate;
        frameSize = builder.frameSize;
        mode = builder.mode;
        silenceDurationMillis = builder.silenceDurationMillis;
        voiceDurationMillis = builder.voiceDurationMillis;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SampleRate getSampleRate() {
        return sampleRate;
    }

    public FrameSize getFrameSize() {
        return frameSize;
    }

    public Mode getMode() {
        return mode;
    }

    public int getSilenceDurationMillis() {
        return silenceDurationMillis;
    }

    public int getVoiceDurationMillis() {
        return voiceDurationMillis;
    }

    public static class Builder {
        private SampleRate sampleRate;
        private FrameSize frameSize;
        private Mode mode;
        private int silenceDurationMillis;
        private int voiceDurationMillis;

        public Builder setSampleRate(SampleRate sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setFrameSize(FrameSize frameSize) {
            this.frameSize = frameSize;
            return this;
        }

        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setSilenceDurationMillis(int silenceDurationMillis) {
            this.silenceDurationMillis = silenceDurationMillis;
            return this;
        }

        public Builder setVoiceDurationMillis(int voiceDurationMillis) {
            this.voiceDurationMillis = voiceDurationMillis;
            return this;
        }

        public EnxVadConfig build() {
            return new EnxVadConfig(this);
        }
    }
}
