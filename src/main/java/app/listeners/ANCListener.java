/*
 * Contract for exposing an ANC publisher and for reporting and requesting ANCInfo.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.ANCPublisher;

public interface ANCListener {
    ANCPublisher getANCPublisher();

    void notifyANCInfo(ANCInfo ancInfo, Object origin);

    void requestANCInfo(ANCInfo ancInfo);

    @Deprecated
    default void fetchAll() {
        throw new RuntimeException("fetchAll() has been deprecated, please use fetchANCInfo(ANCInfo) instead.");
    }
}
