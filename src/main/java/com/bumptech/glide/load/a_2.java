/*
 * Finds an image's orientation or type by trying a list of ImageHeaderParser instances in order
 * and returning the first answer that is not the "unknown" value, which is -1 for orientation and
 * UNKNOWN for type. Each public method takes one source: an InputStream, a ByteBuffer or a
 * ParcelFileDescriptorRewinder. It wraps that source in a callback that runs one parser and then
 * rewinds the source, so the next parser reads from the start. The shared loops d and h apply the
 * first-match rule. Stream sources are marked once before the loop, and every reset in the
 * callbacks returns to that mark.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.ByteBufferUtil;

public final class a_2 {
    /**
     * Runs one parser for orientation; -1 means that parser found none, so the loop moves on to
     * the next one.
     */
    private interface g_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Runs one parser for image type; UNKNOWN makes the loop try the next parser.
     */
    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Orientation from a stream; a null stream gives -1 without calling any parser.
     */
    public static int b(
            List<ImageHeaderParser> parsers,
            final InputStream is,
            ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        // A stream that cannot mark is wrapped in a buffered stream backed by pool arrays, because
        // every parser after the first depends on reset working.
        final InputStream toUse = !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
        // 5 MiB mark limit so every parser can reset to the start.
        toUse.mark(5242880);

        return d(
                parsers,
                new g_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(toUse, byteArrayPool);
                        } finally {
                            // Reset runs even when the parser throws; the exception still leaves
                            // the loop, so later parsers are not tried.
                            toUse.reset();
                        }
                    }
                });
    }

    /**
     * Returns the first result other than -1; for parsers answering -1, 6 and 3 it returns 6 and
     * never calls the third. An empty list gives -1.
     */
    private static int d(List<ImageHeaderParser> parsers, g_2 callback)
            throws IOException {

        for(int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int result = callback.a(parser);
            if (result != -1) {
                return result;
            }
        }

        return -1;
    }

    /**
     * Type from a stream, with the same null, wrapping and mark rules as b; a null stream gives
     * UNKNOWN.
     */
    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final InputStream toUse = !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
        toUse.mark(5242880);
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(toUse);
                } finally {
                    toUse.reset();
                }
            }
        });
    }
    /**
     * Type from a buffer; each parser starts at the buffer's beginning because of the rewind in
     * finally, and a null buffer gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer)
            throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first type other than UNKNOWN, or UNKNOWN when every parser gives none or the
     * list is empty.
     */
    private static ImageHeaderParser.ImageType h(
            List<ImageHeaderParser> parsers, h_2 callback) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType result = callback.a(parser);
            if (result != ImageHeaderParser.ImageType.UNKNOWN) {
                return result;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Orientation from a file descriptor: each parser gets its own FileInputStream over the
     * descriptor, opened right after rewindAndGet moves it back to the start.
     */
    public static int a(
            List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool)
            throws IOException {
        return d(
                parsers,
                new g_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        RecyclableBufferedInputStream bufferedIs = null;
                        try {
                            bufferedIs =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                            byteArrayPool);
                            return parser.getOrientation(bufferedIs, byteArrayPool);
                        } finally {
                            if (bufferedIs != null) {
                                // Releasing hands the wrapper's buffer back to the pool; the null
                                // check covers a failure before the wrapper was built.
                                bufferedIs.release();
                            }
                            // Rewinding again leaves the descriptor at the start for the next
                            // parser or caller, whether or not the parser threw.
                            rewinder.rewindAndGet();
                        }
                    }
                });
    }

    /**
     * Orientation from a buffer; a null buffer gives -1, and the buffer is rewound after each
     * parser.
     */
    public static int c(
            List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer, final ArrayPool byteArrayPool)
            throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(
                parsers,
                new g_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(byteBuffer, byteArrayPool);
                        } finally {
                            ByteBufferUtil.rewind(byteBuffer);
                        }
                    }
                });
    }

    /**
     * Type from a file descriptor, following the same per-parser open, release and rewind steps as
     * a.
     */
    public static ImageHeaderParser.ImageType e(
            List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool)
            throws IOException {
        return h(
                parsers,
                new h_2() {
                    @Override
                    public ImageHeaderParser.ImageType a(ImageHeaderParser parser)
                            throws IOException {
                        RecyclableBufferedInputStream bufferedIs = null;
                        try {
                            bufferedIs =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                            byteArrayPool);
                            return parser.getType(bufferedIs);
                        } finally {
                            if (bufferedIs != null) {
                                bufferedIs.release();
                            }
                            rewinder.rewindAndGet();
                        }
                    }
                });
    }
}
