/*
 * Contract for exposing the AC publisher and for notifying, requesting and sending ACInfo, with an
 * origin passed on notify and request.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.ACPublisher;

public interface ACListener {
    ACPublisher getACPublisher();

    void notifyACInfo(ACInfo acInfo, Object origin);

    void requestACInfo(ACInfo acInfo, Object origin);

    void sendACInfo(ACInfo acInfo);
}
