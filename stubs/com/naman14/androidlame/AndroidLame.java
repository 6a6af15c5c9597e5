/*
 * Stand-in for com.naman14.androidlame.AndroidLame, the native LAME wrapper, which this build cannot
 * use. It has only the members AudioRecorder calls, and encodes real MP3 by handing the work on to
 * de.sciss:jump3r, a pure Java port of LAME.
 */
package com.naman14.androidlame;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AndroidLame {

    /**
     * The native wrapper keeps one encoder state, which the static lameMp3TagsFid works on; here it
     * is the encoder built last, until it is closed.
     */
    private static AndroidLame current;

    private final Lame lame = new Lame();
    private final VBRTag vbrTag = new VBRTag();
    private final LameGlobalFlags gfp;

    AndroidLame(LameBuilder builder) {
        // The modules are joined the way jump3r's own LameEncoder joins them.
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        Version version = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, presets, qupvt, qu, vbrTag, version, id3, mpg);
        bs.setModules(ga, mpg, version, vbrTag);
        id3.setModules(bs, version);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbrTag.setModules(lame, bs, version);
        mpg.setModules(intf, common);
        intf.setModules(vbrTag, common);

        gfp = lame.lame_init();
        gfp.in_samplerate = builder.inSampleRate;
        gfp.num_channels = builder.outChannel;
        gfp.brate = builder.outBitrate;
        gfp.out_samplerate = builder.outSampleRate;
        gfp.quality = builder.quality;
        gfp.VBR = builder.vbrMode == LameBuilder.VbrMode.VBR_OFF ? VbrMode.vbr_off : VbrMode.vbr_default;
        gfp.VBR_q = builder.vbrQuality;
        gfp.VBR_mean_bitrate_kbps = builder.abrMeanBitrate;
        gfp.scale = builder.scaleInput;
        gfp.mode = builder.mode == LameBuilder.Mode.MONO ? MPEGMode.MONO : MPEGMode.STEREO;
        id3.id3tag_init(gfp);
        if (builder.id3tagTitle != null) {
            id3.id3tag_set_title(gfp, builder.id3tagTitle);
        }
        if (builder.id3tagArtist != null) {
            id3.id3tag_set_artist(gfp, builder.id3tagArtist);
        }
        int result = lame.lame_init_params(gfp);
        if (result < 0) {
            throw new IllegalArgumentException("parameters not supported by LAME (" + result + ")");
        }
        synchronized (AndroidLame.class) {
            current = this;
        }
    }

    /**
     * Encodes samples 16-bit samples per channel from separate left and right buffers (a mono
     * encoder reads only the left one); returns the number of MP3 bytes put in mp3buf.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int k = 0; k < samples; k++) {
            // jump3r takes full scale 32-bit samples
            l[k] = left[k] << 16;
            r[k] = right[k] << 16;
        }
        return lame.lame_encode_buffer_int(gfp, l, r, samples, mp3buf, 0, mp3buf.length);
    }

    /**
     * Encodes samples frames of interleaved left and right 16-bit samples; returns the number of
     * MP3 bytes put in mp3buf.
     */
    public int encodeBufferInterLeaved(short[] pcm, int samples, byte[] mp3buf) {
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int k = 0; k < samples; k++) {
            l[k] = pcm[2 * k] << 16;
            r[k] = pcm[2 * k + 1] << 16;
        }
        return lame.lame_encode_buffer_int(gfp, l, r, samples, mp3buf, 0, mp3buf.length);
    }

    /**
     * Encodes what is still buffered and puts the last frames in mp3buf; returns their size.
     */
    public int flush(byte[] mp3buf) {
        return lame.lame_encode_flush(gfp, mp3buf, 0, mp3buf.length);
    }

    /**
     * Releases the encoder.
     */
    public void close() {
        lame.lame_close(gfp);
        synchronized (AndroidLame.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    /**
     * Like LAME's lame_mp3_tags_fid: fills the Xing/Info frame that the encoder left at the start
     * of the finished file with the real frame count, byte count and seek table, which players need
     * for the duration and seeking of a VBR file.
     */
    public static void lameMp3TagsFid(String filePath) {
        AndroidLame encoder;
        synchronized (AndroidLame.class) {
            encoder = current;
        }
        if (encoder == null || filePath == null) {
            return;
        }
        // jump3r's own VBRTag.putVbrTag skips a leading ID3v2 tag the wrong way round (it skips
        // when there is none), so the frame is written here, at the place LAME writes it.
        byte[] frame = new byte[2880];
        int size = encoder.vbrTag.getLameTagFrame(encoder.gfp, frame);
        if (size <= 0 || size > frame.length) {
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
            byte[] header = new byte[10];
            long start = 0;
            if (file.read(header) == header.length && header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
                start = header.length + ((header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14
                        | (header[8] & 0x7f) << 7 | (header[9] & 0x7f));
            }
            file.seek(start);
            file.write(frame, 0, size);
        } catch (IOException e) {
            // lame_mp3_tags_fid reports nothing either; the file stays as encoded.
        }
    }
}
