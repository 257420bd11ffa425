/*
 * Wraps Gson's JsonReader: the structural calls pass straight through, while doPeek takes a number
 * or string from Gson at once and publishes it through public fields, so the inlined reads can use
 * it without calling back. After doPeek returns 15, 16 or 9 the value is already consumed from
 * Gson, so a caller must not also call nextString for it.
 */
package json;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * The JSON stream reader LibraryCache reads its files with: the served Gson reader, plus the
 * members of Gson's reader that LibraryCache's inlined number reads use. doPeek reads the next
 * value when it is a number or a string and leaves its state in the Gson peek codes: 15 a number
 * that fits a long (peekedLong), 16 another number (its text in buffer at pos, peekedNumberLength
 * chars), 9 a string (returned by nextQuotedValue). Any other value is left unread and gets a
 * code those reads reject. The reader sets peeked back to 0 once it has taken the value.
 */
public final class JsonReader implements Closeable {
    private final com.google.gson.stream.JsonReader reader;
    /**
     * Holds the string doPeek read until nextQuotedValue takes it.
     */
    private String quotedValue;
    public final char[] buffer = new char[1024];
    public int pos;
    public int peeked;
    public long peekedLong;
    public int peekedNumberLength;
    public String peekedString;
    /** Path counters the inlined reads step; Gson keeps the real path (locationString). */
    public int[] pathIndices = new int[32];
    public int stackSize = 1;

    public JsonReader(Reader in) {
        this.reader = new com.google.gson.stream.JsonReader(in);
    }

    public int doPeek() throws IOException {
        com.google.gson.stream.JsonToken token = reader.peek();
        if (token == com.google.gson.stream.JsonToken.NUMBER) {
            String text = reader.nextString();
            try {
                // Example: "42" parses to 42 and gives code 15; "1.5" or "1e3" fails parseLong and
                // goes on as text.
                peekedLong = Long.parseLong(text);
                peeked = 15;
                return peeked;
            } catch (NumberFormatException e) {
                // Not a long: handed over as number text.
            }
            // Example: "1.5" is copied to buffer[0..2] with pos 0 and length 3. Text longer than
            // the 1024-char buffer is handed over as a string with code 9 instead.
            if (text.length() <= buffer.length) {
                text.getChars(0, text.length(), buffer, 0);
                pos = 0;
                peekedNumberLength = text.length();
                peeked = 16;
                return peeked;
            }
            quotedValue = text;
            peeked = 9;
            return peeked;
        }
        if (token == com.google.gson.stream.JsonToken.STRING) {
            quotedValue = reader.nextString();
            peeked = 9;
            return peeked;
        }
        // Objects, arrays, booleans, nulls and the document end are not consumed, so skipValue or
        // the structural calls can still read them.
        peeked = 17;
        return peeked;
    }

    /** The string doPeek read (the quote character is Gson's concern). */
    public String nextQuotedValue(char quote) {
        String value = quotedValue;
        // Clearing the field means a second call without a new doPeek returns null.
        quotedValue = null;
        return value;
    }

    /** Unquoted literals are read by Gson as strings, so this is the same value. */
    public String nextUnquotedValue() {
        return nextQuotedValue('\0');
    }

    public String locationString() {
        return " at path " + reader.getPath();
    }

    public IllegalStateException unexpectedTokenError(String expected) throws IOException {
        // reader.peek() reports Gson's current token, which after doPeek has consumed a value is
        // the token that follows it.
        return new IllegalStateException("Expected " + expected + " but was " + reader.peek() + locationString());
    }

    public void beginObject() throws IOException {
        reader.beginObject();
    }

    public void endObject() throws IOException {
        reader.endObject();
    }

    public void beginArray() throws IOException {
        reader.beginArray();
    }

    public void endArray() throws IOException {
        reader.endArray();
    }

    public boolean hasNext() throws IOException {
        return reader.hasNext();
    }

    public String nextName() throws IOException {
        return reader.nextName();
    }

    public String nextString() throws IOException {
        return reader.nextString();
    }

    public void skipValue() throws IOException {
        reader.skipValue();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
