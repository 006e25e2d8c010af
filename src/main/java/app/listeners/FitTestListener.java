/*
 * Contract for exposing the fit-test publisher and reporting FitTestState changes.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.FitTestState;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.FitTestPublisher;

public interface FitTestListener {
    FitTestPublisher getFitTestPublisher();

    void notifyFitTestState(FitTestState fitTestState);
}
