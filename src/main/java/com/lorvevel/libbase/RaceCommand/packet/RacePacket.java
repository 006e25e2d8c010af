/*
 * Models a packet made of a one-byte flags field, a type, a two-byte little-endian length, a
 * two-byte little-endian command id and an optional payload, and serialises it in that order.
 * Constructors set the command id bytes first, because setPayload derives the length from them. A
 * static response flag shared by all packets decides whether encodeForSend adds 0x10 to the flags.
 * Received state is guarded for use across threads, and a retry counter tracks resends against a
 * limit of three.
 * The stages of every RACE library keep the packet's send state (PacketStatusEnum) and, for
 * memory commands, the flash address it concerns.
 */
package com.lorvevel.libbase.RaceCommand.packet;

import util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class RacePacket {
    private static final String LOG_TAG = "Lorvevel_" + RacePacket.class.getSimpleName();

    /**
     * Matches the six bytes encode writes before the payload: flags, type, two length bytes and
     * two command id bytes.
     */
    public static final int HEADER_LENGTH = 6;

    /**
     * Shared by every packet in the process, so changing it alters the flags of all later
     * encodeForSend and toHexString calls.
     */
    private static boolean responseFlag;
    public static boolean isResponseFlag() {
        return responseFlag;
    }
    public static void setResponseFlag(boolean responseFlag) {
        RacePacket.responseFlag = responseFlag;
    }
    public static boolean getResponseFlag() {
        return responseFlag;
    }

    // Process-wide FOTA transfer switches set by the FOTA managers.
    private static volatile boolean longPacket;
    private static volatile boolean sending;
    public static void setLongPacket(boolean longPacket) {
        RacePacket.longPacket = longPacket;
    }
    public static void setSending(boolean sending) {
        RacePacket.sending = sending;
    }

    // race packet properties
    protected byte flags = 0x05;
    private byte type;
    private byte[] lengthBytes = new byte[2];
    private int commandId;
    private byte[] commandIdBytes;
    /**
     * Defaults to four bytes, the size the response constructor copies into.
     */
    protected byte[] parameters = new byte[4];
    protected byte[] trailer = new byte[4];
    protected byte status = -1;
    protected int responseCode = 0;

    public byte[] getParameters() {
        return parameters;
    }

    public byte[] getTrailer() {
        return trailer;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getCommandId() {

        return commandId;
    }

    public byte[] getCommandIdBytes() {
        return commandIdBytes;
    }

    private byte[] payload;

    // flag showing whether the command is received
    private volatile boolean received;
    private volatile PacketStatusEnum packetStatus = PacketStatusEnum.NotSend;
    // key the stage files the packet under, and the flash address a memory command concerns
    private String queryKey;
    private byte[] address;
    // retry count
    private int retryCount;
    // command id length plus payload length in bytes
    private int length;

    public RacePacket(byte type, int commandId) {
        this(type, commandId, null);
    }

    public RacePacket(byte type, int commandId, byte[] payload) {
        this.type = type;
        this.commandId = commandId;
        // Low byte first: 0x0D01 becomes {0x01, 0x0D}.
        this.commandIdBytes = new byte[]{(byte)(commandId & 0xff), (byte)((commandId >> 8) & 0xff)};
        this.setPayload(payload);
    }

    /**
     * flag adds bits to the 0x05 flags byte (0x10 marks a packet relayed inside another); the
     * payload is set afterwards.
     */
    public RacePacket(byte flag, byte type, int commandId) {
        this(type, commandId, null);
        this.flags = (byte) (flags | flag);
    }

    public RacePacket(byte type, byte[] commandIdBytes, byte[] payload) {
        this.type = type;
        this.commandIdBytes = commandIdBytes;
        // Rebuilds the int from the low byte at index 0 and the high byte at index 1, masking each
        // to avoid sign extension.
        this.commandId = (commandIdBytes[0] & 0xff) | ((commandIdBytes[1] & 0xff) << 8);
        this.setPayload(payload);
    }

    public RacePacket(byte[] responseData) {
        this.commandIdBytes = new byte[2];
        // Reads parameters from bytes 7 to 10 and status from byte 6, so responseData needs at
        // least 11 bytes; type and payload stay unset and the command id bytes stay zero.
        System.arraycopy(responseData, 7, parameters, 0, parameters.length);
        status = responseData[6];
    }

    public byte[] encode(byte flag) {
        List<Byte> byteList = new ArrayList<>();
        // With the default flags 0x05 and flag 0x10, the first byte is 0x15.
        byteList.add(Byte.valueOf((byte)(flags | flag)));
        byteList.add(Byte.valueOf(type));
        byteList.add(Byte.valueOf(lengthBytes[0]));
        byteList.add(Byte.valueOf(lengthBytes[1]));
        byteList.add(Byte.valueOf(commandIdBytes[0]));
        byteList.add(Byte.valueOf(commandIdBytes[1]));

        if (payload != null) {
            for (byte b : payload) {
                byteList.add(Byte.valueOf(b));
            }
        }

        Byte[] byteArray = byteList.toArray(new Byte[byteList.size()]);

        int size = byteArray.length;
        byte[] ret = new byte[size];
        for (int i = 0; i < size; ++i ) {
            ret[i] = byteArray[i];
        }

        return ret;
    }

    public byte[] encodeForSend() {
        return encode(isResponseFlag() ? (byte) 0x10 : (byte) 0x00);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void incrementRetryCount() {
        this.retryCount++;
    }

    public void increaseRetryCounter() {
        incrementRetryCount();
    }

    public void increaseRetryCount() {
        incrementRetryCount();
    }

    public boolean isRetryUpperLimit() {
        return isRetryExhausted();
    }

    public boolean isCommand(){
        return this.type == 0x5A;
    }

    public synchronized boolean isReceived() {
        return received;
    }

    /**
     * Checks whether the retry counter has reached the upper limit.
     * @return true if no retries are left; otherwise, false
     */
    public boolean isRetryExhausted() {
        // Becomes true after three incrementRetryCount calls.
        return retryCount >= 3;
    }

    public void setParameters(byte[] parameters) {
        this.parameters = parameters;
    }

    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }

    public synchronized void markReceived() {
        this.received = true;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;

        // Length counts the command id bytes plus the payload: a 4-byte payload gives 2 + 4 = 6,
        // written as {0x06, 0x00}, and a null payload gives 2.
        this.length = commandIdBytes.length;
        if (payload != null) {
            this.length += payload.length;
            this.payload = payload;
        }
        lengthBytes[0] = (byte)(this.length & 0xff);
        lengthBytes[1] = (byte)(this.length >> 8 & 0xff);
    }

    public void setResponseCode(int responseCode) { this.responseCode = responseCode; }

    public String toHexString() {
        return ByteUtils.toHexString(encodeForSend());
    }

    /**
     * Only command packets (type 0x5A) are answered by the device.
     */
    public boolean isNeedResp() {
        return isCommand();
    }

    public byte[] getRaw() {
        return encodeForSend();
    }

    public byte[] toBytes() {
        return encodeForSend();
    }

    public void setStatus(PacketStatusEnum status) {
        this.packetStatus = status;
    }

    public void setPacketStatus(PacketStatusEnum status) {
        this.packetStatus = status;
    }

    public void setPacketStatusEnum(PacketStatusEnum status) {
        this.packetStatus = status;
    }

    public PacketStatusEnum getStatus() {
        return packetStatus;
    }

    public PacketStatusEnum getPacketStatus() {
        return packetStatus;
    }

    public PacketStatusEnum getPacketStatusEnum() {
        return packetStatus;
    }

    public PacketStatusEnum getResult() {
        return packetStatus;
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }

    public void setAddress(byte[] address) {
        this.address = address;
    }

    public byte[] getAddress() {
        return address;
    }

    public String getCmdName() {
        return String.format("0x%04X", commandId);
    }

    public String toLogString() {
        return "type: " + String.format("0x%02X", type) + ", id: " + getCmdName() + ", status: " + packetStatus
                + (queryKey != null ? ", key: " + queryKey : "") + ", retry: " + retryCount + ", raw: " + toHexString();
    }
}
