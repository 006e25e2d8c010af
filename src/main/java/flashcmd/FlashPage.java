/*
 * One 256-byte flash page of a write command, with its checksum and address.
 */
package flashcmd;

public class FlashPage {
    public final byte checksum;
    public final byte[] address;
    public final byte[] data;

    public FlashPage(byte checksum, byte[] address, byte[] data) {
        this.checksum = checksum;
        this.address = address;
        this.data = data;
    }
}
