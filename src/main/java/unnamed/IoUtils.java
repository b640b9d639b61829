/*
 * Holds a static helper that streams characters from a Reader into a Writer in 4096-character
 * chunks; the private constructor keeps the class from being instantiated.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Character stream helpers.
 */
final class IoUtils {

    private IoUtils() {
    }

    /**
     * Copies every character from the reader to the writer and returns how many were copied.
     * Neither stream is closed or flushed.
     */
    static long copy(Reader reader, Writer writer) throws IOException {
        char[] buffer = new char[4096];
        long count = 0;
        int read;
        while ((read = reader.read(buffer)) != -1) {
            // Writes only the characters just read, because a final chunk seldom fills the buffer.
            writer.write(buffer, 0, read);
            count += read;
        }
        return count;
    }
}
