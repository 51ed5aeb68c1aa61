/*
 * Asks a list of ImageHeaderParser objects, in list order, for an image's type or orientation,
 * reading from an InputStream, a ByteBuffer or a ParcelFileDescriptorRewinder. Each public method
 * wraps its source in a callback that runs one parser and then restores the source position
 * (stream reset, buffer rewind or descriptor rewind), so the next parser starts reading from the
 * same place. The private loops h and d return the first answer that isn't the UNKNOWN or -1
 * sentinel, or that sentinel if no parser knows.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class a_2 {
    public static ImageHeaderParser.ImageType f(List list, InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // mark and reset need mark support, so a stream without it is wrapped in a
        // RecyclableBufferedInputStream backed by the array pool.
        final InputStream markedStream = inputStream.markSupported() ? inputStream : new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        // 5242880 is 5 × 1024 × 1024 bytes; a parser that reads past this many bytes before reset
        // may leave reset unable to return to the mark.
        int markLimit = 5242880;
        markedStream.mark(markLimit);

        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(markedStream);
                } finally {
                    // The reset runs in finally, so the next parser starts from the mark even when
                    // this one throws.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * A null buffer yields UNKNOWN without consulting any parser.
     */
    public static ImageHeaderParser.ImageType g(List list, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(buffer);
                } finally {
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * Each parser gets its own pooled stream over the descriptor taken from rewinder.rewindAndGet().
     */
    public static ImageHeaderParser.ImageType e(
            List list,
            ParcelFileDescriptorRewinder rewinder,
            ArrayPool byteArrayPool)
            throws IOException {

        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                try {
                    is =
                            new RecyclableBufferedInputStream(
                                    new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getType(is);
                } finally {
                    // is stays null only if opening the descriptor or building the stream threw;
                    // otherwise its pooled buffer is handed back with release.
                    if (is != null) {
                        is.release();
                    }
                    // The descriptor is rewound again after each parser so the next one, which
                    // opens its own stream, starts at the beginning.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * A null buffer yields -1, the value the loop in d treats as orientation unknown.
     */
    public static int c(
            List list,
            final ByteBuffer buffer,
            ArrayPool byteArrayPool)
            throws IOException {

        if (buffer == null) {
            return -1;
        }

        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(buffer, byteArrayPool);
                } finally {
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    public static int b(
            List list,
            InputStream inputStream,
            ArrayPool byteArrayPool)
            throws IOException {

        if (inputStream == null) {
            return -1;
        }

        // As in f, the stream is wrapped so that reset between parsers works.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }

        final InputStream markedStream = inputStream;

        int markLimit = 5242880;
        markedStream.mark(markLimit);

        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(markedStream, byteArrayPool);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    public static int a(
            List list,
            ParcelFileDescriptorRewinder rewinder,
            ArrayPool byteArrayPool)
            throws IOException {

        // Same per-parser stream and rewind pattern as e, asking for orientation instead of type.
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                try {
                    is =
                            new RecyclableBufferedInputStream(
                                    new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getOrientation(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    private interface h_2 {

        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }

    private static ImageHeaderParser.ImageType h(
            List list, h_2 parser)
            throws IOException {
        // Example: if the parsers return UNKNOWN, then PNG, then would return JPEG, the loop
        // returns PNG and never calls the third; an empty list returns UNKNOWN at once.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = (ImageHeaderParser) list.get(i);
            ImageHeaderParser.ImageType result = parser.a(imageHeaderParser);
            if (result != ImageHeaderParser.ImageType.UNKNOWN) {
                return result;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    private interface g_2 {

        int a(ImageHeaderParser parser) throws IOException;
    }

    private static int d(List list, g_2 parser)
            throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = (ImageHeaderParser) list.get(i);
            int result = parser.a(imageHeaderParser);
            // -1 is the only sentinel; any other value, including 0, is returned as the answer.
            if (result != -1) {
                return result;
            }
        }

        return -1;
    }
}
