/*
 * Writes the key-to-action mapping into the device's RAM under command 0xA0A. buildRequest turns
 * GestureTable.pending into a hex string of gesture entries, keeps only the keys that
 * belong to this side, converts the string to bytes and queues it as the payload. The key filter
 * depends on relay and debugFlag, so the relay subclass reuses the same builder to send the other
 * side's keys. handleResponse reports the status to the device for the agent or the partner and
 * marks the packet.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;
import com.lorvevel.libmmi1562.model.GestureTable;
import keymap.KeyMapEntry;
import util.ByteUtils;

import java.util.List;

public class SetKeyActionToRamStage extends BaseStage {

    /**
     * Holds the most recently built payload; protected so the relay subclass can fill and send it.
     */
    protected byte[] keyActionData;

    public SetKeyActionToRamStage(MmiDevice device) {
        super(device);
        this.stageName = "MmiStageSetKeyActionToRam";
        this.expectedId = 0xA0A;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {

        this.keyActionData = buildKeyActionBytes(GestureTable.pending);

        RacePacket packet = new RacePacket((byte) 0x5A, 0xA0A, keyActionData);
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {

        logger.d(stageName, "MmiStageSetKeyActionToRam " + (relay ? "Relay" : "") + " resp packet: " + ByteUtils.toHex(resp));

        // the relayed response also carries the inner command id
        if (cmdId != 0xA0A)  return;

        RacePacket packet = packetMap.get(stageName);

        // The status is reported before success is checked, so the device is told about failures
        // as well.
        listener.notifySetKeyMap((relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), status);

        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);
            done =  true;
            this.status = 0;
        }
        else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    /**
     * Concatenates one hex string per kept entry and converts the whole string to bytes once at
     * the end.
     */
    protected byte[] buildKeyActionBytes(List<KeyMapEntry> actions) {

        String keyData = "";
        for (int i = 0; i < actions.size(); ++i ){
            KeyMapEntry entry = actions.get(i);
            // Key id parity splits keys between the two sides. Without relay, a primary device
            // takes even ids and a secondary one takes odd ids; with relay the split is reversed.
            // For example, key 3 with debugFlag true is only sent by the relay stage.
            if (!relay) {
                if (debugFlag && entry.getGestureId() %2 ==0 || !debugFlag && entry.getGestureId() %2 ==1) {
                    // An action code with no case in describeKeyAction adds an empty string, so
                    // that entry contributes nothing.
                    keyData +=  describeKeyAction(entry.getGestureId(), entry.getActionId());
                }
            } else {
                if (debugFlag && entry.getGestureId() %2 ==1 || !debugFlag && entry.getGestureId() %2==0) {
                    keyData += describeKeyAction(entry.getGestureId(), entry.getActionId());
                }
            }
        }
        // if nothing in keyData, use a default placeholder gesture
        String actionString = "";
        // If every entry was filtered out or unmapped, a single KEY_TYPE_NONE entry with zero
        // values is sent so the payload is never empty.
        if (keyData.isEmpty()) {
            GestureTable defaultAction = new GestureTable(GestureTable.KEY_TYPE_NONE,
                    (short) 0, 0);
            actionString  += defaultAction.toActionString();
            keyData += actionString;
        }

        // keyData must be a valid hex string by this point, because it is converted in one step.
        return ByteUtils.hexToBytes(keyData);
    }

    /**
     * Key ids are handled in pairs: 1 and 2 map to KEY_TYPE_SINGLE, 3 and 4 to KEY_TYPE_DOUBLE, 5
     * and 6 to KEY_TYPE_TRIPLE, and 7 and 8 to KEY_TYPE_LONG. Any other id returns -1, which is
     * still passed on to GestureTable.
     */
    private byte keyTypeFor(int keyId) {
        byte type = -1;
        switch( keyId ) {
            case 1:
            case 2:
                type = GestureTable.KEY_TYPE_SINGLE;
                break;
            case 3:
            case 4:
                type = GestureTable.KEY_TYPE_DOUBLE;
                break;
            case 5:
            case 6:
                type = GestureTable.KEY_TYPE_TRIPLE;
                break;
            case 7:
            case 8:
                type = GestureTable.KEY_TYPE_LONG;
                break;
        }
        return type;
    }

    /**
     * Maps an action code to a GestureTable entry carrying a fixed short value and returns that
     * entry's action string. Codes without a case, such as 4 or 9, give an empty string. For
     * example, key 3 with action 1 produces GestureTable(KEY_TYPE_DOUBLE, 10).
     */
    protected String describeKeyAction(int keyId, int action) {
        String actionString = "";
        byte type = keyTypeFor(keyId);

        GestureTable defaultAction;
        switch (action){
            case 0:
                defaultAction = new GestureTable(type, (short) 0);
                actionString  += defaultAction.toActionString();
                break;
            case 1:
                defaultAction = new GestureTable(type, (short) 10);
                actionString  += defaultAction.toActionString();
                break;
            case 2:
                defaultAction = new GestureTable(type, (short) 11);
                actionString  += defaultAction.toActionString();
                break;
            case 3:
                defaultAction = new GestureTable(type, (short) 148);
                actionString  += defaultAction.toActionString();
                break;
            case 5:
                defaultAction = new GestureTable(type, (short) 139);
                actionString  += defaultAction.toActionString();
                break;
            case 6:
                defaultAction = new GestureTable(type, (short) 90);
                actionString  += defaultAction.toActionString();
                break;
            case 7:
                defaultAction = new GestureTable(type, (short) 91);
                actionString  += defaultAction.toActionString();
                break;
            case 8:
                defaultAction = new GestureTable(type, (short) 83);
                actionString  += defaultAction.toActionString();
                break;
            case 10:
                defaultAction = new GestureTable(type, (short) 189);
                actionString  += defaultAction.toActionString();
                break;
            case 160:
                defaultAction = new GestureTable(type, (short) 51);
                actionString  += defaultAction.toActionString();
                break;
            case 208:
                defaultAction = new GestureTable(type, (short) 97);
                actionString  += defaultAction.toActionString();
                break;
        }
        return actionString;
    }
}
