/*
 * Queries partition info for agent and partner, stores the storage type and four reported ids in
 * the manager, and checks each side's firmware stream against a size limit. onStart queues one
 * request for role 0. handleResponse parses the single accepted reply; a failed size check or an
 * exception sets errorOccurred while the call still returns true.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import tws.TwsQueryPartitionPacket;
import util.ByteUtils;

import java.io.InputStream;

public class TwsQueryPartitionStage extends FotaStage {

	public TwsQueryPartitionStage(RaceFotaManager manager) {
		super(manager);

		this.raceType = 93;
		this.name = "FotaStageTwsQueryPartition";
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

		// Needs 26 bytes: role at 7, storage type at 8, 4-byte values at 9 and 13, a length byte
		// at 17 and 4-byte project ids at 18 and 22.
		if (payload == null || payload.length < 26) {
			return false;
		}
		RacePacket rp = packets.get(name);

		if (rp.isReceived()) {
			return false;
		} else {
			rp.markReceived();
		}

		byte[] payloadMacr = payload;
		byte role = payloadMacr[7];
		byte storageType = payloadMacr[8];
		manager.setAgentRoleCode(storageType);
		logger.d(name, "state = " + "agent storageType: " + storageType);

		long partSizeMacr = 4;
		byte[] agentUsrDefValue = new byte[(int) partSizeMacr];
		System.arraycopy(payloadMacr, 9, agentUsrDefValue, 0, (int) partSizeMacr);

		partSizeMacr = 4;
		byte[] partnerUsrDefValue = new byte[(int) partSizeMacr];
		System.arraycopy(payloadMacr, 13, partnerUsrDefValue, 0, (int) partSizeMacr);

		byte machineIdAddressByteLen = payloadMacr[17];

		partSizeMacr = 4;
		byte[] agentProjectId = new byte[(int) partSizeMacr];
		System.arraycopy(payloadMacr, 18, agentProjectId, 0, (int) partSizeMacr);

		partSizeMacr = 4;
		byte[] partnerProjectId = new byte[(int) partSizeMacr];
		System.arraycopy(payloadMacr, 22, partnerProjectId, 0, (int) partSizeMacr);

		int usrDefAgent = ByteUtils.bytesToInt(agentUsrDefValue);
		int usrDefPartner = ByteUtils.bytesToInt(partnerUsrDefValue);

		// For any storage type other than 1, an agent value of zero fails the reply with
		// errorOccurred but no errorCode, and none of the ids below are stored.
		if (storageType != 1) {
			if (usrDefAgent == 0) {
				// storage 02 validation
				errorOccurred = true;
				return false;
			}
		}

		// Values at 9 and 13 become the agent module and firmware ids; the project ids become the
		// partner module and firmware ids. The limits below read the two firmware ids back from
		// the manager.
		manager.setAgentModuleId(usrDefAgent);
		manager.setAgentFirmwareId(usrDefPartner);

		int agentProjectIdInt = ByteUtils.bytesToInt(agentProjectId);
		int partnerProjectIdInt = ByteUtils.bytesToInt(partnerProjectId);

		manager.setPartnerModuleId(agentProjectIdInt);
		manager.setPartnerFirmwareId(partnerProjectIdInt);

		InputStream agentStream = manager.getAgentStream();
		InputStream partnerStream = manager.getPartnerStream();

		try {
			int rightThreshold = 0;
			int leftThreshold = 0;
			int byteSizeRight = 0;
			int	byteSizeLeft = 0;

			// Each side's limit is its firmware id minus 4096, paired with right or left by
			// isAgentRight. Sizes come from available(), the bytes readable without blocking.
			if (manager.isAgentRight()) {
				rightThreshold = manager.getAgentFirmwareId() - 4096;
				leftThreshold = manager.getPartnerFirmwareId() - 4096;
				byteSizeRight = agentStream.available();
				byteSizeLeft = partnerStream.available();
			} else {
				leftThreshold = manager.getAgentFirmwareId() - 4096;
				rightThreshold = manager.getPartnerFirmwareId() - 4096;
				byteSizeRight = partnerStream.available();
				byteSizeLeft = agentStream.available();
			}

			// Rounds up to a multiple of 4096, so 10000 becomes 12288.
			if (byteSizeRight % 4096 != 0) {
				byteSizeRight = (byteSizeRight / 4096 + 1) * 4096;
			}

			if (byteSizeLeft % 4096 != 0) {
				byteSizeLeft = (byteSizeLeft / 4096 + 1) * 4096;
			}

			// A limit of zero or less, from a firmware id of 4096 or less, turns that side's check
			// off; when both sides fail, the same error code is set.
			if (rightThreshold > 0) {
				if (byteSizeRight > rightThreshold) {
					logger.e(name, "error = Right Bin File Size is too large");
					errorOccurred = true;
					errorCode = LorvevelFotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
				}
			}

			if (leftThreshold > 0) {
				if (byteSizeLeft > leftThreshold) {
					logger.e(name, "error = Left Bin File Size is too large");
					errorOccurred = true;
					errorCode = LorvevelFotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
				}
			}

		} catch (Exception ex) {
			logger.e(ex);
			errorOccurred = true;
			errorCode = LorvevelFotaErrorEnum.EXCEPTION;
		}

		return true;
	}

	@Override
	public void onStart() {
		logger.d("", "fota_step = " + "TWS Query Partition Info");
		byte[] agentRole = {0x00};
		RacePacket packet = new TwsQueryPartitionPacket(agentRole);
		commandId = packet.getCommandId();
		sendQueue.offer(packet);
		packets.put(name, packet);
	}
}
