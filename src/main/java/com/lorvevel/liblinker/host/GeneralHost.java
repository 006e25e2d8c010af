/*
 * Concrete host that ties together a per-address state machine, a physical link chosen by link
 * type and an H4 transport. Incoming bytes from the state machine go onto the receive queue; a
 * parsing thread, started on initialization and stopped on disconnect or release, runs them
 * through the transport and hands each complete packet to the data listeners. Outgoing data is
 * split by the transport into packets no larger than maxPacketSize and passed to the state machine
 * in order. A broadcast receiver, registered at construction, closes the bus on adapter shutdown
 * or on the matching device's A2DP drop.
 */
package com.lorvevel.liblinker.host;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.gatt.GattPhysicalLink;
import com.lorvevel.liblinker.physical.spp.SppConnection;
import com.lorvevel.liblinker.statemachine.LorvevelStateMachine;
import com.lorvevel.liblinker.statemachine.StateListener;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

public class GeneralHost
        extends AbstractHost {
    static final String TAG = "GeneralHost";
    /**
     * All state work in this class goes through this field, not the inherited stateMachine.
     */
    LorvevelStateMachine stateMachine2;
    /**
     * Bridges state-machine events to the host state listeners and starts or stops the parsing
     * thread around them.
     */
    private StateListener stateListener = new StateListener() {
        @Override
        public void onDisconnected() {

            // Pending scheduled tasks are cancelled and listeners are notified before the parsing
            // thread is stopped, so the join of up to one second comes after the notification.
            scheduler.cancelAll();
            stateListenerMgr.dispatchDisconnected();
            stopRxThread();
        }

        @Override
        public void onConnected() {
            stateListenerMgr.dispatchConnected();
        }

        @Override
        public void onWaitingReady() {
            stateListenerMgr.dispatchWaitingConnectable();
        }

        @Override
        public void onInitialized() {
            // The parsing thread starts before listeners hear of initialization, so data arriving
            // right afterwards is parsed; starting it also empties both queue pairs.
            startRxThread();
            stateListenerMgr.dispatchInitialized();
        }

        @Override
        public void onData(byte[] aBytes) {
            // Only queues the bytes; parsing happens on RxParsingThread.
            addRxPacket(aBytes);
        }

        @Override
        public void onError(int aErrCode) {
            stateListenerMgr.dispatchError(aErrCode);
        }

        @Override
        public void onMtuChanged(int MTU){
            // The ATT header takes three bytes of each GATT MTU, and the limit is only ever
            // lowered: with maxPacketSize 512 and MTU 185 it becomes 182, and a later MTU of 517,
            // giving 514, leaves it at 182.
            int packetSize = MTU - 3;
            if(packetSize < maxPacketSize) maxPacketSize = packetSize;
        }
    };

    /**
     * Polls the receive queue, sleeping 1 ms while it is empty, until running is cleared.
     */
    class RxParsingThread extends Thread {
        private volatile boolean running = true;

        public RxParsingThread(){
        }

        @Override
        public void interrupt(){
            logger.d(TAG, "state = RxParsingThread: interrupt");
            running = false;
        }

        @Override
        public void run(){
            logger.d(TAG, "state = RxParsingThread is running");
            byte[] packet;
            while (running) {
                if(rxQueueSize() == 0){
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                        logger.e(e);
                    }
                    continue;
                }

                while (running) {
                    try {
                        if (rxQueueSize() == 0)
                            break;

                        // Each raw chunk is removed before parsing, so it is never retried. When
                        // parseRxData accepts it, every complete packet the transport now holds is
                        // dispatched in order; when it returns false, the inner loop ends and the
                        // outer loop takes the next chunk.
                        packet = peekRxPacket();
                        removeRxHead();
                        if(transport.parseRxData(packet)) {
                            while (transport.getRxPacketCount() > 0) {
                                byte[] binData = transport.peekRxPacket();
                                dataListenerMgr.dispatchPacket(binData);
                                transport.removeRxHead();
                            }
                        } else {
                            break;
                        }

                    } catch (Exception e) { }
                }
            }
            logger.d(TAG, "state = RxParsingThread is stopped");
        }
    }

    /**
     * Null when no parsing thread is running; replaced by startRxThread and cleared by
     * stopRxThread.
     */
    RxParsingThread rxThread;

    public GeneralHost(Context aContext, LinkParam aParam) {
        super(aContext);
        linkParam = aParam;
        // The starting packet limit comes from the link param; onMtuChanged can only lower it.
        maxPacketSize = aParam.getMaxPacketSize();
        logger = LorvevelLoggerMgr.getInstance().getLogger(linkParam.getAddress());
        stateListenerMgr.setLogger(logger);
        dataListenerMgr.setLogger(logger);
        scheduler.setLogger(logger);
        logger.d(TAG, "variable = bdAddr: " + linkParam.getAddress() + "; linkType: " + aParam.getLinkType());
        // Only SPP and GATT_LE create a physical link; for any other type physicalLink stays null,
        // and isConnected always returns false.
        switch (aParam.getLinkType()) {
            case SPP:
                this.physicalLink = new SppConnection(context);
                break;
            case GATT_LE:
                this.physicalLink = new GattPhysicalLink(context);
                break;
        }

        // Replaces the bypass transport set by the base constructor, so a new host frames data as
        // H4 until setTransport is called again.
        this.setTransport(AbstractTransport.Type.H4);
        this.transport.setLogger(logger);

        this.stateMachine2 = new LorvevelStateMachine(linkParam.getAddress(), physicalLink, stateListener);
        this.stateMachine2.setLogger(logger);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered only in release, so a host that is never released keeps
        // receiving these broadcasts.
        context.registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    public void scheduleTask(HostScheduler.ScheduleTask task) {
        this.scheduler.schedule(task);
    }

    @Override
    public void cancelTask(String taskName) {
        this.scheduler.cancelTask(taskName);
    }

    /**
     * True means connect4 returned without throwing; if it throws, the exception is logged and
     * state listeners get error 2002.
     */
    boolean doConnect() {
        logger.d(TAG, "function = connect()");
        try {
            stateMachine2.connect(linkParam);
            return true;
        } catch (Exception e) {
            logger.e(e);
        }

        stateListenerMgr.dispatchError(2002);
        return false;
    }

    /**
     * Unlike attachLinkParam, this also hands the param to the state machine.
     */
    public void setLinkParam(LinkParam aParam){
        logger.d(TAG, "function = setLinkParam()");
        linkParam = aParam;
        stateMachine2.setLinkParam(linkParam);
    }

    /**
     * Stops any previous thread first, then empties the host's and the transport's queues, so
     * nothing left from an earlier session is parsed or sent.
     */
    void startRxThread(){
        stopRxThread();

        clearTxQueue();
        clearRxQueue();
        transport.clearTxQueue();
        transport.clearRxQueue();
        logger.d(TAG, "state = startRxThread()");
        rxThread = new RxParsingThread();
        rxThread.start();
    }

    /**
     * Waits at most one second for the thread to end and clears rxThread even if it has not ended,
     * so a new thread can start while the old one finishes its current chunk.
     */
    void stopRxThread() {
        try{
            if(rxThread != null){
                synchronized (rxThread) {
                    if (rxThread != null) {
                        logger.d(TAG, "state = stopRxThread");
                        rxThread.interrupt();
                        rxThread.join(1000);
                    }
                }
            }
        } catch (Exception e) {
            logger.e(e);
        }
        rxThread = null;
    }

    @Override
    public boolean sendData(byte[] aData) {
        if(!isConnected()) {
            logger.e(TAG, "error = bus is not opened");
            return false;
        }
        // The transport splits aData into packets of at most maxPacketSize, and each one is handed
        // to the state machine and then removed, in order. The state machine's send result is not
        // checked, so true means every packet was handed over.
        if(transport.parseTxData(aData, maxPacketSize)){
            while(transport.getTxPacketCount()>0){
                byte[] binData = transport.peekTxPacket();
                stateMachine2.sendData(binData);
                transport.removeTxHead();
            }
        } else {
            logger.e(TAG, "error = failed in parseTxDataToPacket");
            return false;
        }

        return true;
    }

    @Override
    public boolean closeBus() {
        logger.d(TAG, "function = closeBus()");
        boolean ret = this.stateMachine2.disconnect();
        return ret;
    }

    @Override
    public boolean init() {
        logger.d(TAG, "function = init()");
        boolean ret = this.stateMachine2.init();
        return ret;
    }

    @Override
    public boolean isConnected() {
        // The null checks cover hosts whose link type created no physical link; otherwise the
        // state machine decides, and its current state is logged when not connected.
        if(stateMachine2 == null || physicalLink == null) {
            logger.d(TAG, "state = mStateMachine or mPhysical is null");
            return false;
        } else if(stateMachine2.isConnected()) {
            return true;
        } else {
            String currentState = this.stateMachine2.getCurrentState().getName();
            logger.d(TAG, "variable = currentState getLinkType: " + stateMachine2.getLinkParam().getLinkType());
            logger.d(TAG, "variable = currentState is " + currentState);
            return false;
        }
    }

    @Override
    public boolean openBus() {
        logger.d(TAG, "function = openBus()");
        return doConnect();
    }

    @Override
    public void release(){
        try{
            stopRxThread();
            scheduler.cancelAll();
            stateMachine2.destroy();
            context.unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) { }
    }

    @Override
    public boolean reopen() {
        logger.d(TAG, "function = reopen()");
        boolean ret = this.stateMachine2.reconnect();
        return ret;
    }

    /**
     * An A2DP event must name this host's address, compared ignoring case; adapter off or turning
     * off closes the bus for every host regardless of address, and turning on reopens nothing.
     */
    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                logger.d(TAG, "variable = mA2dpListener: ACTION_CONNECTION_STATE_CHANGED");
                logger.d(TAG, "variable = state: " + state);

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(device != null && linkParam != null) {
                    logger.d(TAG, "variable = BDA: " + device.getAddress());
                    if(device.getAddress().equalsIgnoreCase(linkParam.getAddress())) {
                        switch(state){
                            case BluetoothA2dp.STATE_DISCONNECTED:
                                logger.d(TAG, "state = BluetoothA2dp STATE_DISCONNECTED");
                                closeBus();
                                break;
                            case BluetoothA2dp.STATE_DISCONNECTING:
                                logger.d(TAG, "state = BluetoothA2dp STATE_DISCONNECTING");
                                closeBus();
                                break;
                        }
                    }
                }
            } else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        logger.d(TAG, "state = BluetoothAdapter STATE_OFF");
                        closeBus();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        logger.d(TAG, "state = BluetoothAdapter STATE_TURNING_OFF");
                        closeBus();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        logger.d(TAG, "state = BluetoothAdapter STATE_ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        logger.d(TAG, "state = BluetoothAdapter STATE_TURNING_ON");
                        break;
                }
            }
        }
    };
}
