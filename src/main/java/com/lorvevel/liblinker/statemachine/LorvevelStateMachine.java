/*
 * Drives one physical link (SPP or GATT) through disconnected, connecting, connected,
 * initializing, check-ready and disconnecting states, all handled on the state machine's own
 * thread. Public calls and link callbacks only post messages, and each state reacts to the codes
 * it knows. Any other code is consumed with no effect. When a state picks a transition, it stores
 * a follow-up code in nextMessage, and its exit() posts that code so the new state handles it
 * first. Data, MTU, waiting-ready and error callbacks skip the queue and go straight to the
 * StateListener on the caller's thread.
 */
package com.lorvevel.liblinker.statemachine;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.PhysicalLink;
import com.lorvevel.liblinker.physical.gatt.GattCallback;
import com.lorvevel.liblinker.physical.gatt.GattPhysicalLink;
import com.lorvevel.liblinker.physical.spp.SppCallback;
import com.lorvevel.liblinker.physical.spp.SppConnection;

public class LorvevelStateMachine extends StateMachine {
    /**
     * Codes 0–5 come from the public methods or from callbacks. The codes from 11 up are
     * follow-ups that states post through nextMessage, or that the link callbacks post; only the
     * values matter.
     */
    private final static int MSG_RESET = 0;
    private final static int MSG_CONNECT = 1;
    private final static int MSG_DISCONNECT = 2;
    private final static int MSG_INIT = 3;
    private final static int MSG_SEND_DATA = 4;
    private final static int MSG_RECONNECT = 5;
    private final static int MSG_OPEN = 11;
    private final static int MSG_CONNECTED = 12;
    private static final int MSG_CHECK_READY = 51;
    private static final int MSG_RETRY_DISCONNECT = 21;
    private static final int MSG_DISCONNECTED = 22;
    private static final int MSG_CHECK_INIT = 31;
    private static final int MSG_INITIALIZED = 32;
    private static String TAG = "LorvevelStateMachine";
    private PhysicalLink physical;
    private LinkParam linkParam;
    private StateListener listener;
    private State disconnectedState = new DisconnectedState();
    private State connectingState = new ConnectingState();
    private State connectedState = new ConnectedState();
    private State initializingState = new InitializingState();
    private State checkReadyState = new CheckReadyState();
    private State disconnectingState = new DisconnectingState();
    /**
     * Checked as retryCount <= maxRetries, so with 2 an open or close is tried up to 4 times:
     * failures at counts 0, 1 and 2 retry, and the failure at count 3 gives up.
     */
    private int maxRetries = 2;
    /**
     * Volatile because isConnected() reads it from other threads. It is set only in ConnectedState
     * on MSG_CONNECTED and cleared only in DisconnectedState on MSG_DISCONNECTED.
     */
    private volatile boolean connected = false;

    public LorvevelStateMachine(String name, PhysicalLink physical, StateListener listener) {
        super(name);
        this.physical = physical;
        this.listener = listener;
        // Every state is added with no parent, so an unmatched message gets no fallback handling
        // from a parent state.
        addState(disconnectedState, null);
        addState(connectingState, null);
        addState(connectedState, null);
        addState(initializingState, null);
        addState(disconnectingState, null);
        addState(checkReadyState, null);
        setInitialState(disconnectedState);

        // Only SppConnection and GattPhysicalLink get a callback registered under TAG; any other
        // PhysicalLink never posts MSG_CONNECTED or MSG_DISCONNECTED, so the machine would stay in
        // Connecting after a successful open.
        if (SppConnection.class.isInstance(physical))
            ((SppConnection) physical).addListener(TAG, sppCallback);
        else if (GattPhysicalLink.class.isInstance(physical))
            ((GattPhysicalLink) physical).setCallback(TAG, gattCallback);
        // Started last, after every state and the initial state are set up.
        start();
    }

    @Override
    protected void onHalting() {
        // Wakes any thread waiting on this object's monitor once the machine halts.
        logger.d(TAG, "function = halting");
        synchronized (this) {
            this.notifyAll();
        }
    }

    public boolean connect(LinkParam linkParam) {
        logger.d(TAG, "function = connect()");
        // Stored before posting, because ConnectingState reads linkParam on the machine thread
        // when MSG_OPEN runs. It must be non-null by then.
        this.linkParam = linkParam;
        sendMessage(MSG_CONNECT);
        return true;
    }

    public boolean disconnect() {
        logger.d(TAG, "function = disconnect()");
        // Acted on in Connecting, Connected, Initializing and CheckReady; DisconnectedState has no
        // case for it, so it is dropped there.
        sendMessage(obtainMessage(MSG_DISCONNECT));
        return true;
    }

    public boolean init() {
        logger.d(TAG, "function = init()");
        // Only ConnectedState reacts, moving to InitializingState, which then calls
        // physical.init().
        sendMessage(MSG_INIT);
        return true;
    }

    public boolean reconnect() {
        logger.d(TAG, "function = reconnect()");
        // Only DisconnectedState reacts, moving to CheckReadyState, which starts the link's ready
        // check.
        sendMessage(MSG_RECONNECT);
        return true;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean sendData(byte[] data) {
        // The array reference goes into msg.obj without a copy and is written only if
        // ConnectedState handles it; in any other state the message is dropped.
        Message msg = new Message();
        msg.what = MSG_SEND_DATA;
        msg.obj = data;
        sendMessage(msg);
        return true;
    }

    public void destroy() {
        logger.d(TAG, "function = destroy()");
        // Destroys the physical link, then quits the machine's thread once queued messages are
        // handled.
        if (physical != null) physical.destroy();
        quit();
        logger.d(TAG, "state = destroy() done");
    }

    public LinkParam getLinkParam() {
        return linkParam;
    }

    public void setLinkParam(LinkParam linkParam) {
        logger.d(TAG, "function = setLinkParam()");
        this.linkParam = linkParam;
    }

    /**
     * Instance field initializers run before the constructor body, so this callback already exists
     * when the constructor registers it.
     */
    public SppCallback sppCallback = new SppCallback() {
        @Override
        public void onSppData(byte[] data) {
            // Runs on the link's callback thread, not the state machine thread.
            listener.onData(data);
        }

        @Override
        public void onSppWaitingReady() {
            logger.d(TAG, "function = onSppWaitingReady");
            listener.onWaitingReady();
        }

        @Override
        public void onSppReadyToReconnect() {
            logger.d(TAG, "function = onSppReadyToReconnect");
            // Acted on by CheckReadyState, which stops the ready check and opens again, or by
            // DisconnectedState.
            sendMessage(obtainMessage(MSG_CONNECT));
        }

        @Override
        public void onSppInitialized() {
            logger.d(TAG, "function = onSppInitialized");
            sendMessage(obtainMessage(MSG_INITIALIZED));
        }

        @Override
        public void onSppError(int error) {
            logger.d(TAG, "function = onSppError: " + error);
            // Matches the current state by its name string, so a state name change must be made
            // here too. A link error during the ready check sends the machine back to
            // Disconnected, and the listener is told of the error in every state.
            if (getCurrentState().getName().equals("CheckReadyState")) {
                sendMessage(obtainMessage(MSG_RESET));
            }
            listener.onError(error);
        }

        @Override
        public void onSppDisconnected() {
            logger.d(TAG, "function = onSppDisconnected");
            sendMessage(obtainMessage(MSG_DISCONNECTED));
        }

        @Override
        public void onSppConnected() {
            logger.d(TAG, "function = onSppConnected");
            sendMessage(obtainMessage(MSG_CONNECTED));
        }
    };
    /**
     * Mirrors sppCallback for GATT links: connect, disconnect and initialized events are queued,
     * while data, MTU and errors go straight to the listener.
     */
    public GattCallback gattCallback = new GattCallback() {
        @Override
        public void onGattWriteComplete(BluetoothGatt gatt, int status, int commandId) {
        }

        @Override
        public void onGattCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            logger.d(TAG, "function = onGattCharacteristicChanged");
            // Passes the characteristic's current value as the received data.
            listener.onData(characteristic.getValue());
        }

        @Override
        public void onGattConnected(BluetoothGatt gatt) {
            logger.d(TAG, "function = onGattConnected");
            sendMessage(obtainMessage(MSG_CONNECTED));
        }

        @Override
        public void onGattTaskTimeout(BluetoothGatt gatt, String module, int commandId) {
            logger.d(TAG, "function = onGattTaskTimeout: " + module);
            // Reports a fixed error code and leaves the state unchanged.
            listener.onError(3020);
        }

        @Override
        public void onGattTxRxInitialized(BluetoothGatt gatt) {
            logger.d(TAG, "function = onGattTxRxInitialized");
            sendMessage(MSG_INITIALIZED);
        }

        @Override
        public void onGattDisconnected(BluetoothGatt gatt) {
            logger.d(TAG, "function = onGattDisconnected");
            sendMessage(obtainMessage(MSG_DISCONNECTED));
        }

        @Override
        public void onGattServicesDiscovered(BluetoothGatt gatt, int status) {
            logger.d(TAG, "function = onGattServicesDiscovered");
        }

        @Override
        public void onGattMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            logger.d(TAG, "function = onGattMtuChanged: " + mtu);
            listener.onMtuChanged(mtu);
        }

        @Override
        public void onGattNotificationSet(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isNotify, int status) {
        }

        @Override
        public void onGattFailed(BluetoothGatt gatt, String module, int error) {
            logger.d(TAG, "function = onGattFailed: " + error);
            if (getCurrentState().getName().equals("CheckReadyState")) {
                sendMessage(obtainMessage(MSG_RESET));
            }
            listener.onError(error);
        }

        @Override
        public void onGattReadyToReconnect(String address) {
            logger.d(TAG, "function = onGattReadyToReconnect");
            // Overwrites the stored address so the reopen that follows uses the address given
            // here; linkParam must already be set by connect() or setLinkParam().
            linkParam.setAddress(address);
            sendMessage(obtainMessage(MSG_CONNECT));
        }

        @Override
        public void onGattWaitingReady() {
            logger.d(TAG, "function = onGattWaitingReady");
            listener.onWaitingReady();
        }

    };

    /**
     * Shared transition bookkeeping. nextMessage is the follow-up code posted on exit, and
     * retryCount counts failed open or close attempts since this state was entered.
     */
    class BaseState extends State {
        protected volatile String stateName = "BaseState";
        protected volatile int retryCount = 0;
        protected volatile int nextMessage = -1;

        @Override
        public void enter() {
            // Resetting on every entry gives each visit a fresh retry budget and clears any
            // follow-up left from the last visit.
            nextMessage = -1;
            retryCount = 0;
        }

        @Override
        public void exit() {
            // Posted while the transition is under way, so the state being entered handles it. For
            // example, Disconnected on MSG_CONNECT stores MSG_OPEN, and ConnectingState then calls
            // open().
            if (nextMessage >= 0)
                sendMessage(obtainMessage(nextMessage));
        }
    }

    class DisconnectedState extends BaseState {
        public DisconnectedState() {
            stateName = "DisconnectedState";
        }

        @Override
        public boolean processMessage(Message msg) {
            // Once this state has chosen a transition, any further message is deferred for the
            // next state instead of being handled here.
            if (nextMessage > 0) {
                deferMessage(msg);
                return true;
            }
            int msgWhat = msg.what;
            State nextState = null;
            switch (msgWhat) {
                case MSG_CONNECT:
                    // The open is not done here; it runs as MSG_OPEN inside ConnectingState.
                    nextMessage = MSG_OPEN;
                    nextState = connectingState;
                    break;
                case MSG_DISCONNECTED:
                    // Reached both from a stray link disconnect and from the follow-up other
                    // states post when they move here, so the listener hears onDisconnected in
                    // either case.
                    connected = false;
                    physical.stopCheckReady();
                    listener.onDisconnected();
                    break;
                case MSG_RECONNECT:
                    // The follow-up makes CheckReadyState call physical.startCheckReady().
                    nextMessage = MSG_CHECK_READY;
                    nextState = checkReadyState;
                    break;
            }
            if (nextState != null) {
                transitionTo(nextState);
            }

            return true;
        }
    }

    class ConnectingState extends BaseState {
        public ConnectingState() {
            stateName = "ConnectingState";
        }

        @Override
        public boolean processMessage(Message msg) {
            if (nextMessage > 0) {
                deferMessage(msg);
                return true;
            }
            int msgWhat = msg.what;
            State nextState = null;
            switch (msgWhat) {
                case MSG_OPEN: {
                    logger.d(TAG, "state = mPhysical.open() type: " + linkParam.getLinkType().toString());
                    // A return of 0 means the open started; the state then waits for MSG_CONNECTED
                    // from a link callback.
                    int ret = physical.open(linkParam);
                    logger.d(TAG, "state = ret: " + ret);
                    if (ret == 0)
                        break;
                    else if (ret == 3003) {
                        logger.d(TAG, "state = GATT_ALREADY_CONNECTED");
                        sendMessage(obtainMessage(MSG_CONNECTED));
                        break;
                    }

                    // Any other nonzero return retries after sleeping 500 ms on the machine
                    // thread, so nothing else is handled during the sleep. With three failed
                    // retries that blocks for 1.5 s before giving up.
                    if (ret != 0 && retryCount <= maxRetries) {
                        logger.d(TAG, "state = retry connect");
                        retryCount++;
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            logger.e(e);
                        }
                        sendMessage(obtainMessage(MSG_OPEN));
                    } else {
                        logger.d(TAG, "error = out of retry limit");
                        // Giving up posts MSG_DISCONNECTED into DisconnectedState, so the listener
                        // gets onDisconnected.
                        nextMessage = MSG_DISCONNECTED;
                        nextState = disconnectedState;
                    }
                }
                break;
                case MSG_CONNECTED:
                    // Re-posted so ConnectedState sets connected and calls onConnected.
                    nextMessage = MSG_CONNECTED;
                    nextState = connectedState;
                    break;
                case MSG_DISCONNECTED:
                    nextMessage = MSG_DISCONNECTED;
                    nextState = disconnectedState;
                    break;
                case MSG_DISCONNECT:
                    // The follow-up makes DisconnectingState call physical.close() as soon as it
                    // is entered.
                    nextMessage = MSG_RETRY_DISCONNECT;
                    nextState = disconnectingState;
                    break;
            }
            if (nextState != null) {
                transitionTo(nextState);
            }
            return true;
        }
    }

    class DisconnectingState extends BaseState {
        public DisconnectingState() {
            stateName = "DisconnectingState";
        }

        @Override
        public boolean processMessage(Message msg) {
            if (nextMessage > 0) {
                deferMessage(msg);
                return true;
            }
            int msgWhat = msg.what;
            State nextState = null;
            switch (msgWhat) {
                case MSG_DISCONNECTED:
                    nextMessage = MSG_DISCONNECTED;
                    nextState = disconnectedState;
                    break;
                case MSG_RETRY_DISCONNECT:
                    // With a close() return of 0, the state stays here until the link reports
                    // MSG_DISCONNECTED. A nonzero return retries after 500 ms, as in
                    // ConnectingState.
                    if (retryCount <= maxRetries) {
                        int ret = physical.close();
                        if (ret != 0) {
                            logger.d(TAG, "state = retry disconnect");
                            retryCount++;
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                logger.e(e);
                            }

                            sendMessage(obtainMessage(MSG_RETRY_DISCONNECT));
                        }
                        // on success, stay here until MSG_DISCONNECTED arrives
                        break;
                    }
                    // Out of retries: the machine moves to Disconnected anyway and posts
                    // MSG_DISCONNECTED, so the listener still hears onDisconnected.
                    nextMessage = MSG_DISCONNECTED;
                    nextState = disconnectedState;
                    break;
            }

            if (nextState != null) {
                transitionTo(nextState);
            }
            return true;
        }
    }

    class InitializingState extends BaseState {

        public InitializingState() {
            stateName = "InitializingState";
        }

        @Override
        public boolean processMessage(Message msg) {
            if (nextMessage > 0) {
                deferMessage(msg);
                return true;
            }
            int msgWhat = msg.what;
            State nextState = null;
            switch (msgWhat) {
                case MSG_CHECK_INIT:
                    // A return of 0 waits for MSG_INITIALIZED from the link. An error is reported
                    // and the machine returns to ConnectedState without posting any follow-up.
                    int error = physical.init();
                    if (error == 0)
                        break;
                    listener.onError(error);
                    nextState = connectedState;
                    break;
                case MSG_INITIALIZED:
                    nextMessage = MSG_INITIALIZED;
                    nextState = connectedState;
                    break;
                case MSG_DISCONNECTED:
                    nextMessage = MSG_DISCONNECTED;
                    // Goes to DisconnectedState, where the follow-up clears connected and tells
                    // the listener.
                    nextState = disconnectedState;
                    break;
                case MSG_DISCONNECT:
                    nextMessage = MSG_RETRY_DISCONNECT;
                    nextState = disconnectingState;
                    break;
            }
            if (nextState != null) {
                transitionTo(nextState);
            }
            return true;
        }
    }

    class ConnectedState extends BaseState {
        public ConnectedState() {
            stateName = "ConnectedState";
        }

        @Override
        public boolean processMessage(Message msg) {
            if (nextMessage > 0) {
                deferMessage(msg);
                return true;
            }
            int msgWhat = msg.what;
            State nextState = null;
            switch (msgWhat) {
                case MSG_CONNECTED:
                    // Runs for the follow-up posted by ConnectingState, so isConnected() turns
                    // true just before the listener is told.
                    connected = true;
                    listener.onConnected();
                    break;
                case MSG_INITIALIZED:
                    listener.onInitialized();
                    break;
                case MSG_SEND_DATA:
                    // The only place queued data reaches the link.
                    byte[] data = (byte[]) msg.obj;
                    physical.write(data);
                    break;
                case MSG_DISCONNECTED:
                    nextMessage = MSG_DISCONNECTED;
                    nextState = disconnectedState;
                    break;
                case MSG_DISCONNECT:
                    nextMessage = MSG_RETRY_DISCONNECT;
                    nextState = disconnectingState;
                    break;
                case MSG_INIT:
                    // The follow-up MSG_CHECK_INIT makes InitializingState call physical.init();
                    // the MSG_INIT itself is deferred rather than dropped.
                    nextMessage = MSG_CHECK_INIT;
                    deferMessage(msg);
                    nextState = initializingState;
                    break;

            }
            if (nextState != null) {
                transitionTo(nextState);
            }
            return true;
        }
    }

    class CheckReadyState extends BaseState {
        public CheckReadyState() {
            stateName = "CheckReadyState";
        }

        @Override
        public boolean processMessage(Message msg) {
            if (nextMessage > 0) {
                deferMessage(msg);
                return true;
            }
            int msgWhat = msg.what;
            State nextState = null;
            switch (msgWhat) {
                case MSG_RESET:
                    // A link error during the ready check posts MSG_RESET. It stops the check and
                    // returns to Disconnected without posting a follow-up, so the listener is not
                    // told of a disconnect.
                    physical.stopCheckReady();
                    nextState = disconnectedState;
                    break;
                case MSG_CONNECT:
                    physical.stopCheckReady();
                    // The link reported it is ready. The check stops and the link is opened again
                    // through ConnectingState with the current linkParam.
                    nextMessage = MSG_OPEN;
                    nextState = connectingState;
                    break;
                case MSG_DISCONNECT:
                    physical.stopCheckReady();
                    nextMessage = MSG_DISCONNECTED;
                    nextState = disconnectedState;
                    break;
                case MSG_CHECK_READY:
                    // Entered through reconnect(). The link then reports through a
                    // ready-to-reconnect callback (MSG_CONNECT) or an error callback (MSG_RESET).
                    physical.startCheckReady();
                    break;
            }
            if (nextState != null) {
                transitionTo(nextState);
            }
            return true;
        }
    }
}
