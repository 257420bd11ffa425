/*
 * Reads a stream to its end by filling a chain of ever larger buffers, then joins them into one
 * array whose length is the number of bytes read.
 */
package encoding;

import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.System.arraycopy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

import app.util.AudioUtil;

/**
 * Reads all bytes of an {@link InputStream} (Guava ByteStreams).
 */
public abstract class ByteStreams {

    static {
        new NullOutputStream();
    }

    /**
     * Reads the stream to its end; more than Integer.MAX_VALUE - 8 bytes throw OutOfMemoryError.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        // Below this capacity, buffers grow fourfold; from here on, they double.
        long quadrupleBelow = 4096;

        if (in == null) {
            throw new NullPointerException();
        }

        ArrayDeque<byte[]> bufs = new ArrayDeque<>(20);

        // highestOneBit(0) is 0, so the first buffer always holds 128 bytes.
        int capacity = min(8192, max(128, Integer.highestOneBit(0) * 2));
        int nread = 0;
        int n;

        for (; ; ) {
            while (nread < (Integer.MAX_VALUE - 8)) {
                // Each buffer is sized to fit under the limit, so the total read never exceeds
                // Integer.MAX_VALUE - 8.
                int bufsize = min(capacity, (Integer.MAX_VALUE - 8) - nread);
                byte[] buf = new byte[bufsize];
                bufs.add(buf);
                int len = bufsize;
                // Each buffer is filled completely before the next one is made, so only the last
                // buffer can be partly filled.
                while (len > 0) {
                    n = in.read(buf, bufsize - len, len);
                    if (n == -1)
                        return concatBuffers(bufs, nread);
                    len -= n;
                    nread += n;
                }
                // Example of the growth: 128, 512, 2048, 8192, then 16384 and doubling from there;
                // the product is computed in long before it is passed to AudioUtil.clampToInt.
                long grownCapacity = capacity * (capacity < quadrupleBelow ? 4L : 2L);
                capacity = AudioUtil.clampToInt(grownCapacity);
            }
            /*
             * Reads one more byte to check whether the stream has more data.
             */
            n = in.read();
            // Reaching the limit is fine only if the stream ends exactly there; any further byte
            // raises OutOfMemoryError.
            if (n == -1) {
                return concatBuffers(bufs, Integer.MAX_VALUE - 8);
            } else
                throw new OutOfMemoryError("input is too large to fit in a byte array");
        }

    }

    /**
     * Joins the buffers in order, taking totalLen bytes from them; an empty deque gives an empty
     * array.
     */
    public static byte[] concatBuffers(ArrayDeque<byte[]> bufs, int totalLen) {
        if (bufs.isEmpty()) {
            return new byte[0];
        }
        byte[] result = bufs.remove();
        // When everything fit in the first buffer exactly, that buffer is returned without
        // copying.
        if (result.length == totalLen) {
            return result;
        }
        int remaining = totalLen - result.length;
        result = Arrays.copyOf(result, totalLen);
        while(remaining > 0) {
            byte[] buf = bufs.remove();
            // Takes the lesser of the bytes still needed and the buffer length. Example: buffers
            // of 128 and 512 with a total of 300 copy 128, then 172 bytes from the second buffer.
            int bytesToCopy = min(remaining, buf.length);
            int resultOffset = totalLen - remaining;
            arraycopy(buf, 0, result, resultOffset, bytesToCopy);
            remaining -= bytesToCopy;
        }
        return result;
    }
}
