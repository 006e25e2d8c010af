/*
 * Stands in for the headset on the other end of the RACE-over-SPP link (the vendor SDK's
 * SppConnection): a simulated device at one Bluetooth address. host.ble.ShadowHeadsetDevice hands it
 * each RFCOMM socket the app opens to that address; it reads the frames the app writes
 * (05 | type | lenLE | idLE | payload, len = 2 + payload), answers each command (type 0x5A) from
 * its own state, and writes the replies back into the socket.
 *
 * This is the core: state, framing and a handler registry keyed by command id. It answers the
 * reads connection setup needs (LorvevelCommonMgr's formats: chip name 0x0306, NVDM version 0x0307,
 * device type as NV key 0xF2B0 through the NV read 0x0A00). Device control (mmi) and firmware
 * update (fota) add their commands from their own files through register(id, handler); for one id
 * the handlers are asked in registration order and the first that answers (non-null) wins, so
 * this core's device-type NV read comes before a general NV handler. A command no handler answers
 * gets a response with status 0xFF (not supported).
 *
 * Tests opt in with @Config(shadows = ShadowHeadsetDevice.class), attach a headset with
 * SimulatedHeadset.attach(address) and drive the app with SimulatedHeadset.await(...), which runs
 * the main looper until a condition holds. A socket to an address with no headset fails to connect.
 */
package headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class SimulatedHeadset {
    /** Answers one command frame with the frames to send back, or null when it does not handle it. */
    public interface RaceHandler {
        byte[][] answer(byte[] frame);
    }

    public static final byte TYPE_COMMAND = 0x5A;
    public static final byte TYPE_RESPONSE = 0x5B;
    public static final byte TYPE_INDICATION = 0x5D;

    private static final Map<String, SimulatedHeadset> headsets = new ConcurrentHashMap<>();

    public final String address;
    public String chipName = "AB1568";
    public byte nvdmVersion = 1;
    /** Device type NV value: [0] non-zero for a TWS pair, [1] its kind (0 or 2 for earbuds). */
    public byte[] deviceType = {1, 0};
    /** While false the headset takes commands but answers none, like hung firmware. */
    public volatile boolean answering = true;
    /** Every command frame received, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();

    private final Map<Integer, List<RaceHandler>> handlers = new LinkedHashMap<>();
    private volatile Link link;

    private SimulatedHeadset(String address) {
        this.address = address;
        register(0x0306, f -> one(frame(TYPE_RESPONSE, 0x0306, concat(new byte[]{0}, chipName.getBytes(StandardCharsets.US_ASCII)))));
        register(0x0307, f -> one(frame(TYPE_RESPONSE, 0x0307, new byte[]{0, nvdmVersion})));
        register(0x0A00, f -> f.length >= 8 && u16(f, 6) == 0xF2B0
                ? one(frame(TYPE_RESPONSE, 0x0A00, concat(new byte[]{(byte) deviceType.length, 0}, deviceType))) : null);
    }

    /** Puts a headset at this address (replacing one there), with the phone's Bluetooth on. */
    public static SimulatedHeadset attach(String address) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SimulatedHeadset headset = new SimulatedHeadset(address.toUpperCase());
        headsets.put(headset.address, headset);
        return headset;
    }

    public static SimulatedHeadset forAddress(String address) {
        return headsets.get(address.toUpperCase());
    }

    /** Removes every headset and drops their links. */
    public static void detachAll() {
        for (SimulatedHeadset headset : headsets.values()) headset.dropLink();
        headsets.clear();
    }

    public synchronized void register(int commandId, RaceHandler handler) {
        handlers.computeIfAbsent(commandId, id -> new ArrayList<>()).add(handler);
    }

    public boolean isLinked() {
        return link != null;
    }

    /** Sends an unsolicited frame (an indication) to the app. */
    public void push(byte[] frame) {
        Link current = link;
        if (current != null) current.write(frame);
    }

    /** The device goes away: the app's reads end as on a lost link. */
    public void dropLink() {
        Link current = link;
        link = null;
        if (current != null) current.close();
    }

    /** Called by the shadow for each RFCOMM socket opened to this address. */
    public void serve(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = shadowOf(socket);
        dropLink();
        link = new Link(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder(), socket);
        link.start();
    }

    synchronized byte[][] answer(byte[] frame) {
        int id = u16(frame, 4);
        for (RaceHandler handler : handlers.getOrDefault(id, List.of())) {
            byte[][] reply = handler.answer(frame);
            if (reply != null) return reply;
        }
        return one(frame(TYPE_RESPONSE, id, new byte[]{(byte) 0xFF}));
    }

    /** One serving thread per socket: reads the app's frames and writes the answers. */
    private class Link extends Thread {
        private final InputStream fromApp;
        private final OutputStream toApp;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private final BluetoothSocket socket;

        Link(InputStream fromApp, OutputStream toApp, BluetoothSocket socket) {
            super("SimulatedHeadset-" + address);
            setDaemon(true);
            this.fromApp = fromApp;
            this.toApp = toApp;
            this.socket = socket;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[2048];
            try {
                int count;
                // The app's socket stream is a pipe its writes do not flush, and a blocked read
                // notices new bytes only once a second; polling available() takes them at once.
                while (waitForData() && (count = fromApp.read(buffer)) > 0) {
                    pending.write(buffer, 0, count);
                    for (byte[] frame : takeFrames()) {
                        received.add(frame);
                        if (frame[1] != TYPE_COMMAND || !answering) continue;
                        for (byte[] reply : answer(frame)) write(reply);
                    }
                }
            } catch (IOException e) {
                // the app closed its end
            }
        }

        private boolean waitForData() throws IOException {
            while (fromApp.available() == 0) {
                if (isInterrupted()) return false;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return true;
        }

        private List<byte[]> takeFrames() {
            byte[] data = pending.toByteArray();
            List<byte[]> frames = new ArrayList<>();
            int start = 0;
            while (data.length - start >= 4) {
                int total = 4 + u16(data, start + 2);
                if (data.length - start < total) break;
                frames.add(Arrays.copyOfRange(data, start, start + total));
                start += total;
            }
            pending.reset();
            pending.write(data, start, data.length - start);
            return frames;
        }

        synchronized void write(byte[] frame) {
            try {
                toApp.write(frame);
                toApp.flush();
            } catch (IOException e) {
                // the app is gone
            }
        }

        void close() {
            try {
                // The app's next read then fails, as on a dropped RFCOMM link.
                socket.getInputStream().close();
                toApp.close();
            } catch (IOException ignored) {
            }
            interrupt();
        }
    }

    /**
     * Runs the main looper (where the link posts its events) in small steps until the condition
     * holds; false when it still does not after timeoutMs.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public static byte[][] one(byte[] frame) {
        return new byte[][]{frame};
    }

    public static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    public static byte[] frame(byte type, int id, byte[] payload) {
        byte[] f = new byte[6 + payload.length];
        f[0] = 0x05;
        f[1] = type;
        f[2] = (byte) (payload.length + 2);
        f[3] = (byte) ((payload.length + 2) >> 8);
        f[4] = (byte) id;
        f[5] = (byte) (id >> 8);
        System.arraycopy(payload, 0, f, 6, payload.length);
        return f;
    }
}
