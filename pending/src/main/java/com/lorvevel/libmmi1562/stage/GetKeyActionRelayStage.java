/*
 * Reads the partner's key action settings by wrapping the empty 0x0A0B request in a 0x0D01 relay
 * packet. Because mIsRelay is set, the inherited parsing uses partner ids and the opposite keycode
 * set from getKeyCode.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

public class GetKeyActionRelayStage extends GetKeyActionStage {

    public GetKeyActionRelayStage(MmiDevice mmiDevice) {
        super(mmiDevice);
        mCommandId = 0x0D01;
        mResponseType = 0x5D;
        mRelayCommandId = 0x0A0B;
        mRelayResponseType = 0x5D;
        mIsRelay = true;
    }

    @Override
    public void sendRequest() {
        RacePacket packet =
                wrapRelay(new RacePacket((byte) 0x5A, mRelayCommandId));
        mQueue.offer(packet);
        mPackets.put(mName, packet);
    }
}
