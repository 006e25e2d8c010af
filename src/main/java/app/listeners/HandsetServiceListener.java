/*
 * Contract for exposing the handset service publisher and reporting HandsetServiceInfo together
 * with its origin object.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.HandsetServicePublisher;

public interface HandsetServiceListener {
    HandsetServicePublisher getHandsetServicePublisher();

    void notifyHandsetServiceInfo(HandsetServiceInfo handsetServiceInfo, Object origin);
}
