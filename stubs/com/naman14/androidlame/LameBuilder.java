/*
 * Stand-in for com.naman14.androidlame.LameBuilder, the builder of the native LAME wrapper
 * (AndroidLame), which this build cannot use. It has only the members AudioRecorder calls; the
 * encoder it builds hands the work on to de.sciss:jump3r, a pure Java port of LAME, and so writes
 * real MP3.
 */
package com.naman14.androidlame;

public class LameBuilder {

    public enum Mode {
        STEREO, MONO
    }

    public enum VbrMode {
        VBR_OFF, VBR_DEFAUT
    }

    int inSampleRate;
    int outChannel;
    int outBitrate;
    int outSampleRate;
    int quality;
    VbrMode vbrMode = VbrMode.VBR_OFF;
    int vbrQuality;
    float scaleInput = 1.0f;
    String id3tagTitle;
    String id3tagArtist;
    int abrMeanBitrate;
    Mode mode = Mode.STEREO;

    /** Sample rate of the PCM handed to the encoder. */
    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    /** Number of channels. */
    public LameBuilder setOutChannels(int outChannel) {
        this.outChannel = outChannel;
        return this;
    }

    /** Bitrate in kbps of constant bitrate encoding. */
    public LameBuilder setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    /** Sample rate of the MP3. */
    public LameBuilder setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    /** Algorithm quality, 0 (best, slowest) to 9 (worst, fastest). */
    public LameBuilder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public LameBuilder setVbrMode(VbrMode vbrMode) {
        this.vbrMode = vbrMode;
        return this;
    }

    /** VBR quality, 0 (highest bitrates) to 9 (lowest). */
    public LameBuilder setVbrQuality(int vbrQuality) {
        this.vbrQuality = vbrQuality;
        return this;
    }

    /** Factor the input samples are scaled by. */
    public LameBuilder setScaleInput(float scaleInput) {
        this.scaleInput = scaleInput;
        return this;
    }

    /** ID3 title. */
    public LameBuilder setId3tagTitle(String title) {
        this.id3tagTitle = title;
        return this;
    }

    /** ID3 artist. */
    public LameBuilder setId3tagArtist(String artist) {
        this.id3tagArtist = artist;
        return this;
    }

    /** Mean bitrate in kbps of average bitrate encoding. */
    public LameBuilder setAbrMeanBitrate(int abrMeanBitrate) {
        this.abrMeanBitrate = abrMeanBitrate;
        return this;
    }

    public LameBuilder setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    /** Builds the encoder. */
    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
