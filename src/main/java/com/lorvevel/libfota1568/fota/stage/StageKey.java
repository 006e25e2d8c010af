/*
 * Map key for a compared flash range: the role (as text) and the range's start address in hex.
 */
package com.lorvevel.libfota1568.fota.stage;

import java.util.Objects;

public class StageKey {
    public String role;
    public String address;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StageKey)) return false;
        StageKey other = (StageKey) o;
        return Objects.equals(role, other.role) && Objects.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(role, address);
    }
}
