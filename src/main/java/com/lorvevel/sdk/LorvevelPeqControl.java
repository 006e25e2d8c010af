/*
 * The PEQ control (the only PEQControl): each API call queues a Flow; LorvevelSDK.execFlow hands
 * the EQ flows to handleCommand, which asks LorvevelPeqMgr for the stored settings or writes one,
 * and the manager's callback finishes the running flow. An EQ setting travels as LorvevelEQPayload
 * (bands with type, frequency, gain, Q, the gains and sample rates) and is stored on the headset as
 * the manager's UiData; a reset stores a flat setting (no bands).
 *
 * Waits in pending/ for the SDK's EQ types: LorvevelEQPayload (+ EQIDParam), LorvevelEQSettings,
 * LorvevelEQStatusMsg and an EQ message id (EQ_STATUS) in LorvevelMessageID.
 */
package com.lorvevel.sdk;

import androidx.annotation.Nullable;

import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.model.UiData;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Every public request only queues a flow and returns at once. The headset's answer arrives later
 * through peqCallback, which completes whatever flow LorvevelSDK.runningFlow points to at that
 * moment.
 */
public class LorvevelPeqControl extends SdkBaseControl implements PEQControl {
    /**
     * These keys are shared by the request methods that fill a flow's params map and by
     * handleCommand that reads it back. Both sides must use the same key, because a (int) cast of
     * a missing entry throws NullPointerException.
     */
    private static final String EQ_ID_KEY = "EQ_ID";
    private static final String FROM_EQ_ID_KEY = "FROM_EQ_ID";
    private static final String EQ_PAYLOAD_KEY = "EQ_PAYLOAD";

    /**
     * This is the connector's device, read once at construction. Its address and protocol decide
     * how peqMgr is linked.
     */
    private final LorvevelDevice agentDevice;
    /**
     * There is one manager per control, bound to the agent's address, host and link.
     */
    private final LorvevelPeqMgr peqMgr;

    /**
     * Each branch ends in updateResult, so every manager reply, whether success or failure,
     * finishes the running flow.
     */
    private final LorvevelPeqMgr.Callback peqCallback = new LorvevelPeqMgr.Callback() {
        @Override
        public void onEqSettings(Map<Integer, UiData> settings, int runningId) {
            // The flow type shapes the list. For example, with settings ids 1, 2 and 3 and
            // runningId 2, GET_RUNNING_EQ_SETTINGS yields one entry (id 2, status 1), while
            // GET_ALL_EQ_SETTINGS yields three (statuses 0, 1, 0). When no flow is running, every
            // entry is kept.
            Flow flow = LorvevelSDK.runningFlow;
            LinkedList<LorvevelEQSettings> list = new LinkedList<>();
            for (Map.Entry<Integer, UiData> setting : settings.entrySet()) {
                // getKey() is unboxed to compare with the int runningId, so ids compare by value,
                // not by reference.
                boolean running = setting.getKey() == runningId;
                if (flow != null && flow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_RUNNING_EQ_SETTINGS && !running) {
                    continue;
                }
                // Status 1 marks the running setting and 0 marks the others. Entries keep the
                // map's iteration order.
                LorvevelEQSettings eqSettings = new LorvevelEQSettings();
                eqSettings.setCategoryId(setting.getKey());
                eqSettings.setStatus(running ? 1 : 0);
                eqSettings.setEqPayload(toPayload(setting.getValue()));
                list.add(eqSettings);
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, new LorvevelEQStatusMsg(list));
        }

        @Override
        public void onEqWritten(int eqId) {
            // A write reply carries only the id the manager reports, boxed as an Integer, under
            // EQ_STATUS, rather than a settings list.
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.EQ_STATUS);
            msg.setMsgContent(eqId);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }

        @Override
        public void onFailed(String stageName) {
            // A failure sends STATUS_FAIL with "FAIL: " plus the manager's stage name.
            // updateResult still moves on to the next flow afterwards.
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.EQ_STATUS);
            msg.setMsgContent("FAIL: " + stageName);
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    };

    /**
     * BLE devices get a GATT link, and any other protocol, including LorvevelDevice's default SPP,
     * gets a BR/EDR link to the same address.
     */
    public LorvevelPeqControl(Connector connector) {
        agentDevice = connector.getDevice();
        String address = agentDevice.getTargetAddr();
        AbstractHost host = connector.getLinker().getHost(address);
        LinkParam linkParam = agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                ? new GattLinkParam(address) : new BrEdrLinkParam(address);
        peqMgr = new LorvevelPeqMgr(address, host, linkParam);
        // Registering peqCallback is what routes the manager's replies into updateResult.
        peqMgr.setCallback(peqCallback);
    }

    public LorvevelDevice getAgentDevice() {
        return agentDevice;
    }

    @Override
    public LorvevelPeqMgr getLorvevelPeqMgr() {
        return peqMgr;
    }

    @Override
    public void getAllEQSettings(@Nullable LorvevelDeviceListener listener) {
        addFlow(LorvevelSDK.FLOW_ENUM.GET_ALL_EQ_SETTINGS, new HashMap<>(), listener);
    }

    @Override
    public void getRunningEQSetting(@Nullable LorvevelDeviceListener listener) {
        // Both query types send the same queryEqSettings request. They differ only in how
        // onEqSettings filters the reply.
        addFlow(LorvevelSDK.FLOW_ENUM.GET_RUNNING_EQ_SETTINGS, new HashMap<>(), listener);
    }

    /** needAck: the headset confirms every write, so the flow always ends on its reply. */
    @Override
    public void setEQSetting(int id, LorvevelEQPayload eqPayload, boolean needAck, @Nullable LorvevelDeviceListener listener) {
        // The payload is stored by reference and only converted by toUiData when handleCommand
        // runs. Any change the caller makes to it before then is what gets written.
        HashMap<String, Object> params = new HashMap<>();
        params.put(EQ_ID_KEY, id);
        params.put(EQ_PAYLOAD_KEY, eqPayload);
        addFlow(LorvevelSDK.FLOW_ENUM.SET_EQ_SETTINGS, params, listener);
    }

    @Override
    public void resetEQSetting(int eqId, @Nullable LorvevelDeviceListener listener) {
        // Only the id is queued. handleCommand supplies the setting that gets written.
        HashMap<String, Object> params = new HashMap<>();
        params.put(EQ_ID_KEY, eqId);
        addFlow(LorvevelSDK.FLOW_ENUM.RESET_EQ_SETTINGS, params, listener);
    }

    @Override
    public void replaceEQSetting(int fromEQId, int toEQId, @Nullable LorvevelDeviceListener listener) {
        // FROM_EQ_ID_KEY holds the source and EQ_ID_KEY the target, matching the argument order
        // replaceEqSetting receives in handleCommand.
        HashMap<String, Object> params = new HashMap<>();
        params.put(FROM_EQ_ID_KEY, fromEQId);
        params.put(EQ_ID_KEY, toEQId);
        addFlow(LorvevelSDK.FLOW_ENUM.REPLACE_EQ_SETTINGS, params, listener);
    }

    @Override
    boolean handleCommand(Flow flow) {
        // Returns true once the request has been handed to the manager, whose callback ends the
        // flow later. Returns false for any non-EQ flow type, in which case nothing is sent.
        HashMap<String, Object> params = flow.getParams();
        switch (flow.getFlowType()) {
            case GET_ALL_EQ_SETTINGS:
            case GET_RUNNING_EQ_SETTINGS:
                peqMgr.queryEqSettings();
                return true;
            case SET_EQ_SETTINGS:
                // The (int) casts unbox the Integer values that the request methods stored.
                peqMgr.writeEqSetting((int) params.get(EQ_ID_KEY), toUiData((LorvevelEQPayload) params.get(EQ_PAYLOAD_KEY)));
                return true;
            case RESET_EQ_SETTINGS:
                // Reset reuses the write path with a freshly constructed UiData, so set and reset
                // share one manager call and one callback.
                peqMgr.writeEqSetting((int) params.get(EQ_ID_KEY), new UiData());
                return true;
            case REPLACE_EQ_SETTINGS:
                peqMgr.replaceEqSetting((int) params.get(FROM_EQ_ID_KEY), (int) params.get(EQ_ID_KEY));
                return true;
            default:
                return false;
        }
    }

    private void addFlow(LorvevelSDK.FLOW_ENUM type, HashMap<String, Object> params, LorvevelDeviceListener listener) {
        // Every EQ flow is tagged EQ_STATUS, whatever its type.
        LorvevelSDK.getInstance().addFlow(new Flow(type, LorvevelMessageID.EQ_STATUS, params, listener));
    }

    /**
     * Copies the scalar fields straight across and turns each EQIDParam into a Band. bandCount is
     * never read; the band count comes from the list. A null sample-rate array becomes an empty
     * one, but iirParams is iterated directly, so it must be non-null.
     */
    static UiData toUiData(LorvevelEQPayload payload) {
        UiData uiData = new UiData();
        uiData.index = payload.getIndex();
        uiData.calibration = payload.getCalibration();
        uiData.leftGain = payload.getLeftGain();
        uiData.rightGain = payload.getRightGain();
        uiData.sampleRate = payload.getSampleRate();
        uiData.allSampleRates = payload.getAllSampleRates() == null ? new int[0] : payload.getAllSampleRates();
        for (LorvevelEQPayload.EQIDParam param : payload.getIirParams()) {
            UiData.Band band = new UiData.Band();
            band.bandType = param.getBandType();
            band.frequency = param.getFrequency();
            band.gainValue = param.getGainValue();
            band.qValue = param.getQValue();
            uiData.bands.add(band);
        }
        return uiData;
    }

    /**
     * Rebuilds a payload from stored data. bandCount is taken from the list size, so three bands
     * give bandCount 3, always in step with iirParams. Each band frequency is narrowed to the int
     * that EQIDParam keeps.
     */
    static LorvevelEQPayload toPayload(UiData uiData) {
        LorvevelEQPayload payload = new LorvevelEQPayload();
        LinkedList<LorvevelEQPayload.EQIDParam> params = new LinkedList<>();
        for (UiData.Band band : uiData.bands) {
            LorvevelEQPayload.EQIDParam param = new LorvevelEQPayload.EQIDParam();
            param.setBandType(band.bandType);
            param.setFrequency((int) band.frequency);
            param.setGainValue(band.gainValue);
            param.setQValue(band.qValue);
            params.add(param);
        }
        payload.setBandCount(params.size());
        payload.setIirParams(params);
        payload.setIndex(uiData.index);
        payload.setCalibration(uiData.calibration);
        payload.setLeftGain(uiData.leftGain);
        payload.setRightGain(uiData.rightGain);
        payload.setSampleRate(uiData.sampleRate);
        payload.setAllSampleRates(uiData.allSampleRates);
        return payload;
    }

    /** Finishes the running flow: reads through onRead, writes through onChanged; then the next flow runs. */
    private void updateResult(LorvevelStatusCode result, LorvevelBaseMsg msg) {
        // flow stays null if the lock cannot be had or the wait is interrupted. In that case no
        // listener hears this result, but the queue still advances.
        Flow flow = null;
        try {
            // A free lock is taken at once; otherwise this thread waits up to 3000 ms for it.
            if (LorvevelSDK.flowLock.tryLock() || LorvevelSDK.flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                flow = LorvevelSDK.runningFlow;
            }
        } catch (InterruptedException e) {
            logger.e(e);
        } finally {
            // Unlocking only when the lock is held means a failed wait never releases a lock this
            // thread did not take.
            if (LorvevelSDK.flowLock.isHeldByCurrentThread()) LorvevelSDK.flowLock.unlock();
        }
        if (flow != null) {
            // Whether a result is a read or a change follows the running flow's type, not the
            // message. SET, RESET, REPLACE and any other type go to onChanged.
            boolean read = flow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_ALL_EQ_SETTINGS
                    || flow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_RUNNING_EQ_SETTINGS;
            if (read) {
                // Global listeners hear the result before the flow's own listener, and a null flow
                // listener is skipped.
                notifyGlobalRead(result, msg);
                if (flow.getListener() != null) flow.getListener().onRead(result, msg);
            } else {
                notifyGlobalChanged(result, msg);
                if (flow.getListener() != null) flow.getListener().onChanged(result, msg);
            }
        }
        // This runs whether or not a flow was found, so the queue moves on after every reply.
        LorvevelSDK.getInstance().runNextFlow();
    }
}
