/*
 * Link parameters for an SPP (RFCOMM) connection: the device address and the SPP service UUID the
 * client socket connects to.
 */
package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkTypeEnum;

import java.util.UUID;

public class BrEdrLinkParam extends LinkParam {
    /** The RACE SPP service record of the headset. */
    public static final UUID DEFAULT_SPP_UUID = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEEFF");

    private final UUID uuid;

    public BrEdrLinkParam(String address) {
        this(address, DEFAULT_SPP_UUID);
    }

    public BrEdrLinkParam(String address, UUID uuid) {
        super(address, LinkTypeEnum.SPP, 1024);
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
