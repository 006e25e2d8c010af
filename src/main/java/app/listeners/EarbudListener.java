/*
 * Contract for exposing the earbud publisher and reporting EarbudInfo.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.EarbudPublisher;

public interface EarbudListener {
    EarbudPublisher getEarbudPublisher();

    void notifyEarbudInfo(EarbudInfo earbudInfo);
}
