/*
 * Base for a device host that buffers raw traffic, frames it through a transport and reports
 * events to named listeners. It owns two bounded byte-array queues, one outgoing and one incoming,
 * each locked on its own object, and a scheduler whose timeouts go to the data listeners and whose
 * data is pushed out through sendData. The transport starts as a bypass transport and can be
 * swapped by type. Subclasses supply the state machine and physical link handling: opening,
 * closing, init, reconnect, sending and release.
 */
package com.lorvevel.liblinker.host;

import android.content.Context;

import app.circular.CircularArrayList;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.PhysicalLink;
import com.lorvevel.liblinker.statemachine.LorvevelStateMachine;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblinker.transport.BypassTransport;
import com.lorvevel.liblinker.transport.H4Transport;
import com.lorvevel.liblinker.transport.NmeaTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

public abstract class AbstractHost{
    static final String TAG = "AbstractHost";
    /**
     * Capacity given to both the transmit and the receive queue.
     */
    static final int QUEUE_CAPACITY = 5000;

    protected Context context;
    protected LorvevelLogger logger;
    protected LorvevelStateMachine stateMachine;
    protected LinkParam linkParam;
    protected PhysicalLink physicalLink;
    protected AbstractTransport transport;
    protected HostStateListenerMgr stateListenerMgr;
    protected HostDataListenerMgr dataListenerMgr;
    protected HostScheduler scheduler;
    /**
     * Largest packet the transport may produce when splitting outgoing data; subclasses set it and
     * may lower it.
     */
    protected int maxPacketSize;

    // Bus queue
    private CircularArrayList<byte[]> txQueue;
    private CircularArrayList<byte[]> rxQueue;

    /**
     * Only stored and reported here; LinkManager sets it true after starting a connection and
     * false before closing the bus.
     */
    private boolean connectable = true;

    public AbstractHost(Context context) {
        this.context = context;
        logger = LorvevelLogger.getInstance();
        txQueue = new CircularArrayList<>(QUEUE_CAPACITY);
        rxQueue = new CircularArrayList<>(QUEUE_CAPACITY);
        scheduler = new HostScheduler(this.context, this.scheduleListener);
        transport = new BypassTransport();
        stateListenerMgr = new HostStateListenerMgr();
        dataListenerMgr = new HostDataListenerMgr();
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    public boolean isConnectable() {
        return connectable;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor passes it to HostScheduler. Scheduled data goes through the subclass sendData,
     * and its result is ignored.
     */
    protected HostScheduler.SchedulerListener scheduleListener = new HostScheduler.SchedulerListener() {
        @Override
        public void onTimeout(HostScheduler.ScheduleTask task) {
            logger.d(TAG, "function = onScheduleTimeout");
            dataListenerMgr.dispatchScheduleTimeout(task);
        }

        @Override
        public void onData(byte[] packet) {
            sendData(packet);
        }
    };

    /**
     * Rebinds the per-address logger into each helper. Any exception from these setters is
     * swallowed: linkParam and logger are still updated, but the setters after the failing one are
     * skipped.
     */
    public void attachLinkParam(LinkParam aParam) {
        linkParam = aParam;
        logger = LorvevelLoggerMgr.getInstance().getLogger(linkParam.getAddress());
        try {
            scheduler.setLogger(logger);
            stateListenerMgr.setLogger(logger);
            dataListenerMgr.setLogger(logger);
            if (stateMachine != null) {
                stateMachine.setLogger(logger);
            }
            physicalLink.setLogger(logger);
        } catch (Exception e) {
        }
    }

    public LinkParam getLinkParam() {
        return this.linkParam;
    }

    public abstract void cancelTask(String taskName);

    public abstract void scheduleTask(HostScheduler.ScheduleTask task);

    public PhysicalLink getPhysicalLink() {
        return physicalLink;
    }

    /**
     * Returns false only when add throws; the exception is logged.
     */
    protected boolean addTxPacket(byte[] packet) {
        synchronized (this.txQueue) {
            try {
                txQueue.add(packet);
            } catch (Exception e) {
                logger.e(e);
                return false;
            }
            return true;
        }
    }

    protected boolean clearTxQueue() {
        synchronized (this.txQueue) {
            try {
                txQueue.clear();
            } catch (Exception e) {
                logger.e(e);
                return false;
            }
            return true;
        }
    }

    /**
     * Returns the head without removing it, or null if get throws, so callers check txQueueSize
     * first and then call removeTxHead.
     */
    public byte[] peekTxPacket() {
        synchronized (this.txQueue) {
            try {
                return txQueue.get(0);
            } catch (Exception e) {
                logger.e(e);
                return null;
            }
        }
    }

    public int txQueueSize() {
        synchronized (this.txQueue) {
            int size = txQueue.size();
            return size;
        }
    }

    /**
     * Exceptions from remove are logged and not rethrown.
     */
    public void removeTxHead() {
        synchronized (this.txQueue) {
            try {
                txQueue.remove(0);
            } catch (Exception e) {
                logger.e(e);
            }
        }
    }

    /**
     * The receive-side methods mirror the transmit ones, with the same locking and failure
     * results; GeneralHost's parsing thread consumes packets through peekRxPacket and
     * removeRxHead.
     */
    protected boolean addRxPacket(byte[] packet) {
        synchronized (this.rxQueue) {
            try {
                rxQueue.add(packet);
            } catch (Exception e) {
                logger.e(e);
                return false;
            }
            return true;
        }
    }

    protected boolean clearRxQueue() {
        synchronized (this.rxQueue) {
            try {
                rxQueue.clear();
            } catch (Exception e) {
                logger.e(e);
                return false;
            }
            return true;
        }
    }

    public byte[] peekRxPacket() {
        synchronized (this.rxQueue) {
            try {
                return rxQueue.get(0);
            } catch (Exception e) {
                logger.e(e);
                return null;
            }
        }
    }

    public int rxQueueSize() {
        synchronized (this.rxQueue) {
            int size = rxQueue.size();
            return size;
        }
    }

    public void removeRxHead() {
        synchronized (this.rxQueue) {
            try {
                rxQueue.remove(0);
            } catch (Exception e) {
                logger.e(e);
            }
        }
    }

    /**
     * Each call builds a fresh transport object, so whatever the previous one had queued is
     * dropped with it.
     */
    public void setTransport(AbstractTransport.Type type) {
        switch(type) {
            case Bypass:
                transport = new BypassTransport();
                break;
            case Ascii:
                logger.e(TAG, "error = not implement yet!!!!!!!!!");
                transport = null;
                break;
            case Nmea:
                transport = new NmeaTransport();
                break;
            case H4:
                transport = new H4Transport();
                break;
            case H5:
                logger.e(TAG, "error = not implement yet!!!!!!!!!");
                transport = null;
                break;
        }
    }

    /**
     * Add data listener.
     *
     * @param name String a name of host data listener.
     * @param listener a host data listener.
     * @return true if data listener is added, return false otherwise.
     * */
    public boolean addDataListener(String name, HostListener listener) {
        // Returns the manager's result, which is false for a null name, a null listener or a name
        // already registered.
        return dataListenerMgr.addListener(name, listener);
    }

    /**
     * Add state listener.
     *
     * @param name String a name of host state listener.
     * @param listener a host state listener.
     * @return true if state listener is added, return false otherwise.
     * */
    public boolean addStateListener(String name, HostStateListener listener) {
        return stateListenerMgr.addListener(name, listener);
    }

    public void clearDataListeners() {
        dataListenerMgr.clearListeners();
    }

    public void clearStateListeners() {
        stateListenerMgr.clearListeners();
    }



    /**
     * Close bus.
     *
     * @return true if bus is closed, return false otherwise.
     * */
    public abstract boolean closeBus();
    /**
     * Init other objects state machine of host.
     *
     * @return true if host state machine is init successfully, return false otherwise.
     * */
    public abstract boolean init();
    /**
     * Return whether if this host is connected or not.
     *
     * @return true if this host is connected, return false otherwise.
     * */
    public abstract boolean isConnected();

    /**
     * Open bus.
     *
     * @return true if bus is opened, return false otherwise.
     * */
    public abstract boolean openBus();

    public abstract void release();

    /**
     * Remove data listener.
     *
     * @param name String value of data listener.
     * @return true if data listener is removed, return false otherwise.
     * */
    public boolean removeDataListener(String name) {
        return dataListenerMgr.removeListener(name);
    }

    /**
     * Remove state listener.
     *
     * @param name String value of state listener.
     * @return true if state listener is removed, return false otherwise.
     * */
    public boolean removeStateListener(String name) {
        return stateListenerMgr.removeListener(name);
    }

    /**
     * Reopen host.
     *
     * @return true if host is reopened successfully, return false otherwise
     * */
    public abstract boolean reopen();

    /**
     * Send data by packet.
     *
     * @param packet the data which want to send.
     * @return true if data is sent successfully, return false otherwise
     * */
    public abstract boolean sendData(byte[] packet);

    /**
     * Send command by command type and value to the physical link.
     *
     * @param cmd command type
     * @param value value of command
     * @param obj extra argument of command
     */
    public void sendCommand(int cmd, int value, int obj) {
        // Does nothing when no physical link was created.
        if(physicalLink != null) {
            physicalLink.sendCommand(cmd, value, obj);
        }
    }

    // The same operations under the names some managers call them by.

    public boolean reconnect() {
        return reopen();
    }

    public boolean initialize() {
        return init();
    }

    public boolean startInit() {
        return init();
    }

    public void setTransportType(AbstractTransport.Type type) {
        setTransport(type);
    }

    public void addTask(HostScheduler.ScheduleTask task) {
        scheduleTask(task);
    }

    public void cancelScheduledTasks(String taskName) {
        cancelTask(taskName);
    }

    public boolean addHostStateListener(String name, HostStateListener listener) {
        return addStateListener(name, listener);
    }

    public boolean addHostDataListener(String name, HostListener listener) {
        return addDataListener(name, listener);
    }

    public boolean removeHostStateListener(String name) {
        return removeStateListener(name);
    }

    public boolean removeHostDataListener(String name) {
        return removeDataListener(name);
    }

    /** The reply for a request sent under this locker key came. */
    public void unlock(String lockerKey) {
        scheduler.unlock(lockerKey);
    }
}
