package stream;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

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
            byteCount += String.valueOf((char) c).getBytes(StandardCharsets.UTF_8).length;
        }
        return c;
    }

    @Override
    public int read(char[] buf, int off, int len) throws IOException {
        int n = super.read(buf, off, len);
        if (n > 0) {
            byteCount += new String(buf, off, n).getBytes(StandardCharsets.UTF_8).length;
        }
        return n;
    }

    public long getByteCount() {
        return byteCount;
    }
}
