/*
 * Sends a single role-switch request and accepts one successful reply. A non-zero status sets
 * errorOccurred with RHO_FAIL. While no error is set, each isErrorOccurred call restarts the
 * manager's response timer, so the stage keeps waiting for a later event instead of moving
 * straight on.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import tws.RhoPacket;

public class RoleSwitchStage extends FotaStage {

	public RoleSwitchStage(RaceFotaManager manager) {
		super(manager);
		this.raceType = 93;
		this.timeoutMs = 15000;
		this.name = "FotaStageRoleSwitch";
	}

	@Override
	public boolean handleResponse(int opCode, byte[] payload, byte status, int raceType) {
		if (status != 0) {
			errorOccurred = true;
			errorCode = LorvevelFotaErrorEnum.RHO_FAIL;
			return false;
		}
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
		logger.d("", "fota_step = " + "RHO");
		RacePacket packet = new RhoPacket();
		commandId = packet.getCommandId();
		sendQueue.offer(packet);
		packets.put(name, packet);
	}

	/**
	 * Restarts the timer on every call that finds no error, then leaves the decision to the base
	 * check.
	 */
	@Override
	public boolean isErrorOccurred(){
		if (!errorOccurred) {
			logger.d(name, "state = " + "wait for Disconnected/RHO Done event with timeout 15 sec");
			manager.startResponseTimerIfStage();
		}

		return super.isErrorOccurred();
	}
}
