/*
 * The two earbuds of a TWS pair: the agent (the one the phone talks to) and its partner, reached
 * through relay. getId() is the role byte the RACE payloads carry.
 */
package com.lorvevel.libbase.constant;

public enum AgentPartnerEnum {
    AGENT((byte) 0x00),
    PARTNER((byte) 0x01);

    private final byte id;

    AgentPartnerEnum(byte id) {
        this.id = id;
    }

    public byte getId() {
        return id;
    }
}
