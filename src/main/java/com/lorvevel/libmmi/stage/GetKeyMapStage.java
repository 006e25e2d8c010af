/*
 * Reads the key action settings of one earbud and publishes them as a list of index and action
 * pairs. buildRequest queues a single read packet. onResponse builds a default list when the
 * reported length is zero; otherwise it hands the text payload to parseKeyMap. parseKeyMap parses
 * the text into keyEntries, lets buildKeyCodeMap turn those records into one action code per key
 * type in keyCodes, and maps each key type to an index through getKeyIndex. Every entry is also
 * appended to PeerKeyRecord.entries before the listener is told, and relay selects partner or
 * agent.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.PeerKeyRecord;

import keymap.KeyMapEntry;
import util.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetKeyMapStage extends MmiStage{
    /**
     * Holds the records parsed from the latest response; hasKey searches only this list, so
     * buildKeyCodeMap must run after it is filled.
     */
    private List<PeerKeyRecord> keyEntries = new ArrayList<>();
    /**
     * Maps a key type byte to its action code. Because it is a HashMap, the order of the published
     * list follows hash iteration, not the order of the keyType array.
     */
    private HashMap<Byte,Integer> keyCodes = new HashMap<>();
    public GetKeyMapStage(MmiManager mmiManager) {
        super(mmiManager);
        tag = "MmiStageGetKeyMap";
        raceCommandId = 0x0A00;
        expectedCode = (byte) 0x5B;
    }
    /**
     * Linear search for a record whose type and id both match; a null or empty list yields false.
     */
    private boolean hasKey(byte key, short value){
        boolean hasKey = false;
        if(keyEntries != null && keyEntries.size() != 0){
            for (int i=0;i<keyEntries.size();i++){
                if (keyEntries.get(i).type == key && keyEntries.get(i).id == value){
                    hasKey = true;
                    break;
                }
            }
        }
        return hasKey;
    }
    /**
     * Used when the response carries no settings: the five key types each get action 0x00D1 at the
     * index getKeyIndex picks for them.
     */
    private List<KeyMapEntry> buildDefaultKeyList(){
        List<KeyMapEntry> keyList = new ArrayList<>();
        byte[] keyType = new byte[]{PeerKeyRecord.SINGLE_CLICK, PeerKeyRecord.DOUBLE_CLICK, PeerKeyRecord.TRIPLE_CLICK, PeerKeyRecord.LONG_PRESS, PeerKeyRecord.VOICE_CLICK};
        for (int i = 0;i<keyType.length;i++){
            int action = 0x00D1;//default action
            int keyId = getKeyIndex(keyType[i]);
            keyList.add(new KeyMapEntry(keyId,action));
        }
        return keyList;
    }
    // each key type maps to an odd or an even index, chosen by the relay and invert flags
    private int getKeyIndex (byte keyCode){
        int index = -1;
        // Both flags equal gives the odd index. For example, with relay false and agentChannelOpen
        // false, BIT_I gives 0x01; with relay true and agentChannelOpen false, it gives 0x02. BIT_L
        // and BIT_M share 0x05/0x06, and any other code returns -1.
        boolean isRightBudNormal = (relay == agentChannelOpen);
        if (keyCode == PeerKeyRecord.SINGLE_CLICK) {
            index = (isRightBudNormal)? 0x01:0x02;
        } else if (keyCode == PeerKeyRecord.DOUBLE_CLICK) {
            index = (isRightBudNormal)? 0x03:0x04;
        } else if (keyCode == PeerKeyRecord.PAIR_HEAD || keyCode == PeerKeyRecord.TRIPLE_CLICK) {
            index = (isRightBudNormal)? 0x05:0x06;
        } else if (keyCode == PeerKeyRecord.LONG_PRESS) {
            index = (isRightBudNormal)? 0x07:0x08;
        } else if (keyCode == PeerKeyRecord.VOICE_CLICK) {
            index = (isRightBudNormal)? 0x09:0x0A;
        }
        return index;
    }
    private List<KeyMapEntry> parseKeyMap(String keyString){
        logger.d(tag, "gesture setting string: " + keyString);
        List<KeyMapEntry> settingList = new ArrayList<>();
        // The string is upper-cased before parsing, so the case of the payload text does not
        // matter.
        keyEntries = PeerKeyRecord.parseAll(keyString.toUpperCase());
        logger.d(tag, "parseKeyStruct().");
        buildKeyCodeMap();
        // buildKeyCodeMap always fills all five key types, with 0x00D1 for the unmatched ones, so
        // this produces five entries for any parsed input.
        if(keyCodes != null && keyCodes.size() != 0){
            for(Map.Entry<Byte,Integer> entry : keyCodes.entrySet()){
                int index = getKeyIndex(entry.getKey());
                settingList.add(new KeyMapEntry(index,entry.getValue()));
            }
        }
        return settingList;
    }
    private void buildKeyCodeMap(){
        if (keyCodes == null)
            keyCodes = new HashMap<>();
        // Cleared on each call so codes from an earlier response cannot leak into this one.
        keyCodes.clear();
        byte[] keyType = new byte[]{PeerKeyRecord.SINGLE_CLICK, PeerKeyRecord.DOUBLE_CLICK, PeerKeyRecord.TRIPLE_CLICK, PeerKeyRecord.LONG_PRESS, PeerKeyRecord.VOICE_CLICK};
        // action code of each key type from its single key record
        for (int i = 0;i<keyType.length;i++){
            // The checks run in this order and each match overwrites the last. For example, a type
            // with records of id 0 and id 10 ends with 0x0001, not 0x0000.
            if(hasKey(keyType[i],(short)0)){
                keyCodes.put(keyType[i],0x0000);
            }
            if(hasKey(keyType[i], (short) 10)){
                keyCodes.put(keyType[i],0x0001);
            }
            if(hasKey(keyType[i], (short) 11)){
                keyCodes.put(keyType[i],0x0002);
            }
            if(hasKey(keyType[i], (short) 145)){
                keyCodes.put(keyType[i],0x0003);
            }
            if(hasKey(keyType[i], (short) 144)){
                keyCodes.put(keyType[i],0x0005);
            }
            if(hasKey(keyType[i], (short) 90)){
                keyCodes.put(keyType[i],0x0006);
            }
            if(hasKey(keyType[i], (short) 91)){
                keyCodes.put(keyType[i],0x0007);
            }
            // This code needs records with ids 83 and 85 for the same key type.
            if(hasKey(keyType[i], (short) 83) && hasKey(keyType[i], (short) 85)){
                keyCodes.put(keyType[i],0x0008);
            }
            if(hasKey(keyType[i], (short) 146)){
                keyCodes.put(keyType[i],0x000A);
            }
            if(hasKey(keyType[i], (short) 32)){
                keyCodes.put(keyType[i],0x00A0);
            }
            if(hasKey(keyType[i], (short) 275)){
                keyCodes.put(keyType[i],0x00D0);
            }
            if(hasKey(keyType[i], (short) 304)){
                keyCodes.put(keyType[i],0x00D2);
            }
            if(hasKey(keyType[i], (short) 305)){
                keyCodes.put(keyType[i],0x00D3);
            }
        }
        // action codes that need records of several key types together
        if (hasKey(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 33) && hasKey(PeerKeyRecord.TRIPLE_CLICK, (short) 34) && hasKey(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24)) {
            // These rules run after the single-record ones, so a match replaces any code set
            // above. Rules that test BIT_L still store under BIT_M, which shares BIT_L's index in
            // getKeyIndex.
            keyCodes.put((byte) PeerKeyRecord.TRIPLE_CLICK, 0x00A1);
        }
        if (hasKey(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 33) && hasKey(PeerKeyRecord.VOICE_CLICK, (short) 34)) {
            keyCodes.put(PeerKeyRecord.VOICE_CLICK, 0x00A1);
        }
        if (hasKey(PeerKeyRecord.LONG_PRESS, (short) 260)) {
            keyCodes.put(PeerKeyRecord.LONG_PRESS, 0x00A2);
        }
        if (hasKey(PeerKeyRecord.DOUBLE_CLICK, (short) 258)) {
            keyCodes.put(PeerKeyRecord.DOUBLE_CLICK, 0x00A3);
        }
        if (hasKey(PeerKeyRecord.PAIR_HEAD, (short) 259) && hasKey(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0)) {
            keyCodes.put((byte) PeerKeyRecord.TRIPLE_CLICK, 0x00A4);
        }
        if (hasKey(PeerKeyRecord.VOICE_CLICK, (short) 259)) {
            keyCodes.put(PeerKeyRecord.VOICE_CLICK, 0x00A4);
        }
        if (hasKey(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 261) && hasKey(PeerKeyRecord.TRIPLE_CLICK, (short) 262) && hasKey(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24)) {
            keyCodes.put((byte) PeerKeyRecord.TRIPLE_CLICK, 0x00A5);
        }
        if (hasKey(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 261) && hasKey(PeerKeyRecord.VOICE_CLICK, (short) 262)) {
            keyCodes.put(PeerKeyRecord.VOICE_CLICK, 0x00A5);
        }
        if (hasKey(PeerKeyRecord.PAIR_HEAD, (short) 282) && hasKey(PeerKeyRecord.PAIR_TAIL, (short) 283) && hasKey(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0)) {
            keyCodes.put((byte) PeerKeyRecord.TRIPLE_CLICK, 0x00A6);
        }
        if (hasKey(PeerKeyRecord.VOICE_CLICK, (short) 282) && hasKey(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 283)) {
            keyCodes.put(PeerKeyRecord.VOICE_CLICK, 0x00A6);
        }
        if (hasKey(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 288) && hasKey(PeerKeyRecord.TRIPLE_CLICK, (short) 289) && hasKey(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24)) {
            keyCodes.put((byte) PeerKeyRecord.TRIPLE_CLICK, 0x00A7);
        }
        if (hasKey(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 288) && hasKey(PeerKeyRecord.VOICE_CLICK, (short) 289)) {
            keyCodes.put(PeerKeyRecord.VOICE_CLICK, 0x00A7);
        }
        if (hasKey(PeerKeyRecord.PAIR_HEAD, (short) 291) && hasKey(PeerKeyRecord.PAIR_TAIL, (short) 292) && hasKey(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0)) {
            keyCodes.put((byte) PeerKeyRecord.TRIPLE_CLICK, 0x00A8);
        }
        if (hasKey(PeerKeyRecord.VOICE_CLICK, (short) 291) && hasKey(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 292)) {
            keyCodes.put(PeerKeyRecord.VOICE_CLICK, 0x00A8);
        }
        if (hasKey(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 271) && hasKey(PeerKeyRecord.TRIPLE_CLICK, (short) 272) && hasKey(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24)) {
            keyCodes.put((byte) PeerKeyRecord.TRIPLE_CLICK, 0x00A9);
        }
        if (hasKey(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 271) && hasKey(PeerKeyRecord.VOICE_CLICK, (short) 272)) {
            keyCodes.put(PeerKeyRecord.VOICE_CLICK, 0x00A9);
        }
        if (hasKey(PeerKeyRecord.PAIR_HEAD, (short) 277) && hasKey(PeerKeyRecord.PAIR_TAIL, (short) 278)) {
            keyCodes.put((byte) PeerKeyRecord.TRIPLE_CLICK, 0x00AA);
        }
        if (hasKey(PeerKeyRecord.VOICE_CLICK, (short) 277) && hasKey(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 278)) {
            keyCodes.put(PeerKeyRecord.VOICE_CLICK, 0x00AA);
        }

        // Collects key types from keyType that received no code above. For each type, the inner
        // scan stops with enabled true on a match; if the map is empty, enabled stays false and
        // every type is collected.
        List<Byte> disableActions = new ArrayList<>();
        boolean enabled = false;
        for (int j=0;j<keyType.length;j++){
            Iterator<Map.Entry<Byte, Integer>> it = keyCodes.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<Byte, Integer> entry = it.next();
                if (entry.getKey() == keyType[j]) {
                    enabled = true;
                    break;
                }
                else {
                    enabled = false;
                }
            }
            if (!enabled)
                disableActions.add(keyType[j]);
        }
        //Key types without an action code get 0x00D1
        for (int k=0;k<disableActions.size();k++)
            keyCodes.put(disableActions.get(k), 0x00D1);
    }
    @Override
    public void sendRequest() {
        // The request payload is four bytes: the two bytes of 0xF2E7 followed by the two bytes of
        // 100, in the byte order ByteUtils.shortToBytes produces.
        byte[] op_code = ByteUtils.shortToBytes((short)0xF2E7);
        byte[] offset = ByteUtils.shortToBytes((short)100);
        byte[] req = new byte[]{op_code[0],op_code[1],offset[0],offset[1]};
        RacePacket packet = new RacePacket((byte) 0x5A,raceCommandId,req);
        packetQueue.offer(packet);
        packetMap.put(tag,packet);
    }

    @Override
    public void onResponse(int commandId, byte[] bytes, byte i1, int i2) {
        logger.d(tag, "MmiStageGetKeyMap " + (relay ? "Relay" : "") + " resp packet: " + ByteUtils.bytesToHexString(bytes));
        switch (commandId) {
            case 0x0A00:
                if (bytes.length < 8) {
                    return;
                }
                byte[] payload;
                // The length comes from bytes 6 and 7, with byte 7 passed first. It only decides
                // default versus parsed; the payload copied below is every byte from index 8 on,
                // whatever the length says.
                short dataLength = ByteUtils.bytesToShort(bytes[7],bytes[6]);
                logger.d(tag, "MmiStageGetKeyMap resp length: " + dataLength);

                List<KeyMapEntry> customList;
                if (dataLength == 0) {
                    logger.d(tag, "It doesn't exist key action setting.");
                    customList = buildDefaultKeyList();
                    for(KeyMapEntry entry:customList){
                        PeerKeyRecord.entries.add(entry);
                    }
                    listenerManager.notifyListData(
                            (relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(),
                            true, customList);
                    
                } else {
                    payload = new byte[bytes.length - 8];
                    System.arraycopy(bytes, 8, payload, 0, bytes.length - 8);
                    // Cleared before parsing, although parseKeyMap replaces keyEntries with the
                    // freshly parsed list in any case.
                    keyEntries = null;
                    customList = parseKeyMap(ByteUtils.bytesToString(payload));
                    for(KeyMapEntry entry:customList){
                        PeerKeyRecord.entries.add(entry);
                    }
                    listenerManager.notifyListData(
                            (relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(),
                            true, customList);
                }
                // This relies on buildRequest having stored the packet under tag; the stage
                // is then marked done and its retry count reset.
                packetMap.get(tag).setPacketStatus(PacketStatusEnum.Success);
                this.success = true;
                retryCount = 0;
                break;
        }
    }
}
