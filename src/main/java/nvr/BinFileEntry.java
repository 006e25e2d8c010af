/*
 * One NV key record of an NVR bin file: the key id and its data.
 */
package nvr;

public class BinFileEntry {
    private final int id;
    private final byte[] data;

    public BinFileEntry(int id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }
}
