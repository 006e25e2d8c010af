/*
 * Sends one ping whose payload is the byte 1 followed by value, and resets the shared static
 * sequence counter when a successful reply arrives.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class TwsPingStage extends FotaStage {

	private byte value;

	/**
	 * Static, so every instance shares one counter; nextSequence increments before returning, so
	 * the first call after a reset gives 1.
	 */
	public static AtomicInteger sequence = new AtomicInteger(0);

	public static void resetSequence() {
		sequence.set(0);
	}

	public static int nextSequence() {
		return sequence.addAndGet(1);
	}

	public TwsPingStage(RaceFotaManager manager, byte value) {
		super(manager);

		this.commandId = 7195;
		this.value = value;
		this.raceType = 93;
		this.name = "FotaStageTwsPing";
	}

	@Override
	public boolean handleResponse(int opCode, byte[] payload, byte status, int raceType) {
		if (status != 0) {
			return false;
		}

		// The reset comes before the duplicate check, so even a repeated reply resets the counter.
		resetSequence();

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
        super.onStart();

        // The packet gets its type and id here; the constructor sets commandId to the same id.
        RacePacket packet = new RacePacket((byte) 90, 7195);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(1);
		stream.write(value);

		byte[] buf = stream.toByteArray();
		packet.setPayload(buf);

		sendQueue.offer(packet);

		packets.put(name, packet);
	}
}
