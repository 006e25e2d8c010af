/*
 * Contract for exposing the earbud publisher and reporting EarbudInfo.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.m0_2;

public interface EarbudListener {
    m0_2 getEarbudPublisher();

    void notifyEarbudInfo(EarbudInfo earbudInfo);
}
