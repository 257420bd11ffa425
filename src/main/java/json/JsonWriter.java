/*
 * Writes compact JSON to out and tracks nesting in a fixed 32-entry scope stack; LibraryCache
 * pushes scopes and writes opening brackets itself, then calls name, value and closeScope. A name
 * is held until its value comes, and writeDeferredName and beforeValue then emit the comma, the
 * quoted name and the colon. Example: in a fresh object (3), name("a") then value("b") writes
 * "a":"b" and leaves state 5, so the next name writes a comma first.
 */
package json;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

/**
 * The JSON stream writer LibraryCache writes its files with (the part of Gson's writer it uses,
 * compact output). LibraryCache pushes scopes itself; the codes are Gson's: 1 empty array,
 * 2 non-empty array, 3 empty object, 4 a name waiting for its value, 5 non-empty object,
 * 6 empty document, 7 non-empty document.
 */
public final class JsonWriter implements Closeable {
    public final Writer out;
    public int[] stack = new int[32];
    public int stackSize;
    private String deferredName;

    public JsonWriter(Writer out) {
        this.out = out;
        // Scope 6 at the bottom marks the empty top-level document.
        this.stack[this.stackSize++] = 6;
    }

    public JsonWriter name(String name) {
        // Also fails when a name is already pending, or after close, which leaves the stack empty.
        if (deferredName != null || stackSize == 0) {
            throw new IllegalStateException();
        }
        deferredName = name;
        return this;
    }

    public JsonWriter value(String value) throws IOException {
        writeDeferredName();
        beforeValue();
        // A null value writes the literal null, still after its name and separator.
        if (value == null) {
            out.write("null");
        } else {
            string(value);
        }
        return this;
    }

    /** Writes a pending name, with the comma before it when the object has members already. */
    public void writeDeferredName() throws IOException {
        if (deferredName != null) {
            int context = stack[stackSize - 1];
            if (context == 5) {
                out.write(',');
            } else if (context != 3) {
                throw new IllegalStateException("Nesting problem.");
            }
            // State 4 tells beforeValue to write the colon next.
            stack[stackSize - 1] = 4;
            string(deferredName);
            deferredName = null;
        }
    }

    /** Writes what goes before a value (a comma in an array, a colon after a name). */
    public void beforeValue() throws IOException {
        switch (stack[stackSize - 1]) {
            case 6:
                // The first top-level value moves the document to 7, which close checks; a second
                // top-level value then reaches the default case and throws.
                stack[stackSize - 1] = 7;
                break;
            case 1:
                stack[stackSize - 1] = 2;
                break;
            case 2:
                out.write(',');
                break;
            case 4:
                out.write(':');
                stack[stackSize - 1] = 5;
                break;
            default:
                throw new IllegalStateException("Nesting problem.");
        }
    }

    /** Pops the current scope, which must be the empty or non-empty one, and writes its bracket. */
    public JsonWriter closeScope(int empty, int nonempty, char closeBracket) throws IOException {
        int context = stack[stackSize - 1];
        if (context != nonempty && context != empty) {
            throw new IllegalStateException("Nesting problem.");
        }
        // A name still waiting for its value blocks the close.
        if (deferredName != null) {
            throw new IllegalStateException("Dangling name: " + deferredName);
        }
        stackSize--;
        out.write(closeBracket);
        return this;
    }

    @Override
    public void close() throws IOException {
        // out is closed before the check, so it is closed even when the document is incomplete;
        // stackSize 0 then refuses further names.
        out.close();
        if (stackSize > 1 || stackSize == 1 && stack[0] != 7) {
            throw new IOException("Incomplete document");
        }
        stackSize = 0;
    }

    private void string(String value) throws IOException {
        out.write('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                out.write('\\');
                out.write(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                // Each control character becomes a backslash, the letter u and four hex digits, so
                // a newline (0x0a) gives 000a; the line and paragraph separators are escaped the
                // same way.
                out.write(String.format("\\u%04x", (int) c));
            } else {
                out.write(c);
            }
        }
        out.write('"');
    }
}
