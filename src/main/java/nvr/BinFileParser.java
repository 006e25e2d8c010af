/*
 * Reads an NVR bin file: a run of records, each a 2-byte key id and a 2-byte data length (both
 * low byte first) followed by that many data bytes. parse returns false when the file cannot be
 * read or a record runs past its end; getEntries is null until a parse succeeds.
 */
package nvr;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BinFileParser {
    private final String path;
    private List<BinFileEntry> entries;

    public BinFileParser(String path) {
        this.path = path;
    }

    public boolean parse() {
        byte[] bin;
        try {
            bin = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return false;
        }
        List<BinFileEntry> list = new ArrayList<>();
        int i = 0;
        while (i + 4 <= bin.length) {
            int id = (bin[i] & 0xFF) | (bin[i + 1] & 0xFF) << 8;
            int length = (bin[i + 2] & 0xFF) | (bin[i + 3] & 0xFF) << 8;
            if (i + 4 + length > bin.length) {
                return false;
            }
            list.add(new BinFileEntry(id, Arrays.copyOfRange(bin, i + 4, i + 4 + length)));
            i += 4 + length;
        }
        entries = list;
        return true;
    }

    public List<BinFileEntry> getEntries() {
        return entries;
    }
}
