/*
 * Sends one write-state request that carries this stage's state, and accepts a single successful
 * reply of race type 93.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import tws.TwsWriteStatePacket;

public class TwsWriteStateStage extends FotaStage {

	private int state;

	public TwsWriteStateStage(RaceFotaManager manager, int state) {
		super(manager);
		this.state = state;
		this.raceType = 93;
		this.name = "FotaStageTwsWriteState";
	}

	@Override
	public boolean handleResponse(int opCode, byte[] payload, byte status, int raceType) {
		if (raceType != 93){
			logger.d(name, "state = " + "raceType: " + raceType);
			return false;
		}

		if (status != 0) {
			return false;
		}
		// One request is tracked under the stage name; a repeated reply is rejected.
		RacePacket rp = packets.get(name);

		if (rp.isReceived()) {
			return false;
		} else {
			rp.markReceived();
		}
		return true;
	}

	@Override
	public void onStart() {
		// The low 16 bits of state go in twice, each time little-endian: state 0x0211 gives bytes
		// 11 02 11 02.
		byte[] stateBuffer = new byte[4];
		stateBuffer[0] = (byte) (state & 0xff);
		stateBuffer[1] = (byte) (state >> 8 & 0xff);
		stateBuffer[2] = (byte) (state & 0xff);
		stateBuffer[3] = (byte) (state >> 8 & 0xff);

		RacePacket packet = new TwsWriteStatePacket(stateBuffer);
		commandId = packet.getCommandId();
		sendQueue.offer(packet);
		packets.put(name, packet);
	}
}
