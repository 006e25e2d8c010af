/*
 * Contract for activating and deactivating QTILFeature items and for checking flow control, id
 * ranges and sizes. It also takes in plugins and status codes, updates device info and exposes a
 * feature publisher.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.FlowControlInfo;
import com.qualcomm.qti.gaiaclient.core.data.SizeInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.Plugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.FeaturePublisher;

public interface FeatureController {
    /**
     * Activation receives a CancelHandle, which carries a cancel action and a listener for the
     * cancellation Reason.
     */
    void activateFeature(QTILFeature feature, CancelHandle cancelHandle);

    boolean applyFlowControl(FlowControlInfo flowControlInfo, boolean enabled);

    void deactivateFeature(QTILFeature feature);

    boolean isEnabled(int id);

    boolean isFlowControlEnabled(FlowControlInfo flowControlInfo);

    boolean isInRange(int id, long min, long max);

    boolean isSizeSupported(SizeInfo sizeInfo);

    boolean isSizeWithin(SizeInfo sizeInfo, long size);

    void notifyPlugin(int id, Plugin plugin);

    void onStatus(int status);

    FeaturePublisher getFeaturePublisher();

    void updateDeviceInfo(DeviceInfo deviceInfo);
}
