/*
 * Sends one write-state request that carries this stage's state, and accepts a single successful
 * reply to it.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import singlefota.WriteStatePacket;

public class WriteStateStage extends FotaStage {

	private int state;

	public WriteStateStage(RaceFotaManager manager, int state) {
		super(manager);
		this.commandId = 7174;
		this.state = state;
		this.name = "FotaStage_WriteState";
	}

	@Override
	public boolean handleResponse(int opCode, byte[] payload, byte status, int raceType) {
		if (status != 0) {
			return false;
		}
		// The one request is tracked under the stage name; the race type is not checked, and a
		// repeated reply is rejected.
		RacePacket rp = this.packets.get(name);
		if (rp.isReceived()) {
			return false;
		} else {
			rp.markReceived();
		}
		return true;
	}

	@Override
	public void onStart() {
		// Only the low 16 bits go out, in little-endian order: state 0x0312 becomes bytes 0x12,
		// 0x03.
		byte[] stateBuffer = new byte[2];
		stateBuffer[0] =  (byte) (state & 0xFF);
		stateBuffer[1] =  (byte) (state >> 8 & 0xFF);

		RacePacket packet = new WriteStatePacket(stateBuffer);
		sendQueue.offer(packet);
		packets.put(name, packet);
	}
}
