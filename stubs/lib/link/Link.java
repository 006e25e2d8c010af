/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package link;

/** One RFCOMM link to a device, told apart by its Bluetooth address. */
public final class Link {
    private final String address;

    public Link(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
