/*
 * Sends a three-byte request, two fixed bytes followed by the caller's value, under command
 * 0x0A01. On any response it forwards the reported status to the device as an agent or partner
 * result, then marks the stage successful.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

public class SetVaIndexStage extends BaseStage {

  protected byte value;

  public SetVaIndexStage(MmiDevice mmiDevice, byte value) {
    super(mmiDevice);

    this.value = value;
    mCommandId = 0x0A01;
    mResponseType = 0x5B;
  }

  @Override
  public void sendRequest() {
    // Only the last byte varies between requests; it carries the value given to the constructor.
    byte[] payloads = new byte[] {(byte) 0xEA, (byte) 0xF2, (byte) value};
    RacePacket packet = new RacePacket((byte) 0x5A, mCommandId, payloads);
    mQueue.offer(packet);
    mPackets.put(mName, packet);
  }

  @Override
  public void onResponse(int packetType, byte[] payload, byte status, int vendor) {
    mLogger.d(
        mName,
        "MmiStageSetVaIndex "
            + ((mIsRelay) ? "Relay" : "")
            + " resp status: "
            + status);
    // Success is recorded whatever status arrives. The status itself is only passed on through
    // queueStageEF for the device to act on.
    AgentPartnerEnum aop = AgentPartnerEnum.AGENT;
    if (mIsRelay) aop = AgentPartnerEnum.PARTNER;
    mDevice.queueStageEF(aop.getId(), status);
    mPackets.get(mName).setStatus(PacketStatusEnum.Success);
    mSuccess = true;
    mStatusCode = 0;
  }
}
