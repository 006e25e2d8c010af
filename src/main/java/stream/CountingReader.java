package stream;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A Reader that counts the UTF-8 bytes of the characters read through it, for logging the size of
 * a translation response.
 */
public class CountingReader extends FilterReader {
    private long byteCount;

    public CountingReader(Reader in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int c = super.read();
        if (c >= 0) {
            byteCount += utf8Length((char) c);
        }
        return c;
    }

    @Override
    public int read(char[] buf, int off, int len) throws IOException {
        int n = super.read(buf, off, len);
        if (n > 0) {
            for (int i = off; i < off + n; i++) {
                byteCount += utf8Length(buf[i]);
            }
        }
        return n;
    }

    /** UTF-8 bytes for one char; each half of a surrogate pair counts two, so a pair counts four. */
    private static int utf8Length(char c) {
        if (c < 0x80) {
            return 1;
        }
        if (c < 0x800 || Character.isSurrogate(c)) {
            return 2;
        }
        return 3;
    }

    public long getByteCount() {
        return byteCount;
    }
}
