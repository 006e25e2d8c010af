/*
 * Finds which firmware partitions still need writing by asking the device for a hash of each
 * stored range and comparing it with a hash computed locally. onStart builds role 0 requests from
 * firstEntries through addPartitionRequests, which fills the expected-hash maps and queues one
 * packet for each individual or grouped range. handleResponse files each returned 32-byte hash
 * under the same role-plus-id key. Once every queued packet is marked received, isCompleted calls
 * getSkipType, which clears needed on entries that match and picks the skip type. All maps are
 * rebuilt in onStart, so results from an earlier run are dropped.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.StageKey;

import compare.ComparePartitionPacket;
import util.ArrayUtils;
import util.ByteUtils;
import util.DigestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ComparePartitionStage extends FotaStage {

	/**
	 * Set from the queue size in onStart and used only as the total in the progress log;
	 * comparedCount counts accepted replies.
	 */
	private int totalCount = 0;
	private int comparedCount = 0;
	/**
	 * Group key (role plus the id of the group's first non-skipped entry) mapped to the
	 * entries that the group's hash covers: that entry and every one after it in the group.
	 */
	private HashMap<StageKey, ArrayList<Entry>> partitionGroups;
	/**
	 * Individually compared entry for each key, kept so getSkipType can clear its needed flag.
	 */
	private HashMap<StageKey, Entry> entriesByKey;
	/**
	 * The last entry of each role's list, skipped or not, keyed by the role as a string.
	 */
	private HashMap<String, Entry> lastEntryByRole;
	private HashMap<StageKey, byte[]> expectedGroupHashes;
	/**
	 * Keys that must be answered are known only through these expected maps; a received hash is
	 * stored only when its key is already here.
	 */
	private HashMap<StageKey, byte[]> expectedHashes;
	private HashMap<StageKey, byte[]> receivedGroupHashes;
	private HashMap<StageKey, byte[]> receivedHashes;

	public ComparePartitionStage(RaceFotaManager manager) {
		super(manager);

		this.commandId = 1073;
		this.raceType = 93;
		this.name = "14_CompareExt";
	}


	/**
	 * Splits infos at the last non-skipped entry. That entry is compared on its own, and every
	 * position before it falls into groups of BLOCK_SIZE/4096 positions, each checked by one hash
	 * over its members, from its first non-skipped entry on. Example: if groupSize were 4 and the
	 * split index 9, positions 0-3, 4-7 and 8 form three groups and 9 is compared alone. An empty
	 * list throws at the get below.
	 */
	private void addPartitionRequests(Byte role, ArrayList<Entry> infos){
		int numPartition = infos.size();
		// Stored even when this last entry is skipped; getSkipType compares it with the
		// individually compared entry to tell whether nothing follows that entry.
		lastEntryByRole.put(String.valueOf(role), infos.get(numPartition - 1));

		int splitIndex = -1;
		for (int i = numPartition-1; i >= 0; i--) {
			Entry info = infos.get(i);
			if (!info.erased) {
				splitIndex = i;
				break;
			}
		}

		if (splitIndex >= 0){
			// Individual comparisons
			Entry info = infos.get(splitIndex);
			byte[] id = info.address;
			byte[] valueBuf = ByteUtils.intToBytes(info.length);

			// Key is the hex id followed by the hex role, the same form handleResponse rebuilds
			// from a reply, so the reply can mark this packet received.
			String packetKey = ByteUtils.toHex(id) + ByteUtils.byteToHex(role);
			StageKey key = new StageKey();
			key.role = String.valueOf(role);
			key.address = ByteUtils.toHex(id);
			entriesByKey.put(key, info);
			expectedHashes.put(key, info.targetSha256);

			RacePacket request = new ComparePartitionPacket(role, manager.getAgentRoleCode(), id, valueBuf);
			sendQueue.offer(request);
			packets.put(packetKey, request);
		}

		if (splitIndex > 0){
			// Group comparisons
			ArrayList<Entry> group = new ArrayList<Entry>();
			byte[] groupData = new byte[0];
			// BUFFER GROUP
			int groupSize = FotaStage.BLOCK_SIZE / 4096;
			StageKey groupKey = null;
			for (int i = 0; i < splitIndex; i++) {
				Entry info = infos.get(i);

				int indexInGroup = i % groupSize;

				if (indexInGroup == 0) {
					// Start of a group
					group = new ArrayList<Entry>();
					groupData = new byte[0];

					// The group key starts with the id at the group's starting position and moves
					// to the first non-skipped member's id, which is the id the reply carries.
					groupKey = new StageKey();
					groupKey.address = ByteUtils.toHex(info.address);
					groupKey.role = String.valueOf(role);
				}

				// A skipped entry after the group's first member stays in it, since the device
				// hashes the whole range from that member on.
				if (!info.erased || !group.isEmpty()) {
					if (group.isEmpty()) {
						groupKey.address = ByteUtils.toHex(info.address);
					}
					group.add(info);
					groupData = ArrayUtils.concat(groupData, info.content);
				}

				// Closes a group at its last position or at the last entry before the split, so a
				// short final group is still stored and hashed.
				if (indexInGroup == groupSize - 1 || i == splitIndex - 1) {
					// End of a group
					partitionGroups.put(groupKey, group);
					// The expected hash covers the members' data, concatenated in list order.
					byte[] targetHash = DigestUtils.sha256(groupData);
					expectedGroupHashes.put(groupKey, targetHash);
				}
			}

			// A group whose members were all skipped sends no packet, but its expected hash stays,
			// so getSkipType finds no received hash for it and counts it as differing.
			for (ArrayList<Entry> g : partitionGroups.values()) {
				// Send one packet for each group
				if (g.size() > 0) {
					// The request names the first member's id and the summed size of all members
					// as the range the device should hash.
					byte[] gid = g.get(0).address;

					int totalSize = 0;
					for (Entry info: g) {
						totalSize += info.length;
					}
					byte[] totalSizeBuf = ByteUtils.intToBytes(totalSize);

					String packetKey = ByteUtils.toHex(gid) + ByteUtils.byteToHex(role);
					RacePacket rp = new ComparePartitionPacket(role, manager.getAgentRoleCode(), gid, totalSizeBuf);
					sendQueue.offer(rp);
					packets.put(packetKey, rp);
				}
			}
		}
	}

	/**
	 * Returns Erase_stages when the role has no individual entry, or when its individual entries
	 * all match and it has no groups. Otherwise it clears needed on every matching entry and group
	 * member, then returns All_stages if everything matched and the individual entry is the role's
	 * last entry, Erase_stages if everything matched otherwise, and None if any hash differs.
	 */
	private ILorvevelFotaStage.SKIP_TYPE getSkipType(String role) {
		ILorvevelFotaStage.SKIP_TYPE agentSkipType = ILorvevelFotaStage.SKIP_TYPE.None;

		List<StageKey> participatedPartitionKeys = new ArrayList<StageKey>();
		List<StageKey> participatedGroupKeys = new ArrayList<StageKey>();
		StageKey lastRoleKey = new StageKey();

		for (StageKey key : expectedHashes.keySet()) {
			if (key.role.equals(role)){
				participatedPartitionKeys.add(key);
				// addPartitionRequests stores at most one individual key per role, so this ends as
				// that key.
				lastRoleKey = key;
			}
		}

		if (participatedPartitionKeys.size() == 0) {
			return ILorvevelFotaStage.SKIP_TYPE.Erase_stages;
		}

		for (StageKey key: expectedGroupHashes.keySet()) {
			if (key.role.equals(role)){
				participatedGroupKeys.add(key);
			}
		}

		boolean individualsSkip = true;
		boolean groupSkip = true;

		// Mark metadata non-stale
		for (StageKey key: participatedPartitionKeys) {
			// A missing received hash never equals the non-null expected one, so an unanswered
			// entry counts as changed.
			if (Arrays.equals(expectedHashes.get(key), receivedHashes.get(key))) {
				entriesByKey.get(key).needCompare = false;
			} else {
				individualsSkip = false;
			}
		}
		if (individualsSkip && participatedGroupKeys.size() == 0) {
			return ILorvevelFotaStage.SKIP_TYPE.Erase_stages;
		}

		for (StageKey gid: participatedGroupKeys) {
			if (Arrays.equals(expectedGroupHashes.get(gid), receivedGroupHashes.get(gid))) {
				List<Entry> members = partitionGroups.get(gid);
				for (Entry info : members) {
					info.needCompare = false;
				}
			} else {
				groupSkip = false;
			}
		}

		if (groupSkip && individualsSkip) {
			Entry lastInfo = lastEntryByRole.get(role);
			Entry secondLastInfo = entriesByKey.get(lastRoleKey);
			if (Arrays.equals(lastInfo.address, secondLastInfo.address)) {
				agentSkipType = ILorvevelFotaStage.SKIP_TYPE.All_stages;
			} else {
				agentSkipType = ILorvevelFotaStage.SKIP_TYPE.Erase_stages;
			}
		}

		return agentSkipType;
	}

	/**
	 * Takes only race type 93 with status 0 and at least 49 bytes: role at 7, the role byte used
	 * in keys at 8, a 4-byte id at 9, a 4-byte size at 13 and a 32-byte hash at 17.
	 */
	@Override
	public boolean handleResponse(int opCode, byte[] payload, byte status, int raceType) {
		if (raceType != 93){
			logger.d(name, "state = " + "raceType: " + raceType);
			return false;
		}

		if (status != 0) {
			return false;
		}

		if (payload == null || payload.length < 17 + 32) {
			return false;
		}

		// Counted before the duplicate check, so a repeated reply still moves the progress log
		// forward.
		comparedCount++;
		logger.d(name, "state = " + String.format("Comparing: %d / %d", comparedCount,  totalCount));

		byte[] payloadMacr = payload;
		byte role = payloadMacr[7];
		byte machineRole = payloadMacr[8];
		byte[] id = new byte[4];
		System.arraycopy(payloadMacr, 9, id, 0, 4);

		String packetKey = ByteUtils.toHex(id) + ByteUtils.byteToHex(machineRole);
		StageKey partitionKey = new StageKey();
		partitionKey.address = ByteUtils.toHex(id);
		partitionKey.role = String.valueOf(machineRole);

		// A reply matching no queued packet is still accepted and its hash kept; a second reply
		// for the same packet is rejected.
		RacePacket rp = packets.get(packetKey);
		if (rp != null){
			if (rp.isReceived()) {
				return false;
			} else {
				rp.markReceived();
			}
		}

		long partSize = 4;
		byte[] partsizeMacr = new byte[(int) partSize];
		System.arraycopy(payloadMacr, 13, partsizeMacr, 0, (int) partSize);


		long MAC_SIZE = 32;
		byte[] md5Macr = new byte[(int) MAC_SIZE];
		System.arraycopy(payloadMacr, 17, md5Macr, 0, (int) MAC_SIZE);

		// A key that is in neither expected map is dropped.
		if (expectedGroupHashes.containsKey(partitionKey)) {
			receivedGroupHashes.put(partitionKey, md5Macr);
		}

		if (expectedHashes.containsKey(partitionKey)) {
			receivedHashes.put(partitionKey, md5Macr);
		}

		return true;
	}

	/**
	 * Queues requests only when the first entry of firstEntries is not skipped. Any exception,
	 * including one from an empty firstEntries, is logged and returns before the counters are set.
	 */
	@Override
	public void onStart() {
		logger.d("", "fota_step = " + "Compare Partition");

		partitionGroups = new HashMap<StageKey, ArrayList<Entry>>();
		entriesByKey = new HashMap<StageKey, Entry>();
		lastEntryByRole = new HashMap<String, Entry>();
		expectedGroupHashes = new HashMap<StageKey, byte[]>();
		expectedHashes = new HashMap<StageKey, byte[]>();
		receivedGroupHashes = new HashMap<StageKey, byte[]>();
		receivedHashes = new HashMap<StageKey, byte[]>();
		byte[] buffer = new byte[4096];
		Arrays.fill(buffer, (byte)0xFF);

		try {
			ArrayList<Entry> roleOnlyPartitions = new ArrayList<Entry>(firstEntries.values());
			if (!roleOnlyPartitions.get(0).erased) {
				addPartitionRequests((byte)0x00, roleOnlyPartitions);
			}
		} catch (Exception ex){
			logger.e(ex);
			return;
		}

		totalCount = sendQueue.size();
		comparedCount = 0;
	}

	/**
	 * Returns false until every tracked packet is marked received. After that it always returns
	 * true. The client type is fixed at All_stages and only logged, and skipType keeps its
	 * previous value when the agent result is None.
	 */
	@Override
	public boolean isCompleted() {
		for (RacePacket packet : packets.values()) {
			if (!packet.isReceived()) {
				return false;
			}
		}

		logger.d(name, "state = " + "all resp collected");

		ILorvevelFotaStage.SKIP_TYPE agentSkipType = getSkipType(String.valueOf(0));
		ILorvevelFotaStage.SKIP_TYPE clientSkipType = ILorvevelFotaStage.SKIP_TYPE.All_stages;

		logger.d(name, "state = " + "agentSkipType: " + agentSkipType.toString());
		logger.d(name, "state = " + "clientSkipType: " + clientSkipType.toString());

		if (agentSkipType == ILorvevelFotaStage.SKIP_TYPE.All_stages) {
			skipType = ILorvevelFotaStage.SKIP_TYPE.All_stages;
		} else if (agentSkipType == ILorvevelFotaStage.SKIP_TYPE.Erase_stages) {
			skipType = ILorvevelFotaStage.SKIP_TYPE.Erase_stages;
		}

		return true;
	}
}
