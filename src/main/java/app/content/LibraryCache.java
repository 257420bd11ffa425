/*
 * Stores library sections as JSON files, one per key and content type, and reads them back into
 * LibrarySection and LibraryItem objects. save hashes the key with SHA-256, picks a file name
 * prefix by content type, writes through writeSections into a temporary file and renames it over
 * the target. load builds the same name and parses it with readSections, returning an empty list
 * when the file is missing or cannot be read. The content type is not written to the file; load
 * applies the one it is given to every item.
 */
package app.content;

import com.galtalix.player.data.XtreamContentType;

import json.JsonReader;
import json.JsonWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LibraryCache {
    /**
     * Lowercase digits used by sha256Hex, indexed by a 4-bit value.
     */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    public final File directory;

    public LibraryCache(File file) {
        this.directory = file;
    }

    /**
     * Expects {"sections":[{"title":...,"items":[{...}]}]} and skips other keys at each level, in
     * any order. Items with an id of 0 or less and sections left with no items are dropped, and a
     * malformed number throws out of the whole call.
     */
    public static ArrayList readSections(XtreamContentType xtreamContentType, JsonReader jsonReader) throws IOException {
        ArrayList sections = new ArrayList();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            if ("sections".equals(jsonReader.nextName())) {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    ArrayList items = new ArrayList();
                    jsonReader.beginObject();
                    // Used when the section has no title key; LibrarySection also maps a blank
                    // title to this.
                    String sectionTitle = "Uncategorized";
                    while (jsonReader.hasNext()) {
                        String name = jsonReader.nextName();
                        if ("title".equals(name)) {
                            sectionTitle = jsonReader.nextString();
                        } else if ("items".equals(name)) {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                jsonReader.beginObject();
                                // The reader's character buffer, needed below to copy out a number
                                // whose text is still raw.
                                char[] buffer = jsonReader.buffer;
                                String title = "Untitled";
                                // An item without an id keeps -1 and is discarded after its object
                                // closes.
                                int id = -1;
                                String categoryId = "";
                                String imageUrl = "";
                                String detail = "";
                                String rating = "";
                                // A missing "ext" key gives "ts", while an explicit blank value
                                // becomes "mp4" in LibraryItem.
                                String extension = "ts";
                                long added = 0;
                                while (jsonReader.hasNext()) {
                                    String key = jsonReader.nextName();
                                    if ("title".equals(key)) {
                                        title = jsonReader.nextString();
                                    } else if ("id".equals(key)) {
                                        // Reads the id as an int, accepting plain, quoted or decimal-written numbers.
                                        int peeked = jsonReader.peeked;
                                        // Zero means nothing is peeked yet; doPeek reads ahead and
                                        // returns a code for the next token.
                                        if (peeked == 0) {
                                            peeked = jsonReader.doPeek();
                                        }
                                        // Code 15 means the number was already parsed into
                                        // peekedLong. Casting to int and comparing catches values
                                        // outside int range, e.g. 3000000000 becomes a different
                                        // int and throws.
                                        if (peeked == 15) {
                                            long value = jsonReader.peekedLong;
                                            id = (int) value;
                                            if (value != id) {
                                                throw new NumberFormatException("Expected an int but was " + jsonReader.peekedLong + jsonReader.locationString());
                                            }
                                            // Consumes the value by hand: clearing peeked and
                                            // advancing the path index at the current depth keep
                                            // the reader's position and error paths in step.
                                            jsonReader.peeked = 0;
                                            int[] pathIndices = jsonReader.pathIndices;
                                            int depth = jsonReader.stackSize - 1;
                                            pathIndices[depth] = pathIndices[depth] + 1;
                                        } else {
                                            if (peeked == 16) {
                                                // Code 16 leaves the number's text in the buffer at
                                                // pos with length peekedNumberLength; it is copied
                                                // out and pos moved past it.
                                                jsonReader.peekedString = new String(buffer, jsonReader.pos, jsonReader.peekedNumberLength);
                                                jsonReader.pos += jsonReader.peekedNumberLength;
                                            } else if (peeked == 8 || peeked == 9 || peeked == 10) {
                                                // Code 8 reads a single-quoted value, 9 a
                                                // double-quoted one and 10 an unquoted one.
                                                jsonReader.peekedString = peeked == 10 ? jsonReader.nextUnquotedValue() : jsonReader.nextQuotedValue(peeked == 8 ? '\'' : '\"');
                                                try {
                                                    // A plain integer string such as "42" ends here and
                                                    // continue moves on to the next key; anything else
                                                    // falls through to the decimal path.
                                                    id = Integer.parseInt(jsonReader.peekedString);
                                                    jsonReader.peeked = 0;
                                                    int[] pathIndices = jsonReader.pathIndices;
                                                    int depth = jsonReader.stackSize - 1;
                                                    pathIndices[depth] = pathIndices[depth] + 1;
                                                    continue;
                                                } catch (NumberFormatException ignored) {
                                                }
                                            } else {
                                                // Any other token kind is rejected with the reader's
                                                // error.
                                                throw jsonReader.unexpectedTokenError("an int");
                                            }
                                            jsonReader.peeked = 11;
                                            // Decimal fallback: "12.0" parses to 12.0 and gives id
                                            // 12, while "12.5" casts to 12, which differs from
                                            // 12.5, so it throws.
                                            double parseDouble = Double.parseDouble(jsonReader.peekedString);
                                            id = (int) parseDouble;
                                            if (id != parseDouble) {
                                                throw new NumberFormatException("Expected an int but was " + jsonReader.peekedString + jsonReader.locationString());
                                            }
                                            jsonReader.peekedString = null;
                                            jsonReader.peeked = 0;
                                            int[] pathIndices = jsonReader.pathIndices;
                                            int depth = jsonReader.stackSize - 1;
                                            pathIndices[depth] = pathIndices[depth] + 1;
                                        }
                                    } else if ("categoryId".equals(key)) {
                                        categoryId = jsonReader.nextString();
                                    } else if ("imageUrl".equals(key)) {
                                        imageUrl = jsonReader.nextString();
                                    } else if ("detail".equals(key)) {
                                        detail = jsonReader.nextString();
                                    } else if ("ext".equals(key)) {
                                        extension = jsonReader.nextString();
                                    } else if ("rating".equals(key)) {
                                        rating = jsonReader.nextString();
                                    } else if ("added".equals(key)) {
                                        // Reads the timestamp as a long, accepting plain, quoted or decimal-written numbers.
                                        int peeked = jsonReader.peeked;
                                        if (peeked == 0) {
                                            peeked = jsonReader.doPeek();
                                        }
                                        // Same scheme as for id but widened to long, so code 15
                                        // needs no range check.
                                        if (peeked == 15) {
                                            jsonReader.peeked = 0;
                                            int[] pathIndices = jsonReader.pathIndices;
                                            int depth = jsonReader.stackSize - 1;
                                            pathIndices[depth] = pathIndices[depth] + 1;
                                            added = jsonReader.peekedLong;
                                        } else {
                                            if (peeked == 16) {
                                                jsonReader.peekedString = new String(buffer, jsonReader.pos, jsonReader.peekedNumberLength);
                                                jsonReader.pos += jsonReader.peekedNumberLength;
                                            } else if (peeked == 8 || peeked == 9 || peeked == 10) {
                                                jsonReader.peekedString = peeked == 10 ? jsonReader.nextUnquotedValue() : jsonReader.nextQuotedValue(peeked == 8 ? '\'' : '\"');
                                                try {
                                                    // Example: "1700" parses here directly; "1.7E3"
                                                    // fails here and the decimal path below gives 1700.
                                                    added = Long.parseLong(jsonReader.peekedString);
                                                    jsonReader.peeked = 0;
                                                    int[] pathIndices = jsonReader.pathIndices;
                                                    int depth = jsonReader.stackSize - 1;
                                                    pathIndices[depth] = pathIndices[depth] + 1;
                                                    continue;
                                                } catch (NumberFormatException ignored) {
                                                }
                                            } else {
                                                throw jsonReader.unexpectedTokenError("a long");
                                            }
                                            jsonReader.peeked = 11;
                                            double parseDouble = Double.parseDouble(jsonReader.peekedString);
                                            // Values beyond long range, e.g. 1e19, saturate in the
                                            // cast and then fail the comparison with the double.
                                            added = (long) parseDouble;
                                            if (added != parseDouble) {
                                                throw new NumberFormatException("Expected a long but was " + jsonReader.peekedString + jsonReader.locationString());
                                            }
                                            jsonReader.peekedString = null;
                                            jsonReader.peeked = 0;
                                            int[] pathIndices = jsonReader.pathIndices;
                                            int depth = jsonReader.stackSize - 1;
                                            pathIndices[depth] = pathIndices[depth] + 1;
                                        }
                                    } else {
                                        // Unknown item keys are skipped together with their whole
                                        // value.
                                        jsonReader.skipValue();
                                    }
                                }
                                jsonReader.endObject();
                                // The type comes from the caller; LibraryItem then normalizes the
                                // strings and clamps a negative added to 0.
                                LibraryItem libraryItem = id <= 0 ? null : new LibraryItem(xtreamContentType, title, id, categoryId, imageUrl, detail, extension, rating, added);
                                if (libraryItem != null) {
                                    items.add(libraryItem);
                                }
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                    }
                    jsonReader.endObject();
                    // A section whose items were all dropped, or that had no items key, is left
                    // out, so empty sections saved by writeSections do not come back.
                    LibrarySection librarySection = items.isEmpty() ? null : new LibrarySection(sectionTitle, items);
                    if (librarySection != null) {
                        sections.add(librarySection);
                    }
                }
                jsonReader.endArray();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return sections;
    }

    /**
     * Hex SHA-256 of the key's UTF-8 bytes, 64 lowercase characters; a null key is hashed as the
     * empty string, and any failure yields "unknown".
     */
    public static String sha256Hex(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte value : digest) {
                // Masking makes the byte unsigned: -1 becomes 255, giving digits[15] twice, "ff".
                int unsigned = value & 255;
                char[] digits = HEX_DIGITS;
                builder.append(digits[unsigned >>> 4]);
                builder.append(digits[unsigned & 15]);
            }
            return builder.toString();
        } catch (Exception ignored) {
            return "unknown";
        }
    }

    /**
     * Writes the layout readSections reads, opening each object and array by hand on the
     * JsonWriter's internals: write any pending name, let beforeValue emit the separator, push a
     * scope code (3 before '{', 1 before '['), then write the bracket to the underlying writer.
     * closeScope pops and closes each one, innermost first.
     */
    public static void writeSections(JsonWriter jsonWriter, List<LibrarySection> list) throws IOException {
        Writer writer = jsonWriter.out;
        jsonWriter.writeDeferredName();
        jsonWriter.beforeValue();
        int rootSize = jsonWriter.stackSize;
        int[] rootStack = jsonWriter.stack;
        // Doubles the scope stack when it is full, e.g. a full stack of 32 slots grows to 64, so
        // the push below has room.
        if (rootSize == rootStack.length) {
            jsonWriter.stack = Arrays.copyOf(rootStack, rootSize * 2);
        }
        int[] rootGrown = jsonWriter.stack;
        int rootIndex = jsonWriter.stackSize;
        jsonWriter.stackSize = rootIndex + 1;
        rootGrown[rootIndex] = 3;
        // 123 is '{' in ASCII, written straight to the output after beforeValue has handled
        // separators.
        writer.write(123);
        jsonWriter.name("sections");
        jsonWriter.writeDeferredName();
        jsonWriter.beforeValue();
        int sectionsSize = jsonWriter.stackSize;
        int[] sectionsStack = jsonWriter.stack;
        if (sectionsSize == sectionsStack.length) {
            jsonWriter.stack = Arrays.copyOf(sectionsStack, sectionsSize * 2);
        }
        int[] sectionsGrown = jsonWriter.stack;
        int sectionsIndex = jsonWriter.stackSize;
        jsonWriter.stackSize = sectionsIndex + 1;
        sectionsGrown[sectionsIndex] = 1;
        // 91 is '[' in ASCII.
        writer.write(91);
        for (LibrarySection librarySection : list) {
            jsonWriter.writeDeferredName();
            jsonWriter.beforeValue();
            int sectionSize = jsonWriter.stackSize;
            int[] sectionStack = jsonWriter.stack;
            if (sectionSize == sectionStack.length) {
                jsonWriter.stack = Arrays.copyOf(sectionStack, sectionSize * 2);
            }
            int[] sectionGrown = jsonWriter.stack;
            int sectionIndex = jsonWriter.stackSize;
            jsonWriter.stackSize = sectionIndex + 1;
            sectionGrown[sectionIndex] = 3;
            writer.write(123);
            jsonWriter.name("title");
            jsonWriter.value(librarySection.title);
            jsonWriter.name("items");
            jsonWriter.writeDeferredName();
            jsonWriter.beforeValue();
            int itemsSize = jsonWriter.stackSize;
            int[] itemsStack = jsonWriter.stack;
            if (itemsSize == itemsStack.length) {
                jsonWriter.stack = Arrays.copyOf(itemsStack, itemsSize * 2);
            }
            int[] itemsGrown = jsonWriter.stack;
            int itemsIndex = jsonWriter.stackSize;
            jsonWriter.stackSize = itemsIndex + 1;
            itemsGrown[itemsIndex] = 1;
            writer.write(91);
            for (LibraryItem libraryItem : (List<LibraryItem>) librarySection.items) {
                jsonWriter.writeDeferredName();
                jsonWriter.beforeValue();
                int itemSize = jsonWriter.stackSize;
                int[] itemStack = jsonWriter.stack;
                if (itemSize == itemStack.length) {
                    jsonWriter.stack = Arrays.copyOf(itemStack, itemSize * 2);
                }
                int[] itemGrown = jsonWriter.stack;
                int itemIndex = jsonWriter.stackSize;
                jsonWriter.stackSize = itemIndex + 1;
                itemGrown[itemIndex] = 3;
                writer.write(123);
                jsonWriter.name("title");
                jsonWriter.value(libraryItem.title);
                jsonWriter.name("id");
                // Numbers are written as bare digits after the same name and separator steps, so
                // the id appears unquoted, e.g. "id":7.
                long id = libraryItem.id;
                jsonWriter.writeDeferredName();
                jsonWriter.beforeValue();
                writer.write(Long.toString(id));
                jsonWriter.name("categoryId");
                jsonWriter.value(libraryItem.categoryId);
                jsonWriter.name("imageUrl");
                jsonWriter.value(libraryItem.imageUrl);
                jsonWriter.name("detail");
                jsonWriter.value(libraryItem.detail);
                jsonWriter.name("ext");
                jsonWriter.value(libraryItem.extension);
                jsonWriter.name("rating");
                jsonWriter.value(libraryItem.rating);
                jsonWriter.name("added");
                long added = libraryItem.added;
                jsonWriter.writeDeferredName();
                jsonWriter.beforeValue();
                writer.write(Long.toString(added));
                // Closes the item object; the two calls after this loop close the items array and
                // then the section object.
                jsonWriter.closeScope(3, 5, '}');
            }
            jsonWriter.closeScope(1, 2, ']');
            jsonWriter.closeScope(3, 5, '}');
        }
        // Closing the sections array and the root object completes, for one section with one item,
        // {"sections":[{"title":"A","items":[{"title":"B","id":7,...,"added":0}]}]}.
        jsonWriter.closeScope(1, 2, ']');
        jsonWriter.closeScope(3, 5, '}');
    }

    /**
     * Writes the whole file and reports success; the file is closed on both paths, and any
     * Exception, including a failed close, becomes false. An Error rethrown from the inner block
     * is not caught here and propagates.
     */
    public static boolean writeFile(File file, List<LibrarySection> list) {
        try {
            // Uses a 64 KiB buffer and UTF-8 output; the FileOutputStream creates the file or
            // truncates an existing one.
            JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file), 65536), StandardCharsets.UTF_8));
            try {
                writeSections(jsonWriter, list);
                // Closing flushes the buffers, so a write error that surfaces only then still
                // yields false.
                jsonWriter.close();
                return true;
            } catch (Throwable error) {
                try {
                    jsonWriter.close();
                } catch (Throwable closeError) {
                    // A close failure is attached to the original error rather than replacing it.
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns the sections for this key and type, or a new empty list when the file is absent,
     * unreadable or malformed; callers cannot tell these cases from an empty library.
     */
    public final ArrayList load(String key, XtreamContentType xtreamContentType) {
        String prefix;
        String hash = sha256Hex(key);
        // MOVIE and SERIES get their own prefixes; every other type, and null, shares
        // "live_library_". Example name: movie_library_ followed by 64 hex digits and .json.
        if (xtreamContentType == XtreamContentType.MOVIE) {
            prefix = "movie_library_";
        } else {
            prefix = xtreamContentType == XtreamContentType.SERIES ? "series_library_" : "live_library_";
        }
        File file = new File(this.directory, prefix + hash + ".json");
        if (!file.isFile()) {
            return new ArrayList();
        }
        try {
            JsonReader jsonReader = new JsonReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(file), 65536), StandardCharsets.UTF_8));
            try {
                ArrayList sections = readSections(xtreamContentType, jsonReader);
                jsonReader.close();
                return sections;
            } catch (Throwable error) {
                try {
                    jsonReader.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        } catch (Exception ignored) {
            return new ArrayList();
        }
    }

    /**
     * Writes the sections for this key and type, replacing any earlier file; failures are silent.
     */
    public final void save(String key, XtreamContentType xtreamContentType, List<LibrarySection> list) {
        String prefix;
        boolean ready;
        File directory = this.directory;
        if (directory.exists()) {
            ready = true;
        } else {
            // If the directory cannot be created, nothing is written.
            ready = directory.mkdirs();
        }
        if (ready) {
            String hash = sha256Hex(key);
            if (xtreamContentType == XtreamContentType.MOVIE) {
                prefix = "movie_library_";
            } else {
                prefix = xtreamContentType == XtreamContentType.SERIES ? "series_library_" : "live_library_";
            }
            File target = new File(directory, prefix + hash + ".json");
            // Write to a temporary file first, then move it over the target.
            File temp = new File(directory, target.getName() + ".tmp");
            // A failed write leaves a partial temp file, which is deleted; the target is left as
            // it was.
            if (!writeFile(temp, list)) {
                temp.delete();
            } else if (!temp.renameTo(target)) {
                writeFile(target, list);
                temp.delete();
            }
        }
    }
}
