/*
 * Stand-in for com.naman14.androidlame.LameBuilder, the builder of the native LAME wrapper
 * (AndroidLame), which this build cannot use. It has only the members AudioRecorder calls, under
 * the short names it calls them; the encoder it builds hands the work on to de.sciss:jump3r, a pure
 * Java port of LAME, and so writes real MP3.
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
    public LameBuilder i(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    /** Number of channels. */
    public LameBuilder m(int outChannel) {
        this.outChannel = outChannel;
        return this;
    }

    /** Bitrate in kbps of constant bitrate encoding. */
    public LameBuilder l(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    /** Sample rate of the MP3. */
    public LameBuilder n(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    /** Algorithm quality, 0 (best, slowest) to 9 (worst, fastest). */
    public LameBuilder o(int quality) {
        this.quality = quality;
        return this;
    }

    public LameBuilder setVbrMode(VbrMode vbrMode) {
        this.vbrMode = vbrMode;
        return this;
    }

    /** VBR quality, 0 (highest bitrates) to 9 (lowest). */
    public LameBuilder r(int vbrQuality) {
        this.vbrQuality = vbrQuality;
        return this;
    }

    /** Factor the input samples are scaled by. */
    public LameBuilder p(float scaleInput) {
        this.scaleInput = scaleInput;
        return this;
    }

    /** ID3 title. */
    public LameBuilder e(String title) {
        this.id3tagTitle = title;
        return this;
    }

    /** ID3 artist. */
    public LameBuilder g(String artist) {
        this.id3tagArtist = artist;
        return this;
    }

    /** Mean bitrate in kbps of average bitrate encoding. */
    public LameBuilder b(int abrMeanBitrate) {
        this.abrMeanBitrate = abrMeanBitrate;
        return this;
    }

    public LameBuilder setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    /** Builds the encoder. */
    public AndroidLame a() {
        return new AndroidLame(this);
    }
}
