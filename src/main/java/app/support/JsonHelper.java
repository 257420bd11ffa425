/*
 * Gives the reply parsers two guarded steps over a Gson JsonReader. openRoot turns any unreadable
 * or non-array root into false, so callers can fall back to an empty result. readStringOrDefault
 * reads id-like values whatever their JSON type and skips anything else, so the reader stays
 * positioned on the next token.
 */
package app.support;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

/**
 * Small steps over Gson's stream reader shared by the Xtream reply parsers.
 */
public final class JsonHelper {
    private JsonHelper() {
    }

    /**
     * Enters the root array. False when the reply is empty, is not an array or cannot be read,
     * so the caller returns an empty list.
     */
    public static boolean openRoot(JsonReader reader) {
        try {
            // Peeking at empty input throws an EOFException, which is an IOException, so an empty
            // reply also lands in the catch below.
            if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                return false;
            }
            reader.beginArray();
            return true;
        } catch (IOException | IllegalStateException e) {
            return false;
        }
    }

    /**
     * A string or number value as text (servers send ids either way); any other value is skipped
     * and gives fallback.
     */
    public static String readStringOrDefault(JsonReader reader, String fallback) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
            // nextString also accepts a NUMBER token and returns its text unconverted, so 42
            // yields "42".
            return reader.nextString();
        }
        // skipValue consumes the whole value, including nested arrays or objects, before the
        // fallback is returned.
        reader.skipValue();
        return fallback;
    }
}
