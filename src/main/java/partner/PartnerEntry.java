/*
 * One (type, value) byte pair parsed from a partner list packet.
 */
package partner;

public class PartnerEntry {
    public byte type;
    public byte value;

    /** The pair as sent: type then value. */
    public byte[] getBytes() {
        return new byte[]{type, value};
    }
}
