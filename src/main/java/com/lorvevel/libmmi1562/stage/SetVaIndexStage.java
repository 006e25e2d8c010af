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
    expectedId = 0x0A01;
    packetType = 0x5B;
  }

  @Override
  public void buildPacket() {
    // Only the last byte varies between requests; it carries the value given to the constructor.
    byte[] payloads = new byte[] {(byte) 0xEA, (byte) 0xF2, (byte) value};
    RacePacket packet = new RacePacket((byte) 0x5A, expectedId, payloads);
    sendQueue.offer(packet);
    packetMap.put(stageName, packet);
  }

  @Override
  public void handleResponse(int packetType, byte[] payload, byte status, int vendor) {
    logger.d(
        stageName,
        "MmiStageSetVaIndex "
            + ((relay) ? "Relay" : "")
            + " resp status: "
            + status);
    // Success is recorded whatever status arrives. The status itself is only passed on through
    // queueStageEF for the device to act on.
    AgentPartnerEnum aop = AgentPartnerEnum.AGENT;
    if (relay) aop = AgentPartnerEnum.PARTNER;
    listener.notifySetVaIndex(aop.getId(), status);
    packetMap.get(stageName).setStatus(PacketStatusEnum.Success);
    done = true;
    this.status = 0;
  }
}
