// Stand-in for the drone camera's video files (part of the camera library's stand-in; the device
// can't be had here): its recordings are written as Motion JPEG in an AVI file.
package com.galnovik.lib;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A video being written as Motion JPEG in an AVI (RIFF) file: one video stream, each frame a JPEG
 * in its own '00dc' chunk, and an 'idx1' index. The counts and sizes in the headers are filled in
 * by close.
 */
final class MjpegAviFile implements Closeable {
    /** RIFF, hdrl (avih, strl with strh and strf) and the movi list's own header. */
    private static final int HEADER_SIZE = 224;
    /** Where the 'movi' four-character code sits; index offsets count from it. */
    private static final int MOVI_AT = 220;
    private static final int KEYFRAME = 0x10;

    private final RandomAccessFile file;
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();
    private final int totalFramesAt;
    private final int suggestedBufferAt;
    private final int lengthAt;
    private final int streamBufferAt;
    private int frames;
    private int largestFrame;

    MjpegAviFile(File path, int width, int height, int fps) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        fourCc(header, "RIFF");
        header.putInt(0);
        fourCc(header, "AVI ");
        fourCc(header, "LIST");
        header.putInt(192);
        fourCc(header, "hdrl");

        fourCc(header, "avih");
        header.putInt(56);
        header.putInt(1_000_000 / fps);
        header.putInt(0);
        header.putInt(0);
        header.putInt(KEYFRAME);
        totalFramesAt = header.position();
        header.putInt(0);
        header.putInt(0);
        header.putInt(1);
        suggestedBufferAt = header.position();
        header.putInt(0);
        header.putInt(width);
        header.putInt(height);
        header.put(new byte[16]);

        fourCc(header, "LIST");
        header.putInt(116);
        fourCc(header, "strl");
        fourCc(header, "strh");
        header.putInt(56);
        fourCc(header, "vids");
        fourCc(header, "MJPG");
        header.putInt(0);
        header.putShort((short) 0);
        header.putShort((short) 0);
        header.putInt(0);
        header.putInt(1);
        header.putInt(fps);
        header.putInt(0);
        lengthAt = header.position();
        header.putInt(0);
        streamBufferAt = header.position();
        header.putInt(0);
        header.putInt(-1);
        header.putInt(0);
        header.putShort((short) 0);
        header.putShort((short) 0);
        header.putShort((short) width);
        header.putShort((short) height);

        fourCc(header, "strf");
        header.putInt(40);
        header.putInt(40);
        header.putInt(width);
        header.putInt(height);
        header.putShort((short) 1);
        header.putShort((short) 24);
        fourCc(header, "MJPG");
        header.putInt(width * height * 3);
        header.put(new byte[16]);

        fourCc(header, "LIST");
        header.putInt(0);
        fourCc(header, "movi");

        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
        file.write(header.array());
    }

    int frames() {
        return frames;
    }

    void writeFrame(byte[] jpeg) throws IOException {
        long offset = file.getFilePointer() - MOVI_AT;
        ByteBuffer chunk = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        fourCc(chunk, "00dc");
        chunk.putInt(jpeg.length);
        file.write(chunk.array());
        file.write(jpeg);
        if (jpeg.length % 2 != 0) {
            file.write(0);
        }

        ByteBuffer entry = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        fourCc(entry, "00dc");
        entry.putInt(KEYFRAME);
        entry.putInt((int) offset);
        entry.putInt(jpeg.length);
        index.write(entry.array());
        frames++;
        largestFrame = Math.max(largestFrame, jpeg.length);
    }

    @Override
    public void close() throws IOException {
        try {
            long moviEnd = file.getFilePointer();
            ByteBuffer indexHeader = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            fourCc(indexHeader, "idx1");
            indexHeader.putInt(index.size());
            file.write(indexHeader.array());
            file.write(index.toByteArray());

            patch(4, (int) (file.length() - 8));
            patch(MOVI_AT - 4, (int) (moviEnd - MOVI_AT));
            patch(totalFramesAt, frames);
            patch(lengthAt, frames);
            patch(suggestedBufferAt, largestFrame + 8);
            patch(streamBufferAt, largestFrame + 8);
        } finally {
            file.close();
        }
    }

    private void patch(int position, int value) throws IOException {
        file.seek(position);
        file.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }

    private static void fourCc(ByteBuffer buffer, String code) {
        buffer.put(code.getBytes(StandardCharsets.US_ASCII));
    }
}
