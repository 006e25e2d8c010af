/*
 * One (type, value) byte pair parsed from a partner list packet.
 */
package partner;

public class PartnerEntry {
    public byte type;
    public byte value;
}
