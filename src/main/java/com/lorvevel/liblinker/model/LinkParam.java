/*
 * What a host needs to reach one device: its Bluetooth address, the link type and the largest
 * packet the transport may hand to the link.
 */
package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkTypeEnum;

public abstract class LinkParam {
    private String address;
    private final LinkTypeEnum linkType;
    private final int maxPacketSize;

    protected LinkParam(String address, LinkTypeEnum linkType, int maxPacketSize) {
        this.address = address;
        this.linkType = linkType;
        this.maxPacketSize = maxPacketSize;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LinkTypeEnum getLinkType() {
        return linkType;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }
}
