/*
 * Arguments of one queued GattTask of this kind.
 */
package com.lorvevel.liblinker.physical.gatt;

class MtuArgs {
    private final int mtu;

    MtuArgs(int mtu) {
        this.mtu = mtu;
    }

    int getMtu() {
        return mtu;
    }
}
