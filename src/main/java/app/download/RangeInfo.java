/*
 * Reads the status code and Content-Range header of a download reply to find where the body starts
 * in the file and how long the file is. It uses those to decide whether a resumed transfer may
 * append to the partial file. Every reply that cannot be trusted ends in an IOException carrying
 * the text the user sees.
 */
package app.download;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where a response body starts in the video file and how long the file is, read from the status
 * code and the Content-Range header of a plain or resumed request.
 */
public final class RangeInfo {
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)");
    private static final Pattern UNSATISFIED_RANGE = Pattern.compile("bytes\\s+\\*/(\\d+)");

    /** Offset of the first body byte in the file. */
    public final long start;
    /** Length of the whole file; 0 when the server did not say. */
    public final long total;
    /** The partial file already holds the whole video (416 for a range at its end). */
    public final boolean complete;

    public RangeInfo(long start, long total, boolean complete) {
        this.start = start;
        this.total = total;
        this.complete = complete;
    }

    /**
     * 200 starts the file again from 0. 206 must continue exactly at existingBytes. 416 with
     * "bytes * /total" equal to existingBytes means the partial file is already complete. Any
     * other answer is an IOException whose message the user sees.
     */
    public static RangeInfo parse(int httpCode, long existingBytes, String contentRange, long contentLength)
            throws IOException {
        if (httpCode == 200) {
            // A 200 means the server ignored the range, so the body is the whole file from 0. A
            // missing or negative Content-Length such as -1 becomes a total of 0.
            return new RangeInfo(0L, contentLength > 0L ? contentLength : 0L, false);
        }
        if (httpCode == 206) {
            // A 206 without a Content-Range header is treated the same as one that does not parse.
            Matcher matcher = contentRange == null ? null : CONTENT_RANGE.matcher(contentRange.trim());
            if (matcher == null || !matcher.matches()) {
                throw new IOException("The provider sent an invalid partial response. Retry to start again.");
            }
            long first = Long.parseLong(matcher.group(1));
            long last = Long.parseLong(matcher.group(2));
            long total = "*".equals(matcher.group(3)) ? 0L : Long.parseLong(matcher.group(3));
            // With 500 bytes already saved, "bytes 500-999/1000" passes, "bytes 0-999/1000" fails
            // the start check and "bytes 500-1000/1000" fails because the last byte must be below
            // the total. A total of 0 ("*") skips that bound.
            if (first != existingBytes || last < first || (total > 0L && last >= total)) {
                throw new IOException("The provider resumed at the wrong position. Remove the entry and add it again.");
            }
            return new RangeInfo(first, total, false);
        }
        // A 416 is only taken as "already complete" when some bytes are saved and the header is
        // present; anything else falls through to the generic error.
        if (httpCode == 416 && existingBytes > 0L && contentRange != null) {
            Matcher matcher = UNSATISFIED_RANGE.matcher(contentRange.trim());
            if (matcher.matches() && Long.parseLong(matcher.group(1)) == existingBytes) {
                return new RangeInfo(existingBytes, existingBytes, true);
            }
        }
        // Covers every other status, for example 404 or 500, and any 416 that did not prove
        // completion.
        throw new IOException("The provider returned HTTP " + httpCode + ".");
    }
}
