/*
 * Turns a sequence of bitmaps into an H.264 MP4. Each frame is converted to NV12 bytes, queued
 * into a MediaCodec encoder with a timestamp taken from its index, and the encoded output is
 * drained into a MediaMuxer. start must run first, because it fixes the size, creates the codec
 * and muxer and encodes the first frame. After stop releases both, run and stop do nothing. The
 * muxer track exists only once the codec reports its output format.
 */
package org.cocos2dx.javascript.Replay;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes replay frames (bitmaps of one size) to an H.264 MP4 with MediaCodec and MediaMuxer.
 * start() takes the first frame and sets the size, run() adds a frame, stop() ends the file.
 */
public class MP4Encoder {
    private static final String TAG = "MP4Encoder";
    private static final long TIMEOUT_US = 10000;

    private final String mimeType;
    private final int frameRate;
    private final File outFile;
    private final int bitRate;
    private MediaCodec codec;
    private MediaMuxer muxer;
    private int track = -1;
    private long frameIndex;
    private int width;
    private int height;

    /** mimeType null means H.264. */
    public MP4Encoder(String mimeType, int frameRate, File outFile, int bitRate) {
        this.mimeType = mimeType == null ? MediaFormat.MIMETYPE_VIDEO_AVC : mimeType;
        this.frameRate = frameRate;
        this.outFile = outFile;
        this.bitRate = bitRate;
    }

    public void start(Bitmap first) throws IOException {
        // YUV 4:2:0 needs even sides.
        width = first.getWidth() & ~1;
        height = first.getHeight() & ~1;
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // Semi-planar YUV 4:2:0 matches the interleaved layout that toNV12 produces; the I-frame
        // interval is in seconds, so a key frame comes every second.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(mimeType);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        muxer = new MediaMuxer(outFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        run(first);
    }

    public void run(Bitmap frame) {
        if (codec == null || frame == null) {
            return;
        }
        queue(toNV12(frame), 0);
        drain(false);
    }

    public void stop() {
        if (codec == null) {
            return;
        }
        try {
            // An empty buffer flagged as end of stream makes the codec emit its remaining frames,
            // and drain(true) keeps waiting until that flag comes back.
            queue(new byte[0], MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
            codec.stop();
            // muxer.stop is called only when a track was added and the muxer started.
            if (track >= 0) {
                muxer.stop();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "stop", e);
        } finally {
            codec.release();
            muxer.release();
            codec = null;
            muxer = null;
        }
    }

    private void queue(byte[] data, int flags) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        // When no input buffer is free within the 10 ms timeout, the frame is dropped and
        // frameIndex does not advance.
        if (index < 0) {
            return;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        input.put(data);
        // The presentation time is in microseconds and comes from the frame index: at 30 fps the
        // fourth frame (index 3) gets 100000.
        codec.queueInputBuffer(index, 0, data.length, frameIndex * 1000000L / frameRate, flags);
        frameIndex++;
    }

    private void drain(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            // Before end of stream, a lack of output ends draining so the caller can queue the
            // next frame; at end of stream the loop keeps waiting.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                // Codec config data is not written as a sample, because the muxer already has it
                // from the output format added as the track.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && track >= 0) {
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    muxer.writeSampleData(track, output, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** ARGB pixels to NV12 (Y plane, then interleaved U and V at quarter size). */
    private byte[] toNV12(Bitmap frame) {
        byte[] yuv = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = frame.getPixel(i, j);
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // This is integer BT.601 luma: white (255,255,255) gives ((220*255+128)>>8)+16 =
                // 235 and black gives 16. U and V are taken from the top-left pixel of each 2x2
                // block, so a 720 x 1280 frame fills 921600 Y bytes and then 460800 UV bytes.
                yuv[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
