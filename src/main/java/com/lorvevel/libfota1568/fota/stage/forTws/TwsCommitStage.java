/*
 * Sends a single commit request with race type 90 and accepts one successful reply. A non-zero
 * status sets errorOccurred with COMMIT_FAIL. While no error is set, each isErrorOccurred call
 * restarts the manager's response timer, so the stage keeps waiting for a later event after the
 * reply.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import tws.TwsCommitPacket;

public class TwsCommitStage extends FotaStage {

	public TwsCommitStage(RaceFotaManager manager) {
		super(manager);
		this.raceType = 90;
		this.timeoutMs = 15 * 1000;
		this.name = "TwsCommit";
	}

	@Override
	public boolean handleResponse(int opCode, byte[] payload, byte status, int raceType) {
		if (status != 0) {
			errorOccurred = true;
			errorCode = LorvevelFotaErrorEnum.COMMIT_FAIL;
			return false;
		}
		// Only one request exists, stored under the stage name; a second reply to it is rejected.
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
		logger.d("", "fota_step = " + "TWS Commit");
		RacePacket packet = new TwsCommitPacket();
		commandId = packet.getCommandId();
		sendQueue.offer(packet);
		packets.put(name, packet);
	}

	@Override
	public boolean isErrorOccurred(){
		if (!errorOccurred) {
			logger.d(name, "state = " + "wait for Disconnected/RHO Done event with timeout 15 sec");
			manager.startResponseTimerIfStage();
		}

		return super.isErrorOccurred();
	}
}
